/*
 * Shows every event linked to one machine, fetched in a single request for up to 500 entries
 * starting at offset 1, with no paging. The machine id must be stored through getMachineId before
 * onActivityCreated, which sends the first request. Pull-to-refresh repeats the request. Responses
 * go from didReceive to the UI thread, where receiveSuccessAPIOnMainThread parses the events into
 * m_events and rebuilds the adapter. Tapping a row opens the event's detail screen.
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
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLMachineDetailEventAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLMachineDetailEventFragment extends CDLCommonListFragment implements
        CDLAPIRequest.RequestListener, CDLMachineDetailEventAdapter.CDLMachineDetailEventAdapterListener {

    /**
     * イベントを保持しています。
     */
    private ArrayList<CDLEvent> m_events = null;

    /**
     * マシンIDを保持しています。
     */
    private int m_machineId = 0;

    /**
     * マシン詳細ページ用イベントリストのアダプタを保持しています。
     */
    private CDLMachineDetailEventAdapter m_adapter = null;

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        // The refresh replaces the whole event list with the new response.
        getPickUpEventList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("MACHINE EVENT LIST");

        setPullToRefresh(true);

        // Fetches only when no list is held. The adapter is built either way, so the list view is
        // never left without one.
        if ( m_events == null ) {
            getPickUpEventList();
        }
        makeAdapter();
    }

    public void makeAdapter() {

        // The rows are one header and then half the event count rounded up, with no trailing
        // loading row since there is no paging. Example: 3 events give 1 + 2 = 3 rows.
        List<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();
        datas.add(new CDLCommonAdapterData());

        if ( m_events != null ) {
            int nEventCount = m_events.size();
            for (int i = 0; i < ( nEventCount + 1 ) / 2 ; i++) {
                datas.add(new CDLCommonAdapterData());
            }
        }

        m_adapter = new CDLMachineDetailEventAdapter(this.getActivity(), 0, datas);
        m_adapter.setEvents(m_events);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);
    }


    /**
     * イベントのバックイメージを作ります。
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage bi = new CDLBackImage();
        bi.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        bi.resId = R.drawable.common_ic_event4;
        bi.frame = false;
        return bi;
    }

    @Override
    public void onClickItem(int index) {
        // m_events is null between a request and its response, so taps in that window are ignored.
        if ( m_events == null ) {
            return;
        }
        CDLEvent event = m_events.get(index);
        CDLEventDetailFragment fragment = new CDLEventDetailFragment();
        fragment.setEvent(event);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * Stores the id used by getPickUpEventList. It must be called before the activity is created.
     */
    public void getMachineId(int machineId) {
        this.m_machineId = machineId;
    }

    /**
     * マシンのイベントリストを取得します。
     */
    public void getPickUpEventList() {
        // Clearing here makes onClickItem ignore taps until the response rebuilds the list.
        m_events = null;
        CDLAPIRequest apiRequest = new CDLAPIRequest();
        apiRequest.url = "get_machine_event_list.asp";
        apiRequest.listener = this;
        apiRequest.values.put("machineid", "" + m_machineId);
        apiRequest.values.put("offset", "1");
        // Offset 1 is the first event. Everything up to 500 comes back in this one reply.
        apiRequest.values.put("num", "500");
        CDLAPI.apiManager().request(apiRequest);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest apiRequest, JSONObject json) {
        if ("get_machine_event_list.asp".equals(apiRequest.url) == true) {
            // Events are added to this list as they are parsed. If parsing fails partway, m_events
            // keeps the ones parsed so far and the adapter is not rebuilt.
            m_events = new ArrayList<CDLEvent>();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray jsonArray = json.getJSONArray("events");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonEvent = jsonArray.getJSONObject(i);

                    CDLEvent event = new CDLEvent();
                    event.identity = jsonEvent.getInt("id");
                    event.name = jsonEvent.getString("name");
                    CDLLogUtils.showLog("id : " + event.identity + "   name : " + event.name);

                    // A null regist or modify value leaves that date unset.
                    String strRegistDate = jsonEvent.isNull("regist") ? null : jsonEvent.getString("regist");
                    if ( strRegistDate != null ) {
                        Calendar calRegist = Calendar.getInstance();
                        calRegist.setTime(new Date(sdf.parse(strRegistDate).getTime()));
                        event.dateregist = calRegist.getTime();
                    }
                    CDLLogUtils.showLog("5");

                    String strModifyDate = jsonEvent.isNull("modify") ? null : jsonEvent.getString("modify");
                    if ( strModifyDate != null ) {
                        Calendar calModify = Calendar.getInstance();
                        calModify.setTime(new Date(sdf.parse(strModifyDate).getTime()));
                        event.datemodify = calModify.getTime();
                    }
                    CDLLogUtils.showLog("4");

                    JSONObject jsonRacer = jsonEvent.getJSONObject("racer");
                    event.racer = new CDLRacer();
                    event.racer.identity = jsonRacer.getInt("id");
                    CDLLogUtils.showLog("3");


                    JSONObject jsonImage = jsonEvent.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    // An image id of 0 means no image, so nothing is added.
                    if ( image.identity != 0 ) {
                        image.url = jsonImage.getString("url");
                        event.images.add(image);
                    }
                    CDLLogUtils.showLog("2");

                    event.coolcount = jsonEvent.getInt("coolcount");
                    event.viewcount = jsonEvent.getInt("viewcount");
                    event.commentcount = jsonEvent.getInt("commentcount");

                    // Any nonzero value counts as true.
                    event.cool = ( jsonEvent.getInt("cool") == 0 ? false : true );
                    event.comment = ( jsonEvent.getInt("comment") == 0 ? false : true );
                    CDLLogUtils.showLog("1");

                    m_events.add(event);
                }

                makeAdapter();
            } catch (Exception e) {
                // Any exception while parsing is reported as a server error.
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
        // There is no loading flag to reset here. The failure callbacks only show an alert.
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest apiRequest, VolleyError e) {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest apiRequest, VolleyError e) {
        CDLAlertUtils.showServerErrorAlert(this);
    }

}
