/*
 * Lists the machines returned for one event and lets the user enter each machine in the event or
 * withdraw it. One request fetches the list and replaces m_machines. Enter and withdraw send a set
 * or delete request, and on success the whole list is fetched again, so the entry flags always
 * come from the server. While attached, the fragment observes a shared notification center; an
 * "EditFollowDetail" notification marks the list stale, and it is fetched again the next time the
 * view is created. Tapping a machine image opens that machine's detail screen.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.event.CDLEventDetailManager;
import jp.obreto.mini4wd.condele.model.event.CDLEventMachine;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLEventEntryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLEventEntryFragment extends CDLCommonListFragment
    implements CDLAPIRequest.RequestListener, CDLEventEntryAdapter.CDLEventEntryAdapterListener, AdapterView.OnItemClickListener, Observer
{
	/**
	 * Key for the event identity, so that onCreate can restore the event from
	 * CDLEventDetailManager after the fragment is recreated.
	 */
	private static String SAVE_EVENT_ID = "save_event_id";

    /**
     * Null until the first list response. It holds one entry per machine, with that machine's
     * entry flag, and the adapter callbacks index into it by position.
     */
    protected ArrayList<CDLEventMachine> m_machines = null;

    protected CDLEventEntryAdapter m_adapter = null;

    protected CDLEvent m_event = null;

    /**
     * Set by the observer callback and consumed in onActivityCreated, which fetches again and
     * resets it.
     */
    protected boolean m_bIsUpdate = false;

    @Override
    public void update(Observable observable, Object data)
    {
        // Every object posted through the center must be a CDLObserverEvent; anything else throws
        // ClassCastException here.
        CDLObserverEvent event = (CDLObserverEvent)data;

        if ("EditFollowDetail".equals(event.name)) {
            m_bIsUpdate = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (m_event != null) {
            outState.putInt(SAVE_EVENT_ID, m_event.identity);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Registered on attach and removed on detach, so notifications arrive only while attached
        // and the Observable stops referencing the fragment afterwards.
        CDLObserverCenter.observer().addObserver(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 復元
        if ((m_event == null) && (savedInstanceState != null)) {
            // The saved identity is used only when setEvent has not already supplied an event.
            m_event = CDLEventDetailManager.sharedManager().getEvent(savedInstanceState.getInt(SAVE_EVENT_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setTitle("SELECT ENTRY");

        // Fetches on first creation or after a stale mark; otherwise the kept list is shown as it
        // is.
        if ((m_machines == null) || (m_bIsUpdate == true)) {
            getEntryMachine();

            m_bIsUpdate = false;
        }

        m_listView.setOnItemClickListener(this);

        // Built at once with whatever list exists, which may be just the header and the footer
        // before the first response.
        makeAdapter();
    }

    /////////////////

    // イベントを登録
    public void setEvent(CDLEvent event)
    {
        m_event = event;
    }

    /////////////////

    public void makeAdapter()
    {
        setScrollPrice();

        List<CDLAdapterData> objects = new ArrayList<CDLAdapterData>();

        // ヘッダ
        CDLTypeAdapterData headAdapterData = new CDLTypeAdapterData();
        headAdapterData.type = 0;
        objects.add(headAdapterData);

        // 本体
        if (m_machines != null) {
            for (int i=0; i<m_machines.size(); i++) {
                CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
                adapterData.type = 1;
                // ln carries the index into m_machines, so each row can be mapped back to its
                // machine, and the positions the callbacks below receive are indices into that
                // list.
                adapterData.ln = i;
                objects.add(adapterData);
            }
        }

        // ３．フッタ
        CDLTypeAdapterData footerAdapterData = new CDLTypeAdapterData();
        // The footer is always present, whether or not any machines have loaded.
        footerAdapterData.type = 2;
        objects.add(footerAdapterData);

        m_adapter = new CDLEventEntryAdapter(getActivity(), 0, objects);

        m_adapter.setEventMachines(m_machines);

        m_adapter.setListener(this);

        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    // 背景画像生成
    public CDLBackImage makeBackImage()
    {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_machine4;
        backImage.frame = false;

        return backImage;
    }

    /////////////////

    // イベントのマシンを取得
    public void getEntryMachine()
    {
        // Without an event nothing is requested and the current list stays.
        if (m_event == null) {
            return;
        }

        // リクエスト追加
        CDLAPIRequest request = new CDLAPIRequest();

        // The success handler routes responses by this url string, so the three url strings here
        // must match the strings compared there.
        request.url = "get_machine_list_by_event.asp";
        request.listener = this;
        request.values.put("eventid", "" + m_event.identity);

        CDLAPI.apiManager().request(request);
    }

    public void onImageIcon(CDLMachine machine)
    {
        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
        fragment.setMachine(machine);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    public void setEventMachineEntry(CDLEventMachine eventMachine)
    {
        // リクエスト追加
        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "set_event_machine_entry.asp";
        request.listener = this;
        request.values.put("eventid", "" + m_event.identity);
        request.values.put("machineid", "" + eventMachine.machine.identity);

        CDLAPI.apiManager().request(request);
    }

    public void delEventMachineEntry(CDLEventMachine eventMachine)
    {
        // リクエスト追加
        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "del_event_machine_entry.asp";
        request.listener = this;
        request.values.put("eventid", "" + m_event.identity);
        request.values.put("machineid", "" + eventMachine.machine.identity);

        CDLAPI.apiManager().request(request);
    }

    ////////////////

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json)
    {
        // [API]イベントのマシンを取得
        if ("get_machine_list_by_event.asp".equals(request.url)) {
            try {
                // Each response builds a new list that replaces the old one. If parsing fails
                // partway, m_machines keeps the previous list.
                ArrayList<CDLEventMachine> machines = new ArrayList<CDLEventMachine>();

                // Dates are parsed with this pattern in the default time zone. A value that does
                // not match throws and aborts the whole list, leaving m_machines unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray arrayJSon = json.getJSONArray("machines");

                for (int i=0; i<arrayJSon.length(); i++)
                {
                    JSONObject machineJSon = arrayJSon.getJSONObject(i);

                    CDLMachine machine = new CDLMachine();

                    machine.identity = machineJSon.getInt("id");
                    machine.name = machineJSon.getString("name");

                    String add = machineJSon.isNull("regist") ? null : machineJSon.getString("regist");
                    if (add != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(sdf.parse(add).getTime()));
                        machine.dateregist = cal.getTime();
                    }
                    String mod = machineJSon.isNull("modify") ? null : machineJSon.getString("modify");
                    if (mod != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(sdf.parse(mod).getTime()));
                        machine.datemodify = cal.getTime();
                    }

                    JSONObject imageJSon = machineJSon.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = imageJSon.getInt("id");
                    // An image id of 0 means no image, so the url is not read and the machine's
                    // image list gets nothing from this entry.
                    if (image.identity != 0) {
                        image.url = imageJSon.getString("url");
                        machine.images.add(image);
                    }

                    JSONObject racerJSon = machineJSon.getJSONObject("racer");
                    machine.racer = new CDLRacer();
                    // Only the racer's id is read here; its other fields keep their defaults.
                    machine.racer.identity = racerJSon.getInt("id");

                    CDLEventMachine eventMachine = new CDLEventMachine();
                    eventMachine.machine = machine;
                    // Any nonzero "entry" value counts as entered, not only 1.
                    if (machineJSon.getInt("entry") == 0) {
                        eventMachine.entry = false;
                    }
                    else {
                        eventMachine.entry = true;
                    }
                    machines.add(eventMachine);
                }

                // Swapped in only after every entry has parsed.
                m_machines = machines;

                makeAdapter();
            }
            catch(Exception e) {
                didError(request, null);
            }
        }
        // [API]エントリー登録
        else if ("set_event_machine_entry.asp".equals(request.url)) {
            try {
                // The response body is not read. The list is fetched again to pick up the server's
                // flags, and makeAdapter meanwhile redraws the rows from the list held now.
                getEntryMachine();

                makeAdapter();
            }
            catch(Exception e) {
                didError(request, null);
            }
        }
        // [API]エントリー解除
        else if ("del_event_machine_entry.asp".equals(request.url)) {
            try {
                // Same as the entry case: the fresh flags come from the refetch, not from this
                // response.
                getEntryMachine();

                makeAdapter();
            }
            catch(Exception e) {
                didError(request, null);
            }
        }
    }

    // エントリー登録
    @Override
    public void eventEntryAdapter_onEntry(ArrayAdapter adapter, int position)
    {
        // An already entered machine sends no request. The local flag is not changed here, so the
        // row changes only after the refetch returns.
        if (m_machines.get(position).entry) {
            return;
        }

        setEventMachineEntry(m_machines.get(position));
        // Redraws at once with the unchanged local flags.
        makeAdapter();
    }

    // エントリー解除
    @Override
    public void eventEntryAdapter_onNotEntry(ArrayAdapter adapter, int position)
    {
        // A machine that is not entered sends no withdrawal request. As with entry, the flag
        // changes only after the refetch.
        if (m_machines.get(position).entry == false) {
            return;
        }

        delEventMachineEntry(m_machines.get(position));
        makeAdapter();
    }

    // エントリーマシン画像タップ
    @Override
    public void eventEntryAdapter_onImageIcon(ArrayAdapter adapter, int position)
    {
        // Opens the detail screen for the machine behind the tapped row, with the machine
        // background image.
        onImageIcon(m_machines.get(position).machine);
    }

    // 項目選択
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        // Responses that arrive after the fragment is detached are dropped without any handling.
        if (getActivity() == null) {
            return;
        }

        // Handling moves to the UI thread because it replaces the list view's adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // The error callbacks only show an alert; the list and the flags keep their current
        // values.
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

    /////////////////
    /////////////////
    /////////////////

} // end class
