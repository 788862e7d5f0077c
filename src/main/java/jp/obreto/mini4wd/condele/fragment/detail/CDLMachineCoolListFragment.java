/*
 * Lists the racers returned for one machine, with a follow toggle on each row, and opens a racer's
 * detail screen when a row is tapped. getCoolList loads the racers for m_machine, and the response
 * handler replaces m_racers and rebuilds the adapter. Follow and unfollow requests carry the
 * tapped CDLRacer in userInfo. Only after the server succeeds does the handler flip that racer's
 * flag, refresh the rows and post "EditFollowDetail". While attached, the fragment also listens
 * for that notification and marks itself for a reload the next time its activity is created.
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
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.machine.CDLMachineDetailManager;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLMachineCoolListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLMachineCoolListFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLMachineCoolListAdapter.CDLMachineCoolListAdapterListener, AdapterView.OnItemClickListener, Observer {
    protected static final String SAVE_COOL_MACHINE_ID = "save_cool_machine_id";

    @Override
    public void update(Observable observable, Object data) {
        CDLObserverEvent event = (CDLObserverEvent) data;
        if ("EditFollowDetail".equals(event.name)) {
            this.m_bIsUpdate = true;
        }
    }

    protected ArrayList<CDLRacer> m_racers = null;
    protected CDLMachineCoolListAdapter m_adapter = null;
    protected CDLMachine m_machine = null;
    /**
     * Set by an "EditFollowDetail" notification and cleared when onActivityCreated refetches the
     * list.
     */
    protected boolean m_bIsUpdate = false;

    public CDLMachineCoolListFragment() {
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_machine != null) {
            // Only the machine id is saved; onCreate looks the machine up again through
            // CDLMachineDetailManager.
            outState.putInt(SAVE_COOL_MACHINE_ID, m_machine.identity);
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts from attach to detach, so notifications posted while detached do not
        // set the reload flag.
        CDLObserverCenter.observer().addObserver(this);
    }

    public void onDetach() {
        super.onDetach();
        CDLObserverCenter.observer().deleteObserver(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A machine passed in through setMachine takes precedence; otherwise the saved id is used,
        // defaulting to 0 when absent.
        if (m_machine == null && savedInstanceState != null) {
            m_machine = CDLMachineDetailManager.sharedManager().getMachine(savedInstanceState.getInt(SAVE_COOL_MACHINE_ID, 0));
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("MACHINE COOL LIST");

        // Refetches on first display, or when a follow change was reported since the last display.
        // The flag is cleared right after the request is sent, not after it succeeds.
        if ((m_racers == null) || (m_bIsUpdate == true)) {
            getCoolList();
            m_bIsUpdate = false;
        }

        m_listView.setOnItemClickListener(this);

        makeAdapter();
    }

    public void setMachine(CDLMachine m_machine) {
        this.m_machine = m_machine;
    }

    public void makeAdapter() {
        // データ作成
        List<CDLAdapterData> datalist = new ArrayList<CDLAdapterData>();

        // ヘッダー
        CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
        adapterData.type = 0;
        datalist.add(adapterData);

        if (m_racers != null) {
            for (int i = 0; i < m_racers.size(); i++) {
                CDLTypeAdapterData adapterData2 = new CDLTypeAdapterData();
                adapterData2.type = 1;
                // ln stores the racer's index in m_racers, so onItemClick can map a row back to
                // its racer without arithmetic on the position.
                adapterData2.ln = i;
                datalist.add(adapterData2);
            }
        }

        m_adapter = new CDLMachineCoolListAdapter(getActivity(), 0, datalist);
        m_adapter.setListener(this);
        m_adapter.setRacers(m_racers);

        m_listView.setAdapter(m_adapter);
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage image = new CDLBackImage();
        image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        image.resId = R.drawable.common_ic_cool4;
        image.frame = false;
        return image;
    }

    public void machineCoolListAdapter_onFollow(ArrayAdapter adapter, int index) {
        // The index comes from the adapter and is checked against the current list size before
        // use.
        if (m_racers.size() <= index) {
            return;
        }

        CDLRacer racer = m_racers.get(index);
        // Tapping the follow control on the logged-in racer's own row does nothing.
        if (racer.identity != CDLAccountManager.accountManager().getRacer().identity) {
            if (racer.follow == true) {
                // followを解除する
                delFollow(racer);
            } else {
                // followする
                setFollow(racer);
            }
        }
    }

    public void setFollow(CDLRacer userInfo) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_racer_follow.asp";
        request.listener = this;
        // The racer object itself travels with the request, so the response handler updates that
        // same object.
        request.userInfo = userInfo;
        request.values.put("followracerid", "" + userInfo.identity);
        CDLAPI.apiManager().request(request);
    }

    public void delFollow(CDLRacer userInfo) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_racer_follow.asp";
        request.listener = this;
        request.userInfo = userInfo;
        request.values.put("followracerid", "" + userInfo.identity);
        CDLAPI.apiManager().request(request);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows other than type 1, such as the header, do not open a detail screen.
        CDLTypeAdapterData datalist = (CDLTypeAdapterData) m_adapter.getItem(position);
        if (datalist.type == 1) {
            CDLRacer racer = m_racers.get(datalist.ln);
            CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
            fragment.setRacer(racer);

            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    public void getCoolList() {
        // Without a machine, nothing is requested and the list shows only the header.
        if (m_machine == null) {
            return;
        }
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_save_list.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        CDLAPI.apiManager().request(request);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
        if ("get_machine_save_list.asp".equals(request.url)) {
            try {
                // The list is replaced only after parsing succeeds. On a parse failure the
                // previous list is kept, and the adapter is not rebuilt.
                ArrayList<CDLRacer> racers = new ArrayList<CDLRacer>();

                JSONArray arrayRacers = json.getJSONArray("racers");
                for (int i = 0; i < arrayRacers.length(); i++) {
                    JSONObject object = arrayRacers.getJSONObject(i);

                    CDLRacer item = new CDLRacer();
                    item.identity = object.getInt("id");
                    item.name = object.getString("name");

                    JSONObject objectImage = object.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = objectImage.getInt("id");
                    if (image.identity != 0) {
                        image.url = objectImage.getString("url");
                        item.imageIcon = image;
                    }
                    // Only a value of 1 counts as followed; any other integer means not followed.
                    item.follow = (object.getInt("follow") == 1);

                    racers.add(item);
                }

                m_racers = racers;
                makeAdapter();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("del_racer_follow.asp".equals(request.url)) {
            // The follow flag changes only after the server confirms, on the racer object carried
            // in the request, and a redraw then shows the new state.
            CDLObserverCenter.observer().postNotify("EditFollowDetail");
            CDLRacer racer = (CDLRacer) request.userInfo;
            racer.follow = false;
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        } else if ("set_racer_follow.asp".equals(request.url)) {
            CDLObserverCenter.observer().postNotify("EditFollowDetail");
            CDLRacer racer = (CDLRacer) request.userInfo;
            racer.follow = true;
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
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
        // These handlers only show an alert. On a failed list load, the list and reload flag stay
        // as they were until the next onActivityCreated.
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
