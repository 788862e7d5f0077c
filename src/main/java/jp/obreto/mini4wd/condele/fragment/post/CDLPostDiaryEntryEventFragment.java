/*
 * Lists, page by page, the events the signed-in racer has entered, and lets the user pick one to
 * attach to the diary post being written. When the activity is created, it requests the first page
 * (with a progress dialog) and the total count. Server replies arrive through didReceive, move to
 * the UI thread, and are routed by request URL. Each page reply adds to or replaces the event list
 * and rebuilds the adapter. Scrolling to the bottom asks for the next page, while m_bLoading and
 * m_bLoadEnd block overlapping requests and any request after the last page.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostDiaryEntryEventAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPostDiaryEntryEventFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener {
	/** タグ */
	public static final String fragmentTag = "post_diary_select_entry_event";
	/** ロード件数 */
	protected static final int LOAD_COUNT = 20;
	/** アダプタ */
	private CDLPostDiaryEntryEventAdapter m_adapter = null;
	/** 配列：イベント */
	private ArrayList<CDLEvent> m_arrEvents = new ArrayList<CDLEvent>();
	/** データロード中 */
	boolean m_bLoading = false;
	/** ロード終了 */
	boolean m_bLoadEnd = false;
	/** カウント */
	int m_count = 0;
	
	/**
	 * 画面生成時処理
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle("ENTRY EVENT");
		
		// データを読み込む（ロード終了していない場合）
		if(!m_bLoadEnd) {
			// The "New" load clears old events once the reply arrives. When the view is rebuilt
			// after every page has been loaded, the events already in memory are reused and
			// nothing is fetched again.
			getItemList(true);
			getItemCount();
		}
		
		// Built at once from whatever is in memory, which on first entry is only the header row
		// and the load-more row; the adapter is rebuilt when the page reply arrives.
		makeAdapter();
	}
	
	/**
	 * アダプタ生成
	 */
	public void makeAdapter() {
		setScrollPrice();
		ArrayList<CDLAdapterData> arrData = new ArrayList<CDLAdapterData>();
		
		// 先頭セルを追加
		CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
		// Row types: 0 is the header, 1 is an event whose ln is its index in m_arrEvents, and 2 is
		// the load-more footer.
		adapterData.type = 0;
		arrData.add(adapterData);
		
		// 投稿種別が 3 の場合は、イベントを追加
		if(CDLPostDiaryManager.sharedManager().getType() == 3) {
			for(int i = 0; i < m_arrEvents.size(); i++) {
				adapterData = new CDLTypeAdapterData();
				adapterData.type = 1;
				adapterData.ln = i;
				arrData.add(adapterData);
			}
		}
		
		// 次へ読み込むセルを追加
		if(!m_bLoadEnd) {
			adapterData = new CDLTypeAdapterData();
			adapterData.type = 2;
			arrData.add(adapterData);
		}
		
		// The whole adapter is replaced rather than updated, so the count and the event list must
		// be handed to it again every time.
		m_adapter = new CDLPostDiaryEntryEventAdapter(getActivity(), 0, arrData);
		m_adapter.setCount(m_count);
		m_adapter.setEvents(m_arrEvents);
		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);
		resetScrollPrice();
	}
	
	/**
	 * 戻るボタン画像を生成
	 * @return 戻るボタン画像
	 */
	public CDLBackImage makeBackImage() {
		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_event4;
		backImage.frame = false;
		return backImage;
	}

	/**
	 * スクロールが最下部に達したことの通知を受け取る
	 */
	@Override
	public void onScrollBottom() {
		getItemList(false);
	}

	/**
	 * リストアイテムを取得
	 * @param isLoading : 進捗ダイアログ表示
	 */
	public void getItemList(boolean isLoading) {
		// These guards stop a second page request while one is pending and any request after a
		// short page. onScrollBottom depends on them because it can fire repeatedly.
		if(m_bLoadEnd) return;
		if(m_bLoading) return;
		m_bLoading = true;
		
		CDLAPIRequest request = new CDLAPIRequest();
		request.url = "get_event_entry_list.asp";
		// The offset is 1-based: with 20 events already loaded it sends "21", so the next page
		// starts at the 21st event.
		request.values.put("offset", "" + (m_arrEvents.size() + 1));
		// userInfo marks the request so the reply handler knows whether to clear the list ("New")
		// or append to it ("Add").
		if(isLoading) {
			request.userInfo = "New";
			request.isShowLoading = true;
		} else {
			request.userInfo = "Add";
			request.isShowLoading = false;
		}
		request.values.put("num", "" + LOAD_COUNT);
		request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		request.listener = this;
		
		CDLAPI.apiManager().request(request);
	}
	
	/**
	 * リスト件数を取得
	 */
	public void getItemCount() {
		CDLAPIRequest request = new CDLAPIRequest();
		request.url = "get_event_entry_count.asp";
		request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		request.listener = this;
		
		CDLAPI.apiManager().request(request);
	}
	
	/**
	 * リストがタップされた
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)m_adapter.getItem(position);
		// Taps on the header and footer rows are ignored, and only event rows select something.
		if(adapterData.type == 1) {
			CDLEvent event = m_arrEvents.get(adapterData.ln);
			CDLPostDiaryManager.sharedManager().setAfterEvent(event);
			
			// 投稿画面へ戻る
			CDLFragmentManager.popFragment(CDLPostDiaryEntryEventFragment.this, "post_diary");
		}
	}
	
	// [CDLAPIRequest]定義メソッド
	
	/**
	 * リクエスト処理成功（メイン）レシーブメソッド
	 * @param request : 受信したリクエスト
	 * @param json : 受信したJSON
	 */
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
		// イベント数が渡された
		if("get_event_entry_count.asp".equals(request.url)) {
			try {
				// The count reply can arrive before or after the first page, so it updates the
				// current adapter in place instead of rebuilding it.
				m_count = json.getInt("count");
				m_adapter.setCount(m_count);
				m_adapter.notifyDataSetChanged();
			} catch (Exception e) {
				// didError 処理
				didError(request, null);
			}
		}
		
		// イベントリストが渡された
		else if("get_event_entry_list.asp".equals(request.url)) {
			try {
				// 日付型作成
				SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				// 新規の場合は、データをクリア
				if("New".equals(request.userInfo)) {
					// Clearing happens here, on reply, so the old rows stay visible while the
					// first page loads.
					m_arrEvents.clear();
				}
				
				// 配列：イベント取得
				JSONArray array = json.getJSONArray("events");
				for(int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					
					// イベント生成
					CDLEvent event = new CDLEvent();
					event.identity = obj.getInt("id");
					event.name = obj.getString("name");
					event.place = obj.getString("place");
					
					// Every date field is read with the yyyy/MM/dd HH:mm:ss pattern. A string that
					// does not match throws, the whole page is dropped in the catch block, and the
					// server error alert is shown.
					String date = obj.getString("date");
					if(!obj.isNull("date")) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date(dateFmt.parse(date).getTime()));
						event.dateHold = calendar.getTime();
					}
					
					date = obj.getString("regist");
					if(!obj.isNull("regist")) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date(dateFmt.parse(date).getTime()));
						event.dateregist = calendar.getTime();
					}
					
					date = obj.getString("modify");
					if(!obj.isNull("modify")) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date(dateFmt.parse(date).getTime()));
						event.datemodify = calendar.getTime();
					}
					
					// レーサーを取得
					JSONObject objRacer = obj.getJSONObject("racer");
					event.racer = new CDLRacer();
					event.racer.identity = objRacer.getInt("id");
					event.racer.name = objRacer.getString("name");
					
					// イメージを取得
					JSONObject objImage = obj.getJSONObject("image");
					CDLImage image = new CDLImage();
					image.identity = objImage.getInt("id");
					// An image id of 0 means the event has no image, so no entry is added to
					// event.images.
					if(image.identity != 0) {
						image.url = objImage.getString("url");
						event.images.add(image);
					}
					
					// The server sends flags as integers, and any nonzero value counts as true.
					event.cool = obj.getInt("cool") != 0;
					event.coolcount = obj.getInt("coolcount");
					event.viewcount = obj.getInt("viewcount");
					event.comment = obj.getInt("comment") != 0;
					event.commentcount = obj.getInt("commentcount");
					event.entrycountself = obj.getInt("entry");	// 自分がエントリーした数
					event.entrycount = obj.getInt("entrycount");
					
					// リストに追加
					m_arrEvents.add(event);
				}
				
				// A page shorter than LOAD_COUNT marks the end. For example, asking for 20 and
				// getting 7 stops paging and removes the footer. If the last page holds exactly
				// 20, one more request is made, which returns 0 and then ends paging.
				if(array.length() < LOAD_COUNT) m_bLoadEnd = true;
				
				// Cleared only after the page is merged, so a scroll event during parsing cannot
				// start a duplicate request with the same offset.
				m_bLoading = false;
				
				makeAdapter();
			} catch (Exception e) {
				// didError 処理
				didError(request, null);
			}
		}
	}
	
	/**
	 * リクエスト処理成功（スレッド）レシーブメソッド
	 * @param request : 受信したリクエスト
	 * @param json : 受信したJSON
	 */
	@Override
	public void didReceive(final CDLAPIRequest request, final JSONObject json) {
		// A reply that comes back after the fragment has lost its activity is thrown away without
		// touching the list.
		if(getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(request, json);
			}
		});
	}
	
	/**
	 * リクエスト時にシステムメンテナンスを取得したことの通知を受け取る
	 * @param request : 送ったリクエスト
	 * @param json : 受信したJSON
	 */
	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject json) {
		// Resetting the flag lets a later scroll retry the page load after the alert.
		m_bLoading = false;
		
		// メンテナンス時のアラートを表示
		CDLAlertUtils.showMaintenanceAlert(CDLPostDiaryEntryEventFragment.this, json);
	}

	/**
	 * サーバアクセス時のコネクションエラー受信を受け取る
	 * @param request : 送ったリクエスト
	 * @param error : そのときのエラー
	 */
	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error) {
		// Resetting the flag lets the user retry by scrolling again once the connection returns.
		m_bLoading = false;

		// 接続エラーのアラートを表示
		CDLAlertUtils.showConnectionErrorAlert(CDLPostDiaryEntryEventFragment.this);
	}

	/**
	 * サーバアクセス時の不明エラー受信を受け取る
	 * @param request : 送ったリクエスト
	 * @param error : そのときのエラー
	 */
	@Override
	public void didError(CDLAPIRequest request, VolleyError error) {
		// Also reached from the parse catch blocks above with a null error. Resetting the flag
		// there keeps paging usable after a malformed reply.
		m_bLoading = false;
		
		// サーバエラー時のアラートを表示
		CDLAlertUtils.showServerErrorAlert(CDLPostDiaryEntryEventFragment.this);
	}
}
