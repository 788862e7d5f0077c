package jp.obreto.mini4wd.condele.fragment.root;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLEditProfileActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;
import jp.obreto.mini4wd.condele.fragment.message.CDLMessageFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitCircuitFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitCoolFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitDiaryFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitEventFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitFollowFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitFollowerFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitMachineFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitMessageFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitPartFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitTeamFragment;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.model.CDLConst;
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
import jp.obreto.mini4wd.condele.model.notice.CDLNotice;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitAdapter;
import jp.obreto.mini4wd.condele.view.layout.CDLPitButtonsLayout;

import org.json.JSONArray;
import org.json.JSONObject;

//********************************************************************************
//!@brief マイピット（PITタブのルート）
//	自分のプロフィール、プレミアム状態、各ピット画面へのボタン（未読メッセージ数のバッジ付き）、
//	お知らせ一覧を表示する。お知らせは CDL_PIT_NOTICE_LOAD_UNIT 件ずつ読み込む。
//********************************************************************************
public class CDLPitFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLPitAdapter.CDLPitAdapterListener
{
	private static final int CDL_RESULT_PROFILE_EDIT = 5;

	/**
	 * Null until the first page has arrived; that triggers the first load and keeps paging off.
	 */
	protected ArrayList<CDLNotice>	m_notices				= null;
	protected Date					m_dNow					= null;
	protected int					m_nMessageNotReadCount	= 0;
	protected boolean				m_isLoadEnd				= false;
	protected boolean				m_isLoading				= false;
	protected CDLPitAdapter			m_adapter				= null;

	//********************************************************************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	//********************************************************************************
	{
		super.onActivityCreated(savedInstanceState);

		setTitle("MY PIT");
		setPullToRefresh(true);

		// The badge is fetched each time the view is made, so it is asked again after returning from
		// the message screen; the notices only the first time.
		getMessageNotReadCount();
		if (m_notices == null)
		{
			getNoticeList();
		}

		makeAdapter();
	}

	//********************************************************************************
	@Override
	public void onPullToRefresh()
	//********************************************************************************
	{
		super.onPullToRefresh();

		getMessageNotReadCount();
		getNoticeList();
	}

	//********************************************************************************
	@Override
	public void onScrollBottom()
	//********************************************************************************
	{
		super.onScrollBottom();

		getNoticeAddList();
	}

	//********************************************************************************
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	//********************************************************************************
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The profile editor returns no result code; it has already reloaded the profile, so the
		// header is rebuilt from the account whatever the result.
		if (requestCode == CDL_RESULT_PROFILE_EDIT && getView() != null)
		{
			makeAdapter();
		}
	}

	//********************************************************************************
	// アダプタ作成
	//	行の並び: ヘッダー, ステータス, ボタン, お知らせヘッダー, お知らせ…, 読み込み中
	//********************************************************************************
	public void makeAdapter()
	//********************************************************************************
	{
		setScrollPrice();

		List<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();

		int[] types = { CDLPitAdapter.CDL_TYPE_PIT_HEADER, CDLPitAdapter.CDL_TYPE_PIT_STATUS,
						 CDLPitAdapter.CDL_TYPE_PIT_BUTTONS, CDLPitAdapter.CDL_TYPE_PIT_NOTICE_HEADER };
		for (int type : types)
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = type;
			datas.add(data);
		}

		if (m_notices != null)
		{
			for (CDLNotice notice : m_notices)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= CDLPitAdapter.CDL_TYPE_PIT_NOTICE;
				data.ln		= notice.ln;
				data.object	= notice;
				datas.add(data);
			}

			// The loading row stays while more pages may exist.
			if (!m_isLoadEnd)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type = CDLPitAdapter.CDL_TYPE_PIT_NOTICE_LOAD;
				datas.add(data);
			}
		}

		// A new adapter each time: the status row changes its layout class with the premium
		// state, so a recycled row must not be reused across a rebuild.
		m_adapter = new CDLPitAdapter(getActivity(), 0, datas);
		m_adapter.listener = this;
		m_adapter.setDateNow(m_dNow);
		m_adapter.setMessageNotReadCount(m_nMessageNotReadCount);
		m_listView.setAdapter(m_adapter);

		resetScrollPrice();
	}

	//********************************************************************************
	// 画像の作成
	//********************************************************************************
	public CDLBackImage makeBackImage()
	//********************************************************************************
	{
		CDLBackImage backImage = new CDLBackImage();
		backImage.type	= CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId	= R.drawable.tab_pit;
		backImage.frame	= false;

		return backImage;
	}

	//********************************************************************************
	// データの取得
	//********************************************************************************
	public void getMessageNotReadCount()
	//********************************************************************************
	{
		CDLAPIRequest req = new CDLAPIRequest();
		req.url				= "get_racer_message_not_read_count.asp";
		req.listener		= this;
		req.isShowLoading	= false;
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getNoticeList()
	//********************************************************************************
	{
		m_isLoading = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.url				= "get_notice_list.asp";
		req.listener		= this;
		req.isShowLoading	= true;
		req.values.put("offset", "" + 1);
		req.values.put("num", "" + CDLConst.CDL_PIT_NOTICE_LOAD_UNIT);
		req.userInfo		= "New";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	public void getNoticeAddList()
	//********************************************************************************
	{
		// Not while loading, after the last page, or before the first page (the offset is the
		// list size).
		if (m_isLoading || m_isLoadEnd || (m_notices == null))
		{
			return;
		}

		m_isLoading = true;
		CDLAPIRequest req = new CDLAPIRequest();
		req.url				= "get_notice_list.asp";
		req.listener		= this;
		req.isShowLoading	= false;
		req.values.put("offset", "" + (m_notices.size() + 1));
		req.values.put("num", "" + CDLConst.CDL_PIT_NOTICE_LOAD_UNIT);
		req.userInfo		= "Add";
		CDLAPI.apiManager().request(req);
	}
	//********************************************************************************
	// 表示したお知らせを既読にする（最新のお知らせID以下がすべて既読になる）
	//********************************************************************************
	public void setNoticeReadTop()
	//********************************************************************************
	{
		boolean isNotRead = false;
		for (CDLNotice notice : m_notices)
		{
			if (!notice.read)
			{
				isNotRead = true;
			}
		}
		if (!isNotRead)
		{
			return;
		}

		CDLAPIRequest req = new CDLAPIRequest();
		req.url				= "set_notice_read_top.asp";
		req.listener		= this;
		req.isShowLoading	= false;
		req.values.put("noticeid", "" + m_notices.get(0).identity);
		CDLAPI.apiManager().request(req);
	}

	//********************************************************************************
	// JSON解析
	//********************************************************************************
	protected CDLNotice jsonParseToNotice(JSONObject obj, SimpleDateFormat format) throws Exception
	//********************************************************************************
	{
		CDLNotice notice = new CDLNotice();

		notice.identity	= obj.getInt("id");
		notice.type		= obj.getInt("type");
		notice.read		= (obj.getInt("read") != 0);
		notice.regist	= format.parse(obj.getString("regist"));
		notice.value	= obj.getInt("value");
		notice.title	= obj.getString("title");
		notice.message	= obj.getString("message");

		// アクションを起こしたレーサー（id 0 = なし）
		JSONObject jRacer = obj.getJSONObject("racer");
		notice.actionRacer				= new CDLRacer();
		notice.actionRacer.identity	= jRacer.getInt("id");
		notice.actionRacer.name		= jRacer.getString("name");
		notice.actionRacer.imageIcon	= jsonParseToImage(jRacer.getJSONObject("image"));

		// 対象オブジェクト: 種類はタイプの区分で決まる（区分は Min < type < Max）
		JSONObject jObject = obj.getJSONObject("object");
		CDLImage image = jsonParseToImage(jObject.getJSONObject("image"));
		int type = notice.type;
		CDLObject object = null;
		if (CDLNotice.CDLNoticeTypeMachineMin < type && type < CDLNotice.CDLNoticeTypeMachineMax)
		{
			CDLMachine machine = new CDLMachine();
			if (image != null)
			{
				machine.images.add(image);
			}
			object = machine;
		}
		else if (CDLNotice.CDLNoticeTypePartMin < type && type < CDLNotice.CDLNoticeTypePartMax)
		{
			CDLPart part = new CDLPart();
			part.image = image;
			object = part;
		}
		else if (CDLNotice.CDLNoticeTypeCircuitMin < type && type < CDLNotice.CDLNoticeTypeCircuitMax)
		{
			CDLCircuit circuit = new CDLCircuit();
			if (image != null)
			{
				circuit.images.add(image);
			}
			object = circuit;
		}
		else if (CDLNotice.CDLNoticeTypeTeamMin < type && type < CDLNotice.CDLNoticeTypeTeamMax)
		{
			CDLTeam team = new CDLTeam();
			team.imageIcon = image;
			object = team;
		}
		else if (CDLNotice.CDLNoticeTypeEventMin < type && type < CDLNotice.CDLNoticeTypeEventMax)
		{
			CDLEvent event = new CDLEvent();
			if (image != null)
			{
				event.images.add(image);
			}
			object = event;
		}
		else if (CDLNotice.CDLNoticeTypeDiaryMin < type && type < CDLNotice.CDLNoticeTypeDiaryMax)
		{
			CDLDiary diary = new CDLDiary();
			if (image != null)
			{
				diary.images.add(image);
			}
			object = diary;
		}

		notice.realId = jObject.getInt("id");
		if (object != null)
		{
			object.identity	= notice.realId;
			object.name		= jObject.getString("name");
		}
		notice.object = object;

		return notice;
	}
	//********************************************************************************
	// An image id of 0 means no image, and null is returned.
	protected CDLImage jsonParseToImage(JSONObject obj) throws Exception
	//********************************************************************************
	{
		CDLImage image = null;
		if (obj.getInt("id") != 0)
		{
			image = new CDLImage();
			image.identity	= obj.getInt("id");
			image.url		= obj.getString("url");
		}
		return image;
	}

	//********************************************************************************
	// 成功（UIスレッド）
	//********************************************************************************
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject json)
	//********************************************************************************
	{
		if ("get_racer_message_not_read_count.asp".equals(req.url))
		{
			try
			{
				m_nMessageNotReadCount = json.getInt("count");
				makeAdapter();
			}
			catch (Exception ex)
			{
				didError(req, null);
			}
		}
		else if ("get_notice_list.asp".equals(req.url))
		{
			try
			{
				boolean isNew = "New".equals(req.userInfo);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				// A page is parsed whole before it is shown, so a bad reply leaves the list as it was.
				ArrayList<CDLNotice> notices = new ArrayList<CDLNotice>();
				int ln = isNew ? 0 : m_notices.size();
				JSONArray jArray = json.getJSONArray("notices");
				for (int i = 0; i < jArray.length(); i++)
				{
					CDLNotice notice = jsonParseToNotice(jArray.getJSONObject(i), dateFormat);
					notice.ln = ln + i;
					notices.add(notice);
				}

				if (isNew)
				{
					// The rows show their age against the server time of the first page.
					m_dNow = json.isNull("now") ? new Date() : dateFormat.parse(json.getString("now"));
					m_notices = notices;
				}
				else
				{
					m_notices.addAll(notices);
				}
				// Only a full page means more may follow.
				m_isLoadEnd = (json.getInt("count") != CDLConst.CDL_PIT_NOTICE_LOAD_UNIT);

				makeAdapter();

				if (isNew)
				{
					setNoticeReadTop();
				}
			}
			catch (Exception ex)
			{
				didError(req, null);
			}

			m_isLoading = false;
		}
	}

	//********************************************************************************
	@Override
	public void didReceive(final CDLAPIRequest req, final JSONObject json)
	//********************************************************************************
	{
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

	public void endLoading(CDLAPIRequest req)
	{
		if ("get_notice_list.asp".equals(req.url))
		{
			m_isLoading = false;
		}
	}

	//********************************************************************************
	// CDLPitAdapterListener
	//********************************************************************************
	@Override
	public void pitAdapter_onEditProfile(ArrayAdapter adapter)
	//********************************************************************************
	{
		Intent intent = new Intent(getActivity(), CDLEditProfileActivity.class);
		// Started from the activity, which hands the result to the tab's top fragment.
		getActivity().startActivityForResult(intent, CDL_RESULT_PROFILE_EDIT);
	}
	//********************************************************************************
	@Override
	public void pitAdapter_onButton(ArrayAdapter adapter, int type)
	//********************************************************************************
	{
		CDLCommonListFragment fragment = null;

		switch (type)
		{
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_MACHINE:
				fragment = new CDLPitMachineFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_PART:
				fragment = new CDLPitPartFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_COOL:
				fragment = new CDLPitCoolFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_TEAM:
				fragment = new CDLPitTeamFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_FOLLOW:
				fragment = new CDLPitFollowFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_FOLLOWER:
				fragment = new CDLPitFollowerFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_CIRCUIT:
				fragment = new CDLPitCircuitFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_MESSAGE:
				fragment = new CDLPitMessageFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_EVENT:
				fragment = new CDLPitEventFragment();
				break;
			case CDLPitButtonsLayout.CDL_BUTTON_TYPE_DIARY:
				fragment = new CDLPitDiaryFragment();
				break;
		}

		pushFragment(fragment);
	}
	//********************************************************************************
	@Override
	public void pitAdapter_onRacerIcon(ArrayAdapter adapter, int position)
	//********************************************************************************
	{
		CDLNotice notice = (CDLNotice)((CDLTypeAdapterData)adapter.getItem(position)).object;

		CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
		fragment.setRacer(notice.actionRacer);
		pushFragment(fragment);
	}
	//********************************************************************************
	@Override
	public void pitAdapter_onObjectImage(ArrayAdapter adapter, int position)
	//********************************************************************************
	{
		CDLNotice notice = (CDLNotice)((CDLTypeAdapterData)adapter.getItem(position)).object;
		int type = notice.type;
		CDLCommonListFragment fragment = null;

		// The blocks are the same as CDLPitNoticeLayout's. Racer notices hide the image.
		if (CDLNotice.CDLNoticeTypeMachineMin < type && type < CDLNotice.CDLNoticeTypeMachineMax)
		{
			CDLMachineDetailFragment detail = new CDLMachineDetailFragment();
			detail.setMachine((CDLMachine)notice.object);
			fragment = detail;
		}
		else if (CDLNotice.CDLNoticeTypePartMin < type && type < CDLNotice.CDLNoticeTypePartMax)
		{
			CDLPartDetailFragment detail = new CDLPartDetailFragment();
			detail.setPart((CDLPart)notice.object);
			fragment = detail;
		}
		else if (CDLNotice.CDLNoticeTypeCircuitMin < type && type < CDLNotice.CDLNoticeTypeCircuitMax)
		{
			CDLCircuitDetailFragment detail = new CDLCircuitDetailFragment();
			detail.setCircuit((CDLCircuit)notice.object);
			fragment = detail;
		}
		else if (CDLNotice.CDLNoticeTypeTeamMin < type && type < CDLNotice.CDLNoticeTypeTeamMax)
		{
			CDLTeamDetailFragment detail = new CDLTeamDetailFragment();
			detail.setTeam((CDLTeam)notice.object);
			fragment = detail;
		}
		else if (CDLNotice.CDLNoticeTypeMessageMin < type && type < CDLNotice.CDLNoticeTypeMessageMax)
		{
			// メッセージの相手はアクションを起こしたレーサー
			CDLMessageFragment detail = new CDLMessageFragment();
			detail.setRacer(notice.actionRacer);
			fragment = detail;
		}
		else if (CDLNotice.CDLNoticeTypeEventMin < type && type < CDLNotice.CDLNoticeTypeEventMax)
		{
			CDLEventDetailFragment detail = new CDLEventDetailFragment();
			detail.setEvent((CDLEvent)notice.object);
			fragment = detail;
		}
		else if (CDLNotice.CDLNoticeTypeDiaryMin < type && type < CDLNotice.CDLNoticeTypeDiaryMax)
		{
			CDLDiaryDetailFragment detail = new CDLDiaryDetailFragment();
			detail.setDiary((CDLDiary)notice.object);
			fragment = detail;
		}
		else if (CDLNotice.CDLNoticeTypePremiumMin < type && type < CDLNotice.CDLNoticeTypePremiumMax)
		{
			fragment = new CDLPremiumFragment();
		}

		pushFragment(fragment);
	}

	//********************************************************************************
	// Every screen opened from here gets the same back image; null pushes nothing.
	protected void pushFragment(CDLCommonListFragment fragment)
	//********************************************************************************
	{
		if (fragment == null)
		{
			return;
		}
		fragment.setBackImage(makeBackImage());
		CDLFragmentManager.pushRootFragment(this, fragment);
	}
}
