/*
 * Shows a circuit's diaries as a paged list: a header row, one row for each pair of diaries, and a
 * loading row while more pages may exist. On first creation and on pull-to-refresh it asks for the
 * total count and the first page (offset 1, tagged "New"). Scrolling to the bottom asks for the
 * next page at offset size+1 (tagged "Add"), unless a page request is in flight or the last page
 * has arrived. Replies go through didReceive to the UI thread and are dispatched by url. A "New"
 * page replaces the list, an "Add" page appends, and each success rebuilds the adapter.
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
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuitDetailManager;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLCircuitDetailDiaryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLCircuitDetailDiaryFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLCircuitDetailDiaryAdapter.CDLCircuitDetailDiaryAdapterListener {
    private CDLCircuitDetailDiaryAdapter m_adapter = null;
    private CDLCircuit m_circuit = null;
    /**
     * Diaries from every loaded page, in received order; null until the first page request creates
     * it, which also stops onActivityCreated from loading again.
     */
    private ArrayList<CDLDiary> m_diaries = null;

    /**
     * True once a page comes back shorter than CDL_LOAD_DIARY_COUNT; it hides the loading row and
     * blocks further page requests until a "New" page resets it.
     */
    boolean m_isLoadEnd = false;
    /**
     * Set when a page request is sent and cleared on success or in any error callback; while true,
     * scroll-bottom loads are ignored.
     */
    boolean m_isLoading = false;

    /**
     * Total reported by the count API and handed to the adapter; it is separate from how many
     * diaries are loaded.
     */
    int m_nDiaryCount = 0;

    /**
     * Page size. A reply shorter than this ends paging: with 20 diaries in all, the first page
     * returns 20, the second returns 0, and only then is the end marked.
     */
    private static int CDL_LOAD_DIARY_COUNT = 20;
    private static String SAVE_CIRCUIT_DIARY_ID = "save_circuit_diary_id";

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        // Count and first page are separate requests whose replies each rebuild the adapter, in
        // whichever order they arrive.
        getCircuitDetailDiaryList();
        getDiaryCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(m_circuit != null) {
            outState.putInt(SAVE_CIRCUIT_DIARY_ID, m_circuit.identity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保存した情報取得
        if(m_circuit == null && savedInstanceState != null) {
            CDLCircuitDetailManager manager = CDLCircuitDetailManager.sharedManager();
            m_circuit = manager.getCircuit(savedInstanceState.getInt(SAVE_CIRCUIT_DIARY_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize.
        setTitle("DIARIES");
        setPullToRefresh(true);

        // Runs only the first time; when the view is recreated with diaries already held, the held
        // list is shown without a request.
        if(m_diaries == null) {
            getCircuitDetailDiaryList();
            getDiaryCount();
        }

        // make adapter.
        makeAdapter();
    }

    // on scroll
    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // load add.
        getCircuitDetailDiaryListAdd();
    }

    public void makeAdapter() {
        setScrollPrice();

        // data making.
        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
        {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 0;
            data.add(item);
        }

        // 追加
        if(m_diaries != null) {
            // Two diaries per row, rounded up: 5 diaries give (5+1)/2 = 3 rows, the last holding
            // one. The rows carry no diary index, so the adapter works out the pair from the row
            // position.
            int nCount = (m_diaries.size() + 1) / 2;
            for(int d = 0; d < nCount; d++) {
                CDLTypeAdapterData item = new CDLTypeAdapterData();
                item.type = 1;
                data.add(item);
            }
        }

        // もし、読み込み終了していなかったら、読み込み追加
        if(m_isLoadEnd == false) {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 2;
            data.add(item);
        }

        m_adapter = new CDLCircuitDetailDiaryAdapter(getActivity(), 0, data);
        m_adapter.setDiaries(m_diaries);
        m_adapter.setListener(this);
        m_adapter.setDiaryCount(m_nDiaryCount);
        m_listView.setAdapter(m_adapter);

        // clear scroll.
        resetScrollPrice();
    }

    // Override For CDLFragment...
    public CDLBackImage makeBackImage() {
        CDLBackImage image = new CDLBackImage();
        image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        image.resId = R.drawable.common_ic_diary4;
        image.frame = false;
        return image;
    }

    // Override For CDLCircuitDetailDiaryAdapter
    @Override
    public void circuitDetailDiary_onClickItem(int nindex) {
        // nindex is an index into m_diaries as reported by the adapter; it is used without a range
        // check here.
        CDLDiary diary = m_diaries.get(nindex);
        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(diary);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    // set method
    public void setCircuit(CDLCircuit _circuit) {
        m_circuit = _circuit;
    }

    // API
    public void getDiaryCount() {
        // m_circuit must be set before this is called.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_dairy_count.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        CDLAPI.apiManager().request(request);
    }
    public void getCircuitDetailDiaryList() {
        // The list is created at send time so the paging path and the null check in
        // onActivityCreated see it before the reply arrives; old entries stay until a "New" reply
        // clears them.
        if(m_diaries == null) {
            m_diaries = new ArrayList<CDLDiary>();
        }

        // Not guarded by m_isLoading, so a refresh is sent even while a page request is in flight.
        m_isLoading = true;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url     = "get_circuit_dairy_list.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        request.values.put("num", "" + CDL_LOAD_DIARY_COUNT);
        // Offsets are 1-based, so the first page starts at 1.
        request.values.put("offset", "1");
        request.isShowLoading = true;
        request.userInfo = "New";

        CDLAPI.apiManager().request(request);
    }
    public void getCircuitDetailDiaryListAdd() {
        // Scroll events are ignored during a load, after the last page, and before any first-page
        // request has created the list.
        if(m_isLoading) return;
        if(m_isLoadEnd) return;
        if(m_diaries == null) return;

        m_isLoading = true;

        CDLAPIRequest request   = new CDLAPIRequest();
        request.url     = "get_circuit_dairy_list.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        request.values.put("num", "" + CDL_LOAD_DIARY_COUNT);
        // Continues after the diaries already held: with 20 loaded the offset is 21. A page lost
        // to an error is asked for again on the next scroll.
        request.values.put("offset", "" + (m_diaries.size() + 1));
        request.isShowLoading = false;
        request.userInfo = "Add";

        CDLAPI.apiManager().request(request);
    }

    // Override For API
    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest _req, final JSONObject _json) {
        if("get_circuit_dairy_count.asp".equals(_req.url) == true) {
            try {
                // The count reply also rebuilds the whole adapter with the diaries currently held.
                m_nDiaryCount = _json.getInt("count");
                makeAdapter();
            } catch (Exception ex) {
                didError(_req, null);
            }
        }
        else if("get_circuit_dairy_list.asp".equals(_req.url) == true) {
            ArrayList<CDLDiary> loaded = new ArrayList<CDLDiary>();

            // diary load.
            try {
                // Timestamps are parsed with this pattern in the device's default time zone; a
                // string that does not match throws ParseException, caught below.
                SimpleDateFormat	format    = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray diaries = _json.getJSONArray("diaries");

                for(int d = 0; d < diaries.length(); d++) {
                    JSONObject object = diaries.getJSONObject(d);

                    // diary
                    CDLDiary diary = new CDLDiary();
                    diary.identity = object.getInt("id");
                    diary.name = object.getString("title");
                    diary.mood = object.getInt("mood");
                    // A missing or null "lock" leaves dateLock null.
                    if(!object.isNull("lock")) {
                        String lock = object.getString("lock");
                        Calendar now = Calendar.getInstance();
                        // The Date and Calendar steps give back the same instant that parse
                        // returned.
                        Date datelock = new Date(format.parse(lock).getTime());
                        now.setTime(datelock);
                        diary.dateLock = now.getTime();
                    } else {
                        diary.dateLock = null;
                    }
                    // getString throws when another key is missing. That aborts the page and shows the
                    // server error alert, and the list keeps what it held before the response.
                    String nowRegist = object.isNull("regist") ? null : object.getString("regist");
                    if(nowRegist != null) {
                        Calendar now = Calendar.getInstance();
                        Date nowRegistDate = new Date(format.parse(nowRegist).getTime());
                        now.setTime(nowRegistDate);
                        diary.dateregist = now.getTime();
                    }

                    String nowModify = object.isNull("modify") ? null : object.getString("modify");
                    if(nowModify != null) {
                        Calendar now2 = Calendar.getInstance();
                        Date nowModifyDate = new Date(format.parse(nowModify).getTime());
                        now2.setTime(nowModifyDate);
                        diary.datemodify = now2.getTime();
                    }

                    // racer
                    JSONObject racer = object.getJSONObject("racer");
                    diary.racer = new CDLRacer();
                    diary.racer.identity = racer.getInt("id");
                    diary.racer.name = racer.getString("name");

                    JSONObject img = racer.getJSONObject("image");
                    CDLImage cimg = new CDLImage();
                    cimg.identity = img.getInt("id");
                    // Racer image id 0 means no icon; the url is read only otherwise.
                    if(cimg.identity != 0) {
                        cimg.url = img.getString("url");
                        diary.racer.imageIcon = cimg;
                    }

                    // image.
                    img = object.getJSONObject("image");
                    cimg = new CDLImage();
                    cimg.identity = img.getInt("id");
                    // A diary image with id 0 adds nothing, so images stays as the CDLDiary was
                    // created.
                    if(cimg.identity != 0) {
                        cimg.url = img.getString("url");
                        diary.images.add(cimg);
                    }

                    // 追加
                    loaded.add(diary);
                }

                // if new. The old diaries stay on screen until the fresh page has fully parsed.
                if("New".equals(_req.userInfo) == true) {
                    m_diaries.clear();
                    // Clearing for a "New" page also reopens paging, so a refreshed list can load
                    // further pages.
                    m_isLoadEnd = false;
                }
                m_diaries.addAll(loaded);
                // A short page, including an empty one, marks the end: 13 items when 20 were asked
                // for sets m_isLoadEnd.
                if(diaries.length() < CDL_LOAD_DIARY_COUNT) {
                    m_isLoadEnd = true;
                }

                makeAdapter();
                // Cleared only after the rebuild; if parsing throws, didError clears it instead.
                m_isLoading = false;
            } catch (Exception ex) {
                didError(_req, null);
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // A reply that arrives after the fragment is detached is dropped before any list state
        // changes.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(_req, _json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest _req, JSONObject _json) {
        // Each error callback clears the loading flag so the next scroll to the bottom can retry.
        m_isLoading = false;
        CDLAlertUtils.showMaintenanceAlert(this, _json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest _req, VolleyError _error) {
        m_isLoading = false;
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest _req, VolleyError _error) {
        m_isLoading = false;
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
