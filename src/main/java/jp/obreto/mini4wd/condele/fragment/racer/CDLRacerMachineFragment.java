/*
 * Shows a racer's machines in a paged list, fetched from the server twenty at a time. On first
 * creation, or after an observer event marks the signed-in racer's own machines as changed,
 * getInit sends a list request and a count request. Each reply calls checkEndInit, and the adapter
 * is rebuilt once both have arrived. Scrolling to the bottom requests the next page, starting
 * after the machines already held, appends it to m_machines and rebuilds the adapter. API replies
 * are moved to the UI thread before parsing, and the loading flags stop a second page request from
 * starting while one is pending.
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
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerMachineAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CDLRacerMachineFragment
 * RACER Machine
 */
public class CDLRacerMachineFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLRacerMachineAdapter.CDLRacerMachineAdapterListener, Observer {
    /**
     * Bundle key that holds the racer's identity, so onCreate can look the racer up again after
     * the fragment is recreated.
     */
    protected static final String SAVE_RACER_ID = "save_racer_id";
    /**
     * Page size sent as "num". A reply with fewer machines than this marks the list as fully
     * loaded.
     */
    protected static final int CDL_RACER_MACHINE_LOAD_COUNT = 20;
    protected ArrayList<CDLMachine> m_machines = new ArrayList<>();
    protected CDLRacer              m_racer = null;
    protected CDLRacerMachineAdapter m_adapter = null;
    /**
     * Total machine count from get_machine_count.asp, passed to the adapter. It can exceed
     * m_machines.size() while pages remain.
     */
    protected int                   m_nCount = 0;
    /**
     * Counts finished initial replies, and 2 means both the list and the count arrived. Zero also
     * blocks scroll paging and makes onActivityCreated fetch again.
     */
    protected int                   m_nCheckInit = 0;
    /**
     * Set by update when the signed-in racer's own machine was deleted or edited, so the next
     * onActivityCreated reloads.
     */
    protected boolean               m_bIsUpdate = false;

    /**
     * True while a list request is pending, so getMachineListAdd cannot start an overlapping
     * request.
     */
    protected boolean               m_isLoading = false;
    /**
     * Set once a page comes back short. It removes the loading row from the adapter and stops
     * further paging.
     */
    protected boolean               m_isLoadEnd = false;
    /**
     * recv observer
     * @param observable  Observable
     * @param data  CDLObserverEvent
     */
    @Override
    public void update(Observable observable, Object data) {
        // The cast assumes every notification from the observer center carries a CDLObserverEvent.
        CDLObserverEvent event = (CDLObserverEvent) data;
        if ( "DeleteSelfMachine".equals(event.name) ||
                "EditSelfMachine".equals(event.name) ) {
            if ( m_racer != null ) {
                // Only a list showing the signed-in account's own racer is marked stale. Lists of
                // other racers are left as they are.
                if ( m_racer.identity == CDLAccountManager.accountManager().getRacer().identity )
                    m_bIsUpdate = true;
            }
        }
    }
    /**
     * save instance
     * @param outState  Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ( m_racer != null ) {
            // Only the identity is saved. onCreate resolves it through CDLRacerDetailManager and
            // uses 0 if the key is absent.
            outState.putInt(SAVE_RACER_ID, m_racer.identity);
        }
    }
    /**
     * attach
     * @param activity Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and removing in onDetach stops the observer center from notifying a
        // detached fragment.
        CDLObserverCenter.observer().addObserver(this);
    }
    /**
     * detach
     */
    @Override
    public void onDetach() {
        super.onDetach();
        CDLObserverCenter.observer().deleteObserver(this);
    }
    /**
     * onCreate
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A racer passed to setRacer before creation takes priority. The saved id is used only
        // when no racer was set, as when the system restores the fragment.
        if ( m_racer == null && savedInstanceState != null ) {
            m_racer = CDLRacerDetailManager.sharedManager().getRacer(savedInstanceState.getInt(SAVE_RACER_ID, 0));
        }
    }
    /**
     * onActivityCreated
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("OWNER MACHINE");
        // Data is fetched only on the first run or after a self-machine change. Otherwise the held
        // machines are reused and only the adapter is rebuilt.
        if ( m_nCheckInit == 0 || m_bIsUpdate ) {
            getInit();
            m_bIsUpdate = false;
        }
        // The adapter is built at once, before any data arrives, so the list shows its header and
        // loading row. checkEndInit rebuilds it later.
        makeAdapter();
    }
    /**
     * onScrollBottom
     */
    @Override
    public void onScrollBottom() {
        super.onScrollBottom();
        getMachineListAdd();
    }
    /**
     * set racer
     * @param racer CDLRacer
     */
    public void setRacer(CDLRacer racer) {
        m_racer = racer;
    }
    /**
     * make adapter
     */
    public void makeAdapter() {
        // only call in UIThread
        setScrollPrice();
        // Rows are one type 0 header, one type 1 row per pair of machines, and a type 2 loading
        // row while more pages may exist. For example, 5 machines give (5+1)/2 = 3 machine rows
        // with ln 0 to 2.
        List<CDLAdapterData> datas = new ArrayList<>();
        CDLTypeAdapterData data = new CDLTypeAdapterData();
        data.type = 0;
        datas.add(data);
        if ( m_machines != null ) {
            for ( int i = 0; i < (m_machines.size()+1)/2; ++i ) {
                data = new CDLTypeAdapterData();
                data.type = 1;
                data.ln = i;
                datas.add(data);
            }
        }
        if (!m_isLoadEnd) {
            data = new CDLTypeAdapterData();
            data.type = 2;
            datas.add(data);
        }
        // Each call replaces the old adapter with a new one built from the current machines and
        // count.
        m_adapter = new CDLRacerMachineAdapter(getActivity(), 0, datas);
        m_adapter.setListener(this);
        m_adapter.setMachines(m_machines);
        m_adapter.setCount(m_nCount);
        m_listView.setAdapter(m_adapter);
        resetScrollPrice();
    }
    /**
     * back image
     * @return CDLBackImage backimage
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backimage = new CDLBackImage();
        backimage.type  = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backimage.resId = R.drawable.common_ic_machine4;
        backimage.frame = false;
        return backimage;
    }
    /**
     * CDLRacerMachineAdapterListener
     * @param adapter ArrayAdapter
     * @param index int
     */
    @Override
    public void racerMachineAdapter_onMachine(ArrayAdapter adapter, int index) {
        // An index past the held machines is ignored, so a stale tap cannot throw.
        if ( m_machines.size() <= index )
            return;
        CDLMachine machine = m_machines.get(index);
        CDLMachineDetailFragment machineDetailFragment = new CDLMachineDetailFragment();
        machineDetailFragment.setMachine(machine);
        // The detail screen gets the machine icon drawable as its background, without a frame.
        machineDetailFragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, machineDetailFragment);
    }
    /**
     * get init
     */
    public void getInit() {
        // Resets the counter so the two replies started here are counted afresh. Paging stays
        // blocked until a reply comes in.
        m_nCheckInit = 0;
        getMachineList();
        getMachineCount();
    }
    /**
     * get machine count
     */
    public void getMachineCount() {
        // With no racer set, no request is sent, so this call never advances checkEndInit.
        if (m_racer == null)
            return;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_count.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(request);
    }
    /**
     * get machine list
     */
    public void getMachineList() {
        if (m_racer == null)
            return;
        m_isLoading = true;
        // Clearing the end flag lets a reload page again. The offset of 1 shows that offsets start
        // at one.
        m_isLoadEnd = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        request.values.put("num", "" + CDL_RACER_MACHINE_LOAD_COUNT);
        request.values.put("offset", "1");
        // userInfo "New" tells the reply handler to clear the held machines and count toward
        // initialization instead of appending.
        request.userInfo = "New";
        CDLAPI.apiManager().request(request);
    }
    /**
     * get machine list add
     */
    public void getMachineListAdd() {
        // Paging waits for at least one initial reply, and such a reply only comes if a racer was
        // set.
        if ( m_nCheckInit == 0 )
            return;
        if ( m_isLoadEnd || m_isLoading )
            return;
        m_isLoading = true;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_list.asp";
        request.listener = this;
        // Background page loads skip the loading indicator.
        request.isShowLoading = false;
        request.values.put("racerid", "" + m_racer.identity);
        request.values.put("num", "" + CDL_RACER_MACHINE_LOAD_COUNT);
        // The next offset follows the held machines: with 20 held, the request starts at 21.
        request.values.put("offset", "" + (m_machines.size() + 1));
        request.userInfo = "Add";
        CDLAPI.apiManager().request(request);
    }
    /**
     * check end init
     */
    public void checkEndInit() {
        ++m_nCheckInit;
        // The adapter is rebuilt when the second of the list and count replies arrives, in
        // whichever order they come.
        if ( m_nCheckInit == 2 )
            makeAdapter();
    }
    /**
     * receive ok api
     * ** please receive in UIThread **
     * @param request request
     * @param response response
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject response) {
        if ( "get_machine_list.asp".equals(request.url) ) {
            try {
                if ( "New".equals(request.userInfo) ) // Add,New
                    m_machines.clear();
                // Server dates are parsed with this pattern in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray jsonarray = response.getJSONArray("machines");
                // A short page, say 7 of 20, means the server has no more, so the next makeAdapter
                // drops the loading row.
                if ( jsonarray.length() < CDL_RACER_MACHINE_LOAD_COUNT ) {
                    m_isLoadEnd = true;
                }
                for ( int i = 0; i < jsonarray.length(); ++i ) {
                    JSONObject jsonobj = jsonarray.getJSONObject(i);
                    CDLMachine machine = new CDLMachine();
                    machine.identity = jsonobj.getInt("id");
                    machine.name = jsonobj.getString("name");
                    Calendar calendar;
                    // isNull is also true for a missing key, so an absent or null date leaves the
                    // machine's date field unset.
                    String dateStr = jsonobj.isNull("regist") ? null : jsonobj.getString("regist");
                    if (dateStr != null) {
                        calendar = Calendar.getInstance();
                        calendar.setTime(new Date(sdf.parse(dateStr).getTime()));
                        machine.dateregist = calendar.getTime();
                    }
                    dateStr = jsonobj.isNull("modify") ? null : jsonobj.getString("modify");
                    if (dateStr != null) {
                        calendar = Calendar.getInstance();
                        calendar.setTime(new Date(sdf.parse(dateStr).getTime()));
                        machine.datemodify = calendar.getTime();
                    }
                    JSONObject racerObj = jsonobj.getJSONObject("racer");
                    machine.racer = new CDLRacer();
                    machine.racer.identity = racerObj.getInt("id");
                    machine.racer.name = racerObj.getString("name");
                    JSONObject imageObj = racerObj.getJSONObject("image");
                    // imageIcon
                    CDLImage image = new CDLImage();
                    image.identity = imageObj.getInt("id");
                    // An image id of 0 leaves the racer's icon unset, and its url is not read.
                    if (image.identity != 0) {
                        image.url = imageObj.getString("url");
                        machine.racer.imageIcon = image;
                    }
                    imageObj = jsonobj.getJSONObject("image");
                    image = new CDLImage();
                    image.identity = imageObj.getInt("id");
                    // The same rule applies to the machine image: only a nonzero id adds an entry
                    // to machine.images.
                    if (image.identity != 0) {
                        image.url = imageObj.getString("url");
                        machine.images.add(image);
                    }
                    // Flags arrive as integers, and any nonzero value counts as true.
                    machine.cool = (jsonobj.getInt("cool") == 0 ? false : true);
                    machine.comment = (jsonobj.getInt("comment") == 0 ? false : true);
                    machine.coolcount = jsonobj.getInt("coolcount");
                    machine.viewcount = jsonobj.getInt("viewcount");
                    machine.commentcount = jsonobj.getInt("commentcount");
                    m_machines.add(machine);
                }
                // Initial pages count toward initialization. Later pages rebuild the adapter at
                // once.
                if ( "New".equals(request.userInfo) )
                    checkEndInit();
                else
                    makeAdapter();
                m_isLoading = false;
            } catch (Exception e) {
                // Any parse failure, including a bad date, shows the server-error alert and clears
                // m_isLoading. Machines parsed before the failure stay in the list.
                didError(request, null);
            }
        } else if ( "get_machine_count.asp".equals(request.url)) {
            try {
                m_nCount = response.getInt("count");
                checkEndInit();
            } catch (Exception e) {
                didError(request, null);
            }
        }
    }
    /**
     * CDLAPIRequestListener
     * @param request request
     * @param response response
     */
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject response) {
        // Replies that arrive after the fragment has lost its activity are dropped.
        if ( getActivity() == null )
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, response);
            }
        });
    }
    /**
     * did maintenance
     * @param request request
     * @param response response
     */
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject response) {
        CDLAlertUtils.showMaintenanceAlert(this, response);
        // Clearing the flag lets a later scroll retry the page.
        m_isLoading = false;
    }
    /**
     * did connection error
     * @param request request
     * @param error error
     */
    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        CDLAlertUtils.showConnectionErrorAlert(this);
        m_isLoading = false;
    }
    /**
     * did error
     * @param request request
     * @param error error
     */
    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        CDLAlertUtils.showServerErrorAlert(this);
        m_isLoading = false;
    }
}
