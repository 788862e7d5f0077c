/*
 * Shows a machine's diaries as a list that loads 20 at a time from the server and adds the next
 * page when the user scrolls to the bottom. onActivityCreated and pull-to-refresh send a
 * first-page list request and a count request. Responses come back through didReceive, are moved
 * to the UI thread, and are parsed in receiveSuccessAPIOnMainThread, which updates the fields and
 * rebuilds the adapter. m_isLoading and m_isLoadEnd decide whether another page may be requested.
 * m_machine must be set through setMachine, or restored from saved state, before any request,
 * because every request reads its identity.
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
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.machine.CDLMachineDetailManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLMachineDetailDiaryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLMachineDetailDiaryFragment extends CDLCommonListFragment implements
        CDLAPIRequest.RequestListener, CDLMachineDetailDiaryAdapter.CDLMachineDetailDiaryAdapterListener {

    /**
     * ロードする日記の件数です。
     */
    private static int CDL_LOAD_DIARY_COUNT = 20;

    /**
     * マシンIDを保存するキーです。
     */
    private static String SAVE_MACHINE_DIARY_ID = "save_machine_diary_id";

    /**
     * 日記を保持しています。
     */
    private ArrayList<CDLDiary> m_diaries = null;

    /**
     * マシンを保持しています。
     */
    private CDLMachine m_machine = null;

    /**
     * マシン詳細ページ日記リストのアダプタを保持しています。
     */
    private CDLMachineDetailDiaryAdapter m_adapter = null;


    /**
     * ロード終了フラグを保持しています。
     * trueの場合は、件数の取得が終わりました。
     */
    boolean m_isLoadEnd = false;

    /**
     * ロード中フラグを保持しています。
     */
    boolean m_isLoading = false;

    /**
     * 日記の件数を保持します。
     */
    int m_nDiaryCount = 0;

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        // The "New" response clears the old diaries before adding the new ones, so a refresh
        // replaces the list instead of growing it.
        getMachineDetailDiaryList();
        getDiaryCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if ( m_machine != null ) {
            outState.putInt(SAVE_MACHINE_DIARY_ID, m_machine.identity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the machine only if setMachine has not already supplied one. A missing key
        // gives id 0.
        if ( m_machine == null && savedInstanceState != null ) {
            int machineId = savedInstanceState.getInt(SAVE_MACHINE_DIARY_ID, 0);
            m_machine = CDLMachineDetailManager.sharedManager().getMachine(machineId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("DIARIES");

        setPullToRefresh(true);

        // Skips the network when the fragment already holds diaries. makeAdapter still runs, so
        // the list view gets an adapter before any data arrives.
        if ( m_diaries == null ) {
            getMachineDetailDiaryList();
            getDiaryCount();
        }
        makeAdapter();
    }

    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // Does nothing while a load is running, after the last page, or before the first list
        // request.
        getMachineDetailDiaryListAdd();
    }

    public void makeAdapter() {
        // Rebuilds the adapter from scratch on every call. The base class's setScrollPrice and
        // resetScrollPrice calls surround the swap. The rows are one type 0 header, then half the
        // diary count rounded up as type 1 rows, then a type 2 row while more pages may exist.
        // Example: 5 diaries, not finished, gives 1 + 3 + 1 = 5 rows.
        setScrollPrice();

        List<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();
        CDLTypeAdapterData typeData = new CDLTypeAdapterData();
        typeData.type = 0;
        datas.add(typeData);

        if ( m_diaries != null ) {
            int nDiaryCount = m_diaries.size();
            for (int i = 0; i < ( nDiaryCount + 1 ) / 2 ; i++) {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 1;
                datas.add(data);
            }
        }

        if ( m_isLoadEnd == false ) {
            CDLTypeAdapterData typeData2 = new CDLTypeAdapterData();
            typeData2.type = 2;
            datas.add(typeData2);
        }

        m_adapter = new CDLMachineDetailDiaryAdapter(this.getActivity(), 0, datas);
        m_adapter.setDiaries(m_diaries);
        m_adapter.setListener(this);
        m_adapter.setDiaryCount(m_nDiaryCount);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    /**
     * 日記のバックイメージを作ります。
     */
    public CDLBackImage makeBackImage() {
        // Builds the resource-based back image that is passed to the diary detail screen.
        CDLBackImage bi = new CDLBackImage();
        bi.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        bi.resId = R.drawable.common_ic_diary4;
        bi.frame = false;
        return bi;
    }

    @Override
    public void machineDetailDiary_onClickItem(int index) {
        // The index is used directly as a position in m_diaries.
        CDLDiary diary = m_diaries.get(index);
        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(diary);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * マシンを設定します。
     */
    public void setMachine(CDLMachine machine) {
        this.m_machine = machine;
    }

    /**
     * 日記の件数を取得するAPIを投げます。
     */
    public void getDiaryCount() {
        // The response is handled in the count branch of receiveSuccessAPIOnMainThread, which
        // stores the count and rebuilds the adapter.
        CDLAPIRequest apiRequest = new CDLAPIRequest();
        apiRequest.url = "get_machine_dairy_count.asp";
        apiRequest.listener = this;
        apiRequest.values.put("machineid", ""+ m_machine.identity);
        CDLAPI.apiManager().request(apiRequest);
    }

    /**
     * 日記のリストを取得します。
     */
    public void getMachineDetailDiaryList() {
        // Creates the list up front, so paging and the response handler have a list to work on
        // before the first reply.
        if ( m_diaries == null ) {
            m_diaries = new ArrayList<CDLDiary>();
        }
        m_isLoading = true;
        CDLAPIRequest apiRequest = new CDLAPIRequest();
        apiRequest.url = "get_machine_dairy_list.asp";
        apiRequest.listener = this;
        apiRequest.values.put("machineid", ""+ m_machine.identity);
        apiRequest.values.put("num", ""+ CDL_LOAD_DIARY_COUNT);
        // Offsets are 1-based: 1 asks for the first diary.
        apiRequest.values.put("offset", "1");
        apiRequest.isShowLoading = true;
        apiRequest.userInfo = "New"; // 新規追加
        CDLAPI.apiManager().request(apiRequest);
    }

    /**
     * 日記のリストを取得します。(追加)
     */
    public void getMachineDetailDiaryListAdd() {
        // The non-null check means paging only starts after the first list request.
        if ( m_isLoading == false && m_isLoadEnd == false && m_diaries != null ) {
            m_isLoading = true;

            CDLAPIRequest apiRequest = new CDLAPIRequest();
            apiRequest.url = "get_machine_dairy_list.asp";
            apiRequest.listener = this;
            apiRequest.values.put("machineid", ""+ m_machine.identity);
            apiRequest.values.put("num", ""+ CDL_LOAD_DIARY_COUNT);
            // Asks for the diary after the last one held. Example: with 20 loaded, the offset is
            // 21.
            apiRequest.values.put("offset", "" + (m_diaries.size()+1));
            apiRequest.isShowLoading = false;
            apiRequest.userInfo = "Add";
            CDLAPI.apiManager().request(apiRequest);
        }
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest apiRequest, JSONObject json) {
        // Both requests share this listener, so the URL decides which branch parses the reply.
        if ( "get_machine_dairy_count.asp".equals(apiRequest.url) == true ) {
            try {
                m_nDiaryCount = json.getInt("count");

                makeAdapter();
            } catch (Exception e) {
                didError(apiRequest, null);
            }
        } else if ("get_machine_dairy_list.asp".equals(apiRequest.url) == true) {

            // Holds "New" or "Add", as set by the request that produced this response.
            String keyAddNew = (String) apiRequest.userInfo;
            ArrayList<CDLDiary> loadedDiaries = new ArrayList<CDLDiary>();

            try {
                // One pattern is used for the lock, regist and modify timestamps.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray jsonArray = json.getJSONArray("diaries");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonDiary = jsonArray.getJSONObject(i);

                    CDLDiary diary = new CDLDiary();
                    diary.identity = jsonDiary.getInt("id");
                    diary.name = jsonDiary.getString("title");
                    diary.mood = jsonDiary.getInt("mood");
                    // A null lock leaves the diary without a lock date.
                    if ( jsonDiary.isNull("lock") == true ) {
                        diary.dateLock = null;
                    } else {
                        String strDate = jsonDiary.getString("lock");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(sdf.parse(strDate).getTime()));
                        diary.dateLock = cal.getTime();
                    }

                    String strRegistDate = jsonDiary.getString("regist");
                    if ( strRegistDate != null && jsonDiary.isNull("regist") == false ) {
                        Calendar calRegist = Calendar.getInstance();
                        calRegist.setTime(new Date(sdf.parse(strRegistDate).getTime()));
                        diary.dateregist = calRegist.getTime();
                    }

                    String strModifyDate = jsonDiary.getString("modify");
                    if ( strModifyDate != null && jsonDiary.isNull("modify") == false ) {
                        Calendar calModify = Calendar.getInstance();
                        calModify.setTime(new Date(sdf.parse(strModifyDate).getTime()));
                        diary.datemodify = calModify.getTime();
                    }

                    JSONObject jsonRacer = jsonDiary.getJSONObject("racer");
                    diary.racer = new CDLRacer();
                    diary.racer.identity = jsonRacer.getInt("id");
                    diary.racer.name = jsonRacer.getString("name");
                    JSONObject jsonRacerImage = jsonRacer.getJSONObject("image");
                    CDLImage racerImage = new CDLImage();
                    racerImage.identity = jsonRacerImage.getInt("id");
                    // An image id of 0 means no image, so the racer's icon stays unset.
                    if ( racerImage.identity != 0 ) {
                        racerImage.url = jsonRacerImage.getString("url");
                        diary.racer.imageIcon = racerImage;
                    }

                    JSONObject jsonImage = jsonDiary.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    // Id 0 likewise adds nothing to the diary's images.
                    if ( image.identity != 0 ) {
                        image.url = jsonImage.getString("url");
                        diary.images.add(image);
                    }

                    loadedDiaries.add(diary);
                }

                // The old list is cleared only after the whole response has parsed. If parsing
                // fails, the previously shown diaries stay.
                if ( "New".equals(keyAddNew) ) { // 新規追加
                    m_diaries.clear();
                    m_isLoadEnd = false;
                }
                m_diaries.addAll(loadedDiaries);
                // A short page ends paging. Example: 13 of 20 returned ends it. Exactly 20 needs
                // one more request, whose empty reply then ends it.
                if ( jsonArray.length() < CDL_LOAD_DIARY_COUNT ) {
                    m_isLoadEnd = true;
                }

                makeAdapter();

                // Cleared only on success. On the failure path, didError resets it.
                m_isLoading = false;
            } catch (Exception e) {
                // Any parse failure is shown as a server error, and the diaries parsed so far from
                // this response are dropped.
                didError(apiRequest, null);
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // The response is dropped once the fragment has no activity.
        if (getActivity() == null) return;
        // Parsing and adapter rebuilding run on the UI thread because they touch the list view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(_req, _json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest apiRequest, JSONObject json) {
        // Clears the flag so a later scroll can request the page again.
        m_isLoading = false;
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest apiRequest, VolleyError e) {
        m_isLoading = false;
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest apiRequest, VolleyError e) {
        m_isLoading = false;
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
