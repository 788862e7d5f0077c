/*
 * Shows the signed-in racer's events on a pull-to-refresh list: a top row, then either a premium
 * info row or the racer's posted events, then the events they entered, with paged loading for both
 * lists. Each fetch is an API request with this fragment as listener. didReceive moves the
 * response to the UI thread, where receiveSuccessAPIOnMainThread parses it into m_postEvents,
 * m_entryEvents or eventEntryCount and calls makeAdapter to rebuild every row. Observer
 * notifications only set m_bIsUpdate, and onResume or onActivityCreated consume it by refetching.
 * Posting a new event goes from cropping to CDLPostEventActivity, and onActivityResult then
 * reloads the posted list.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPostEventActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.post.CDLPostEventManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitEventAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * イベントタブが選択された時の処理
 */
@SuppressWarnings("rawtypes")
public class CDLPitEventFragment extends CDLCommonCropFragment
implements CDLAPIRequest.RequestListener,CDLPitEventAdapter.CDLPitEventAdapterListener,AdapterView.OnItemClickListener,Observer {
	/**
	 * Page sizes sent as "num": 20 entered events and 5 posted events per request.
	 */
	private static final int CDL_LOAD_ENTRY_COUNT = 20;
	private static final int CDL_LOAD_POST_COUNT = 5;
	
	/**
	 * Used both as the request code for CDLPostEventActivity and as the result code
	 * onActivityResult expects back.
	 */
	protected static final int CDL_RESULT_EVENT_POST = 100;
	/**
	 * Zero-based index of the last page requested for each list; the next offset is
	 * count*pageSize+1, so page 0 starts at offset 1.
	 */
	int loadCountEntry = 0;
	int loadCountPost = 0;
	/**
	 * End flags are recomputed in makeAdapter from list sizes; m_isPostLoading is true from a
	 * "more" tap on posted events until that response is parsed or fails.
	 */
	private boolean m_isEntryLoadEnd;
	private boolean m_isPostLoadEnd;
	private boolean m_isPostLoading;
	/**
	 * Value of "count" from get_event_entry_count.asp, handed to the adapter through
	 * setEntryCount.
	 */
	int eventEntryCount = 0;							//コース上にいる人の数
	protected ArrayList<CDLEvent> m_postEvents = null;	//自分が投稿したイベント
	protected ArrayList<CDLEvent> m_entryEvents = null;	//自分が参加したイベント
	protected CDLPitEventAdapter m_adapter = null;		//Adapter
	protected boolean m_bIsUpdate = false;				//更新があったか
	
	public CDLPitEventFragment(){
		m_isEntryLoadEnd = false;
		m_isPostLoadEnd = false;
		m_isPostLoading = false;
		m_postEvents = null;
		m_entryEvents = null;
		m_adapter = null;
		m_bIsUpdate = false;
		loadCountEntry = 0;
		loadCountPost = 0;
		eventEntryCount = 0;
	}
	
	/**
	 * Only the three named notifications mark the data stale; the refetch is deferred to onResume
	 * rather than done here. arg1 is cast without a check, so every notification on this
	 * observable must carry a CDLObserverEvent.
	 */
	@Override
	/*
	 * 通知の監視
	 */
	public void update(Observable arg0, Object arg1) {
    	CDLObserverEvent event = (CDLObserverEvent)arg1;
    	if(
    			"DeleteSelfEvent".equals(event.name) || 
    			"PostEventNotPremium".equals(event.name) || 
    			"DeleteEventNotPremium".equals(event.name)
    	){
    		//イベントの投稿・削除があったなら更新フラグを立ててonResume()を待つ
    		m_bIsUpdate = true;
    	}
	}
	@Override
	/*
	 * アタッチ時の処理
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with deleteObserver in onDetach so a detached fragment stops receiving
		// notifications from the shared observable.
		CDLObserverCenter.observer().addObserver(this);		//通知の監視をセットする
	}
	/*
	 * レジューム時の処理
	 */
    @Override
    public void onResume(){
        super.onResume();
        // Refetches the count and both lists, each as a fresh "New" request, and clears the flag
        // so the next resume does not fetch again.
        if (m_bIsUpdate) {
        	getEventMachineCount();
    		getEventEntryList();
    		getEventList();
    		m_bIsUpdate = false;
        }
    }
    @Override
    /*
     * デタッチの処理
     */
	public void onDetach() {
		super.onDetach();
		CDLObserverCenter.observer().deleteObserver(this);	//通知の監視を削除
	}
   @Override
   /*
    * リフレッシュ処理
    */
   public void onPullToRefresh(){
	   super.onPullToRefresh();
       getEventMachineCount();
       getEventEntryList();
    	getEventList();
   }
   /**
    * Sets up the title, pull-to-refresh and list, and fetches only when a list is missing or a
    * notification arrived. This lets a recreated view reuse lists already held. makeAdapter runs
    * at once, so until the responses arrive the list shows only the fixed rows.
    */
   @Override
   /*
    * 最初の処理(表示されると最初に呼ばれる)
    */
    public void onActivityCreated(Bundle savedInstanceState){
   	super.onActivityCreated(savedInstanceState);
   	this.setTitle("PIT EVENT");						//タイトルの設定
       this.setPullToRefresh(true);					//リフレッシュ機能をセット
       this.setHeaderLineColor(1);						//ラインの設定
       if(m_postEvents==null || m_entryEvents==null || m_bIsUpdate){
    	   getEventMachineCount();
    	   getEventList();
           getEventEntryList();
    	   m_bIsUpdate = false;
       }

       // The fragment itself handles taps; row meaning comes from the type stored in each
       // CDLTypeAdapterData.
       m_listView.setOnItemClickListener(this);
       makeAdapter();
    }
   	/*
   	 * 下にスクロールすると呼ばれる
   	 */
    public void onScrollBottom(){
    	// Bottom scrolling pages only the entered list; posted events page through their own row
    	// tap.
    	super.onScrollBottom();
    	//参加イベントを追加
    	getEventEntryListAdd();
    }
    /*
     * イベントデータを表示に反映
     */
	public void makeAdapter(){
		// Rebuilds the full row list from current state each time. Rows hold only a type and, for
		// event rows, the index ln into the matching list; the adapter receives the lists
		// themselves. setScrollPrice and resetScrollPrice bracket the adapter swap.
		this.setScrollPrice();

		List<CDLAdapterData> contents = new ArrayList<CDLAdapterData>();
	    CDLTypeAdapterData data;
	    //ヘッダー
		data = new CDLTypeAdapterData();
		// Type 0 is always first; type 1 appears only for non-premium racers and type 2 onward
		// only for premium racers, so exactly one of these branches applies.
		data.type = 0;
		contents.add(data);
		//プレミアムでないユーザーなら
	    if(!CDLAccountManager.accountManager().getRacer().premium){
	    	//ヘッダーを乗せる
	    	data = new CDLTypeAdapterData();
	    	data.type = 1;
	    	contents.add(data);
	    }
		if(CDLAccountManager.accountManager().getRacer().premium){
		    //自分が投稿したイベント一覧のヘッダー
			data = new CDLTypeAdapterData();
			data.type = 2;
			contents.add(data);
			//自分が投稿したイベント一覧
			if(m_postEvents != null){
				for(int i=0;i<m_postEvents.size();i++){
					data = new CDLTypeAdapterData();
					data.type = 3;
					data.ln=i;
					contents.add(data);
				}
				//まだロード出来るか
			    if((loadCountPost+1) * CDL_LOAD_POST_COUNT != m_postEvents.size()){
			    	m_isPostLoadEnd = true;
			    }else{
			    	m_isPostLoadEnd = false;
			    }
			}
			
			//自分が投稿したイベント一覧を取得するためのセルをつくる
			if(m_postEvents != null && !m_isPostLoadEnd && !m_isPostLoading){
				data = new CDLTypeAdapterData();
				data.type = 4;
				contents.add(data);
			}
			if(m_isPostLoading){
				data = new CDLTypeAdapterData();
				data.type = 5;
				contents.add(data);
			}
		}
	    //自分が参加したイベント一覧のヘッダー
		data = new CDLTypeAdapterData();
		data.type = 6;
		contents.add(data);
		//自分が参加したイベント一覧
		if(m_entryEvents != null){
			for(int i=0;i<m_entryEvents.size();i++){
				data = new CDLTypeAdapterData();
				data.type = 7;
				data.ln=i;
				contents.add(data);
			}
			//まだロード出来るか
		    if((loadCountEntry+1) * CDL_LOAD_ENTRY_COUNT != m_entryEvents.size()){
		    	m_isEntryLoadEnd = true;
		    }else{
		    	m_isEntryLoadEnd = false;
		    }
		}
		
		//自分が参加したイベント一覧を取得するためのセルをつくる
		if(m_entryEvents != null && !m_isEntryLoadEnd){
			data = new CDLTypeAdapterData();
			data.type = 8;
			contents.add(data);
		}
		
		// Setting a new adapter resets list position, which is why the scroll calls surround it.
		m_adapter = new CDLPitEventAdapter(getActivity(),0,contents);
		m_adapter.setListener(this);
		m_adapter.setHoldEvents(m_postEvents);
		m_adapter.setEntryEvents(m_entryEvents);
		m_adapter.setEntryCount(eventEntryCount);
		m_listView.setAdapter(m_adapter);
		this.resetScrollPrice();
	}
	/*
	 * タブのイメージ
	 */
	public CDLBackImage makeBackImage(){
	    // Back image passed to the detail and premium fragments pushed from this tab.
	    CDLBackImage back = new CDLBackImage();
	    back.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
	    back.resId = R.drawable.common_ic_event4;
	    back.frame = false;
	    return back;
	}
	
	/**
	 * 7 is the cropping request code; croppingSuccess only acts when the same value comes back.
	 */
	@Override
	/*
	 * イベント投稿ボタンを押された
	 */
	public void pitEventAdapter_onNewEvent(ArrayAdapter adapter){
		//新規イベント
        this.startCropping(7, this.getString(R.string.post_event_by_camera), this.getString(R.string.post_event_library), true);
	}
	
	/*
	 * カメラ、アルバムから選択された
	 */
	public void croppingSuccess(CDLImage cropImage,int result){
		if(result == 7){
	    	CDLEvent event = new CDLEvent();
	    	event.images.add(cropImage);
	    	// The new event, holding only the cropped image, is handed to CDLPostEventActivity
	    	// through the shared manager instead of the Intent.
	    	CDLPostEventManager.sharedManager().setEvent(event);
	    	//アクティビティにとぶ
	    	Intent i = new Intent(getActivity(),CDLPostEventActivity.class);
	    	// Started on the host activity with CDL_RESULT_EVENT_POST as request code.
	    	getActivity().startActivityForResult(i, CDL_RESULT_EVENT_POST);		
		}
	}
    @Override
    /*
     * 戻るときの処理(イベントの投稿が成功したときに飛ばされるので更新する)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Both codes must equal 100; only the posted list is refetched, from offset 1.
        if(requestCode == CDL_RESULT_EVENT_POST && resultCode==CDL_RESULT_EVENT_POST){
        	//リストを取得し直す
        	getEventList();
        }
    }    
	@Override
	/*
	 * セルをタップされた
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//タップされたセルのデータを取得
        CDLTypeAdapterData data = (CDLTypeAdapterData)m_adapter.getItem(position);

        // Types 3 and 7 use ln to find the tapped event in the matching list and open its detail
        // screen.
        if(data.type == 3){
        	//自分が投稿したイベント
        	CDLEvent event = m_postEvents.get(data.ln);
            CDLEventDetailFragment fragment = new CDLEventDetailFragment();
            fragment.setEvent(event);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        
        //もっと見るボタンを押された
        if(data.type == 4){
        	// Must be set before getEventListAdd, whose makeAdapter call then shows the loading
        	// row instead of the "more" row.
        	m_isPostLoading = true;
        	getEventListAdd();
        }
        
        if(data.type == 7){
        	//自分が参加したイベント
        	CDLEvent event = m_entryEvents.get(data.ln);
            CDLEventDetailFragment fragment = new CDLEventDetailFragment();
            fragment.setEvent(event);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
		
	}

	/********************************API********************************/
	/*
	 * 現在コース上にいるユーザー数を取得する
	 */
	public void getEventMachineCount(){
		// Takes no parameters; its response updates only eventEntryCount.
		CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_event_entry_count.asp";			//URL
        request.listener = this;				//監視オブジェクト
        request.userInfo = "New";				//何のリクエストか
        request.isShowLoading = true;			//ロード表示するか
        CDLAPI.apiManager().request(request);	//リクエスト要求
	}
	public void getEventList(){
	    CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_event_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        // First page of posted events: offset is 1-based and the page holds CDL_LOAD_POST_COUNT
        // events. "New" tells the response handler to replace the list.
        request.values.put("offset", "1");
        request.values.put("num", "" + CDL_LOAD_POST_COUNT);
        request.userInfo = "New";
        request.isShowLoading = true;
        CDLAPI.apiManager().request(request);
	}
	/**
	 * Returns early until the first page exists and when the last page was short. Otherwise it
	 * advances loadCountPost before sending, e.g. from 0 to 1 for offset 1*5+1=6, and rebuilds
	 * rows first so the loading row appears. A failure reverses the advance through
	 * resetPostLoading.
	 */
	public void getEventListAdd(){
		if(m_postEvents == null){
			return;
		}
	    //まだロードできるか
	    if((loadCountPost+1) * CDL_LOAD_POST_COUNT != m_postEvents.size()){
	    	m_isEntryLoadEnd = true;
	    	return;
	    }
	    loadCountPost++;
	    makeAdapter();
	    
	    CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_event_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        request.values.put("offset", "" + (loadCountPost*CDL_LOAD_POST_COUNT+1));
        request.values.put("num", "" + CDL_LOAD_POST_COUNT);
        // "Add" makes the handler append, and no loading indicator is shown for paging.
        request.userInfo = "Add";
        request.isShowLoading = false;
        CDLAPI.apiManager().request(request);
	}

	/*
	 * イベントの一覧を取得する
	 */
	public void getEventEntryList(){

	    CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_event_entry_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        request.values.put("offset", "1");
        request.values.put("num", "" + CDL_LOAD_ENTRY_COUNT);
        request.userInfo = "New";
        request.isShowLoading = true;
        CDLAPI.apiManager().request(request);
	}
	/**
	 * Same paging rule as getEventListAdd for entered events, e.g. loadCountEntry 1 gives offset
	 * 21, but without rebuilding rows before sending.
	 */
	public void getEventEntryListAdd(){
		
		if(m_entryEvents == null){
			return;
		}
	    //まだロードできるか
	    if((loadCountEntry+1) * CDL_LOAD_ENTRY_COUNT != m_entryEvents.size()){
	    	m_isEntryLoadEnd = true;
	    	return;
	    }
	    loadCountEntry++;

	    CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_event_entry_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        request.values.put("offset", "" + (loadCountEntry*CDL_LOAD_ENTRY_COUNT+1));
        request.values.put("num", "" + CDL_LOAD_ENTRY_COUNT);
        request.userInfo = "Add";
        request.isShowLoading = false;
        CDLAPI.apiManager().request(request);
	}
	
	/*
	 * API通信が成功したらここに来る
	 */
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
		// Responses are told apart by request.url, and by userInfo within each list.
		if("get_event_entry_count.asp".equals(request.url)){
			//コース上にいるユーザーの数を取得する
			try{
				eventEntryCount = json.getInt("count");
				makeAdapter();
			}catch (Exception e) {
                didError(request, null);
            }	
		}else if("get_event_list.asp".equals(request.url)){
			try {
	    		// "New" replaces the list and restarts paging at page 0; "Add" appends to the
	    		// existing list.
	    		if(request.userInfo.equals("New")){
	    			m_postEvents = new ArrayList<CDLEvent>();
	    			loadCountPost = 0;
	    			m_isEntryLoadEnd = false;					
	    		}
	    		CDLEvent event;
	    		// Dates use the device's default time zone. Each date field is set only when its
	    		// JSON value is not null; a parse failure jumps to the catch.
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
	    		
	    	    JSONArray eventList = json.getJSONArray("events");
	    	    for(int i=0;i<eventList.length();i++){
	    	    	JSONObject eventJson = eventList.getJSONObject(i);
	    	    	
	    	    	event = new CDLEvent();
	                event.identity = eventJson.getInt("id");
	                event.name = eventJson.getString("name");

	                event.place = eventJson.getString("place");
	                
	                String date = eventJson.getString("date");
	                if(!eventJson.isNull("date")){
	                    Calendar calendar = Calendar.getInstance();  
	                    calendar.setTime( new Date( dateFormat.parse(date).getTime() ) ); 
	                    event.dateHold = calendar.getTime();			    	             	
	                }
	                
	                String regist = eventJson.getString("regist");
	                if(!eventJson.isNull("regist")){
	                    Calendar calendar = Calendar.getInstance();  
	                    calendar.setTime( new Date( dateFormat.parse(regist).getTime() ) ); 
	                    event.dateregist = calendar.getTime();			    	             	
	                }
	                
	                String modify = eventJson.getString("modify");
	                if(!eventJson.isNull("modify")){
	                    Calendar calendar = Calendar.getInstance();  
	                    calendar.setTime( new Date( dateFormat.parse(modify).getTime() ) ); 
	                    event.datemodify = calendar.getTime();			    	             	
	                }

	                JSONObject racerJson = eventJson.getJSONObject("racer");
	                event.racer = new CDLRacer();
	                event.racer.identity = racerJson.getInt("id");
		    	    event.racer.name = racerJson.getString("name");
		    	    JSONObject racerImageJson = racerJson.getJSONObject("image");
	                CDLImage icon = new CDLImage();
	                icon.identity = racerImageJson.getInt("id");
	                // An id of 0 leaves the racer without an icon and the event without an image,
	                // and the url is then not read.
	                if(icon.identity != 0){
	                	icon.url = racerImageJson.getString("url");
	                	event.racer.imageIcon = icon;
	                }
	                
	                JSONObject imageJson = eventJson.getJSONObject("image");
	                CDLImage image = new CDLImage();
	                image.identity = imageJson.getInt("id");
	                if(image.identity != 0){
	                	image.url = imageJson.getString("url");
	                	event.images.add(image);
	                }
	                // cool arrives as an int: 0 gives false and any other value true.
	                int icool = eventJson.getInt("cool");
	                if(icool==0){
	                	event.cool = false;
	                }else{
	                	event.cool = true;
	                }
	                event.entrycount = eventJson.getInt("entrycount");
	                event.entrycountself = eventJson.getInt("entry");
	                event.coolcount = eventJson.getInt("coolcount");
	                event.viewcount = eventJson.getInt("viewcount");
	                event.commentcount = eventJson.getInt("commentcount");
	                m_postEvents.add(event);
	    	    }
	    	    // Clearing the loading flag before the rebuild lets makeAdapter show the "more"
	    	    // row again if this page was full.
	    	    m_isPostLoading = false;
	    	    makeAdapter();
			} catch (Exception e) {
        		// Any JSON or date exception, including a missing key, shows the server error
        		// alert via didError and skips makeAdapter.
        		didError(request,null);
        	}
		}else if("get_event_entry_list.asp".equals(request.url)){
			try {
	    		// Entered events are parsed like posted events, without the racer icon but with
	    		// the "comment" flag.
	    		if(request.userInfo.equals("New")){
	    			m_entryEvents = new ArrayList<CDLEvent>();
	    			loadCountEntry = 0;
	    			m_isEntryLoadEnd = false;					
	    		}
	    		CDLEvent event;
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
	    		
	    	    JSONArray eventList = json.getJSONArray("events");
	    	    for(int i=0;i<eventList.length();i++){

	    	    	JSONObject eventJson = eventList.getJSONObject(i);
	    	    	
	    	    	event = new CDLEvent();
	                event.identity = eventJson.getInt("id");
	                event.name = eventJson.getString("name");

	                event.place = eventJson.getString("place");
	                
	                String date = eventJson.getString("date");
	                if(!eventJson.isNull("date")){
	                    Calendar calendar = Calendar.getInstance();  
	                    calendar.setTime( new Date( dateFormat.parse(date).getTime() ) ); 
	                    event.dateHold = calendar.getTime();			    	             	
	                }
	                
	                String regist = eventJson.getString("regist");
	                if(!eventJson.isNull("regist")){
	                    Calendar calendar = Calendar.getInstance();  
	                    calendar.setTime( new Date( dateFormat.parse(regist).getTime() ) ); 
	                    event.dateregist = calendar.getTime();			    	             	
	                }
	                
	                String modify = eventJson.getString("modify");
	                if(!eventJson.isNull("modify")){
	                    Calendar calendar = Calendar.getInstance();  
	                    calendar.setTime( new Date( dateFormat.parse(modify).getTime() ) ); 
	                    event.datemodify = calendar.getTime();			    	             	
	                }

	                JSONObject racerJson = eventJson.getJSONObject("racer");
	                event.racer = new CDLRacer();
	                event.racer.identity = racerJson.getInt("id");
		    	    event.racer.name = racerJson.getString("name");
		    	    
	                JSONObject imageJson = eventJson.getJSONObject("image");
	                CDLImage image = new CDLImage();
	                image.identity = imageJson.getInt("id");
	                if(image.identity != 0){
	                	image.url = imageJson.getString("url");
	                	event.images.add(image);
	                }
	                int cool = eventJson.getInt("cool");
	                event.cool = (cool!=0);
	                event.coolcount = eventJson.getInt("coolcount");
	                event.viewcount = eventJson.getInt("viewcount");
	                int iscom = eventJson.getInt("comment");
	                event.comment = (iscom!=0);
	                event.commentcount = eventJson.getInt("commentcount");
	                event.entrycountself = eventJson.getInt("entry");
	                event.entrycount = eventJson.getInt("entrycount");
	    	                
	                m_entryEvents.add(event);
	    	    }
	    	    
	    	    // m_isPostLoading is not touched here because it only tracks posted-event paging.
	    	    makeAdapter();
			} catch (Exception e) {
        		didError(request,null);
        	}
			
		}
	}

	/**
	 * Shown for non-premium racers; opens the premium screen with this tab's back image.
	 */
	@Override
	public void pitEventAdapter_onPremiumInfo(ArrayAdapter adapter) {
        CDLPremiumFragment fragment = new CDLPremiumFragment();
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
	}

	@Override
	public void didReceive(final CDLAPIRequest request,final JSONObject json) {
		// Responses that arrive after the fragment has left its activity are dropped.
		if (this.getActivity()==null) {
			return;
		}
		// Parsing and adapter changes run on the UI thread because they touch the list view.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(request, json);
			}
		});
	}

	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject json) {
		// Only shows the alert; loading state is left as it is.
		CDLAlertUtils.showMaintenanceAlert(this, json);
	}

	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error) {
	    // Rolls back a pending posted-events page before alerting, so the "more" row can request
	    // the same offset again.
	    resetPostLoading(request);
	    CDLAlertUtils.showConnectionErrorAlert(this);
	}

	@Override
	public void didError(CDLAPIRequest request, VolleyError error) {
	    resetPostLoading(request);
	    CDLAlertUtils.showServerErrorAlert(this);
	}

	/*
	 * 投稿イベントの追加読み込みが失敗したら元に戻す
	 */
	private void resetPostLoading(CDLAPIRequest request) {
		// Acts only on a failed "Add" request for posted events while loading is flagged. That
		// flag check keeps loadCountPost from being decremented twice for one load.
		if (!"get_event_list.asp".equals(request.url) || !"Add".equals(request.userInfo) || !m_isPostLoading) {
			return;
		}
		m_isPostLoading = false;
		loadCountPost--;
		Activity activity = getActivity();
		// Without an activity there is no view to rebuild, but the counter has still been
		// restored.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				makeAdapter();
			}
		});
	}
}
