/*
 * Shows a tabbed feed of six kinds of followed content (machines, parts, circuits, messages,
 * events and diaries) in one list, with one adapter row layout per tab. refreshFeed sends a
 * first-page ("New") request for every kind. didReceive moves each response to the UI thread,
 * where receiveSuccessAPIOnMainThread picks a branch by request url, replaces or extends that
 * kind's list, sets its end-of-list flag and calls makeAdapter when that kind's tab is showing.
 * Scrolling to the bottom sends an "Add" request whose offset follows on from the current list
 * size. Per-kind loading flags are cleared on success or through endLoading on failure.
 * m_bCanUpdate and m_bNeedUpdate hold back observer-driven refreshes while the fragment is paused.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.message.CDLMessage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.feed.CDLFeedAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

//********************************************************************************
public class CDLFeedFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLFeedAdapter.CDLFeedAdapterListener, Observer
//********************************************************************************
{
	/**
	 * Page size for each kind, sent as "num". The response handler compares the returned "count"
	 * with it: 20 means more pages may exist, and any other value, such as 13, marks that kind as
	 * fully loaded.
	 */
	private static final int CDL_MACHINE_LOAD_COUNT	= 20;
	private static final int CDL_PART_LOAD_COUNT		= 20;
	private static final int CDL_CIRCUIT_LOAD_COUNT	= 20;
	private static final int CDL_MESSAGE_LOAD_COUNT	= 20;
	private static final int CDL_EVENT_LOAD_COUNT	= 20;
	private static final int CDL_DIARY_LOAD_COUNT	= 20;

	/**
	 * One-shot tab override shared by all instances. onActivityCreated reads it when it is not -1,
	 * switches to that tab, forces a reload and resets it to -1, so later re-creations keep the
	 * user's own tab.
	 */
	public static int tabForceType = -1;

	/**
	 * Each list stays null until its first "New" response arrives, and null is read as "never
	 * loaded". Tab handlers use that to choose between sending a request and only rebuilding rows.
	 * A "New" response replaces the list instance, and an "Add" response appends to it.
	 */
	protected ArrayList<CDLMachine>	m_machines		= null;
	protected ArrayList<CDLPart>		m_parts			= null;
	protected ArrayList<CDLCircuit>	m_circuits		= null;
	protected ArrayList<CDLMessage>	m_messages		= null;
	protected ArrayList<CDLEvent>		m_events		= null;
	protected ArrayList<CDLDiary>		m_diaries		= null;
	/**
	 * Server time taken from the "now" field of a first message page. It is handed to the adapter,
	 * and pull-to-refresh stores it as the last feed fetch date before reloading. It stays null
	 * until such a page arrives.
	 */
	protected Date						m_dNow			= null;
	/**
	 * End-of-list flags, set true when a page's count differs from the page size. While a flag is
	 * true, makeAdapter leaves out that tab's footer row (type 7) and the matching Add method
	 * sends nothing.
	 */
	boolean							m_isLoadEndMachine= false;
	boolean							m_isLoadEndParts	= false;
	boolean							m_isLoadEndCircuit= false;
	boolean							m_isLoadEndMessage= false;
	boolean							m_isLoadEndEvent	= false;
	boolean							m_isLoadEndDiary	= false;
	/**
	 * In-flight flags. They are set before each request and cleared after the response is handled
	 * or in endLoading. Only the Add methods check them, so repeated bottom-scroll events cannot
	 * stack duplicate page requests. The New methods ignore them.
	 */
	boolean							m_isLoadingMachine= false;
	boolean							m_isLoadingParts	= false;
	boolean							m_isLoadingCircuit= false;
	boolean							m_isLoadingMessage= false;
	boolean							m_isLoadingEvent	= false;
	boolean							m_isLoadingDiary	= false;
	/**
	 * m_bCanUpdate is true from onActivityCreated or onResume until onPause. m_bNeedUpdate records
	 * a refresh asked for while it was false, and the lifecycle methods run that refresh once.
	 */
	boolean							m_bCanUpdate		= false;
	boolean							m_bNeedUpdate		= false;

	// タブ種別 0:マシン 1:パーツ 2:サーキット 3:メッセージ 4:イベント 5:日記
	protected int 									m_tabType = 0;
	/**
	 * One adapter is reused across tab changes and reloads. Its row 0 is the header and is never
	 * removed on rebuild.
	 */
	protected CDLFeedAdapter 					m_adapter = null;
	/**
	 * Horizontal position of the header, read from the adapter in onPause and handed to the next
	 * adapter makeAdapter creates.
	 */
	protected int 									m_scrollX = 0;

	//********************************************************************************
	//	オブザーバー
	//********************************************************************************
	@Override
	public void update(Observable observable, Object data)
	//********************************************************************************
	{
		// Assumes every notification from CDLObserverCenter carries a CDLObserverEvent. Names
		// other than the two below are ignored.
		CDLObserverEvent event = (CDLObserverEvent)data;
		// A refresh that arrives while paused is deferred through m_bNeedUpdate and runs in
		// onActivityCreated or onResume instead of being lost.
		if ("Feed_Refresh".equals(event.name))
		{
			if (m_bCanUpdate)
			{
				refreshFeed();
			}
			else
			{
				m_bNeedUpdate = true;
			}
		}
		else if ("FeedUnreadCount_Refresh".equals(event.name))
		{
			// An unread-count change only rebuilds rows from data already held and sends no
			// request. While paused it is dropped, not deferred.
			if (m_bCanUpdate)
			{
				makeAdapter();
			}
		}
	}
	//********************************************************************************

	//********************************************************************************
	@Override
	public void onAttach(Activity activity)
	//********************************************************************************
	{
		super.onAttach(activity);
		// Registration lasts from attach to detach, so notifications also arrive while the
		// fragment is paused. The update method decides through m_bCanUpdate whether to act or
		// defer.
		CDLObserverCenter.observer().addObserver(this);
	}
	//********************************************************************************
	@Override
	public void onDetach()
	//********************************************************************************
	{
		super.onDetach();
		CDLObserverCenter.observer().deleteObserver(this);
	}

	//********************************************************************************
	//
	// 基本
	//
	//********************************************************************************
	@Override
	public void onPullToRefresh()
	//********************************************************************************
	{
		super.onPullToRefresh();

		// 前回取得日時を保存
		CDLPreferencesManager.getManager().setLastGetFeedDate(m_dNow);

		refreshFeed();
	}
	//********************************************************************************
	@Override
	public void onScrollBottom()
	//********************************************************************************
	{
		super.onScrollBottom();

		// Only the current tab's kind gets a next page. Each Add method returns early while a
		// request is in flight, after the end flag is set, or before the first page exists.
		if (m_tabType == 0)
		{
			getFollowMachineAddList();
		}
		else if (m_tabType == 1)
		{
			getFollowPartAddList();
		}
		else if (m_tabType == 2)
		{
			getFollowCircuitAddList();
		}
		else if (m_tabType == 3)
		{
			getFollowMessageAddList();
		}
		else if (m_tabType == 4)
		{
			getFollowEventAddList();
		}
		else if (m_tabType == 5)
		{
			getFollowDiaryAddList();
		}
	}
	//********************************************************************************
	@Override
	public void onPause()
	//********************************************************************************
	{
		super.onPause();
		// From here until onResume, feed refresh notifications only set m_bNeedUpdate.
		m_bCanUpdate = false;

		if (m_adapter != null)
		{
			// Remembers the header's horizontal position so an adapter rebuilt in
			// onActivityCreated can restore it.
			m_scrollX = m_adapter.getHeaderPositionX();
		}
	}

	//********************************************************************************
	@Override
	public void onResume()
	//********************************************************************************
	{
		super.onResume();
		m_bCanUpdate = true;
		if (m_bNeedUpdate)
		{
			m_bNeedUpdate = false;
			// Clears the flag before refreshing so a deferred refresh runs once.
			refreshFeed();
		}
	}
	//********************************************************************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	//********************************************************************************
	{
		super.onActivityCreated(savedInstanceState);

		setTitle("FEED");
		setPullToRefresh(true);

		boolean isData = false;
		// Consumes the forced tab. isData forces a reload even if data is already cached.
		if (tabForceType != -1)
		{
			m_tabType = tabForceType;
			tabForceType = -1;
			isData = true;
		}

		// A deferred refresh wins. Otherwise a reload runs on first creation, when m_messages is
		// still null (the only list checked here), or when a tab was forced.
		if (m_bNeedUpdate)
		{
			m_bNeedUpdate = false;
			refreshFeed();
		}
		else if ((m_messages == null)||
				 (isData))
		{
			refreshFeed();
		}

		// The adapter is dropped so makeAdapter builds a new one with a header and attaches it to
		// m_listView, which may be a new view after re-creation. Rows use whatever data is already
		// held, and responses rebuild them later.
		m_adapter = null;
		makeAdapter();

		// Enabled only after the initial requests are sent, so a refresh notification during this
		// method is deferred rather than run twice.
		m_bCanUpdate = true;
	}
	//********************************************************************************
	@Override
	public void exchangePremium(boolean bPremium)
	//********************************************************************************
	{
		// Only marks the feed stale; the reload happens the next time onActivityCreated or onResume runs.
		m_bNeedUpdate = true;
	}

	//********************************************************************************
	// データ
	//********************************************************************************
	public void refreshFeed()
	//********************************************************************************
	{
		// Six independent requests go out at once and may return in any order. Each response
		// resets only its own list, and only the response for the current tab rebuilds the rows.
		getFollowMachineList();
		getFollowPartList();
		getFollowCircuitList();
		getFollowMessageNewList();
		getFollowEventNewList();
		getFollowDiaryNewList();
	}
	//********************************************************************************
	public void makeAdapter()
	//********************************************************************************
	{
		// アダプタ作成
		boolean isCreateAdapter = false;
		// Reuse path: the item at index 1 is removed repeatedly until only the header at index 0
		// remains, e.g. a count of 12 takes 11 removals.
		if (m_adapter != null)
		{
			// ヘッダ以外を削除
			while (1 < m_adapter.getCount())
			{
				CDLAdapterData data = (CDLAdapterData)m_adapter.getItem(1);
				m_adapter.remove(data);
			}
		}
		else
		{
			isCreateAdapter = true;
		}

		// Collects rows only when a new adapter is created. On the reuse path, rows go straight
		// into m_adapter.
		ArrayList<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();

		// 初回はヘッダを入れる
		if (m_adapter == null)
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 0;
			datas.add(data);
		}

		// Machine, part, circuit, event and diary tabs add one row per two items, with ln as the
		// row index. (size + 1) / 2 rounds up, so 5 machines give rows 0, 1 and 2, and 4 give rows
		// 0 and 1. Row types 1 to 6 follow the tab, 0 is the header and 7 the footer.
		if ((m_tabType == 0)&&(m_machines != null))
		{
			for (int i = 0; i < (m_machines.size() + 1) / 2; i++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 1;
				data.ln		= i;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}

			// The footer row is added after the content rows only while more pages may exist. An
			// empty but unfinished list shows just the header and footer.
			if (!m_isLoadEndMachine)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 7;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}
		}
		else if ((m_tabType == 1)&&(m_parts != null))
		{
			for (int i = 0; i < (m_parts.size() + 1) / 2; i++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 2;
				data.ln		= i;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}

			if (!m_isLoadEndParts)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 7;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}
		}
		else if ((m_tabType == 2)&&(m_circuits != null))
		{
			for (int i = 0; i < (m_circuits.size() + 1) / 2; i++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 3;
				data.ln  	= i;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}

			if (!m_isLoadEndCircuit)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 7;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}
		}
		else if ((m_tabType == 3)&&(m_messages != null))
		{
			// Messages get one row per message, so 5 messages give rows 0 to 4.
			for (int i = 0; i < m_messages.size(); i++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type   = 4;
				data.ln     = i;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}

			if (!m_isLoadEndMessage)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 7;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}
		}
		else if ((m_tabType == 4)&&(m_events != null))
		{
			for (int i = 0; i < (m_events.size() + 1) / 2; i++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type   = 5;
				data.ln     = i;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}

			if (!m_isLoadEndEvent)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 7;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}
		}
		else if ((m_tabType == 5)&&(m_diaries != null))
		{
			for (int i = 0; i < (m_diaries.size() + 1) / 2; i++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type   = 6;
				data.ln     = i;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}

			if (!m_isLoadEndDiary)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 7;
				if (m_adapter != null)
				{
					m_adapter.add(data);
				}
				else
				{
					datas.add(data);
				}
			}
		}

		if (m_adapter != null)
		{
			isCreateAdapter = false;
		}

		if (isCreateAdapter)
		{
			// The new adapter starts with the header plus the rows collected in datas.
			m_adapter = new CDLFeedAdapter(getActivity(), 0, datas);
		}
		// Lists are handed over on every rebuild because "New" responses replace the list
		// instances, and the adapter must see the current ones, including any that are still null.
		m_adapter.setMachines(m_machines);
		m_adapter.setParts(m_parts);
		m_adapter.setCircuits(m_circuits);
		m_adapter.setMessage(m_messages);
		m_adapter.setEvent(m_events);
		m_adapter.setDiary(m_diaries);
		m_adapter.setNow(m_dNow);
		m_adapter.setType(m_tabType);

		// Listener, header position and list-view binding are set once on creation. A reused
		// adapter only needs notifyDataSetChanged.
		if (isCreateAdapter)
		{
			m_adapter.setListener(this);
			m_adapter.setHeaderPositionX(m_scrollX);

			m_listView.setAdapter(m_adapter);
		}
		else
		{
			m_adapter.notifyDataSetChanged();
		}
	}

	//********************************************************************************
	// 画像の作成
	//********************************************************************************
	public CDLBackImage makeBackImage()
	//********************************************************************************
	{
		// Background image given to every detail fragment opened from this feed: the feed icon
		// resource without a frame.
		CDLBackImage backImage = new CDLBackImage();
		backImage.type  = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_feed4;
		backImage.frame = false;

		return backImage;
	}

	//********************************************************************************
	// Feed のセルを押した
	//********************************************************************************
	@Override
	public void feedAdapter_onItem(ArrayAdapter adapter, int ln)
	//********************************************************************************
	{
		// タブがマシンだったらマシンの詳細へ
		if (m_tabType == 0)
		{
			// ln from the adapter indexes the list directly. An out-of-range or unloaded case does
			// nothing. The message tab (3) has no branch here, so item taps there open nothing.
			if ((m_machines == null) || (m_machines.size() <= ln))
			{
				return;
			}

			CDLMachine machine = m_machines.get(ln);
			CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
			fragment.setMachine(machine);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
		// タブが部品だったら部品の詳細へ
		else if (m_tabType == 1)
		{
			if ((m_parts == null) || (m_parts.size() <= ln))
			{
				return;
			}

			CDLPart part = m_parts.get(ln);
			CDLPartDetailFragment fragment = new CDLPartDetailFragment();
			fragment.setPart(part);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
		else if (m_tabType == 2)
		{
			if ((m_circuits == null) || (m_circuits.size() <= ln))
			{
				return;
			}

			CDLCircuit circuit = m_circuits.get(ln);
			CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
			fragment.setCircuit(circuit);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}

		// タブがイベントだったらイベントの詳細へ
		else if (m_tabType == 4)
		{
			if ((m_events == null) || (m_events.size() <= ln))
			{
				return;
			}

			CDLEvent event = m_events.get(ln);
			CDLEventDetailFragment fragment = new CDLEventDetailFragment();
			fragment.setEvent(event);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
		// タブが日記だったら日記の詳細へ
		else if (m_tabType == 5)
		{
			if ((m_diaries == null) || (m_diaries.size() <= ln))
			{
				return;
			}

			CDLDiary diary = m_diaries.get(ln);
			CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
			fragment.setDiary(diary);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onTabMachine(ArrayAdapter adapter)
	//********************************************************************************
	{
		// Same pattern for every tab. Tapping the current tab does nothing. An unloaded kind is
		// fetched, and its response rebuilds the rows because m_tabType already matches. A loaded
		// kind is rebuilt at once. Until the response arrives, the rows of the previous tab stay
		// on screen.
		if (m_tabType == 0)
		{
			return;
		}
		m_tabType = 0;
		if (m_machines == null)
		{
			getFollowMachineList();
		}
		else
		{
			makeAdapter();
		}
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onTabPart(ArrayAdapter adapter)
	//********************************************************************************
	{
		if (m_tabType == 1)
		{
			return;
		}
		m_tabType = 1;
		if (m_parts == null)
		{
			getFollowPartList();
		}
		else
		{
			makeAdapter();
		}
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onTabCircuit(ArrayAdapter adapter)
	//********************************************************************************
	{
		if (m_tabType == 2)
		{
			return;
		}
		m_tabType = 2;
		if (m_circuits == null)
		{
			getFollowCircuitList();
		}
		else
		{
			makeAdapter();
		}
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onTabMessage(ArrayAdapter adapter)
	//********************************************************************************
	{
		if (m_tabType == 3)
		{
			return;
		}
		m_tabType = 3;
		// The message tab fetches through the New method of its own endpoint, like the other tabs.
		if(m_messages == null)
		{
			getFollowMessageNewList();
		}
		else
		{
			makeAdapter();
		}
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onTabEvent(ArrayAdapter adapter)
	//********************************************************************************
	{
		if (m_tabType == 4)
		{
			return;
		}
		m_tabType = 4;
		if (m_events == null)
		{
			getFollowEventNewList();
		}
		else
		{
			makeAdapter();
		}
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onTabDiary(ArrayAdapter adapter)
	//********************************************************************************
	{
		if (m_tabType == 5)
		{
			return;
		}
		m_tabType = 5;
		if (m_diaries == null)
		{
			getFollowDiaryNewList();
		}
		else
		{
			makeAdapter();
		}
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onMessageRacer(ArrayAdapter adapter, CDLRacer racer)
	//********************************************************************************
	{
		// A null racer is ignored. Otherwise the racer's detail page is pushed with the feed
		// background.
		if (racer == null)
		{
			return;
		}
		CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
		fragment.setRacer(racer);
		fragment.setBackImage(makeBackImage());
		CDLFragmentManager.pushRootFragment(this, fragment);
	}
	//********************************************************************************
	@Override
	public void feedAdapter_onMessageTranslate(ArrayAdapter adapter, CDLMessage message)
	//********************************************************************************
	{
		//	翻訳
		CDLAPIRequest req =  new CDLAPIRequest();
		// Translation request for one message. The type value is sent as given, and the language
		// is the default locale's string form, such as "ja_JP". The reply is shown as an alert by
		// the get_translation branch of the response handler.
		req.url				= "get_translation.asp";
		req.listener		= this;
		req.values.put("type",	"41");
		req.values.put("id",    "" + message.identity);
		req.values.put("lang",  Locale.getDefault().toString());
		CDLAPI.apiManager().request(req);
	}

	//********************************************************************************
	// マシンデータの取得
	//********************************************************************************
	public void getFollowMachineList()
	//********************************************************************************
	{
		// First page: offset is 1-based and starts at 1. userInfo "New" tells the response handler
		// to replace the list, and the loading indicator is shown.
		m_isLoadingMachine = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = true;
		req.url = "get_machine_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + 1);
		req.values.put("num", "" + CDL_MACHINE_LOAD_COUNT);
		req.userInfo = "New";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getFollowMachineAddList()
	//********************************************************************************
	{
		// Skips the request while one is in flight, after the last page, or before the first page
		// exists.
		if (m_isLoadingMachine || m_isLoadEndMachine || (m_machines == null))
		{
			return;
		}

		m_isLoadingMachine = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = false;
		req.url = "get_machine_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		// The next offset follows on from what is held: with 20 machines loaded it sends 21 and
		// asks for 20 more. No loading indicator is shown for appended pages.
		req.values.put("offset", "" + (m_machines.size() + 1));
		req.values.put("num", "" + CDL_MACHINE_LOAD_COUNT);   //取得数
		req.userInfo = "Add";
		CDLAPI.apiManager().request(req);
	}

	//********************************************************************************
	// パーツデータの取得
	//********************************************************************************
	public void getFollowPartList()
	//********************************************************************************
	{
		// Same first-page request as for machines, against the part endpoint.
		m_isLoadingParts = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = true;
		req.url = "get_part_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + 1);
		req.values.put("num", "" + CDL_PART_LOAD_COUNT);  //取得数
		req.userInfo = "New";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getFollowPartAddList()
	//********************************************************************************
	{
		if (m_isLoadingParts || m_isLoadEndParts || (m_parts == null))
		{
			return;
		}

		m_isLoadingParts = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = false;
		req.url = "get_part_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		// With 40 parts loaded the offset becomes 41.
		req.values.put("offset", "" + (m_parts.size() + 1));
		req.values.put("num", "" + CDL_PART_LOAD_COUNT);  //取得数
		req.userInfo = "Add";
		CDLAPI.apiManager().request(req);
	}

	//********************************************************************************
	// サーキットデータの取得
	//********************************************************************************
	public void getFollowCircuitList()
	//********************************************************************************
	{
		// Same first-page request as for machines, against the circuit endpoint.
		m_isLoadingCircuit = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = true;
		req.url = "get_circuit_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + 1);
		req.values.put("num", "" + CDL_CIRCUIT_LOAD_COUNT); //取得数
		req.userInfo = "New";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getFollowCircuitAddList()
	//********************************************************************************
	{
		if (m_isLoadingCircuit || m_isLoadEndCircuit || (m_circuits == null))
		{
			return;
		}

		m_isLoadingCircuit = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = false;
		req.url = "get_circuit_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + (m_circuits.size() + 1));
		req.values.put("num", "" + CDL_CIRCUIT_LOAD_COUNT);//取得数
		req.userInfo = "Add";
		CDLAPI.apiManager().request(req);
	}

	//********************************************************************************
	// メッセージデータの取得
	//********************************************************************************
	public void getFollowMessageNewList()
	//********************************************************************************
	{
		// Unlike the other kinds, no racerid is sent with message requests.
		m_isLoadingMessage = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.url        = "get_message_list_by_follow.asp";
		req.listener   = this;
		req.isShowLoading = true;
		req.values.put("offset", "" + 1);
		req.values.put("num", "" + CDL_MESSAGE_LOAD_COUNT);
		req.userInfo = "New";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getFollowMessageAddList()
	//********************************************************************************
	{
		// Guarded like the other Add methods. The offset is the message count plus one.
		if (m_isLoadingMessage || m_isLoadEndMessage || (m_messages == null))
		{
			return;
		}

		m_isLoadingMessage = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.url        = "get_message_list_by_follow.asp";
		req.listener   = this;
		req.isShowLoading = false;
		req.values.put("offset", "" + (m_messages.size() + 1));
		req.values.put("num", "" + CDL_MESSAGE_LOAD_COUNT);
		req.userInfo = "Add";
		CDLAPI.apiManager().request(req);
	}

	//********************************************************************************
	// イベントデータの取得
	//********************************************************************************
	public void getFollowEventNewList()
	//********************************************************************************
	{
		// Same first-page request as for machines, against the event endpoint.
		m_isLoadingEvent = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = true;
		req.url = "get_event_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + 1);
		req.values.put("num", "" + CDL_EVENT_LOAD_COUNT); //取得数
		req.userInfo = "New";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getFollowEventAddList()
	//********************************************************************************
	{
		// Guarded like the other Add methods. The offset is the event count plus one.
		if (m_isLoadingEvent || m_isLoadEndEvent || (m_events == null))
		{
			return;
		}

		m_isLoadingEvent = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = false;
		req.url = "get_event_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + (m_events.size() + 1));
		req.values.put("num", "" + CDL_EVENT_LOAD_COUNT);//取得数
		req.userInfo = "Add";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	// 日記データの取得
	//********************************************************************************
	public void getFollowDiaryNewList()
	//********************************************************************************
	{
		// Same first-page request as for machines, against the diary endpoint.
		m_isLoadingDiary = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = true;
		req.url = "get_diary_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + 1);
		req.values.put("num", "" + CDL_DIARY_LOAD_COUNT); //取得数
		req.userInfo = "New";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getFollowDiaryAddList()
	//********************************************************************************
	{
		// Guarded like the other Add methods. The offset is the diary count plus one.
		if (m_isLoadingDiary || m_isLoadEndDiary || (m_diaries == null))
		{
			return;
		}

		m_isLoadingDiary = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.isShowLoading = false;
		req.url = "get_diary_list_by_follow_offset.asp";
		req.listener = this;
		req.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		req.values.put("offset", "" + (m_diaries.size() + 1));
		req.values.put("num", "" + CDL_DIARY_LOAD_COUNT);//取得数
		req.userInfo = "Add";
		CDLAPI.apiManager().request(req);
	}

	//********************************************************************************
	// 成功
	//********************************************************************************
	// メインスレッド
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject json)
	//********************************************************************************
	{
		// Branches are chosen by request url. Every list branch replaces the list for "New", sets
		// the end flag from "count", parses each array entry into a model object, appends it,
		// rebuilds rows if its tab is showing, and finally clears its loading flag.
		if ("get_machine_list_by_follow_offset.asp".equals(req.url))
		{
			try
			{
				// The list is replaced before parsing. If an entry throws, the entries parsed
				// before it stay in the new list.
				if ("New".equals(req.userInfo))
				{
					m_machines = new ArrayList<CDLMachine>();
				}

				// A page count equal to the page size keeps paging open. If the total is an exact
				// multiple of 20, one more Add returns count 0 and closes it.
				if (json.getInt("count") != CDL_MACHINE_LOAD_COUNT)
				{
					m_isLoadEndMachine = true;
				}
				else
				{
					m_isLoadEndMachine = false;
				}

				// Parsed with the device's default locale and time zone. A new formatter per
				// response keeps it confined to this call on the UI thread.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				JSONArray jArray = json.getJSONArray("machines");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObject  = jArray.getJSONObject(i);
					CDLMachine	machine= new CDLMachine();

					machine.identity	= jObject.getInt("id");
					machine.name		= jObject.getString("name");

					// A null or missing date is skipped. Text that does not match the yyyy/MM/dd HH:mm:ss
					// pattern throws. The catch below then reports a server error and stops the
					// loop.
					String dateString   = jObject.isNull("regist") ? null : jObject.getString("regist");
					if (dateString != null)
					{
						// The Calendar round trip keeps the parsed instant unchanged. The stored
						// Date has the same time as dateTime.
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						machine.dateregist = calendar.getTime();
					}

					dateString = jObject.isNull("modify") ? null : jObject.getString("modify");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						machine.datemodify = calendar.getTime();
					}

					JSONObject jRacer	= jObject.getJSONObject("racer");
					CDLRacer		racer = new CDLRacer();
					racer.identity		= jRacer.getInt("id");
					machine.racer		= racer;

					JSONObject jImage	= jObject.getJSONObject("image");
					CDLImage		image = new CDLImage();
					image.identity		= jImage.getInt("id");
					// An image id of 0 means no image. The url is read only otherwise, so an entry
					// without an image leaves the images list empty.
					if (image.identity != 0)
					{
						image.url			= jImage.getString("url");
						machine.images.add(image);
					}

					// Integer flags from the server become booleans: any nonzero value is true.
					machine.cool		= (jObject.getInt("cool") != 0)?(true):(false);
					machine.comment	= (jObject.getInt("comment") != 0)?(true):(false);
					machine.coolcount	= jObject.getInt("coolcount");
					machine.viewcount	= jObject.getInt("viewcount");
					machine.commentcount= jObject.getInt("commentcount");

					m_machines.add(machine);
				}

				// Off-screen kinds are only stored. Their rows are built when the user switches to
				// that tab.
				if (m_tabType == 0)
				{
					makeAdapter();
				}
			}
			catch (Exception ex)
			{
				// Any JSON or date-parse failure shows the server error alert and runs endLoading.
				// The loading flag is also cleared just after.
				didError(req, null);
			}

			m_isLoadingMachine = false;
		}
		else if ("get_part_list_by_follow_offset.asp".equals(req.url))
		{
			try
			{
				if ("New".equals(req.userInfo))
				{
					m_parts = new ArrayList<CDLPart>();
				}

				if (json.getInt("count") != CDL_PART_LOAD_COUNT)
				{
					m_isLoadEndParts = true;
				}
				else
				{
					m_isLoadEndParts = false;
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				JSONArray jArray = json.getJSONArray("parts");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObject  = jArray.getJSONObject(i);
					CDLPart	part	= new CDLPart();

					part.identity	= jObject.getInt("id");
					part.name		= jObject.getString("name");

					String dateString   = jObject.isNull("regist") ? null : jObject.getString("regist");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						part.dateregist = calendar.getTime();
					}

					dateString = jObject.isNull("modify") ? null : jObject.getString("modify");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						part.datemodify = calendar.getTime();
					}

					JSONObject jRacer	= jObject.getJSONObject("racer");
					CDLRacer		racer = new CDLRacer();
					racer.identity		= jRacer.getInt("id");
					part.racer		= racer;

					JSONObject jImage	= jObject.getJSONObject("image");
					CDLImage		image = new CDLImage();
					image.identity		= jImage.getInt("id");
					// Parts keep a single image field instead of a list.
					if (image.identity != 0)
					{
						image.url			= jImage.getString("url");
						part.image			= image;
					}

					part.cool		= (jObject.getInt("cool") != 0)?(true):(false);
					// Parts alone carry the pit flag and pit count.
					part.pit		= (jObject.getInt("pit") != 0)?(true):(false);
					part.comment	= (jObject.getInt("comment") != 0)?(true):(false);
					part.coolcount	= jObject.getInt("coolcount");
					part.pitcount	= jObject.getInt("pitcount");
					part.viewcount	= jObject.getInt("viewcount");
					part.commentcount= jObject.getInt("commentcount");

					m_parts.add(part);
				}

				if (m_tabType == 1)
				{
					makeAdapter();
				}
			}
			catch (Exception ex)
			{
				didError(req, null);
			}

			m_isLoadingParts = false;
		}
		else if ("get_circuit_list_by_follow_offset.asp".equals(req.url))
		{
			try
			{
				if ("New".equals(req.userInfo))
				{
					m_circuits = new ArrayList<CDLCircuit>();
				}

				if (json.getInt("count") != CDL_CIRCUIT_LOAD_COUNT)
				{
					m_isLoadEndCircuit = true;
				}
				else
				{
					m_isLoadEndCircuit = false;
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				JSONArray jArray = json.getJSONArray("circuits");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObject  = jArray.getJSONObject(i);
					CDLCircuit	circuit= new CDLCircuit();

					circuit.identity= jObject.getInt("id");
					circuit.name	= jObject.getString("name");

					String dateString   = jObject.isNull("regist") ? null : jObject.getString("regist");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						circuit.dateregist = calendar.getTime();
					}

					dateString = jObject.isNull("modify") ? null : jObject.getString("modify");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						circuit.datemodify = calendar.getTime();
					}

					JSONObject jRacer	= jObject.getJSONObject("racer");
					CDLRacer		racer = new CDLRacer();
					racer.identity		= jRacer.getInt("id");
					circuit.racer		= racer;

					JSONObject jImage   = jObject.getJSONObject("image");
					CDLImage		image = new CDLImage();
					image.identity	    = jImage.getInt("id");
					if (image.identity != 0)
					{
						image.url			= jImage.getString("url");
						circuit.images.add(image);
					}

					circuit.cool		= (jObject.getInt("cool") != 0)?(true):(false);
					circuit.comment	= (jObject.getInt("comment") != 0)?(true):(false);
					circuit.coolcount	= jObject.getInt("coolcount");
					circuit.viewcount	= jObject.getInt("viewcount");
					circuit.commentcount= jObject.getInt("commentcount");

					m_circuits.add(circuit);
				}

				if (m_tabType == 2)
				{
					makeAdapter();
				}
			}
			catch (Exception ex)
			{
				didError(req, null);
			}

			m_isLoadingCircuit = false;
		}
		else if ("get_message_list_by_follow.asp".equals(req.url))
		{
			try
			{
				// Only this branch casts userInfo to String before comparing. All requests set it
				// to "New" or "Add".
				String userInfo = (String)req.userInfo;
				if ("New".equals(userInfo))
				{
					m_messages = new ArrayList<CDLMessage>();
				}

				if (json.getInt("count") != CDL_MESSAGE_LOAD_COUNT)
				{
					m_isLoadEndMessage = true;
				}
				else
				{
					m_isLoadEndMessage = false;
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String strDate;
				Date	 dateTime;

				// 初回のみ現在日時を取得
				if ("New".equals(userInfo))
				{
					if (json.isNull("now") == false)
					{
						strDate = json.getString("now");
						Calendar calendar = Calendar.getInstance();
						dateTime = dateFormat.parse(strDate);
						calendar.setTime(new Date(dateTime.getTime()));
						m_dNow = calendar.getTime();
					}
				}

				JSONArray jArray = json.getJSONArray("messages");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject		jObject	 = jArray.getJSONObject(i);
					CDLMessage message = new CDLMessage();

					message.identity = jObject.getInt("id");

					//Racer
					JSONObject jRacer		= jObject.getJSONObject("racer");
					CDLRacer		racer		= new CDLRacer();
					racer.identity		= jRacer.getInt("id");
					racer.name			= jRacer.getString("name");
					message.racer		= racer;

					//Image
					JSONObject jImage		= jRacer.getJSONObject("image");
					CDLImage		image		= new CDLImage();
					image.identity		= jImage.getInt("id");
					if (image.identity != 0)
					{
						image.url			= jImage.getString("url");
						message.racer.imageIcon	= image;
					}

					// Premium is true only for the exact value 1.
					racer.premium   = jRacer.getInt("premium") == 1;

					//Message
					message.text 			= jObject.getString("text");

					//Date_regist
					if (jObject.isNull("regist") == false)
					{
						strDate = jObject.getString("regist");
						Calendar calendar = Calendar.getInstance();
						dateTime = dateFormat.parse(strDate);
						calendar.setTime(new Date(dateTime.getTime()));
						message.dateRegist = calendar.getTime();
					}

					//Date_modify
					if (jObject.isNull("modify") == false)
					{
						strDate = jObject.getString("modify");
						Calendar calendar = Calendar.getInstance();
						dateTime = dateFormat.parse(strDate);
						calendar.setTime(new Date(dateTime.getTime()));
						message.dateModify = calendar.getTime();
					}

					// dateRead is stamped with the device clock at parse time, not with server
					// time.
					message.dateRead = new Date();

					m_messages.add(message);
				}
			}
			catch (Exception ex)
			{
				didError(req, null);
			}

			// Sits outside the try, so the message rows are rebuilt even after a parse error, from
			// whatever entries were parsed.
			if (m_tabType == 3)
			{
				makeAdapter();
			}

			// Posted after every message response, including a failed parse.
			CDLObserverCenter.observer().postNotify("CheckFeedUnReadCount_NotFeedRefresh");

			m_isLoadingMessage = false;
		}
		else if ("get_event_list_by_follow_offset.asp".equals(req.url))
		{
			try
			{
				if ("New".equals(req.userInfo))
				{
					m_events = new ArrayList<CDLEvent>();
				}

				if (json.getInt("count") != CDL_EVENT_LOAD_COUNT)
				{
					m_isLoadEndEvent = true;
				}
				else
				{
					m_isLoadEndEvent = false;
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				JSONArray jArray = json.getJSONArray("events");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObject  = jArray.getJSONObject(i);
					CDLEvent	event	= new CDLEvent();

					event.identity = jObject.getInt("id");
					event.name	   = jObject.getString("name");

					String dateString   = jObject.isNull("regist") ? null : jObject.getString("regist");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						event.dateregist = calendar.getTime();
					}

					dateString = jObject.isNull("modify") ? null : jObject.getString("modify");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						event.datemodify = calendar.getTime();
					}

					JSONObject jRacer	= jObject.getJSONObject("racer");
					CDLRacer		racer = new CDLRacer();
					racer.identity	    = jRacer.getInt("id");
					event.racer			= racer;

					JSONObject jImage   = jObject.getJSONObject("image");
					CDLImage		image = new CDLImage();
					image.identity	    = jImage.getInt("id");
					if (image.identity != 0)
					{
						image.url		    = jImage.getString("url");
						event.images.add(image);
					}

					event.cool			= (jObject.getInt("cool") != 0)?(true):(false);
					event.comment		= (jObject.getInt("comment") != 0)?(true):(false);
					// The user's own entry value is read from "entry", separately from the total
					// in "entrycount".
					event.entrycountself=jObject.getInt("entry");
					event.entrycount	= jObject.getInt("entrycount");
					event.coolcount		= jObject.getInt("coolcount");
					event.viewcount		= jObject.getInt("viewcount");
					event.commentcount	= jObject.getInt("commentcount");

					m_events.add(event);
				}

				if (m_tabType == 4)
				{
					makeAdapter();
				}
			}
			catch (Exception ex)
			{
				didError(req, null);
			}

			m_isLoadingEvent = false;
		}
		else if ("get_diary_list_by_follow_offset.asp".equals(req.url))
		{
			try
			{
				if ("New".equals(req.userInfo))
				{
					m_diaries = new ArrayList<CDLDiary>();
				}

				if (json.getInt("count") != CDL_DIARY_LOAD_COUNT)
				{
					m_isLoadEndDiary = true;
				}
				else
				{
					m_isLoadEndDiary = false;
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				JSONArray jArray = json.getJSONArray("diaries");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObject  = jArray.getJSONObject(i);
					CDLDiary	diary	= new CDLDiary();

					diary.identity	= jObject.getInt("id");
					// A diary's name comes from the "title" field, and mood is kept as a raw
					// integer.
					diary.name		= jObject.getString("title");
					diary.mood		= jObject.getInt("mood");

					String dateString   = jObject.isNull("regist") ? null : jObject.getString("regist");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						diary.dateregist = calendar.getTime();
					}

					dateString = jObject.isNull("modify") ? null : jObject.getString("modify");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						Date	 dateTime = dateFormat.parse (dateString);
						calendar.setTime(new Date(dateTime.getTime()));
						diary.datemodify = calendar.getTime();
					}

					// A null lock clears dateLock. A string lock is parsed with the same pattern
					// as the other dates.
					if (jObject.isNull("lock") == false)
					{
						dateString = jObject.getString("lock");
						if (dateString != null)
						{
							Calendar calendar = Calendar.getInstance();
							Date	 dateTime = dateFormat.parse (dateString);
							calendar.setTime(new Date(dateTime.getTime()));
							diary.dateLock = calendar.getTime();
						}
					}
					else
					{
						diary.dateLock = null;
					}

					JSONObject jRacer	= jObject.getJSONObject("racer");
					CDLRacer		racer = new CDLRacer();
					racer.identity	    = jRacer.getInt("id");
					diary.racer			= racer;

					JSONObject jImage   = jObject.getJSONObject("image");
					CDLImage		image = new CDLImage();
					image.identity	    = jImage.getInt("id");
					if (image.identity != 0)
					{
						image.url	       = jImage.getString("url");
						diary.images.add(image);
					}

					diary.cool			= (jObject.getInt("cool") != 0)?(true):(false);
					diary.comment		= (jObject.getInt("comment") != 0)?(true):(false);
					diary.coolcount		= jObject.getInt("coolcount");
					diary.viewcount		= jObject.getInt("viewcount");
					diary.commentcount	= jObject.getInt("commentcount");

					m_diaries.add(diary);
				}

				if (m_tabType == 5)
				{
					makeAdapter();
				}
			}
			catch (Exception ex)
			{
				didError(req, null);
			}

			m_isLoadingDiary = false;
		}
		else if ("get_translation.asp".equals(req.url))
		{
			try
			{
				//翻訳
				if("success".equals(json.getString("translate")))
				{
					String text = json.getString("text");
					CDLAlertUtils.showOKAlert(this, getString(R.string.translation_result), text, "CDL_TRANSLATE_MESSAGE_TEXT_SUCCESS");
				}
				//不正
				else
				{
					CDLAlertUtils.showOKAlert(this, getString(R.string.error), getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_MESSAGE_TEXT_ERROR");
				}
			}
			catch (Exception ex)
			{
				didError(req, null);
			}
		}
	}

	//********************************************************************************
	// 成功
	//********************************************************************************
	@Override
	public void didReceive(final CDLAPIRequest req, final JSONObject json)
	//********************************************************************************
	{
		// Responses that arrive after the fragment has lost its activity are dropped. The rest are
		// handled on the UI thread, because handling changes the lists and the adapter.
		if (getActivity() == null)
		{
			return;
		}

		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				receiveSuccessAPIOnMainThread(req, json);
			}
		});
	}

	//********************************************************************************
	// APIエラー系処理
	//********************************************************************************
	@Override
	public void didMaintenance(CDLAPIRequest req, JSONObject json)
	{
		// Maintenance, connection and server errors each show their alert and then clear the
		// request's loading flag through endLoading.
		CDLAlertUtils.showMaintenanceAlert(this, json);
		endLoading(req);
	}

	@Override
	public void didConnectionError(CDLAPIRequest req, VolleyError error)
	{
		CDLAlertUtils.showConnectionErrorAlert(this);
		endLoading(req);
	}

	@Override
	public void didError(CDLAPIRequest req, VolleyError error)
	{
		CDLAlertUtils.showServerErrorAlert(this);
		endLoading(req);
	}

	//********************************************************************************
	// ローディング終了
	//********************************************************************************
	public void endLoading(CDLAPIRequest req)
	{
		// Maps the request url to its loading flag, and a translation url matches none. Lists and
		// end flags are left as they were, so a failed Add can be retried by scrolling to the
		// bottom again.
		if ("get_message_list_by_follow.asp".equals(req.url))
		{
			m_isLoadingMessage = false;
		}
		else if ("get_machine_list_by_follow_offset.asp".equals(req.url))
		{
			m_isLoadingMachine = false;
		}
		else if ("get_part_list_by_follow_offset.asp".equals(req.url))
		{
			m_isLoadingParts = false;
		}
		else if ("get_circuit_list_by_follow_offset.asp".equals(req.url))
		{
			m_isLoadingCircuit = false;
		}
		else if ("get_event_list_by_follow_offset.asp".equals(req.url))
		{
			m_isLoadingEvent = false;
		}
		else if ("get_diary_list_by_follow_offset.asp".equals(req.url))
		{
			m_isLoadingDiary = false;
		}
	}

}
//********************************************************************************
