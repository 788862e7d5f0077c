/*
 * Shows the diaries posted for one event as a paged list, fetched from the server 20 at a time,
 * and rebuilds the list adapter after each response. A fresh load (first creation or
 * pull-to-refresh) asks for offset 1, tagged "New", and replaces the list on success. Scrolling to
 * the bottom asks for the next offset, tagged "Add", and appends. A separate count request sets
 * the total the adapter shows. m_isLoading and m_isLoadEnd gate the appending requests. The event
 * must be set through setEvent, or restored from saved state, before onActivityCreated, because
 * every request reads m_event.identity.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.os.Bundle;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.event.CDLEventDetailManager;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLEventDetailDiaryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLEventDetailDiaryFragment extends CDLCommonListFragment
implements CDLAPIRequest.RequestListener, CDLEventDetailDiaryAdapter.CDLEventDetailDiaryAdapterListener
{
	/**
	 * Key for the event identity, so that onCreate can look the event up again in
	 * CDLEventDetailManager after the fragment is recreated.
	 */
	private static String SAVE_EVENT_DIARY_ID = "save_event_diary_id";

	/**
	 * Null until the first fresh load creates it. onActivityCreated uses null to decide whether to
	 * fetch, and getEventDetailDiaryListAdd refuses to run while it is null.
	 */
	private ArrayList<CDLDiary> m_diaries = null;

	private CDLEvent m_event = null;

	private CDLEventDetailDiaryAdapter m_adapter = null;

	/**
	 * Page size, sent as "num". A page shorter than this marks the end of the list.
	 */
	private static int CDL_LOAD_DIARY_COUNT = 20;

	/**
	 * Becomes true once a page returns fewer than CDL_LOAD_DIARY_COUNT diaries. It hides the
	 * loading row and stops "Add" requests until a successful "New" response resets it.
	 */
	boolean m_isLoadEnd = false;
	/**
	 * Set when a list request is sent. It is cleared after a fully parsed list response or by any
	 * of the three error callbacks, and it blocks overlapping bottom-scroll requests.
	 */
	boolean m_isLoading = false;

	/**
	 * Total from the count API. It stays 0 until that response arrives.
	 */
	int m_nDiaryCount = 0;

	@Override
	public void onPullToRefresh()
	{
		super.onPullToRefresh();

		// Both requests go out together, and the responses may come back in either order. Each one
		// rebuilds the adapter on arrival.
		getEventDetailDiaryList();
		getDiaryCount();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (m_event != null) {
			outState.putInt(SAVE_EVENT_DIARY_ID, m_event.identity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 復元
		if ((m_event == null) && (savedInstanceState != null)) {
			// The saved identity is used only when setEvent has not already supplied an event.
			m_event = CDLEventDetailManager.sharedManager().getEvent(savedInstanceState.getInt(SAVE_EVENT_DIARY_ID, 0));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setTitle("EVENTS");

		setPullToRefresh(true);

		// Only the first creation fetches. If the fragment keeps its list across view recreation,
		// the kept rows are shown again without a request.
		if (m_diaries == null) {
			getEventDetailDiaryList();
			getDiaryCount();
		}

		// Built at once, before any response, so the header and the loading row appear while
		// waiting.
		makeAdapter();
	}

	// 下部到達
	@Override
	public void onScrollBottom()
	{
		super.onScrollBottom();

		getEventDetailDiaryListAdd();
	}

	/////////////////

	public void makeAdapter()
	{
		setScrollPrice();

		List<CDLAdapterData> objects = new ArrayList<CDLAdapterData>();

		// ヘッダ
		CDLTypeAdapterData headAdapterData = new CDLTypeAdapterData();
		// Row types: 0 is the header, 1 is a body row, and 2 is the trailing loading row.
		headAdapterData.type = 0;
		objects.add(headAdapterData);

		// 本体
		if (m_diaries != null) {
			// Each body row holds two diaries, so the count rounds up: 5 diaries give (5+1)/2 = 3
			// rows, and the last row has one diary. The rows carry no index; the adapter gets the
			// whole list through setDiaries.
			for (int i=0; i<(m_diaries.size()+1)/2; i++) {
				CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
				adapterData.type = 1;
				objects.add(adapterData);
			}
		}
		// The loading row appears only while more pages may exist.
		if (m_isLoadEnd == false) {
			CDLTypeAdapterData loadAdapterData = new CDLTypeAdapterData();
			loadAdapterData.type = 2;
			objects.add(loadAdapterData);
		}

		// A new adapter is made on every call, so each response redraws every row.
		m_adapter = new CDLEventDetailDiaryAdapter(getActivity(), 0, objects);
		m_adapter.setDiaries(m_diaries);

		m_adapter.setListener(this);

		m_adapter.setDiaryCount(m_nDiaryCount);

		m_listView.setAdapter(m_adapter);

		resetScrollPrice();
	}

	// 背景画像生成
	public CDLBackImage makeBackImage()
	{
		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_diary4;
		backImage.frame = false;

		return backImage;
	}

	// 日記選択
	@Override
	public void eventDetailDiary_onClickItem(int position)
	{
		// position must be an index into m_diaries, not a list row, because each body row holds
		// two diaries.
		CDLDiary diary = m_diaries.get(position);

		CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
		fragment.setDiary(diary);
		fragment.setBackImage(makeBackImage());
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

	/////////////////

	// イベントを登録
	public void setEvent(CDLEvent event)
	{
		m_event = event;
	}

	/////////////////

	// 日記数
	public void getDiaryCount()
	{
		// リクエスト追加
		CDLAPIRequest request = new CDLAPIRequest();

		// The success handler routes responses by this url string, so it must match the string
		// compared there.
		request.url = "get_event_dairy_count.asp";
		request.listener = this;
		request.values.put("eventid", "" + m_event.identity);	// 種類：数値=イベントの日記数の取得

		CDLAPI.apiManager().request(request);
	}

	// イベントの日記を取得
	public void getEventDetailDiaryList()
	{
		// Creates the list so that the success handler can clear it and add to it. The rows
		// already shown stay until the response parses.
		if (m_diaries == null) {
			m_diaries = new ArrayList<CDLDiary>();
		}

		m_isLoading = true;

		// リクエスト追加
		CDLAPIRequest request = new CDLAPIRequest();

		request.url = "get_event_dairy_list.asp";
		request.listener = this;
		request.values.put("eventid", "" + m_event.identity);
		request.values.put("num", "" + CDL_LOAD_DIARY_COUNT);	// 取得数
		// Offsets start at 1, so a fresh load always begins at the first diary.
		request.values.put("offset", "1");	// 開始位置
		request.isShowLoading = true;
		// Tells the success handler whether to replace the list or append to it.
		request.userInfo = "New";

		CDLAPI.apiManager().request(request);
	}

	// イベントの日記を取得
	public void getEventDetailDiaryListAdd()
	{
		// Ignores bottom-scroll events while a request is pending or after the last page has
		// arrived.
		if (m_isLoading || m_isLoadEnd) {
			return;
		}

		// No fresh load has created the list yet, so there is no offset to continue from.
		if (m_diaries == null) {
			return;
		}

		m_isLoading = true;

		// リクエスト追加
		CDLAPIRequest request = new CDLAPIRequest();

		request.url = "get_event_dairy_list.asp";
		request.listener = this;
		request.values.put("eventid", "" + m_event.identity);
		request.values.put("num", "" + CDL_LOAD_DIARY_COUNT);	// 取得数
		// The next offset is one past the number loaded: with 20 diaries held, this asks for
		// offset 21.
		request.values.put("offset", "" + (m_diaries.size()+1));	// 開始位置
		// Appends show no loading overlay, unlike a fresh load.
		request.isShowLoading = false;
		request.userInfo = "Add";

		CDLAPI.apiManager().request(request);
	}

	/////////////////

	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json)
	{
		// [API]日記数取得
		if ("get_event_dairy_count.asp".equals(request.url)) {
			try {
				// A missing or non-integer "count" throws and goes to didError, and m_nDiaryCount
				// keeps its previous value.
				m_nDiaryCount = json.getInt("count");

				makeAdapter();
			}
			catch(Exception e) {
				didError(request, null);
			}
		}
		// [API]日記取得
		else if ("get_event_dairy_list.asp".equals(request.url)) {
			ArrayList<CDLDiary> loaded = new ArrayList<CDLDiary>();

			try {
				// Server dates are parsed with this pattern in the default time zone. A value that
				// does not match throws ParseException and aborts the whole page.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				JSONArray arrayJSon = json.getJSONArray("diaries");

				for (int i=0; i<arrayJSon.length(); i++)
				{
					JSONObject diaryJSon = arrayJSon.getJSONObject(i);

					CDLDiary diary = new CDLDiary();

					diary.identity = diaryJSon.getInt("id");
					diary.name = diaryJSon.getString("title");
					diary.mood = diaryJSon.getInt("mood");

					// An explicit JSON null means the diary has no lock date.
					if (diaryJSon.isNull("lock")) {
						diary.dateLock = null;
					}
					else {
						String lock = diaryJSon.getString("lock");

						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date(sdf.parse(lock).getTime()));
						diary.dateLock = cal.getTime();
					}

					// "regist" and "modify" may be absent or null, and then the matching date
					// field is left unset.
					String add = diaryJSon.isNull("regist") ? null : diaryJSon.getString("regist");
					if (add != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date(sdf.parse(add).getTime()));
						diary.dateregist = cal.getTime();
					}
					String mod = diaryJSon.isNull("modify") ? null : diaryJSon.getString("modify");
					if (mod != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date(sdf.parse(mod).getTime()));
						diary.datemodify = cal.getTime();
					}

					JSONObject racerJSon = diaryJSon.getJSONObject("racer");
					diary.racer = new CDLRacer();
					diary.racer.identity = racerJSon.getInt("id");
					diary.racer.name = racerJSon.getString("name");

					JSONObject imageJSon = racerJSon.getJSONObject("image");
					CDLImage image = new CDLImage();
					image.identity = imageJSon.getInt("id");
					// An image id of 0 means no image, so the url is not read and the racer gets
					// no icon.
					if (image.identity != 0) {
						image.url = imageJSon.getString("url");
						diary.racer.imageIcon = image;
					}

					JSONObject diaryImageJSon = diaryJSon.getJSONObject("image");
					CDLImage diaryImage = new CDLImage();
					diaryImage.identity = diaryImageJSon.getInt("id");
					if (diaryImage.identity != 0) {
						diaryImage.url = diaryImageJSon.getString("url");
						// This response adds at most one image to each diary.
						diary.images.add(diaryImage);
					}

					loaded.add(diary);
				}

				// The list is replaced only once the whole page parses, so the old rows stay
				// visible until then.
				if ("New".equals(request.userInfo)) {
					// A "New" response also clears the end flag, so paging works again after a
					// refresh.
					m_diaries.clear();

					m_isLoadEnd = false;
				}
				m_diaries.addAll(loaded);

				// For example, 20 returned means more may follow, and 7 returned means the end. A
				// final page of exactly 20 needs one more request that returns 0 before the end is
				// detected.
				if (arrayJSon.length() < CDL_LOAD_DIARY_COUNT) {
					m_isLoadEnd = true;
				}

				makeAdapter();

				// Cleared only after a full parse. On an exception, didError clears it, and
				// m_diaries keeps what it held before the response.
				m_isLoading = false;
			}
			catch(Exception e) {
				didError(request, null);
			}
		}
	}

	@Override
	public void didReceive(final CDLAPIRequest request, final JSONObject json) {
		// Responses that arrive after the fragment is detached are dropped without any handling.
		if (getActivity() == null) {
			return;
		}

		// Handling moves to the UI thread because it replaces the list view's adapter.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(request, json);
			}
		});
	}
	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject json) {
		// Each error path clears m_isLoading, so the next bottom scroll can send the request
		// again.
		m_isLoading = false;

		CDLAlertUtils.showMaintenanceAlert(this, json);
	}
	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error) {
		m_isLoading = false;

		CDLAlertUtils.showConnectionErrorAlert(this);
	}
	@Override
	public void didError(CDLAPIRequest request, VolleyError error) {
		m_isLoading = false;

		CDLAlertUtils.showServerErrorAlert(this);
	}

	/////////////////
	/////////////////
	/////////////////

} // end class
