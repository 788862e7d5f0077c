/*
 * Shows one racer's list of cool-marked items, fetched from the API a page at a time and opened in
 * a detail screen when tapped. Items can be machines, parts, circuits, events or diaries.
 * onActivityCreated sends a total-count request and a first-page request together. didReceive
 * moves each response onto the UI thread, where it is parsed into m_items and the adapter is
 * rebuilt. Scrolling to the bottom asks for the next page. m_isLoading, m_isLoadEnd, loadCount and
 * cc are shared by the request, response and error paths and decide whether another page may be
 * requested.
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
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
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
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerCoolAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment handles API responses, taps from the adapter, and deletion notices from the
 * app-wide observer center.
 */
public class CDLRacerCoolFragment extends CDLCommonListFragment implements
        CDLAPIRequest.RequestListener,
        CDLRacerCoolAdapter.CDLRacerCoolAdapterListener,
        Observer {

    /**
     * Page size. Offsets are 1-based, so page n starts at n * 20 + 1.
     */
    private static final int CDL_COOL_LOAD_COUNT = 20;

    /**
     * Bundle key for the racer id. Only the id is saved, and onCreate looks the racer up again
     * from CDLRacerDetailManager.
     */
    protected static String SAVE_RACER_ID = "save_racer_id";

    /**
     * Stays null until the first page arrives. While it is null, makeAdapter builds only the
     * leading row and getItemListAdd refuses to page.
     */
    protected ArrayList<CDLItem> m_items = null;
    protected CDLRacer m_racer = null;
    protected CDLRacerCoolAdapter m_adapter = null;
    /**
     * Set by update when something is deleted and consumed by onActivityCreated, which then
     * reloads the list instead of reusing the cached one.
     */
    protected boolean m_bIsUpdate = false;

    /**
     * Index of the most recently requested page, starting at 0 for the first page. It is raised
     * before each next-page request and lowered again if that request fails.
     */
    int loadCount = 0;
    /**
     * String form of cc handed to the adapter. It stays null until the count response has been
     * parsed.
     */
    public String coolCount;
    /**
     * Total item count from the count response, 0 until that response arrives. It is compared with
     * the number of pages loaded to tell whether the list has ended.
     */
    int cc = 0;
    /**
     * True once the loaded pages cover cc items. It hides the trailing row and stops further
     * paging.
     */
    boolean m_isLoadEnd = false;
    /**
     * True while a list request is in flight, so repeated scroll-bottom events send only one
     * request at a time.
     */
    boolean m_isLoading = false;

    @Override
    public void update(Observable observable, Object data) {
        CDLObserverEvent event = (CDLObserverEvent)data;
        if ("DeleteSelfCircuit".equals(event.name)||
                "DeleteSelfPart".equals(event.name)||
                "DeleteSelfMachine".equals(event.name) ||
                "DeleteSelfEvent".equals(event.name)) {
            // Only marks the list as stale. The reload happens on the next onActivityCreated, not
            // while the list is showing.
            m_bIsUpdate = true;
        }
    }

    @Override
    public void onScrollBottom() {
        super.onScrollBottom();
        // Reaching the end of the list is the only trigger for loading the next page.
        getItemListAdd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (m_racer != null) {
            // Only the id is stored, because the racer object itself is not put into the bundle.
            outState.putInt(SAVE_RACER_ID, m_racer.identity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered only while attached, so deletion notices arrive only during that span.
        // onDetach removes the registration.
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

        // m_racer is normally set through setRacer before the fragment is shown. This lookup
        // covers recreation from saved state, with 0 used when the key is absent.
        if (m_racer == null && savedInstanceState != null) {
            m_racer = CDLRacerDetailManager.sharedManager()
                    .getRacer(savedInstanceState.getInt(SAVE_RACER_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("OWNER COOL");

        // m_items outlives the view, so when the view is recreated the cached list is reused
        // unless a deletion was flagged. The two requests are sent without waiting for each other,
        // and their responses may come back in either order.
        if (m_items == null || m_bIsUpdate) {
            getCoolCount();
            getItemList();
            m_bIsUpdate = false;
        }

        // Runs before either response arrives. On a first load this shows only the leading row
        // until the responses rebuild the adapter.
        makeAdapter();
    }

    public void setRacer(CDLRacer racer) {
        m_racer = racer;
    }


    // -------------------------------------------------------------------------
    // 全アイテムの描画作成
    // -------------------------------------------------------------------------
    public void makeAdapter() {

        // setScrollPrice and resetScrollPrice bracket the replacement of the adapter.
        setScrollPrice();

        List<CDLAdapterData> list = new ArrayList<>();

        CDLTypeAdapterData data;

        // Row layout: one type-0 row first, then one type-1 row for each pair of items, then a
        // type-2 row while more pages remain.
        data = new CDLTypeAdapterData();
        data.type = 0;
        list.add(data);

        if (m_items != null) {

            int i = 0;
            // Rounds up so an odd item count still gets a row. With 5 items, (5 + 1) / 2 = 3 rows,
            // and ln runs from 0 to 2.
            int len = (m_items.size() + 1) / 2;
            for (i = 0; i < len; i++) {
                CDLTypeAdapterData ld = new CDLTypeAdapterData();
                ld.type = 1;
                ld.ln = i;
                list.add(ld);
            }

            // The trailing row is added only while paging can continue. Once m_isLoadEnd is true
            // the list ends at the last item row.
            if (!m_isLoadEnd) {
                CDLTypeAdapterData ld = new CDLTypeAdapterData();
                ld.type = 2;
                list.add(ld);
            }
        }

        // A new adapter is built on every call, including after each page, and it is given the
        // full item list and the count string.
        m_adapter = new CDLRacerCoolAdapter(getActivity(), 0, list);
        m_adapter.setListener(this);
        m_adapter.setItems(m_items);
        m_adapter.setCC(coolCount);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage image = new CDLBackImage();
        image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        image.resId = R.drawable.common_ic_cool4;
        image.frame = false;
        return image;
    }

    @Override
    public void racerCoolAdapter_onItem(ArrayAdapter adapter , int position) {

        // A position at or past the end of the item list is ignored.
        if (m_items.size() <= position)
            return;

        CDLItem item = m_items.get(position);

        // The type codes match those assigned during parsing: 1 machine, 2 part, 3 circuit, 5
        // event, 6 diary. Any other code opens nothing.
        if(item.type == 1) {
            CDLMachine machine = (CDLMachine)item.object;
            CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
            fragment.setMachine(machine);
            // Every detail screen opened from here gets the same cool background image, built
            // fresh each time.
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        } else if(item.type == 2) {
            CDLPart part = (CDLPart) item.object;
            CDLPartDetailFragment fragment = new CDLPartDetailFragment();
            fragment.setPart(part);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        } else  if (item.type == 3) {
            CDLCircuit circuit = (CDLCircuit) item.object;
            CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
            fragment.setCircuit(circuit);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        } else if (item.type == 5) {
            CDLEvent event = (CDLEvent) item.object;
            CDLEventDetailFragment fragment = new CDLEventDetailFragment();
            fragment.setEvent(event);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        } else if (item.type == 6) {
            CDLDiary diary = (CDLDiary) item.object;
            CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
            fragment.setDiary(diary);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);
        }

    }

    public void getCoolCount() {

        // The count and the list are both keyed by racer id, so nothing is requested without a
        // racer.
        if (m_racer == null)
            return;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_cool_count.asp";
        request.listener = this;
        request.values.put("racerid", ""+m_racer.identity);
        CDLAPI.apiManager().request(request);
    }

    // -------------------------------------------------------------------------
    // 最初のページのロード
    // -------------------------------------------------------------------------
    public void getItemList() {

        if (m_racer == null)
            return;

        m_isLoading = true;

        // The first page always restarts paging from page 0.
        loadCount = 0;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_cool_list_offset.asp";
        request.listener = this;
        request.values.put("racerid", ""+m_racer.identity);
        request.values.put("offset","" + 1);
        request.values.put("num", "" + CDL_COOL_LOAD_COUNT);
        // Tags the response. "New" replaces m_items, and "Add" appends to it.
        request.userInfo = "New";
        // The loading indicator is shown only for the first page. Later pages load silently.
        request.isShowLoading = true;
        CDLAPI.apiManager().request(request);
    }

    // -------------------------------------------------------------------------
    // 次のページのロード
    // -------------------------------------------------------------------------
    public void getItemListAdd() {

        // The guards run in order: a request already in flight, the end of the list reached, and
        // no first page yet. Any of these drops the scroll event.
        if (m_isLoading) return;

        if (m_isLoadEnd) {
            return;
        }

        // Requiring a loaded first page also ensures m_racer was set, because getItemList returns
        // early without it.
        if (m_items == null)
            return;

        m_isLoading = true;
        // Raised before the request so the offset targets the next page. When loadCount becomes 2,
        // the offset is 2 * 20 + 1 = 41, which requests items 41 to 60.
        loadCount++;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_cool_list_offset.asp";
        request.listener = this;
        request.values.put("racerid", ""+m_racer.identity);
        request.values.put("offset",""+(loadCount * CDL_COOL_LOAD_COUNT + 1));
        request.values.put("num", "" + CDL_COOL_LOAD_COUNT);
        request.userInfo = "Add";
        request.isShowLoading = false;
        CDLAPI.apiManager().request(request);
    }


    // -------------------------------------------------------------------------
    // API リクエスト成功をメインスレッドで受信
    // -------------------------------------------------------------------------
    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, final JSONObject object) {

        JSONObject jsonObject;
        JSONObject imageObject;

        // Responses are told apart by request URL, because both requests share this listener.
        if ("get_racer_cool_count.asp".equals(request.url)) {
            // Reset first so that a count response that fails to parse leaves cc at 0.
            cc = 0;
            try {

                cc = object.getInt("count");
                coolCount = "" + cc;
                // Recomputed only when no page is in flight, because a page response recomputes it
                // itself. With cc 30 and only page 0 loaded, 30 <= 20 is false, so paging stays
                // open.
                if (m_items != null && !m_isLoading) {
                    m_isLoadEnd = cc <= (loadCount+1) * CDL_COOL_LOAD_COUNT;
                }
                makeAdapter();

            } catch (Exception e) {
                // Count failures go through the same alert path. endLoadingOnError leaves paging
                // state alone for this URL.
                didError(request, null);
            }
        }
        else if ("get_racer_cool_list_offset.asp".equals(request.url)) {


            try {
                JSONArray js;
                CDLItem item;

                if ("New".equals(request.userInfo)) {
                    // A "New" response discards any earlier items, including ones added by a prior
                    // "Add" response.
                    m_items = new ArrayList<CDLItem>();
                    loadCount = 0;
                }

                // The list has ended when the count falls short of every page loaded so far plus
                // this one. With cc 45: page 0 gives 45 <= 20, false; page 1 gives 45 <= 40, false;
                // page 2 gives 45 <= 60, true. If this response beats the count response, cc is
                // still 0 and the list is marked as ended until the count response recomputes it.
                if (cc <= (loadCount+1) * CDL_COOL_LOAD_COUNT) {
                    m_isLoadEnd = true;
                } else {
                    m_isLoadEnd = false;
                }

                // Format used to parse the diary "lock" timestamp.
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                js = object.getJSONArray("cools");
                int i = 0;
                for (i = 0; i < js.length(); i++) {
                    jsonObject = js.getJSONObject(i);

                    item = new CDLItem();
                    String type = jsonObject.getString("type");

                    // Each branch builds the model for one item kind, reading the fields that kind
                    // carries. A missing key throws a JSONException, which abandons the rest of
                    // the page.
                    if ("machine".equals(type)) { //machine

                        CDLMachine machine = new CDLMachine();

                        item.type = 1;
                        item.object = machine;
                        machine.identity = jsonObject.getInt("id");
                        machine.name = jsonObject.getString("name");

                        // image
                        imageObject = jsonObject.getJSONObject("image");
                        CDLImage image = new CDLImage();
                        image.identity = imageObject.getInt("id");
                        // An image id of 0 means the item has no image, so the url is read and the
                        // image attached only for a nonzero id.
                        if (image.identity != 0) {
                            image.url = imageObject.getString("url");
                            machine.images.add(image);
                        }

                        // An empty racer object is attached. The response supplies no racer fields
                        // for it.
                        machine.racer = new CDLRacer();
                        // The flags arrive as integers, and any nonzero value counts as true.
                        machine.cool = jsonObject.getInt("cool") == 0 ? false : true;
                        machine.comment = jsonObject.getInt("comment") == 0 ? false : true;
                        machine.coolcount = jsonObject.getInt("coolcount");
                        machine.viewcount = jsonObject.getInt("viewcount");
                        machine.commentcount = jsonObject.getInt("commentcount");


                    } else if ("part".equals(type)) { //part

                        CDLPart part = new CDLPart();

                        item.type = 2;
                        item.object = part;

                        part.identity = jsonObject.getInt("id");
                        part.name = jsonObject.getString("name");

                        // image
                        imageObject = jsonObject.getJSONObject("image");
                        CDLImage image = new CDLImage();
                        image.identity = imageObject.getInt("id");
                        if (image.identity != 0) {
                            image.url = imageObject.getString("url");
                            // A part holds a single image field, while the other kinds append to
                            // an images list.
                            part.image = image;
                        }

                        part.racer = new CDLRacer();
                        part.cool = jsonObject.getInt("cool") == 0 ? false : true;
                        part.pit = jsonObject.getInt("pit") == 0 ? false : true;
                        part.comment = jsonObject.getInt("comment") == 0 ? false : true;
                        part.coolcount = jsonObject.getInt("coolcount");
                        part.pitcount = jsonObject.getInt("pitcount");
                        part.viewcount = jsonObject.getInt("viewcount");
                        part.commentcount = jsonObject.getInt("commentcount");


                    } else if ("circuit".equals(type)) { //circuit

                        CDLCircuit circuit = new CDLCircuit();

                        item.type = 3;
                        item.object = circuit;

                        circuit.identity = jsonObject.getInt("id");
                        circuit.name = jsonObject.getString("name");

                        // image
                        imageObject = jsonObject.getJSONObject("image");
                        CDLImage image = new CDLImage();
                        image.identity = imageObject.getInt("id");
                        if (image.identity != 0) {
                            image.url = imageObject.getString("url");
                            circuit.images.add(image);
                        }

                        circuit.racer = new CDLRacer();
                        circuit.cool = jsonObject.getInt("cool") == 0 ? false : true;
                        circuit.comment = jsonObject.getInt("comment") == 0 ? false : true;
                        circuit.coolcount = jsonObject.getInt("coolcount");
                        circuit.viewcount = jsonObject.getInt("viewcount");
                        circuit.commentcount = jsonObject.getInt("commentcount");


                    } else if ("event".equals(type)) { //event

                        CDLEvent event = new CDLEvent();

                        item.type = 5;
                        item.object = event;

                        event.identity = jsonObject.getInt("id");
                        event.name = jsonObject.getString("name");

                        // image
                        imageObject = jsonObject.getJSONObject("image");
                        CDLImage image = new CDLImage();
                        image.identity = imageObject.getInt("id");
                        if (image.identity != 0) {
                            image.url = imageObject.getString("url");
                            event.images.add(image);
                        }

                        event.racer = new CDLRacer();
                        event.cool = jsonObject.getInt("cool") == 0 ? false : true;
                        event.comment = jsonObject.getInt("comment") == 0 ? false : true;
                        event.entrycount = jsonObject.getInt("entrycount");
                        // The response's "entry" value is stored separately from the total entry
                        // count.
                        event.entrycountself = jsonObject.getInt("entry");
                        event.coolcount = jsonObject.getInt("coolcount");
                        event.viewcount = jsonObject.getInt("viewcount");
                        event.commentcount = jsonObject.getInt("commentcount");

                    } else if ("diary".equals(type)) { //diary

                        CDLDiary diary = new CDLDiary();

                        item.type = 6;
                        item.object = diary;

                        diary.identity = jsonObject.getInt("id");
                        diary.name = jsonObject.getString("name");

                        diary.mood = jsonObject.getInt("mood");

                        // A null lock leaves dateLock null. Otherwise the string is parsed with
                        // formatDate, and a parse failure is caught below like any other error.
                        if (jsonObject.isNull("lock")) {
                            diary.dateLock = null;
                        } else {
                            String d = jsonObject.getString("lock");
                            Calendar c = Calendar.getInstance();
                            c.setTime(new Date(formatDate.parse(d).getTime()));
                            diary.dateLock = c.getTime();
                        }

                        // image
                        imageObject = jsonObject.getJSONObject("image");
                        CDLImage image = new CDLImage();
                        image.identity = imageObject.getInt("id");
                        if (image.identity != 0) {
                            image.url = imageObject.getString("url");
                            diary.images.add(image);
                        }

                        diary.racer = new CDLRacer();
                        diary.cool = jsonObject.getInt("cool") == 0 ? false : true;
                        diary.comment = jsonObject.getInt("comment") == 0 ? false : true;
                        diary.coolcount = jsonObject.getInt("coolcount");
                        diary.viewcount = jsonObject.getInt("viewcount");
                        diary.commentcount = jsonObject.getInt("commentcount");

                    }

                    // Items are appended in response order, so the list keeps the server's
                    // ordering across pages.
                    m_items.add(item);
                }

                // Rebuilt after every page so the row count and trailing row reflect the new item
                // total and m_isLoadEnd.
                makeAdapter();

            } catch (Exception e) {
                // Cleared before didError runs. endLoadingOnError checks this flag, so it makes no
                // further change for a failure raised here.
                m_isLoading = false;
                didError(request, null);
            }

            // Also reached after the catch block, so the flag is clear whichever path ran.
            m_isLoading = false;
        }

    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject object) {

        // A response that arrives after the fragment has detached is dropped, because there is no
        // activity to post to.
        if (getActivity() == null)
            return;

        // Parsing and adapter work happen on the UI thread, because makeAdapter replaces the
        // ListView's adapter.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                receiveSuccessAPIOnMainThread(request, object);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject object) {
        // Only shows the maintenance alert. No loading or paging state is changed here.
        CDLAlertUtils.showMaintenanceAlert(this, object);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Loading state is rolled back before the alert is shown.
        endLoadingOnError(request);
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        endLoadingOnError(request);
        CDLAlertUtils.showServerErrorAlert(this);
    }

    private void endLoadingOnError(CDLAPIRequest request) {
        // Only list requests that are still marked as loading are rolled back. Count failures and
        // failures already handled in the parse path change nothing here.
        if ("get_racer_cool_list_offset.asp".equals(request.url) && m_isLoading) {
            m_isLoading = false;
            // The failed page is asked for again on the next scroll, not skipped.
            if ("Add".equals(request.userInfo)) {
                // For example, a failed "Add" at loadCount 2 drops it back to 1, so the next
                // scroll asks for offset 41 again.
                loadCount--;
            }
        }
    }
}
