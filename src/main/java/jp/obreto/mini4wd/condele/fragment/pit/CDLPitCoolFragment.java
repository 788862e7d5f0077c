/*
 * Shows the COOL list of the racer held by CDLAccountManager as a paged list, and opens a detail
 * screen for any entry tapped. Two API calls feed it: get_racer_cool_count.asp returns the total,
 * and get_racer_cool_list_offset.asp returns pages of 20 from a 1-based offset. Responses come in
 * through didReceive and are posted to the UI thread. There they are parsed into m_items, and
 * makeAdapter rebuilds the whole adapter. loadCount, cc, m_isLoading, m_isLoadEnd and
 * m_listRequest together decide what the next scroll-to-bottom asks for. Delete events from
 * CDLObserverCenter only mark the list stale, and it is refetched on the next onActivityCreated.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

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
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitCoolAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPitCoolFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLPitCoolAdapter.CDLPitCoolAdapterListener, Observer {

    /**
     * Total COOL count as text, handed to the adapter through setCC; it stays null until a count
     * response has been parsed.
     */
    public String coolCount;
    /**
     * Parsed entries in server order across all loaded pages. Null means no list response has been
     * handled yet: onActivityCreated then fetches, and getItemListAdd refuses to page.
     */
    protected ArrayList<CDLItem> m_items = null;
    protected CDLPitCoolAdapter m_adapter = null;
    /**
     * Set by update when a delete event arrives, and read and cleared in onActivityCreated.
     */
    protected boolean m_bIsUpdate = false;

    private static final int CDL_COOL_LOAD_COUNT = 20;// 一度に読み込む件数
    /**
     * Zero-based index of the last page requested, so 0 covers entries 1 to 20.
     */
    int loadCount = 0;// 読み込んだページ数
    /**
     * Numeric total used in the end-of-list checks; while it is still 0, any list response marks
     * the list as ended.
     */
    int cc = 0;// 総COOL数
    boolean m_isLoadEnd = false;// 全て読み込んだ場合はtrue
    boolean m_isLoading = false;// 読み込み中は true
    /**
     * A list response is applied only when its request is this very object, and resetListLoading
     * rolls back only for it.
     */
    CDLAPIRequest m_listRequest = null;// 最新のリスト要求

    @Override
    public void update(Observable observable, Object data) {

        // The cast is unchecked, so every notification from the observer center must carry a
        // CDLObserverEvent.
        CDLObserverEvent event = (CDLObserverEvent)data;

        if ("DeleteSelfMachine".equals(event.name) ||
          "DeleteSelfPart".equals(event.name) ||
          "DeleteSelfCircuit".equals(event.name) ||
          "DeleteSelfEvent".equals(event.name))
        {

            // Nothing is reloaded here; the flag waits for the next onActivityCreated.
            m_bIsUpdate = true;

        }

    }

    // 追加読み込み
    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // getItemListAdd ignores this while a load is running, after the last page, or before the
        // first page has arrived.
        this.getItemListAdd();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The fragment stays registered only while attached; onDetach removes it so the center
        // stops calling update.
        CDLObserverCenter.observer().addObserver(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        CDLObserverCenter.observer().deleteObserver(this);

    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        // The count is requested first, but the two responses can come back in either order. Both
        // handlers recompute m_isLoadEnd, so whichever arrives last settles it.
        this.getCoolCount();

        this.getItemList();

    }

    // アクティビティ生成
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.setTitle("PIT COOL");
        this.setPullToRefresh(true);

        // An existing, non-stale m_items is reused as it is, with no new request.
        if (m_items == null || m_bIsUpdate) {

            this.getCoolCount();

            this.getItemList();
            m_bIsUpdate = false;
        }

        // Runs even right after starting a fetch, so the header and any kept items show at once;
        // each response rebuilds the adapter again.
        this.makeAdapter();

    }

    /**
     * Rows are a type 0 header, then one type 1 row per pair of items rounded up, then a type 2
     * loading row while pages remain. For example, 5 items give (5+1)/2 = 3 rows with ln 0, 1 and
     * 2. With m_items null, only the header row is made.
     */
    public void makeAdapter() {

        // setScrollPrice and resetScrollPrice bracket the adapter swap, so keep any new steps
        // between them.
        this.setScrollPrice();

        List<CDLAdapterData> adapterItems = new ArrayList<CDLAdapterData>();

        CDLTypeAdapterData itemData;

        itemData = new CDLTypeAdapterData();
        itemData.type = 0;
        adapterItems.add(itemData);

        if (m_items != null) {

            int i;
            for (i = 0; i < (m_items.size() + 1) / 2; i++) {

                itemData = new CDLTypeAdapterData();
                itemData.type = 1; // normal
                itemData.ln = i;
                adapterItems.add(itemData);

            }

            // Once m_isLoadEnd is set, no loading row follows the last item row.
            if (m_isLoadEnd == false) {
                itemData = new CDLTypeAdapterData();
                itemData.type = 2; // loading
                adapterItems.add(itemData);
            }
            
        }

        m_adapter = new CDLPitCoolAdapter(getActivity(), 0, adapterItems);
        m_adapter.setListener(this);
        m_adapter.setItems(m_items);
        m_adapter.setCC(coolCount);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();

    }

    /**
     * Each detail screen opened from here gets its own new back image: the common_ic_cool4
     * drawable, without a frame.
     */
    public CDLBackImage makeBackImage() {

        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_cool4;
        backImage.frame = false;
        return backImage;

    }

    /**
     * ln is used directly as an index into m_items. The type codes set by the parser choose the
     * screen: 1 machine, 2 part, 3 circuit, 5 event, 6 diary; any other code opens nothing.
     */
    @Override
    public void pitCoolAdapter_onItem(ArrayAdapter adapter, int ln) {

        // Indexes past the end of the list are ignored.
        if (m_items.size() <= ln) {
            return;
        }

        CDLItem item = m_items.get(ln);
        if (item.type == 1) {

            CDLMachine machine = (CDLMachine)item.object;

            CDLMachineDetailFragment frag = new CDLMachineDetailFragment();
            frag.setMachine(machine);
            frag.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, frag);

        }
        else if (item.type == 2) {

            CDLPart part = (CDLPart)item.object;

            CDLPartDetailFragment frag = new CDLPartDetailFragment();
            frag.setPart(part);
            frag.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, frag);

        }
        else if (item.type == 3) {

            CDLCircuit circuit = (CDLCircuit)item.object;

            CDLCircuitDetailFragment frag = new CDLCircuitDetailFragment();
            frag.setCircuit(circuit);
            frag.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, frag);

        }
        else if (item.type == 5) {

            CDLEvent event = (CDLEvent)item.object;

            CDLEventDetailFragment frag = new CDLEventDetailFragment();
            frag.setEvent(event);
            frag.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, frag);

        }
        else if (item.type == 6) {

            CDLDiary diary = (CDLDiary)item.object;

            CDLDiaryDetailFragment frag = new CDLDiaryDetailFragment();
            frag.setDiary(diary);
            frag.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, frag);

        }

    }

    /**
     * This request is not stored in m_listRequest, so its failures never touch the paging state.
     */
    public void getCoolCount() {

        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_racer_cool_count.asp";
        request.listener = this;

        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);

        CDLAPI.apiManager().request(request);

    }

    /**
     * Starts over from the first page and marks loading before sending. m_items is only replaced
     * when the response arrives, so the old list stays visible until then.
     */
    public void getItemList() {

        m_isLoading = true;// 読み込み中

        this.loadCount = 0;// 初期化(0ページ目)

        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_racer_cool_list_offset.asp";
        request.listener = this;

        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        // Offsets are 1-based.
        request.values.put("offset", "1");// 1件目から
        request.values.put("num", "" + CDL_COOL_LOAD_COUNT);// 20件のレコードを返す
        
        // "New" tells the response handler to replace m_items rather than append to it.
        request.userInfo = "New";
        // Becoming the latest list request means any page still pending from an earlier load is
        // dropped when it arrives.
        m_listRequest = request;
        request.isShowLoading = true;

        CDLAPI.apiManager().request(request);

    }

    /**
     * Fetches the next page only when nothing is loading, more pages remain and the first page has
     * been handled.
     */
    public void getItemListAdd() {

        if (m_isLoading == true) {
            return;
        }

        if (m_isLoadEnd == true) {
            return;
        }

        if (m_items == null) {
            return;
        }

        m_isLoading = true;// 読み込み中

        // Incremented before sending; resetListLoading undoes it if this request fails.
        this.loadCount++;// 読み込みページ数を+1

        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_racer_cool_list_offset.asp";
        request.listener = this;

        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        // Page n starts at n * 20 + 1: loadCount 1 gives 21, and loadCount 2 gives 41.
        request.values.put("offset", "" + ((loadCount) * CDL_COOL_LOAD_COUNT + 1));
        request.values.put("num", "" + CDL_COOL_LOAD_COUNT);

        request.userInfo = "Add";
        m_listRequest = request;
        // isShowLoading is false for appended pages, unlike the first page.
        request.isShowLoading = false;

        CDLAPI.apiManager().request(request);

    }

    /**
     * Called on the UI thread from didReceive; the request url picks the parser.
     */
    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest _req, final JSONObject _json) {

        if ("get_racer_cool_count.asp".equals(_req.url)) {

            // cc is zeroed first, so a response without a usable count leaves it at 0, while
            // coolCount keeps its old text.
            cc = 0;

            try {

                // 総COOL数取得
                cc = _json.getInt("count");
                coolCount = "" + cc;

                if (m_items != null) {
                    // With cc 45 and loadCount 1, 45 <= 40 is false, so more pages remain. With
                    // loadCount 2, 45 <= 60 is true, so the list has ended.
                    m_isLoadEnd = (cc <= (loadCount + 1) * CDL_COOL_LOAD_COUNT);
                }

                this.makeAdapter();

            }
            catch (Exception e) {

                // resetListLoading inside didError skips this request because it is not
                // m_listRequest, so only the server error alert appears.
                this.didError(_req, null);

            }

        }
        else if ("get_racer_cool_list_offset.asp".equals(_req.url)) {

            // A page asked for before the latest list request is dropped.
            if (_req != m_listRequest) {
                return;
            }

            try {

                // loadCount is reset again here, because getItemListAdd could not have run while
                // this load was in flight.
                if ("New".equals(_req.userInfo)) {
                    m_items = new ArrayList<CDLItem>();
                    this.loadCount = 0;
                }

                // Same rule as the count handler, using the cc known now: cc 20 with loadCount 0
                // gives 20 <= 20, so the list ends after the first page.
                if (cc <= (loadCount + 1) * CDL_COOL_LOAD_COUNT) {
                    // 総データ数が読み込み済みのデータ数に達していなければ、終了
                    m_isLoadEnd = true;
                }
                else {
                    m_isLoadEnd = false;
                }

                // Used only to parse diary lock dates.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray array = _json.getJSONArray("cools");
                for (int i = 0; i < array.length(); i++) {

                    JSONObject obj = array.getJSONObject(i);

                    CDLItem item = new CDLItem();

                    // Each type string maps to the item.type code that pitCoolAdapter_onItem
                    // reads. An entry with any other string is still appended, with whatever type
                    // and object a new CDLItem starts with.
                    String oType = obj.getString("type");
                    if ("machine".equals(oType)) {

                        CDLMachine machine = new CDLMachine();
                        item.type = 1;
                        item.object = machine;

                        machine.identity = obj.getInt("id");
                        machine.name = obj.getString("name");

                        JSONObject img = obj.getJSONObject("image");

                        CDLImage image = new CDLImage();
                        image.identity = img.getInt("id");
                        // An image id of 0 means no image: nothing is added and "url" is not read.
                        if (image.identity != 0) {
                            image.url = img.getString("url");
                            machine.images.add(image);
                        }

                        // The racer is a new, empty object; nothing from the response is put into
                        // it.
                        machine.racer = new CDLRacer();
                        // Integer flags become booleans, and any non-zero value counts as true.
                        machine.cool = (obj.getInt("cool") != 0);
                        machine.comment = (obj.getInt("comment") != 0);
                        machine.coolcount = obj.getInt("coolcount");
                        machine.viewcount = obj.getInt("viewcount");
                        machine.commentcount = obj.getInt("commentcount");

                    }
                    else if ("part".equals(oType)) {

                        CDLPart part = new CDLPart();
                        item.type = 2;
                        item.object = part;

                        part.identity = obj.getInt("id");
                        part.name = obj.getString("name");

                        JSONObject img = obj.getJSONObject("image");

                        CDLImage image = new CDLImage();
                        image.identity = img.getInt("id");
                        if (image.identity != 0) {
                            image.url = img.getString("url");
                            // A part keeps a single image rather than adding to a list like the
                            // other types.
                            part.image = image;
                        }

                        part.racer = new CDLRacer();
                        part.cool = (obj.getInt("cool") != 0);
                        part.pit = (obj.getInt("pit") != 0);
                        part.comment = (obj.getInt("comment") != 0);
                        part.coolcount = obj.getInt("coolcount");
                        part.pitcount = obj.getInt("pitcount");
                        part.viewcount = obj.getInt("viewcount");
                        part.commentcount = obj.getInt("commentcount");

                    }
                    else if ("circuit".equals(oType)) {

                        CDLCircuit circuit = new CDLCircuit();
                        item.type = 3;
                        item.object = circuit;

                        circuit.identity = obj.getInt("id");
                        circuit.name = obj.getString("name");

                        JSONObject img = obj.getJSONObject("image");

                        CDLImage image = new CDLImage();
                        image.identity = img.getInt("id");
                        if (image.identity != 0) {
                            image.url = img.getString("url");
                            circuit.images.add(image);
                        }

                        circuit.racer = new CDLRacer();
                        circuit.cool = (obj.getInt("cool") != 0);
                        circuit.comment = (obj.getInt("comment") != 0);
                        circuit.coolcount = obj.getInt("coolcount");
                        circuit.viewcount = obj.getInt("viewcount");
                        circuit.commentcount = obj.getInt("commentcount");

                    }
                    else if ("event".equals(oType)) {

                        CDLEvent event = new CDLEvent();
                        item.type = 5;
                        item.object = event;

                        event.identity = obj.getInt("id");
                        event.name = obj.getString("name");

                        JSONObject img = obj.getJSONObject("image");

                        CDLImage image = new CDLImage();
                        image.identity = img.getInt("id");
                        if (image.identity != 0) {
                            image.url = img.getString("url");
                            event.images.add(image);
                        }

                        event.racer = new CDLRacer();
                        event.cool = (obj.getInt("cool") != 0);
                        event.comment = (obj.getInt("comment") != 0);
                        event.entrycount = obj.getInt("entrycount");
                        // The "entry" field is stored as entrycountself, next to the total from
                        // "entrycount".
                        event.entrycountself = obj.getInt("entry");
                        event.coolcount = obj.getInt("coolcount");
                        event.viewcount = obj.getInt("viewcount");
                        event.commentcount = obj.getInt("commentcount");

                    }
                    else if ("diary".equals(oType)) {

                        CDLDiary diary = new CDLDiary();
                        item.type = 6;
                        item.object = diary;

                        diary.identity = obj.getInt("id");
                        diary.name = obj.getString("name");
                        diary.mood = obj.getInt("mood");

                        // 日記ロック日
                        String dateLock = null;

                        // isNull is true both for a JSON null and for an absent "lock" key.
                        if (obj.isNull("lock")) {
                            // nilの場合
                            diary.dateLock = null;
                        }
                        else {

                            dateLock = obj.getString("lock");

                            // Date変換
                            Calendar calendar = Calendar.getInstance();
                            // A lock string that does not match the yyyy/MM/dd HH:mm:ss format
                            // throws, which ends this page in the catch below. The Calendar round
                            // trip returns the same instant that was parsed.
                            calendar.setTime(new Date(format.parse(dateLock).getTime()));

                            Date date = calendar.getTime();
                            diary.dateLock = date;

                        }

                        JSONObject img = obj.getJSONObject("image");

                        CDLImage image = new CDLImage();
                        image.identity = img.getInt("id");
                        if (image.identity != 0) {
                            image.url = img.getString("url");
                            diary.images.add(image);
                        }

                        diary.racer = new CDLRacer();
                        diary.cool = (obj.getInt("cool") != 0);
                        diary.comment = (obj.getInt("comment") != 0);
                        diary.coolcount = obj.getInt("coolcount");
                        diary.viewcount = obj.getInt("viewcount");
                        diary.commentcount = obj.getInt("commentcount");

                    }

                    // Appended in response order after any earlier pages.
                    m_items.add(item);

                }

                // The adapter is rebuilt only after the whole page parses. On an exception this is
                // skipped, and entries already added stay in m_items until a later rebuild shows
                // them.
                this.makeAdapter();

            }
            catch (Exception e) {

                // Clearing this first means resetListLoading inside didError finds no load in
                // progress and leaves loadCount as it is.
                m_isLoading = false;
                this.didError(_req, null);

            }

            // Also runs after the catch, so both paths end with loading cleared.
            m_isLoading = false;

        }

    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {

        // A response that arrives while the fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }
        // Parsing and the adapter rebuild are posted to the UI thread because makeAdapter sets the
        // adapter on m_listView.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                receiveSuccessAPIOnMainThread(_req, _json);

            }

        });

    }

    @Override
    public void didMaintenance(CDLAPIRequest _req, JSONObject _json) {
        // Paging state is rolled back before the alert, as in the other failure callbacks.
        this.resetListLoading(_req);
        CDLAlertUtils.showMaintenanceAlert(this, _json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest _req, VolleyError error) {
        this.resetListLoading(_req);
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest _req, VolleyError error) {
        this.resetListLoading(_req);
        CDLAlertUtils.showServerErrorAlert(this);
    }

    /**
     * Acts only on the latest list request while it is still loading; count requests and dropped
     * pages pass through untouched. A failed "Add" gives its page back, so the next scroll asks
     * for the same offset again. For example, loadCount 2 fails and drops to 1, then the next
     * getItemListAdd raises it to 2 and requests offset 41 again.
     */
    private void resetListLoading(CDLAPIRequest _req) {
        if (_req == m_listRequest && m_isLoading) {
            if ("Add".equals(_req.userInfo)) {
                this.loadCount--;
            }
            m_isLoading = false;
        }
    }

}
