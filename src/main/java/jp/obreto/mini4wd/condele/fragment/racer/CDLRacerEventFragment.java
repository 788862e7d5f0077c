/*
 * Shows a racer's events as a paged list with two events per row. getInit resets m_nCheckInit and
 * sends the count request and the first-page request together. Each of those responses calls
 * checkEndInit, and only the second one rebuilds the adapter, so the first full list appears once
 * both have arrived, in either order. Later pages are requested on reaching the bottom, with
 * offset set to the loaded count plus one, and are appended and shown at once. didReceive moves
 * responses to the UI thread. Observer events about the signed-in racer's own events flag a reload
 * for the next onActivityCreated.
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
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerEventAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * イベント一覧Fragment
 */
public class CDLRacerEventFragment extends CDLCommonListFragment implements CDLRacerEventAdapter.CDLRacerEventAdapterListener, Observer, CDLAPIRequest.RequestListener{

    /**
     * Bundle key used to save the racer identity and to restore it in onCreate.
     */
    protected static String SAVE_RACER_ID = "save_racer_id";

    // 一回の読み込み数
    protected static final int CDL_RACER_EVENT_LOAD_COUNT = 20;

    /**
     * Starts empty and is never null, so makeAdapter and racerEventAdapter_onEvent work before any
     * response. For that reason getEventListAdd checks m_nCheckInit instead of checking for null.
     */
    protected ArrayList<CDLEvent> m_events = new ArrayList<CDLEvent>();

    /**
     * While this is null, every request method returns without sending.
     */
    protected CDLRacer m_racer = null;

    protected CDLRacerEventAdapter m_adapter = null;
    // 件数
    protected int m_nCount = 0;
    // 初期化チェック
    protected int m_nCheckInit = 0;
    // 事後更新用
    protected boolean m_bIsUpdate = false;

    // 読込中フラグ
    protected boolean m_isLoading = false;
    // 読み込み終了フラグ
    protected boolean m_isLoadEnd = false;

    /**
     * Only flags a reload for the next onActivityCreated. The cast assumes every notification is a
     * CDLObserverEvent.
     */
    @Override
    public void update(Observable observable, Object data) {
        // 自分のイベントの削除・編集なら再読み込みする
        CDLObserverEvent ev = (CDLObserverEvent)data;
        if("DeleteSelfEvent".equals(ev.name) || "EditSelfEvent".equals(ev.name)){
            // A reload is flagged only when the shown racer is the signed-in racer.
            if(m_racer != null && m_racer.identity == CDLAccountManager.accountManager().getRacer().identity){
                m_bIsUpdate = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only the identity survives recreation; the events are fetched again.
        if(m_racer != null) state.putInt(SAVE_RACER_ID, m_racer.identity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with deleteObserver in onDetach so notifications arrive only while attached.
        CDLObserverCenter.observer().addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 復元
        if(m_racer == null && savedInstanceState != null){
            // The m_racer == null check keeps a racer already set through setRacer. The default 0
            // applies when the key is absent.
            int nId = savedInstanceState.getInt(SAVE_RACER_ID, 0);
            m_racer = CDLRacerDetailManager.sharedManager().getRacer(nId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("OWNER EVENTS");
        // Reinitialises when no initial response has been counted or when a reload was flagged;
        // otherwise it redraws the events it already holds.
        if(m_nCheckInit == 0 || m_bIsUpdate) {
            getInit();
            m_bIsUpdate = false;
        }
        makeAdapter();
    }

    @Override
    public void onScrollBottom() {
        super.onScrollBottom();
        // The guards in getEventListAdd make repeated bottom callbacks harmless.
        getEventListAdd();
    }

    public void setRacer(CDLRacer racer){
        m_racer = racer;
    }

    public void makeAdapter(){
        // スクロール値を保持する
        setScrollPrice();
        // Rows are a type 0 header, one type 1 entry per pair of events (ln is the pair index),
        // and a type 2 loading footer until the end. For example, 3 events give (3+1)/2 = 2 pair
        // rows.
        List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();
        CDLTypeAdapterData data = new CDLTypeAdapterData();
        // 先頭
        data.type = 0;
        list.add(data);

        if(m_events != null) {
            // 1行に2件ずつ
            for (int i=0; i<(m_events.size() + 1)/2; i++) {
                data = new CDLTypeAdapterData();
                data.type = 1;
                data.ln = i;
                list.add(data);
            }
        }
        if(m_isLoadEnd == false) {
            // 読み込み中
            data = new CDLTypeAdapterData();
            data.type = 2;
            list.add(data);
        }

        // A fresh adapter each time; the scroll save and restore around setAdapter keep the list
        // position.
        m_adapter = new CDLRacerEventAdapter(getActivity(), 0, list);
        m_adapter.setListener(this);
        m_adapter.setEvents(m_events);
        m_adapter.setCount(m_nCount);
        m_listView.setAdapter(m_adapter);
        // スクロール値を戻す
        resetScrollPrice();
    }

    public CDLBackImage makeBackImage(){
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_event4;
        backImage.frame = false;
        return backImage;
    }

    @Override
    public void racerEventAdapter_onEvent(ArrayAdapter adapter, int position) {
        // Ignores positions beyond the loaded events.
        if(m_events.size() <= position) return;
        CDLEvent event = m_events.get(position);

        CDLEventDetailFragment fragment = new CDLEventDetailFragment();
        fragment.setEvent(event);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * Resetting the counter to 0 also blocks getEventListAdd until a response arrives. It also
     * means the initial rebuild waits for both new responses.
     */
    public void getInit(){
        // カウンタ初期化
        m_nCheckInit = 0;
        getEventCount();
        getEventList();
    }

    // イベントの数取得リクエスト
    public void getEventCount(){
        // The result fills m_nCount and counts toward initialisation.
        if(m_racer == null) return;
        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_event_count.asp";
        req.listener = this;
        req.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(req);
    }

    // イベント一覧取得リクエスト
    public void getEventList(){
        if(m_racer == null) return;

        // ネットワーク通信開始
        m_isLoadEnd = false;
        m_isLoading = true;

        // First page uses offset 1. Clearing m_isLoadEnd above reopens paging. "New" makes the
        // handler replace the list and count toward initialisation.
        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_event_list.asp";
        req.listener = this;
        req.values.put("racerid", "" + m_racer.identity);
        req.values.put("offset", "" + 1);
        req.values.put("num", "" + CDL_RACER_EVENT_LOAD_COUNT);
        req.userInfo = "New";
        CDLAPI.apiManager().request(req);
    }

    // イベント一覧取得の追加リクエスト
    public void getEventListAdd(){
        if(m_racer == null) return;
        // 初期化が行われていない。
        if(m_nCheckInit == 0) return;
        // もう末端に到達
        if(m_isLoadEnd) return;
        // ロード中
        if(m_isLoading) return;
        // Set before sending so bottom callbacks during the request send nothing more.
        m_isLoading = true;

        // ネットワーク通信開始

        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_event_list.asp";
        req.listener = this;
        req.isShowLoading = false;
        req.values.put("racerid", "" + m_racer.identity);
        // With 20 events loaded this asks for offset 21, num 20. "Add" makes the handler append
        // and rebuild directly.
        req.values.put("offset", "" + (m_events.size() + 1));
        req.values.put("num", "" + CDL_RACER_EVENT_LOAD_COUNT);
        req.userInfo = "Add";
        CDLAPI.apiManager().request(req);

    }

    // 初期化完了チェック
    public void checkEndInit(){
        // Example: the count arrives first and the counter becomes 1, so nothing is drawn; the
        // list arrives and it becomes 2, so the adapter is rebuilt.
        m_nCheckInit++;
        if(m_nCheckInit == 2){
            makeAdapter();
        }
    }

    // リクエスト正常終了で呼び出される(メインスレッド)
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request,JSONObject response){
        if("get_event_list.asp".equals(request.url)){
            try {
                if("New".equals(request.userInfo)){
                    // "New" empties the current list in place; "Add" keeps it and appends.
                    m_events.clear();
                }

                JSONArray events = response.getJSONArray("events");
                // The end is taken from the number of items returned: 20 keeps paging, 7 ends it.
                // A total that is an exact multiple of 20 ends on a later empty page.
                if(events.length() < CDL_RACER_EVENT_LOAD_COUNT){
                    m_isLoadEnd = true;
                }
                for (int i=0; i<events.length(); i++) {
                    JSONObject jsonEvent = events.getJSONObject(i);

                    CDLEvent event = new CDLEvent();
                    event.identity = jsonEvent.getInt("id");
                    event.name = jsonEvent.getString("name");

                    JSONObject jsonRacer = jsonEvent.getJSONObject("racer");
                    event.racer = new CDLRacer();
                    event.racer.identity = jsonRacer.getInt("id");
                    event.racer.name = jsonRacer.getString("name");

                    JSONObject jsonImage = jsonRacer.getJSONObject("image");
                    CDLImage imageRacer = new CDLImage();
                    imageRacer.identity = jsonImage.getInt("id");
                    // An identity of 0 means no image, so the url is not read.
                    if(imageRacer.identity != 0){
                        imageRacer.url = jsonImage.getString("url");
                        event.racer.imageIcon = imageRacer;
                    }

                    jsonImage = jsonEvent.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if(image.identity != 0){
                        image.url = jsonImage.getString("url");
                        event.images.add(image);
                    }

                    // Integer flags become booleans, non-zero meaning true; "entry" is stored as a
                    // number.
                    event.cool = (jsonEvent.getInt("cool") != 0);
                    event.coolcount = jsonEvent.getInt("coolcount");

                    event.entrycountself = jsonEvent.getInt("entry");
                    event.entrycount = jsonEvent.getInt("entrycount");

                    event.viewcount = jsonEvent.getInt("viewcount");

                    event.comment = (jsonEvent.getInt("comment") != 0);
                    event.commentcount = jsonEvent.getInt("commentcount");

                    // Logs each event's own entry count next to the shown racer's identity.
                    CDLLogUtils.showLog("EntryCountSelf : " + event.entrycountself + " " + m_racer.identity);

                    m_events.add(event);
                }
                // Cleared only on success here; on exception, didError clears it.
                m_isLoading = false;
                // Initial pages wait in checkEndInit for the count; appended pages draw at once.
                if("New".equals(request.userInfo)){
                    checkEndInit();
                } else{
                    makeAdapter();
                }

            } catch (Exception e) {
                // A parse failure shows a server-error alert. Events parsed before it stay in
                // m_events, and for a "New" page initialisation is not counted.
                didError(request, null);
            }

        } else if("get_event_count.asp".equals(request.url)) {
            try {
                m_nCount = response.getInt("count");
                // A count failure leaves the counter short of 2, so the initial rebuild does not
                // happen from this response.
                checkEndInit();
            }catch (Exception e) {
                didError(request, null);
            }
        }
    }

    // リクエスト正常終了で呼び出される(受信スレッド)
    public void didReceive(final CDLAPIRequest request, final JSONObject response){
        // Responses for a detached fragment are dropped.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All parsing and list updates run on the UI thread.
                receiveSuccessAPIOnMainThread(request,response);
            }
        });
    }

    // メンテナンスエラーの場合に呼び出される
    public void didMaintenance(CDLAPIRequest request, JSONObject response){
        CDLAlertUtils.showMaintenanceAlert(this, response);
        // Errors only clear m_isLoading; m_isLoadEnd is unchanged. The loading row therefore
        // stays, and the next bottom scroll retries the same offset.
        m_isLoading = false;
    }

    // 接続エラーの場合に呼び出される
    public void didConnectionError(CDLAPIRequest request,VolleyError error){
        CDLAlertUtils.showConnectionErrorAlert(this);
        // Same handling as maintenance: alert, then loading cleared so paging can retry.
        m_isLoading = false;
    }

    // サーバーエラーの場合に呼び出される
    public void didError(CDLAPIRequest request,VolleyError error){
        CDLAlertUtils.showServerErrorAlert(this);
        // Also reached from the parse catches above, with a null error.
        m_isLoading = false;
    }

}
