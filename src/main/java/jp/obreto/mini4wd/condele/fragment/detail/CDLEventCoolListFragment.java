/*
 * Lists the racers returned for one event by get_event_save_list.asp, with a follow or unfollow
 * toggle per row and a tap that opens that racer's detail screen. The event is set by setEvent or,
 * after recreation, looked up by the id that onSaveInstanceState stored and onCreate reads back.
 * onActivityCreated requests the list when none is loaded or a refresh is pending and builds an
 * adapter right away. didReceive hands the response to receiveSuccessAPIOnMainThread on the UI
 * thread, which parses racers and rebuilds the adapter. Follow changes broadcast EditFollowDetail,
 * which this fragment also observes while attached to flag a refetch.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.event.CDLEventDetailManager;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLEventCoolListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	イベントのクールリスト
 *
 */
public class CDLEventCoolListFragment
	extends CDLCommonListFragment
	implements CDLAPIRequest.RequestListener ,
		CDLEventCoolListAdapter.CDLEventCoolListAdapterListener ,
		AdapterView.OnItemClickListener,
		Observer
{

	//	内部使用定数
	protected static final String SAVE_COOL_EVENT_ID				= "save_cool_event_id";

	//	ファイルスコープ変数
	protected ArrayList<CDLRacer>			m_racers		= null;
	/**
	 * Replaced on each makeAdapter call; null before the first onActivityCreated, hence the null
	 * checks in the follow response branches.
	 */
	protected CDLEventCoolListAdapter		m_adapter		= null;
	/**
	 * Has to be supplied by setEvent before onActivityCreated or restored in onCreate; while null
	 * no list request is sent and only the header row appears.
	 */
	protected CDLEvent						m_Event			= null;
	/**
	 * Raised by update for EditFollowDetail and lowered in onActivityCreated once the refetch has
	 * been sent.
	 */
	protected boolean						m_bIsUpdate		= false;
	
	/**
	 * 	強制再描画されるイベント
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		// The payload is always cast to CDLObserverEvent, so a notification carrying another type
		// would throw. The flag only takes effect on the next onActivityCreated, such as when this
		// screen's view is rebuilt; since the follow handlers here post the same event, this
		// fragment flags itself too.
		CDLObserverEvent e = (CDLObserverEvent) arg1;
		if( "EditFollowDetail".equals(e.name) )	m_bIsUpdate = true;
	}
	
	/**
	 * save intance
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores just the event id; onCreate gets the event back from CDLEventDetailManager.
		super.onSaveInstanceState(outState);
		//	保存
		if( m_Event != null )	outState.putInt(SAVE_COOL_EVENT_ID, m_Event.identity);
	}

	/**
	 * 	アタッチイベント
	 */
	@Override
	public void onAttach(Activity activity) {
		// Matched by deleteObserver in onDetach, limiting update calls to the attached period.
		super.onAttach(activity);
		//	監視
		CDLObserverCenter.observer().addObserver(this);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		CDLObserverCenter.observer().deleteObserver(this);
	}

	/**
	 * 	生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//	復旧
		if( m_Event == null && savedInstanceState != null )
		{
			int EventId = savedInstanceState.getInt(SAVE_COOL_EVENT_ID, 0);
			// A missing id reads as 0; the lookup result, possibly null, is kept, and a null event
			// leaves getCoolList doing nothing.
			m_Event = CDLEventDetailManager.sharedManager().getEvent(EventId);
		}
	}

	/**
	 * 	生成完了
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//	TITLE
		this.setTitle("EVENT COOL LIST");
		
		//	クールリスト取得
		if( m_racers == null || m_bIsUpdate )
		{
			// Only sends the request; makeAdapter below shows the current racers or just the
			// header until the response rebuilds the adapter.
			this.getCoolList();
			// Reset on send rather than on success, so a failed refresh of a loaded list is not
			// repeated on the next onActivityCreated without a new EditFollowDetail.
			m_bIsUpdate = false;
		}

		//	インベントハンドラ
		m_listView.setOnItemClickListener(this);
		
		//	アダプタ作成
		this.makeAdapter();
	}

	/**
	 * 	イベントコンポーネント設定
	 * 	@param Event	イベント
	 */
	public void setEvent(CDLEvent Event)
	{
		m_Event = Event;
	}


	//
	//
	//	アダプタ作成
	//
	//

	/**
	 * 	アダプタ作成
	 */
	public void makeAdapter()
	{
		//	アダプタデータ作成
		List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();

		//	ヘッド
		{
			// The header (type 0) always occupies position 0, shifting every racer row down by
			// one.
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 0;
			list.add(data);
		}

		//	ナンバーリングデータ作成
		if(m_racers != null)
		{
			for(int i = 0; i < m_racers.size(); i++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type = 1;
				// With 2 racers the rows are header, ln 0, ln 1; position 1 maps to m_racers index
				// 0.
				data.ln = i;
				list.add(data);
			}
		}

		//	アダプタ作成
		m_adapter = new CDLEventCoolListAdapter(this.getActivity(), 0, list);
		m_adapter.setListener(this);
		// Sharing the list with the adapter means flag changes on these CDLRacer objects appear
		// after notifyDataSetChanged.
		m_adapter.setRacers(m_racers);
		m_listView.setAdapter(m_adapter);
	}

	
	//
	//
	//	ヘルパー
	//
	//

	/**
	 * 	背景イメージ作成（クール画像）
	 */
	public CDLBackImage makeBackImage()
	{
		//	イメージを作成
		CDLBackImage backImage = new CDLBackImage();

		//	背景はクール画像
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		// Background passed to the racer detail screen opened from onItemClick.
		backImage.resId = R.drawable.common_ic_cool4;
		backImage.frame = false;

		//	帰す
		return backImage;
	}


	//
	//
	//	EventCoolList Adapter Listener
	//
	//

	/**
	 * 	フォロー
	 */
	@Override
	public void eventCoolListAdapter_onFollow(ArrayAdapter adapter, int ln)
	{
		//	範囲内チェック
		if( m_racers.size() <= ln )	return;
		
		//	レーサー取得
		CDLRacer user = m_racers.get(ln);
		
		//	自分はダメ
		if( user.identity == CDLAccountManager.accountManager().getRacer().identity )	return;
		
		//	フォローしていない場合
		if( user.follow == false )	this.setFollow(user);
		
		//	フォローしている場合
		else	this.delFollow(user);
	}

	/**
	 * 	フォロー
	 */
	public void setFollow(CDLRacer user)
	{
		//	リクエスト生成
		CDLAPIRequest req = new CDLAPIRequest();
		// Called from eventCoolListAdapter_onFollow only when the racer is unfollowed and is not
		// the signed-in account; userInfo lets the response handler find the racer to mark as
		// followed.
		req.url = "set_racer_follow.asp";
		req.listener = this;
		req.userInfo = user;

		//	変数
		req.values.put("followracerid", "" + user.identity);	//	対象ユーザ

		//	通信
		CDLAPI.apiManager().request(req);
	}

	/**
	 * 	フォロー
	 */
	public void delFollow(CDLRacer user)
	{
		//	リクエスト生成
		CDLAPIRequest req = new CDLAPIRequest();
		// Unfollow counterpart; the response handler clears the follow flag on the racer in
		// userInfo.
		req.url = "del_racer_follow.asp";
		req.listener = this;
		req.userInfo = user;

		//	変数
		req.values.put("followracerid", "" + user.identity);	//	対象ユーザ

		//	通信
		CDLAPI.apiManager().request(req);
	}


	//
	//
	//	インベント
	//
	//

	/**
	 * 	アイテム選択
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//	アダプタからデータを取得
		CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);

		//	レーサーセルを選択したか判断
		if( data.type == 1 )
		{
			//	該当データ取得
			CDLRacer user = m_racers.get(data.ln);

			//	詳細へ
			CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
			// Reached only for type 1 rows, so the header row ignores taps.
			fragment.setRacer(user);
			fragment.setBackImage(this.makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
	}


	//
	//
	//	データ通信
	//
	//

	/**
	 * 	クールリスト取得
	 */
	public void getCoolList()
	{
		//	異常チェック
		if( m_Event == null )	return;

		//	リクエスト生成
		CDLAPIRequest req = new CDLAPIRequest();
		// receiveSuccessAPIOnMainThread matches on this exact url string to pick the list branch.
		req.url = "get_event_save_list.asp";
		req.listener = this;

		//	変数
		req.values.put("eventid", "" + m_Event.identity);	//	対象コンポーネント

		//	通信
		CDLAPI.apiManager().request(req);
	}
	
	/**
	 * 	メインスレッド受信処理（成功）
	 */
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest _req, JSONObject _json)
	{
		//	クールリスト
		if( "get_event_save_list.asp".equals(_req.url) )
		{
			// A JSON key missing or of the wrong type throws into the catch, which shows a server
			// error via didError and keeps the previous list.
			try
			{
				//	管理変数生成
				ArrayList<CDLRacer> racers = new ArrayList<CDLRacer>();

				//	読み込み
				JSONArray json_racers = _json.getJSONArray("racers");
				for(int i = 0; i < json_racers.length(); i++)
				{
					JSONObject e = json_racers.getJSONObject(i);

					//	レーサー作成
					CDLRacer racer = new CDLRacer();
					racer.identity		= e.getInt("id");
					racer.name			= e.getString("name");
					
					//	イメージ（いつもの）
					{
						// The image object is required for every racer; id 0 means no icon, so url
						// is not read and imageIcon stays unset.
						JSONObject image	= e.getJSONObject("image");
						CDLImage img = new CDLImage();
						img.identity	= image.getInt("id");
						if( img.identity != 0 )
						{
							img.url			= image.getString("url");
							racer.imageIcon = img;
						}
					}

					//	フォローしているか？
					int iFollow = e.getInt("follow");
					// Any follow value other than 1 reads as not followed.
					racer.follow = (iFollow == 1) ? true : false;

					//	レーサー追加
					racers.add(racer);
				}

				//	アダプタ作成
				m_racers = racers;
				// Swapping in the new list and rebuilding the adapter keeps row ln values aligned
				// with m_racers.
				this.makeAdapter();
			}
			catch (Exception e)
			{
				//	エラー処理へ
				this.didError(_req, null);
			}
		}


		/*
		 * 	フォロー影響
		 */

		//	フォロー削除
		if( "del_racer_follow.asp".equals(_req.url) )
		{
			//	フォローステータスをFOLLOW OFFにする
			CDLObserverCenter.observer().postNotify("EditFollowDetail");

			//	フラグ変更
			CDLRacer user = (CDLRacer) _req.userInfo;
			// Changed only after a successful response, so the row shows the old state meanwhile
			// and a repeated tap resends the same request.
			user.follow = false;

			//	adapter
			if( m_adapter != null )	m_adapter.notifyDataSetChanged();
		}

		//	フォロー
		else if( "set_racer_follow.asp".equals(_req.url) )
		{
			//	フォローステータスをFOLLOW ONにする
			CDLObserverCenter.observer().postNotify("EditFollowDetail");

			//	フラグ変更
			CDLRacer user = (CDLRacer) _req.userInfo;
			// Follow counterpart of the branch above; a url can match only one branch, so the
			// separate if for the list response never overlaps these.
			user.follow = true;

			//	adapter
			if( m_adapter != null )	m_adapter.notifyDataSetChanged();
		}
	}


	//
	//
	//	APIリクエスト（メインスレッド）
	//
	//


	//
	//	CDLAPIRequest.RequestListener
	//
	
	/**
	 * 	受信
	 */
	@Override
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json)
	{
		//	異常チェック
		if( this.getActivity() == null )	return;

		//	メインスレッド処理
		this.getActivity().runOnUiThread(new Runnable()
		{
			// The handler updates the ListView through makeAdapter or notifyDataSetChanged, so it
			// is posted to the UI thread; responses arriving with no activity are dropped before
			// this.
			@Override
			public void run()
			{
				//	受信処理
				CDLEventCoolListFragment.this.receiveSuccessAPIOnMainThread(_req, _json);
			}
		});
	}

	/**
	 * 	メンテナンス
	 */
	@Override
	public void didMaintenance(CDLAPIRequest _req, JSONObject _json)
	{
		// Shows the maintenance alert built from the response JSON.
		CDLAlertUtils.showMaintenanceAlert(this, _json);
	}

	/**
	 * 	通信エラー
	 */
	@Override
	public void didConnectionError(CDLAPIRequest _req, VolleyError _err)
	{
		// Only an alert is shown; no retry is made and the list is left unchanged.
		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	/**
	 * 	サーバー処理エラー
	 */
	@Override
	public void didError(CDLAPIRequest _req, VolleyError _err)
	{
		// Also the target of list parse failures, which pass a null error.
		CDLAlertUtils.showServerErrorAlert(this);
	}

}
