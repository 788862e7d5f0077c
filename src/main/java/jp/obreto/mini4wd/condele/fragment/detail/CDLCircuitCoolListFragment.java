/*
 * Shows the racers returned for one circuit by the save-list API as a header row plus one row per
 * racer. Tapping a row opens that racer's detail, and the adapter's follow callback toggles the
 * follow state of any racer except the signed-in one. The circuit comes from setCircuit, or after
 * recreation from CDLCircuitDetailManager by its saved identity. onActivityCreated requests the
 * list when none is held or when an "EditFollowDetail" event has arrived. API replies go through
 * didReceive to the UI thread and are dispatched by request url, and follow replies update the
 * racer and redraw the adapter.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuitDetailManager;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLCircuitCoolListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLCircuitCoolListFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLCircuitCoolListAdapter.CDLCircuitCoolListAdapterListener, AdapterView.OnItemClickListener, Observer {
    /**
     * Racers from the last fully parsed reply, in server order; null until then, which makes
     * onActivityCreated send the request.
     */
    protected ArrayList<CDLRacer> m_racers = null;
    protected CDLCircuitCoolListAdapter m_adapter = null;
    protected CDLCircuit m_circuit = null;
    /**
     * Set when an "EditFollowDetail" event arrives and cleared by onActivityCreated after it asks
     * for the list again.
     */
    protected boolean m_bIsUpdate = false;

    static protected final String SAVE_COOL_CIRCUIT_ID = "save_cool_circuit_id";

    public CDLCircuitCoolListFragment() {
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast and the name read assume every notifier of the shared observer passes a
        // non-null CDLObserverEvent.
        CDLObserverEvent event = (CDLObserverEvent) data;
        if("EditFollowDetail".equals(event.name)) {
            m_bIsUpdate = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the identity is stored; onCreate looks the circuit up again from the shared
        // manager.
        if(m_circuit != null) {
            outState.putInt(SAVE_COOL_CIRCUIT_ID, m_circuit.identity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // oberver
        CDLObserverCenter.observer().addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // oberver
        CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保存した情報取得
        if(m_circuit == null && savedInstanceState != null) {
            CDLCircuitDetailManager manager = CDLCircuitDetailManager.sharedManager();
            m_circuit = manager.getCircuit(savedInstanceState.getInt(SAVE_COOL_CIRCUIT_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize.
        setTitle("CIRCUIT COOL LIST");

        // request cool list.
        if(m_racers == null || m_bIsUpdate == true) {
            getCoolList();
            m_bIsUpdate = false;
        }

        // set listener.
        m_listView.setOnItemClickListener(this);

        // make adapter.
        makeAdapter();
    }

    public void setCircuit(CDLCircuit _circuit) {
        m_circuit = _circuit;
    }

    /**
     * Builds rows as one type-0 header and then one type-1 row per racer, whose ln is its index in
     * m_racers; for three racers the rows are [header, 0, 1, 2], so list position 2 maps to racer
     * 1.
     */
    public void makeAdapter() {
        // data making.
        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
        {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 0;
            data.add(item);
        }

        if(m_racers != null) {
            for(int r = 0; r < m_racers.size(); r++) {
                CDLTypeAdapterData item = new CDLTypeAdapterData();
                item.type = 1;
                item.ln = r;
                data.add(item);
            }
        }

        // A fresh adapter replaces the old one each time, with listener and racers set before it
        // is attached to the list.
        m_adapter = new CDLCircuitCoolListAdapter(getActivity(), 0, data);
        m_adapter.setListener(this);
        m_adapter.setRacers(m_racers);
        m_listView.setAdapter(m_adapter);
    }

    // Override For CDLFragment...
    public CDLBackImage makeBackImage() {
        CDLBackImage image = new CDLBackImage();
        image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        image.resId = R.drawable.common_ic_cool4;
        image.frame = false;
        return image;
    }

    // Override For CDLCircuitCoolListAdapter
    @Override
    public void circuitCoolListAdapter_onFollow(ArrayAdapter adapter, int nindex) {
        // nindex is a racer index; an index past the end is ignored.
        if(m_racers.size() <= nindex) return;
        CDLRacer racer = m_racers.get(nindex);
        // Tapping the signed-in racer's own row does nothing; otherwise a followed racer gets a
        // delete request and any other gets a set request.
        if(racer.identity != CDLAccountManager.accountManager().getRacer().identity) {
            if(racer.follow == true) delFollow(racer);
            else setFollow(racer);
        }
    }

    // Method
    public void setFollow(CDLRacer _racer) {
        // userInfo carries the racer so the reply can set follow on that same object.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_racer_follow.asp";
        request.listener = this;
        request.userInfo = _racer;
        request.values.put("followracerid", "" + _racer.identity);
        CDLAPI.apiManager().request(request);
    }
    public void delFollow(CDLRacer _racer) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_racer_follow.asp";
        request.listener = this;
        request.userInfo = _racer;
        request.values.put("followracerid", "" + _racer.identity);
        CDLAPI.apiManager().request(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, which is ignored; ln turns a racer row back into its index in
        // m_racers.
        CDLTypeAdapterData item = (CDLTypeAdapterData) m_adapter.getItem(position);
        if(item.type != 1) return;

        CDLRacer racer = m_racers.get(item.ln);
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(racer);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }


    public void getCoolList() {
        // Without a circuit no request is sent and the list stays as it is.
        if(m_circuit == null) {
            return;
        }
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_save_list.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        CDLAPI.apiManager().request(request);
    }

    // Override for API
    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest _req, final JSONObject _json) {
        // Replies are told apart by the url string given when the request was built.
        if("get_circuit_save_list.asp".equals(_req.url) == true) {
            try {
                // The list is replaced only after parsing completes. A missing key stops the loop and
                // shows the server error alert without rebuilding the adapter.
                ArrayList<CDLRacer> list = new ArrayList<CDLRacer>();
                JSONArray racers = _json.getJSONArray("racers");
                for(int r = 0; r < racers.length(); r++) {
                    JSONObject object = racers.getJSONObject(r);
                    CDLRacer racer = new CDLRacer();
                    racer.identity = object.getInt("id");
                    racer.name = object.getString("name");

                    JSONObject img = object.getJSONObject("image");
                    CDLImage cimg = new CDLImage();
                    cimg.identity = img.getInt("id");
                    // An image id of 0 means no icon: the url is not read and imageIcon is left
                    // unset.
                    if (cimg.identity != 0) {
                        cimg.url = img.getString("url");
                        racer.imageIcon = cimg;
                    }

                    // Only 1 counts as followed; any other number gives false.
                    int nValue = object.getInt("follow");
                    if(nValue == 1) racer.follow = true;
                    else            racer.follow = false;
                    list.add(racer);
                }

                m_racers = list;
                makeAdapter();
            } catch(Exception e) {
                didError(_req, null);
            }
        }
        else if("del_racer_follow.asp".equals(_req.url) == true) {
            // The flag is changed on the racer object passed with the request, and the adapter is
            // only redrawn, not rebuilt.
            CDLObserverCenter.observer().postNotify("EditFollowDetail");
            ((CDLRacer)_req.userInfo).follow = false;
            if(m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
        else if("set_racer_follow.asp".equals(_req.url) == true) {
            CDLObserverCenter.observer().postNotify("EditFollowDetail");
            ((CDLRacer)_req.userInfo).follow = true;
            if(m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // A reply that arrives after the fragment is detached is dropped; otherwise it is handled
        // on the UI thread because it touches the adapter and list view.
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
        CDLAlertUtils.showMaintenanceAlert(this, _json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest _req, VolleyError _error) {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest _req, VolleyError _error) {
        // Also called with a null error when a reply fails to parse.
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
