/*
 * Shows a paged grid of the circuits owned by one racer, with a header row, two circuits per row
 * and a trailing load-more row. An initial load sends a list request and a count request, and each
 * successful response calls checkEndInit, which rebuilds the adapter once both have arrived.
 * Scrolling to the bottom asks for the next page of 20, starting after the circuits already
 * loaded, and appends it. Network callbacks are moved onto the UI thread before they touch the
 * list. Observer events about the account's own circuits only mark the list for reload the next
 * time the activity is created.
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
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerCircuitAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLRacerCircuitFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLRacerCircuitAdapter.CDLRacerCircuitAdapterListener, Observer {
    /**
     * Loaded circuits in server order; a "New" response clears it and an "Add" response appends to
     * it, and the adapter reads it directly.
     */
    protected ArrayList<CDLCircuit> m_circuits = new ArrayList<CDLCircuit>();
    protected CDLRacer m_racer = null;
    protected CDLRacerCircuitAdapter m_adapter = null;

    /**
     * Total circuit count from get_circuit_count.asp, handed to the adapter on every rebuild.
     */
    protected int m_nCount = 0;
    /**
     * Number of finished initial requests: 0 blocks paging, 2 triggers the adapter build, and
     * getInit resets it to 0.
     */
    protected int m_nCheckInit = 0;
    protected boolean m_bIsUpdate = false;
    /**
     * m_isLoading stops a second page request while one is in flight; m_isLoadEnd is set when a
     * page comes back shorter than the page size.
     */
    protected boolean m_isLoading = false;
    protected boolean m_isLoadEnd = false;

    /**
     * Page size sent as "num"; a page shorter than this ends paging.
     */
    protected final static int CDL_RACER_CIRCUIT_LOAD_COUNT = 20;

    protected static String SAVE_RACER_ID = "save_racer_id";

    /**
     * Only edits or deletions matter when the racer shown is the logged-in account's racer; the
     * reload itself waits for onActivityCreated, which reads m_bIsUpdate.
     */
    public void update(Observable observable, Object data) {
        CDLObserverEvent event = (CDLObserverEvent)data;

        if("DeleteSelfCircuit".equals(event.name)
        || "EditSelfCircuit".equals(event.name)) {
            if(m_racer != null) {
                if(m_racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
                    m_bIsUpdate = true;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(m_racer != null) {
            // Only the racer identity is saved; onCreate looks the racer up again from
            // CDLRacerDetailManager.
            outState.putInt(SAVE_RACER_ID, m_racer.identity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered only while attached, so update receives events only during that span.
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
        // Restores only when setRacer was not called first; a missing key yields identity 0.
        if(m_racer == null && savedInstanceState != null) {
            m_racer = CDLRacerDetailManager.sharedManager().getRacer(savedInstanceState.getInt(SAVE_RACER_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("OWNER CIRCUITS");
        // Loads on first creation or after an own-circuit change; otherwise the circuits already
        // held in m_circuits are shown again.
        if(m_nCheckInit == 0 || m_bIsUpdate) {
            getInit();
            m_bIsUpdate = false;
        }
        // Builds at once with whatever is loaded; checkEndInit builds again when both initial
        // responses arrive.
        makeAdapter();
    }

    public void onScrollBottom() {
        super.onScrollBottom();
        getCircuitListAdd();
    }

    public void setRacer(CDLRacer racer) {
        m_racer = racer;
    }

    public void makeAdapter() {
        setScrollPrice();

        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
        CDLTypeAdapterData wk;

        // header row
        wk = new CDLTypeAdapterData();
        wk.type = 0;
        data.add(wk);

        // two circuits per row
        if(m_circuits != null) {
            // Row count is the list size divided by two, rounded up: 5 circuits give (5+1)/2 = 3
            // rows with ln 0 to 2, and 0 circuits give none.
            for(int ln = 0; ln < (m_circuits.size() + 1) / 2; ln++) {
                wk = new CDLTypeAdapterData();
                wk.type = 1;
                wk.ln = ln;
                data.add(wk);
            }
        }

        // "load more" row
        if(!m_isLoadEnd) {
            wk = new CDLTypeAdapterData();
            wk.type = 2;
            data.add(wk);
        }

        // A new adapter replaces the old one on every rebuild instead of updating it in place.
        m_adapter = new CDLRacerCircuitAdapter(getActivity(), 0, data);
        m_adapter.setListener(this);
        m_adapter.setCircuits(m_circuits);
        m_adapter.setCount(m_nCount);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type  = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_circuit4;
        backImage.frame = false;
        return backImage;
    }

    public void racerCircuitAdapter_onCircuit(ArrayAdapter adapter, int position) {
        // Ignores a position past the end of the loaded list.
        if(m_circuits.size() <= position) {
            return;
        }

        CDLCircuit circuit = m_circuits.get(position);
        CDLCircuitDetailFragment detail = new CDLCircuitDetailFragment();
        detail.setCircuit(circuit);
        detail.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, detail);
    }

    public void getInit() {
        // Resets the counter so that both new responses are counted again before the grid is
        // built.
        m_nCheckInit = 0;
        getCircuitList();
        getCircuitCount();
    }

    public void getCircuitCount() {
        // With no racer nothing is sent, so m_nCheckInit never reaches 2 and paging stays
        // disabled.
        if(m_racer == null) {
            return;
        }
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_count.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getCircuitList() {
        if(m_racer == null) {
            return;
        }
        m_isLoading = true;
        m_isLoadEnd = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        request.values.put("num", "" + CDL_RACER_CIRCUIT_LOAD_COUNT);
        // Offsets start at 1, so the first page covers circuits 1 to 20.
        request.values.put("offset", "" + 1);
        // The tag tells receiveSuccessAPIOnMainThread whether to clear the list and report to
        // checkEndInit, or to append and rebuild.
        request.userInfo = "New";
        CDLAPI.apiManager().request(request);
    }

    public void getCircuitListAdd() {
        // No paging until both initial responses have arrived.
        if(m_nCheckInit == 0) {
            return;
        }

        if(!m_isLoadEnd && !m_isLoading) {
            m_isLoading = true;
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "get_circuit_list.asp";
            request.listener = this;
            request.isShowLoading = false;
            request.values.put("racerid", "" + m_racer.identity);
            request.values.put("num", "" + CDL_RACER_CIRCUIT_LOAD_COUNT);
            // Next offset follows the loaded items: with 20 loaded it asks from 21.
            request.values.put("offset", "" + (m_circuits.size() + 1));
            request.userInfo = "Add";
            CDLAPI.apiManager().request(request);
        }
    }

    // both the list and the count request must finish before the first build
    public void checkEndInit() {
        // Responses may arrive in either order; only the second one rebuilds, and any further call
        // past 2 does nothing.
        m_nCheckInit++;
        if(m_nCheckInit == 2) {
            makeAdapter();
        }
    }

    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, JSONObject response) {
        if("get_circuit_list.asp".equals(request.url)) {
            try {
                if("New".equals(request.userInfo)) {
                    m_circuits.clear();
                }

                // Both date fields use this pattern; a null field leaves the matching date unset.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray circuitsArray = response.getJSONArray("circuits");
                // A short page ends paging, e.g. 13 items; a full page of exactly 20 leads to one
                // more request, which may return fewer and end it then.
                if(circuitsArray.length() < CDL_RACER_CIRCUIT_LOAD_COUNT) m_isLoadEnd = true;
                for (int i = 0; i < circuitsArray.length(); i++) {
                    JSONObject circuitObj = circuitsArray.getJSONObject(i);
                    CDLCircuit circuit = new CDLCircuit();
                    circuit.identity = circuitObj.getInt("id");
                    circuit.name = circuitObj.getString("name");
                    String strDateRegist = circuitObj.isNull("regist") ? null : circuitObj.getString("regist");
                    if(strDateRegist != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(sdf.parse(strDateRegist).getTime()));
                        circuit.dateregist = cal.getTime();
                    }
                    String strDateModify = circuitObj.isNull("modify") ? null : circuitObj.getString("modify");
                    if(strDateModify != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(sdf.parse(strDateModify).getTime()));
                        circuit.datemodify = cal.getTime();
                    }

                    JSONObject racerObj = circuitObj.getJSONObject("racer");
                    circuit.racer = new CDLRacer();
                    circuit.racer.identity = racerObj.getInt("id");
                    circuit.racer.name = racerObj.getString("name");
                    JSONObject racerImage = racerObj.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = racerImage.getInt("id");
                    // Image id 0 means no image, so the racer icon is left unset and no circuit
                    // image is added.
                    if(image.identity != 0) {
                        image.url = racerImage.getString("url");
                        circuit.racer.imageIcon = image;
                    }

                    JSONObject circuitImage = circuitObj.getJSONObject("image");
                    CDLImage cImage = new CDLImage();
                    cImage.identity = circuitImage.getInt("id");
                    if(cImage.identity != 0) {
                        cImage.url = circuitImage.getString("url");
                        circuit.images.add(cImage);
                    }

                    // The server sends these flags as integers; any nonzero value becomes true.
                    circuit.cool    = circuitObj.getInt("cool") != 0;
                    circuit.comment = circuitObj.getInt("comment") != 0;
                    circuit.coolcount    = circuitObj.getInt("coolcount");
                    circuit.viewcount    = circuitObj.getInt("viewcount");
                    circuit.commentcount = circuitObj.getInt("commentcount");

                    m_circuits.add(circuit);
                }
                // Only the initial page reports to checkEndInit; appended pages rebuild directly.
                if("New".equals(request.userInfo)) {
                    checkEndInit();
                } else {
                    makeAdapter();
                }
                // Cleared only after a full parse; on failure didError clears it instead.
                m_isLoading = false;
            } catch(Exception e) {
                // Any parse failure, such as a missing key or a bad date, shows a server error;
                // circuits added before the failure stay in m_circuits, and checkEndInit is not
                // called.
                didError(request, null);
            }
        } else if("get_circuit_count.asp".equals(request.url)) {
            try {
                m_nCount = response.getInt("count");
                checkEndInit();
            } catch(Exception e) {
                didError(request, null);
            }
        }
    }

    // override CDLAPIRequest.RequestListener
    public void didReceive(final CDLAPIRequest request, final JSONObject response) {
        // A response that arrives after the fragment has detached is dropped.
        if(getActivity() == null) {
            return ;
        }

        // Handling runs on the UI thread because it changes m_circuits and replaces the list
        // adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, response);
            }
        });
    }

    public void didMaintenance(CDLAPIRequest request, JSONObject response) {
        CDLAlertUtils.showMaintenanceAlert(this, response);
        // Clearing the flag lets a later scroll retry; error paths never call checkEndInit, so a
        // failed initial request leaves paging blocked until getInit runs again.
        m_isLoading = false;
    }

    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        CDLAlertUtils.showConnectionErrorAlert(CDLRacerCircuitFragment.this);
        m_isLoading = false;
    }

    public void didError(CDLAPIRequest request, VolleyError error) {
        // Also reached from parse failures, where error is null.
        CDLAlertUtils.showServerErrorAlert(CDLRacerCircuitFragment.this);
        m_isLoading = false;
    }
}
