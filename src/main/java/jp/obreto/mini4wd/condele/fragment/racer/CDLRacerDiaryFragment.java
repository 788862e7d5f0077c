/*
 * Shows a racer's diaries as a paged list with two diaries per row. onActivityCreated requests the
 * first page and the total count. Each response arrives through didReceive, is moved to the UI
 * thread, parsed into m_diaries or m_nCount, and then makeAdapter rebuilds the rows. Reaching the
 * bottom of the list requests the next page, with offset set to the loaded count plus one;
 * m_isLoading and m_isLoadEnd stop duplicate or useless requests. Observer events about the
 * signed-in racer's own diaries set m_bIsUpdate, so the next onActivityCreated reloads everything.
 */
package jp.obreto.mini4wd.condele.fragment.racer;

import android.app.Activity;
import android.os.Bundle;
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
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerDiaryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 日記一覧Fragment
 */
public class CDLRacerDiaryFragment extends CDLCommonListFragment implements CDLRacerDiaryAdapter.CDLRacerDiaryAdapterListener, Observer , CDLAPIRequest.RequestListener{

    /**
     * Bundle key that onSaveInstanceState writes the racer identity under and onCreate reads it
     * back from.
     */
    protected static String SAVE_RACER_ID = "save_racer_id";

    // 一回の読み込み数
    protected static final int CDL_RACER_DIARY_LOAD_COUNT = 20;
    /**
     * Stays null until the first list response arrives; onActivityCreated and getDiaryListAdd
     * treat null as "nothing loaded yet". Adapter callback positions index into this list.
     */
    protected ArrayList<CDLDiary> m_diaries = null;

    /**
     * While this is null, every request method returns without sending anything.
     */
    protected CDLRacer m_racer = null;

    protected CDLRacerDiaryAdapter m_adapter = null;
    // 事後更新用
    protected boolean m_bIsUpdate = false;
    // 記事の件数
    protected int m_nCount=0;

    // 読込中フラグ
    protected boolean m_isLoading;
    // 読み込み終了フラグ
    protected boolean m_isLoadEnd;

    /**
     * Only raises a flag; the reload itself waits for the next onActivityCreated. The cast assumes
     * every notification carries a CDLObserverEvent.
     */
    @Override
    public void update(Observable observable, Object data) {
        // 自分の日記の削除・編集なら再読み込みする
        CDLObserverEvent ev = (CDLObserverEvent)data;
        if("DeleteSelfDiary".equals(ev.name) || "EditSelfDiary".equals(ev.name)){
            // Edits matter only when the shown racer is the signed-in racer, so other owners'
            // lists are not reloaded.
            if(m_racer != null && m_racer.identity == CDLAccountManager.accountManager().getRacer().identity){
                m_bIsUpdate = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only the identity is saved, not the diaries. A restored fragment starts with m_diaries
        // null and therefore fetches again.
        if(m_racer != null) state.putInt(SAVE_RACER_ID, m_racer.identity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with deleteObserver in onDetach, so events reach this fragment only while it is
        // attached.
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
            // The m_racer == null check keeps any racer already given by setRacer. The default 0
            // is used when the key is absent.
            int nId = savedInstanceState.getInt(SAVE_RACER_ID, 0);
            m_racer = CDLRacerDetailManager.sharedManager().getRacer(nId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("OWNER DIARIES");
        // Fetches when nothing has been loaded or an own-diary change was flagged; otherwise it
        // reuses the diaries already held. makeAdapter still runs, so the current data, with the
        // loading row, shows at once.
        if(m_diaries == null || m_bIsUpdate){
            getDiaryList();
            getDiaryCount();
            m_bIsUpdate = false;
        }
        makeAdapter();
    }

    @Override
    public void onScrollBottom() {
        super.onScrollBottom();
        // All paging guards live inside getDiaryListAdd, so repeated bottom callbacks are
        // harmless.
        getDiaryListAdd();
    }

    public void setRacer(CDLRacer racer){
        m_racer = racer;
    }

    public void makeAdapter(){
        // スクロール値を保持する
        setScrollPrice();
        // Row entries are: one type 0 header, one type 1 entry per pair of diaries (ln is the pair
        // index), and a type 2 loading footer until the end is reached. For example, 5 diaries
        // with more to load give (5+1)/2 = 3 rows plus header and footer, 5 entries in all.
        List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();
        CDLTypeAdapterData data = new CDLTypeAdapterData();
        // 先頭
        data.type = 0;
        list.add(data);

        if(m_diaries != null) {
            // 1行に2件ずつ
            for (int i=0; i<(m_diaries.size() + 1)/2; i++) {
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

        // A new adapter replaces the old one on every call. Without the scroll save and restore
        // around setAdapter, the list would jump back to the top.
        m_adapter = new CDLRacerDiaryAdapter(getActivity(), 0, list);
        m_adapter.setListener(this);
        m_adapter.setCount(m_nCount);
        m_adapter.setDiaries(m_diaries);
        m_listView.setAdapter(m_adapter);

        // スクロール値を戻す
        resetScrollPrice();
    }

    /**
     * Background image passed to the detail screen when a diary is opened.
     */
    public CDLBackImage makeBackImage(){
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_event4;
        backImage.frame = false;
        return backImage;
    }

    @Override
    public void racerDiaryAdapter_onDiary(ArrayAdapter adapter, int position) {
        // Ignores positions beyond the loaded diaries.
        if(m_diaries.size() <= position) return;
        CDLDiary diary = m_diaries.get(position);

        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(diary);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }


    // 日記の数取得リクエスト
    public void getDiaryCount(){
        // The result is stored in m_nCount and handed to the adapter through setCount.
        if(m_racer == null) return;

        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_diary_count.asp";
        req.listener = this;
        req.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(req);
    }

    // 日記一覧取得リクエスト
    public void getDiaryList(){
        if(m_racer == null) return;

        // ネットワーク通信開始
        m_isLoadEnd = false;
        m_isLoading = true;

        // First page uses 1-based offset 1. Clearing m_isLoadEnd above reopens paging after an
        // earlier end or error. userInfo "New" tells the response handler to replace the list
        // rather than append.
        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_diary_list.asp";
        req.listener = this;
        req.values.put("racerid", "" + m_racer.identity);
        req.values.put("offset", "" + 1);
        req.values.put("num", "" + CDL_RACER_DIARY_LOAD_COUNT);
        req.userInfo = "New";
        CDLAPI.apiManager().request(req);
    }

    // 日記一覧取得の追加リクエスト
    public void getDiaryListAdd(){
        if(m_racer == null) return;

        // Appending needs the first page loaded first.
        if(m_diaries == null) return;
        // もう末端に到達
        if(m_isLoadEnd) return;
        // ロード中
        if(m_isLoading) return;
        // Set before sending, so bottom callbacks that arrive during the request do not send
        // duplicates.
        m_isLoading = true;

        // ネットワーク通信開始

        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_diary_list.asp";
        req.listener = this;
        // Appended pages load without the loading display the first page uses.
        req.isShowLoading = false;
        req.values.put("racerid", "" + m_racer.identity);
        // Continues after the loaded entries: with 20 loaded, offset 21 and num 20 ask for entries
        // 21 to 40.
        req.values.put("offset", "" + (m_diaries.size() + 1));
        req.values.put("num", "" + CDL_RACER_DIARY_LOAD_COUNT);
        req.userInfo = "Add";
        CDLAPI.apiManager().request(req);
    }

    // リクエスト正常終了で呼び出される(メインスレッド)
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request,JSONObject response){
        // Responses are told apart only by URL and by the userInfo tag set when sending.
        if("get_diary_list.asp".equals(request.url)){
            try {
                if("New".equals(request.userInfo)){
                    // "New" starts a fresh list; "Add" appends to the existing one.
                    m_diaries = new ArrayList<CDLDiary>();
                }
                int nCount = response.getInt("count");
                // The end is taken from the response's count field, not from the array length. A
                // count of 20 keeps paging; 13 marks the end and drops the loading row.
                if(nCount < CDL_RACER_DIARY_LOAD_COUNT){
                    m_isLoadEnd = true;
                }

                // Lock times must match this pattern and are read in the default time zone; a
                // mismatch throws into the catch below.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray diaries = response.getJSONArray("diaries");
                for (int i=0; i<diaries.length(); i++) {
                    JSONObject jsonDiary = diaries.getJSONObject(i);

                    CDLDiary diary = new CDLDiary();
                    diary.identity = jsonDiary.getInt("id");
                    diary.name = jsonDiary.getString("title");
                    diary.mood = jsonDiary.getInt("mood");

                    JSONObject jsonRacer = jsonDiary.getJSONObject("racer");
                    diary.racer = new CDLRacer();
                    diary.racer.identity = jsonRacer.getInt("id");
                    diary.racer.name = jsonRacer.getString("name");

                    JSONObject jsonImage = jsonRacer.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    // An image identity of 0 means no image, so the url is not read and the icon
                    // stays unset.
                    if(image.identity != 0){
                        image.url = jsonImage.getString("url");
                        diary.racer.imageIcon = image;
                    }

                    jsonImage = jsonDiary.getJSONObject("image");
                    image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if(image.identity != 0){
                        image.url = jsonImage.getString("url");
                        diary.images.add(image);
                    }

                    // A JSON null lock gives a null dateLock; any other value is parsed. The
                    // Calendar round trip yields the same instant.
                    if(jsonDiary.isNull("lock")){
                        diary.dateLock = null;
                    } else{
                        String lock = jsonDiary.getString("lock");
                        if(lock != null){
                            Date date = new Date(sf.parse(lock).getTime());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);

                            diary.dateLock = cal.getTime();
                        }
                    }

                    // Integer flags become booleans: any non-zero value is true.
                    diary.cool = (jsonDiary.getInt("cool") != 0);
                    diary.coolcount = jsonDiary.getInt("coolcount");
                    diary.viewcount = jsonDiary.getInt("viewcount");
                    diary.comment = (jsonDiary.getInt("comment") != 0);
                    diary.commentcount = jsonDiary.getInt("commentcount");

                    m_diaries.add(diary);
                }

                // Rebuilds after every page so that new rows and the end-of-list state appear.
                makeAdapter();

            } catch (Exception e) {
                // Any missing key or bad date lands here: an alert is shown and paging stops.
                // Diaries parsed before the failure stay in m_diaries, but the adapter is not
                // rebuilt.
                didError(request, null);
            }
            // Cleared after success or failure so that a later scroll can request again.
            m_isLoading = false;
        } else if("get_diary_count.asp".equals(request.url)) {
            try {
                // The count response only updates the total and rebuilds; it does not touch the
                // paging flags.
                m_nCount = response.getInt("count");
                makeAdapter();
            }catch (Exception e) {
                didError(request, null);
            }
        }
    }

    // リクエスト正常終了で呼び出される(受信スレッド)
    public void didReceive(final CDLAPIRequest request, final JSONObject response){
        // A detached fragment drops the response because there is no activity to post it to.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing and list changes run only on the UI thread, which keeps the fields and
                // the view on one thread.
                receiveSuccessAPIOnMainThread(request,response);
            }
        });
    }

    // メンテナンスエラーの場合に呼び出される
    public void didMaintenance(CDLAPIRequest request, JSONObject response){
        CDLAlertUtils.showMaintenanceAlert(this, response);
        m_isLoading = false;
        // Maintenance, connection and server errors all end paging. getDiaryListAdd then stays
        // idle until getDiaryList clears m_isLoadEnd on the next reload.
        m_isLoadEnd = true;
    }

    // 接続エラーの場合に呼び出される
    public void didConnectionError(CDLAPIRequest request,VolleyError error){
        CDLAlertUtils.showConnectionErrorAlert(this);
        m_isLoading = false;
        m_isLoadEnd = true;
    }

    // サーバーエラーの場合に呼び出される
    public void didError(CDLAPIRequest request,VolleyError error){
        CDLAlertUtils.showServerErrorAlert(this);
        m_isLoading = false;
        m_isLoadEnd = true;
    }
}
