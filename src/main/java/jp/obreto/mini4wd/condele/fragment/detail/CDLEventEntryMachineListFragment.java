/*
 * Shows the machines entered in one event as a paged list: a header row, one row per loaded
 * machine, and a trailing type 2 row while more pages remain. getEventMachineList starts over from
 * offset 1 on first display and on pull-to-refresh. getEventMachineListAdd fetches the next page
 * of 20 when the list reaches the bottom. Responses arrive through didReceive, move to the UI
 * thread and are parsed into m_machines, after which makeAdapter rebuilds the whole adapter.
 * m_currentRequest, m_isLoading, m_isLoadEnd and loadCount are shared so only the latest request's
 * response is applied and scroll loads do not overlap.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.event.CDLEventDetailManager;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLEventEntryMachineListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLEventEntryMachineListFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLEventEntryMachineListAdapter.CDLEventEntryMachineListAdapterListener, AdapterView.OnItemClickListener {
    /**
     * Page size: sent as "num", used to compute the next "offset" and to decide in the response
     * handler whether the last page has been reached.
     */
    private static int CDL_LOAD_MACHINE_COUNT = 20;

    private static String SAVE_ENTRY_MACHINE_ID = "save_entry_machine_id";

    private ArrayList<CDLMachine> m_machines = null;
    private CDLEvent m_event = null;
    private CDLEventEntryMachineListAdapter m_adapter = null;
    /**
     * Index of the most recently requested page: 0 for the first page, then incremented by each
     * scroll load.
     */
    int loadCount = 0;
    boolean m_isLoadEnd = false;
    boolean m_isLoading = false;
    /**
     * The only request whose response or error may change state; a newer request replaces it, so
     * older responses are ignored.
     */
    private CDLAPIRequest m_currentRequest = null;

    public CDLEventEntryMachineListFragment() {
    }

    public void onPullToRefresh() {
        super.onPullToRefresh();
        getEventMachineList();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_event != null) {
            // Only the event id is saved; onCreate looks the event up again by this id.
            outState.putInt(SAVE_ENTRY_MACHINE_ID, m_event.identity);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An event passed in through setEvent takes precedence. Otherwise it is restored from the
        // saved id, which defaults to 0 when the key is absent.
        if (m_event == null && savedInstanceState != null) {
            m_event = CDLEventDetailManager.sharedManager().getEvent(savedInstanceState.getInt(SAVE_ENTRY_MACHINE_ID, 0));
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("ENTRY MACHINES");
        setPullToRefresh(true);

        // Skipping the fetch when machines are already loaded keeps the list and paging position
        // when the view is recreated.
        if (m_machines == null) {
            getEventMachineList();
        }

        m_listView.setOnItemClickListener(this);
        makeAdapter();
    }

    public void onScrollBottom() {
        super.onScrollBottom();
        getEventMachineListAdd();
    }

    public void makeAdapter() {
        setScrollPrice();
        // データ作成
        List<CDLAdapterData> datalist = new ArrayList<CDLAdapterData>();

        // ヘッダー
        CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
        // Row type 0 is the header and always occupies position 0, so machine i sits at position i
        // + 1.
        adapterData.type = 0;
        datalist.add(adapterData);

        if (m_machines != null) {
            for (int i = 0; i < m_machines.size(); i++) {
                CDLTypeAdapterData adapterData1 = new CDLTypeAdapterData();
                adapterData1.type = 1;

                datalist.add(adapterData1);
            }
            // The type 2 row is appended only after a response has been parsed and more pages
            // remain. While m_machines is null, only the header is shown.
            if (m_isLoadEnd == false) {
                CDLTypeAdapterData adapterData3 = new CDLTypeAdapterData();
                adapterData3.type = 2;
                datalist.add(adapterData3);
            }
        }

        m_adapter = new CDLEventEntryMachineListAdapter(getActivity(), 0, datalist);
        m_adapter.setMachines(m_machines);
        // The entry count is passed as a string, and it is read unconditionally, so m_event must
        // be set before the first adapter build.
        m_adapter.setCC("" + m_event.entrycount);
        m_listView.setAdapter(m_adapter);
        m_adapter.setListener(this);
        resetScrollPrice();
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage image = new CDLBackImage();
        image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        image.resId = R.drawable.common_ic_machine4;
        image.frame = false;
        return image;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and position size + 1 is the type 2 row; both fail this range
        // check and are ignored.
        if (m_machines == null || position < 1 || position > m_machines.size()) {
            return;
        }
        CDLMachine machine = m_machines.get(position - 1);
        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
        fragment.setMachine(machine);

        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    public void setEvent(CDLEvent m_event) {
        this.m_event = m_event;
    }

    public void getEventMachineList() {
        // Clearing the list first makes getEventMachineListAdd refuse to run until this fresh
        // first page has been parsed.
        m_machines = null;
        m_isLoading = true;
        loadCount = 0;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_event_machine_list.asp";
        request.listener = this;
        request.values.put("eventid", "" + m_event.identity);
        request.values.put("num", "" + CDL_LOAD_MACHINE_COUNT);
        // Offsets are 1-based: page k starts at k * 20 + 1.
        request.values.put("offset", "1");
        request.isShowLoading = true;
        request.userInfo = "New";
        m_currentRequest = request;
        CDLAPI.apiManager().request(request);
    }

    public void getEventMachineListAdd() {
        // Blocks a second scroll load while one is in flight, after the last page, or before the
        // first page exists.
        if (m_isLoading || m_isLoadEnd || m_machines == null) {
            return;
        }
        m_isLoading = true;
        loadCount++;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_event_machine_list.asp";
        request.listener = this;
        request.values.put("eventid", "" + m_event.identity);
        request.values.put("num", "" + CDL_LOAD_MACHINE_COUNT);
        // Example: after the first page, loadCount becomes 1 and the offset is 1 * 20 + 1 = 21;
        // the next scroll load gives 41.
        request.values.put("offset", "" + (loadCount * CDL_LOAD_MACHINE_COUNT + 1));
        request.isShowLoading = false;
        // The tag tells the response handler to append, and tells endLoadingOnError to undo the
        // page increment on failure.
        request.userInfo = "Add";
        m_currentRequest = request;
        CDLAPI.apiManager().request(request);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
        if ("get_event_machine_list.asp".equals(request.url)) {
            // Drops responses from any request other than the latest, such as a scroll load
            // superseded by a pull-to-refresh.
            if (request != m_currentRequest) {
                return;
            }
            if ("New".equals(request.userInfo)) {
                m_machines = new ArrayList<CDLMachine>();
                loadCount = 0;
            }
            // Paging stops once the loaded pages cover the entry count. Example: 45 entries with
            // loadCount 0 gives 45 <= 20, so loading continues; loadCount 2 gives 45 <= 60, so
            // loading stops.
            if (m_event.entrycount <= (loadCount + 1) * CDL_LOAD_MACHINE_COUNT) {
                m_isLoadEnd = true;
            } else {
                m_isLoadEnd = false;
            }
            try {
                // Dates are parsed in this pattern using the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray arrayMachines = json.getJSONArray("machines");
                for (int i = 0; i < arrayMachines.length(); i++) {
                    JSONObject object = arrayMachines.getJSONObject(i);

                    CDLMachine item = new CDLMachine();
                    item.identity = object.getInt("id");
                    item.name = object.getString("name");
                    CDLLogUtils.showLog("id : " + item.identity + "   name : " + item.name);
                    // A missing or JSON-null "regist" leaves dateregist unset.
                    String date1 = object.isNull("regist") ? null : object.getString("regist");
                    if (date1 != null) {
                        Calendar c1 = Calendar.getInstance();
                        Date date = new Date(sdf.parse(date1).getTime());
                        c1.setTime(date);
                        item.dateregist = c1.getTime();
                    }
                    CDLLogUtils.showLog("5");
                    String date2 = object.isNull("modify") ? null : object.getString("modify");
                    if (date2 != null) {
                        Calendar c1 = Calendar.getInstance();
                        Date date = new Date(sdf.parse(date2).getTime());
                        c1.setTime(date);
                        item.datemodify = c1.getTime();
                    }
                    CDLLogUtils.showLog("4");

                    JSONObject objectRacer = object.getJSONObject("racer");
                    item.racer = new CDLRacer();
                    item.racer.identity = objectRacer.getInt("id");
                    CDLLogUtils.showLog("3");

                    JSONObject objectImage = object.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = objectImage.getInt("id");
                    // An image id of 0 means the machine has no image, and nothing is added to
                    // item.images.
                    if (image.identity != 0) {
                        image.url = objectImage.getString("url");
                        item.images.add(image);
                    }
                    CDLLogUtils.showLog("2");

                    CDLLogUtils.showLog("1");

                    // Items are appended one by one. If a later item fails to parse, the items
                    // already added stay in m_machines and the adapter is not rebuilt.
                    m_machines.add(item);
                }
                makeAdapter();
            } catch (Exception e) {
                m_isLoading = false;
                didError(request, null);
            }

            m_isLoading = false;
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        // A response that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        // 結果はUIスレッドで処理する
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // The loading state is reset before the alert is shown, so a later scroll or refresh can
        // retry.
        endLoadingOnError(request);
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        endLoadingOnError(request);
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        endLoadingOnError(request);
        CDLAlertUtils.showServerErrorAlert(this);
    }

    private void endLoadingOnError(CDLAPIRequest request) {
        // Only the current in-flight request can roll back state. Rolling back a failed "Add"
        // makes the next scroll load request the same offset again; for example, a failed load at
        // offset 21 returns loadCount to 0, so the retry again uses 21.
        if (request == m_currentRequest && m_isLoading) {
            m_isLoading = false;
            if ("Add".equals(request.userInfo)) {
                loadCount--;
            }
        }
    }

}
