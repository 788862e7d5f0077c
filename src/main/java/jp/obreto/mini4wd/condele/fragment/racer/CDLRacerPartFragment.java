/*
 * Shows a racer's registered parts as a paged list with two parts per row, fetched from the server
 * in pages of 20. Initial loading sends a part-list request (offset 1) and a part-count request
 * together, and checkEndInit builds the adapter once both have succeeded, in either order.
 * Scrolling to the bottom requests the next page at offset size+1, unless a page load is running,
 * the last page has arrived, or the initial load is unfinished. Server callbacks are moved onto
 * the UI thread by didReceive before parsing. Observer events about the signed-in racer's own
 * parts set a flag so the list is reloaded the next time the activity is created.
 */
package jp.obreto.mini4wd.condele.fragment.racer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerPartAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLRacerPartFragment extends CDLCommonListFragment
		implements CDLAPIRequest.RequestListener,
				CDLRacerPartAdapter.CDLRacerPartAdapterListener,
				Observer {

	/**
	 * Page size sent as "num"; a page returning fewer items than this is taken as the last one.
	 */
	protected static final int CDL_RACER_PART_LOAD_COUNT = 20;

	protected static String SAVE_RACER_ID = "save_racer_id";

	protected ArrayList<CDLPart>		m_parts 	= new ArrayList<CDLPart>();
	protected CDLRacer 					m_racer 	= null;
	protected CDLRacerPartAdapter		m_adapter	= null;
	/**
	 * Total part count from the count request, handed to the adapter alongside the loaded parts.
	 */
	protected int						m_nCount	= 0;

	/**
	 * Number of initial responses received since getInit; paging stays blocked while it is 0, and
	 * the adapter is built when it reaches 2.
	 */
	protected int						m_nCheckInit = 0;

	/**
	 * Set by update() and consumed in onActivityCreated to force a fresh initial load.
	 */
	protected boolean					m_bIsUpdate = false;

	/**
	 * Guards against overlapping page requests; cleared on success and by each error callback so a
	 * later scroll can retry.
	 */
	protected boolean					m_isLoading		= false;
	/**
	 * Set when a short page arrives; hides the footer row and stops further paging until
	 * getPartList resets it.
	 */
	protected boolean					m_isLoadEnd		= false;

	/**
	 * Observerメッセージ受信
	 *
	 * @param observable
	 * @param data
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Assumes every notification from the observer center carries a CDLObserverEvent.
		CDLObserverEvent event = (CDLObserverEvent) data;
		if ("DeleteSelfPart".equals(event.name)
				|| "EditSelfPart".equals(event.name)) {
			// Only the signed-in racer's own list can be changed by these events, so other racers'
			// lists are left as they are.
			if (m_racer != null
					&& m_racer.identity == CDLAccountManager.accountManager().getRacer().identity) {

				m_bIsUpdate = true;
			}
		}
	}

	/**
	 * 状態保存時
	 *
	 * @param state
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {

		super.onSaveInstanceState(state);

		/*
		 * 大事な情報保存
		 */
		if (m_racer != null) {
			// Only the identity is saved; onCreate looks the racer object up again by this id.
			state.putInt(SAVE_RACER_ID, m_racer.identity);
		}
	}

	/**
	 * アタッチ時
	 *
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		/*
		 * Observer登録
		 */
		CDLObserverCenter.observer().addObserver(this);
	}

	/**
	 * デタッチ時
	 */
	@Override
	public void onDetach() {

		super.onDetach();

		/*
		 * Observer登録解除
		 */
		CDLObserverCenter.observer().deleteObserver(this);
	}

	/**
	 * 生成時
	 *
	 * @param state
	 */
	@Override
	public void onCreate(Bundle state) {

		super.onCreate(state);

		/*
		 * 大事な情報復帰
		 */
		if (m_racer == null && state != null) {
			// With no saved id the lookup is made with 0.
			m_racer = CDLRacerDetailManager.sharedManager().getRacer(state.getInt(SAVE_RACER_ID, 0));
		}
	}

	/**
	 * アクティビティ生成後
	 *
	 * @param state
	 */
	@Override
	public void onActivityCreated(Bundle state) {

		super.onActivityCreated(state);

		/*
		 * タイトル設定
		 */
		setTitle("OWNER PARTS");

		/*
		 * 初期化
		 */
		if (m_nCheckInit == 0 || m_bIsUpdate == true) {
			// The requests run asynchronously, so the adapter built just below shows the current
			// list and is rebuilt when responses arrive.
			getInit();
			m_bIsUpdate = false;
		}

		/*
		 * アダプター作成
		 */
		makeAdapter();
	}

	/**
	 * スクロール時
	 *
	 */
	@Override
	public void onScrollBottom() {

		super.onScrollBottom();

		/*
		 * 下部へスクロールしたら追加読み
		 */
		getPartListAdd();
	}

	/**
	 * レーサー設定
	 *
	 * @param racer
	 */
	public void setRacer(CDLRacer racer) {
		m_racer = racer;
	}

	/**
	 * アダプター生成
	 */
	public void makeAdapter() {

		setScrollPrice();

		List<CDLAdapterData> adapters = new ArrayList<CDLAdapterData>();

		// Header
		CDLTypeAdapterData typeHeaderData = new CDLTypeAdapterData();
		// Row type 0 is the header, 1 a row of parts and 2 the footer, as the adapter reads them.
		typeHeaderData.type = 0;
		adapters.add(typeHeaderData);

		if (m_parts != null) {
			// Each row holds two parts, so the row count is size/2 rounded up: 5 parts give
			// (5+1)/2 = 3 rows, ln 0 to 2.
			for (int k = 0; k < (m_parts.size()+1)/2; k++) {
				CDLTypeAdapterData typePartData = new CDLTypeAdapterData();
				typePartData.type = 1;
				typePartData.ln = k;

				adapters.add(typePartData);
			}
		}

		// Footer
		if (m_isLoadEnd == false) {
			CDLTypeAdapterData typeFooterData = new CDLTypeAdapterData();
			typeFooterData.type = 2;
			adapters.add(typeFooterData);
		}

		// A new adapter is built from scratch on every change and given the whole part list and
		// count.
		m_adapter = new CDLRacerPartAdapter(getActivity(), 0, adapters);
		m_adapter.setListener(this);
		m_adapter.setParts(m_parts);
		m_adapter.setCount(m_nCount);

		m_listView.setAdapter(m_adapter);

		resetScrollPrice();
	}

	/**
	 * 背景画像生成
	 *
	 * @return
	 */
	public CDLBackImage makeBackImage() {

		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_parts4;
		backImage.frame = false;

		return backImage;
	}

	/**
	 * 選択
	 *
	 * @param adapterView
	 * @param no
	 */
	@Override
	public void racerPartAdapter_onPart(ArrayAdapter adapterView, int no) {

		// no is an index into m_parts; an index past the end, such as the empty second cell of an
		// odd last row, is ignored.
		if (m_parts.size() <= no) {
			return;
		}

		CDLPart part = m_parts.get(no);

		CDLPartDetailFragment fragment = new CDLPartDetailFragment();
		fragment.setPart(part);
		fragment.setBackImage(makeBackImage());

		CDLFragmentManager.pushRootFragment(this, fragment);
	}

	/**
	 * 初期化
	 */
	public void getInit() {
		// Resetting the counter makes checkEndInit wait for both new responses; both requests are
		// sent without waiting for each other.
		m_nCheckInit = 0;
		getPartList();
		getPartCount();
	}

	/**
	 * パーツカウント取得
	 */
	public void getPartCount() {

		if (m_racer == null) {
			return;
		}

		CDLAPIRequest apiRequest 			= new CDLAPIRequest();
		apiRequest.url						= "get_racer_part_count.asp";
		apiRequest.listener 				= this;
		apiRequest.values.put("racerid", 	"" + m_racer.identity);
		CDLAPI.apiManager().request(apiRequest);
	}

	/**
	 * レーサー登録パーツリスト取得
	 */
	public void getPartList() {

		if (m_racer == null) {
			return;
		}

		m_isLoading = true;
		// Clearing the end flag restores the footer and allows paging after a reload.
		m_isLoadEnd = false;

		CDLAPIRequest apiRequest 			= new CDLAPIRequest();
		apiRequest.url						= "get_racer_part_list.asp";
		apiRequest.listener 				= this;
		apiRequest.values.put("racerid", 	"" + m_racer.identity);
		apiRequest.values.put("num", 		"" + CDL_RACER_PART_LOAD_COUNT);
		// Offsets are 1-based, so the first page starts at 1.
		apiRequest.values.put("offset", 	"1");
		apiRequest.userInfo					= "New";
		CDLAPI.apiManager().request(apiRequest);
	}

	/**
	 * パーツリスト追加取得
	 */
	public void getPartListAdd() {

		if (m_racer == null) {
			return;
		}

		// No paging until the initial list and count have both arrived.
		if (m_nCheckInit == 0) {
			return;
		}

		if (m_isLoadEnd == true || m_isLoading == true) {
			return;
		}

		int sz = m_parts.size();

		m_isLoading = true;

		CDLAPIRequest apiRequest 			= new CDLAPIRequest();
		apiRequest.url						= "get_racer_part_list.asp";
		apiRequest.listener 				= this;
		// Background page loads show no loading indicator.
		apiRequest.isShowLoading            = false;
		apiRequest.values.put("racerid", 	"" + m_racer.identity);
		apiRequest.values.put("num", 		"" + CDL_RACER_PART_LOAD_COUNT);
		// Continues right after the loaded items: with 20 parts loaded the offset is 21.
		apiRequest.values.put("offset", 	"" + (sz+1));
		// The tag tells the response handler to append rather than replace the list.
		apiRequest.userInfo					= "Add";
		CDLAPI.apiManager().request(apiRequest);
	}

	/**
	 * 初期化完了
	 */
	public void checkEndInit() {

		m_nCheckInit++;
		// Only the second initial response builds the adapter; the first merely counts.
		if (m_nCheckInit == 2) {
			makeAdapter();
		}
	}

	/**
	 * 通信完了
	 *
	 * @param apiRequest
	 * @param jsonData
	 */
	public void receiveSuccessAPIOnMainThread(final CDLAPIRequest apiRequest, final JSONObject jsonData) {

		if ("get_racer_part_list.asp".equals(apiRequest.url) == true) {

			try {
				if ("New".equals(apiRequest.userInfo)) {
					// A "New" response replaces the list; an "Add" response appends to it.
					m_parts.clear();
				}

				JSONArray partsArr = jsonData.getJSONArray("parts");
				if (partsArr.length() < CDL_RACER_PART_LOAD_COUNT) {
					m_isLoadEnd = true;
				}

				for (int i=0; i<partsArr.length(); i++) {

					JSONObject partObj = partsArr.getJSONObject(i);

					CDLPart part = new CDLPart();
					part.identity = partObj.getInt("id");
					part.name     = partObj.getString("name");

					JSONObject racerObj = partObj.getJSONObject("racer");
					part.racer = new CDLRacer();
					part.racer.identity = racerObj.getInt("id");
					part.racer.name = racerObj.getString("name");

					JSONObject iconObj = racerObj.getJSONObject("image");
					CDLImage icon = new CDLImage();
					icon.identity = iconObj.getInt("id");
					// An image id of 0 means no image: the url is not read and the icon is not
					// attached.
					if (icon.identity != 0) {
						icon.url = iconObj.getString("url");
						part.racer.imageIcon = icon;
					}

					JSONObject imageObj = partObj.getJSONObject("image");
					CDLImage image = new CDLImage();
					image.identity = imageObj.getInt("id");
					if (image.identity != 0) {
						image.url = imageObj.getString("url");
						part.image = image;
					}

					// Flags arrive as integers; any nonzero value means true.
					part.cool = partObj.getInt("cool") != 0 ? true : false;
					part.coolcount = partObj.getInt("coolcount");

					part.pit = partObj.getInt("pit") != 0 ? true : false;
					part.pitcount = partObj.getInt("pitcount");

					part.viewcount = partObj.getInt("viewcount");

					part.comment = partObj.getInt("comment") != 0 ? true : false;
					part.commentcount = partObj.getInt("commentcount");

					m_parts.add(part);
				}

				// The first page counts toward initialization; later pages rebuild the adapter
				// directly.
				if ("New".equals(apiRequest.userInfo)) {
					checkEndInit();
				} else {
					makeAdapter();
				}

				m_isLoading = false;

			} catch (Exception e) {
				// Any JSON parsing failure is reported as a server error with no VolleyError.
				didError(apiRequest, null);
			}

		} else if ("get_racer_part_count.asp".equals(apiRequest.url) == true) {

			try {
				m_nCount = jsonData.getInt("count");

				checkEndInit();

			} catch (Exception e) {
				didError(apiRequest, null);
			}
		}
	}

	/**
	 * 通信完了 (メインスレッドへ切り替え)
	 *
	 * @param _req
	 * @param _json
	 */
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {

		// A response arriving after the fragment has left its activity is dropped.
		if (getActivity() == null) {
			return;
		}

		// Parsing updates fields and views, so it runs on the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(_req, _json);
			}
		});
	}

	/**
	 * メンテナンス中
	 *
	 * @param apiRequest
	 * @param jsonMessage
	 */
	public void didMaintenance(CDLAPIRequest apiRequest, JSONObject jsonMessage) {

		CDLAlertUtils.showMaintenanceAlert(this, jsonMessage);

		// Clearing the flag lets the next scroll to the bottom retry the page.
		m_isLoading				= false;
	}

	/**
	 * 接続エラー
	 *
	 * @param apiRequest
	 * @param volleyError
	 */
	public void didConnectionError(CDLAPIRequest apiRequest, VolleyError volleyError) {

		CDLAlertUtils.showConnectionErrorAlert(this);

		m_isLoading				= false;
	}

	/**
	 * サーバーエラー
	 *
	 * @param apiRequest
	 * @param volleyError
	 */
	public void didError(CDLAPIRequest apiRequest, VolleyError volleyError) {

		CDLAlertUtils.showServerErrorAlert(this);

		m_isLoading				= false;
	}
}
