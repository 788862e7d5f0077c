/*
 * Shows the newest machines fetched from the server and opens a machine's detail screen when one
 * is tapped. onActivityCreated and pull-to-refresh call getPickUpMachineList, which clears
 * m_machines and sends the request. The reply arrives in didReceive, is moved to the UI thread,
 * and is parsed by receiveSuccessAPIOnMainThread, which stores the list and rebuilds the adapter
 * through makeAdapter. m_machines is the shared state: null means no list has been parsed, and
 * onClickItem ignores taps while it is null. A failed request or a failed parse ends in one of the
 * three alert callbacks at the end.
 */
package jp.obreto.mini4wd.condele.fragment.top;

import android.os.Bundle;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopMachineAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLTopNewMachineFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLTopMachineAdapter.CDLTopMachineAdapterListener {
    /**
     * Parsed machines in server order. It is null before the first successful parse, and is set
     * back to null as soon as a reload is sent.
     */
    private ArrayList<CDLMachine> m_machines = null;
    private CDLTopMachineAdapter m_adapter = null;

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        getPickUpMachineList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("PICKUP NEW MACHINE");
        setPullToRefresh(true);

        // Fetches only when no list is held, so a recreated view reuses a list that has already
        // been parsed instead of requesting it again.
        if (m_machines == null) getPickUpMachineList();

        // This runs even while the request is still pending. The adapter then gets a null list and
        // only the leading entry, and the parse step calls makeAdapter again once the data is in.
        makeAdapter();
    }

    /**
     * Builds a fresh adapter every time instead of updating the old one, so it must be called
     * after each change to m_machines.
     */
    public void makeAdapter() {
        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
        data.add(new CDLCommonAdapterData());
        if (m_machines != null) {
            // Two machines share a row, rounded up: 5 machines give (5 + 1) / 2 = 3 rows, 4 give
            // 2, and 0 give none, all after the single leading entry.
            for (int i = 0; i < (m_machines.size() + 1) / 2; i++)
                data.add(new CDLCommonAdapterData());
        }

        m_adapter = new CDLTopMachineAdapter(getActivity(), 0, data);
        m_adapter.setMachines(m_machines);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);
    }

    /**
     * Background for the detail screen; a new instance is built for each tap.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        {
            backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
            backImage.resId = R.drawable.common_ic_machine4;
            backImage.frame = false;
        }
        return backImage;
    }

    @Override
    public void onClickItem(int position) {
        // Taps are ignored while a reload is in flight, because getPickUpMachineList sets
        // m_machines to null before the reply arrives.
        if (m_machines == null) return;
        // position is used directly as an index into m_machines, so the adapter must report
        // machine indexes rather than list rows.
        CDLMachine machine = m_machines.get(position);

        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
        fragment.setMachine(machine);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    public void getPickUpMachineList() {
        // Clearing first means m_machines stays null if either the request or the parse fails.
        m_machines = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_new_machine_list.asp";
        request.listener = this;
        request.values.put("count", "500");

        CDLAPI.apiManager().request(request);
    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // A reply that arrives after the fragment has lost its activity is dropped, because there
        // is no activity to post to.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(_req, _json);
            }
        });
    }

    /**
     * Only the list request is handled here; replies for any other url are ignored.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
        if ("get_new_machine_list.asp".equals(request.url)) {
            // Parsed into a local list; m_machines is set only once every record has parsed.
            ArrayList<CDLMachine> machines = new ArrayList<CDLMachine>();

            try {
                // A regist or modify string that cannot be read with this pattern makes parse
                // throw, and the whole reply is rejected.
                SimpleDateFormat format =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray dataArray = json.getJSONArray("machines");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject machineJSON = dataArray.getJSONObject(i);

                    CDLMachine machine = new CDLMachine();
                    machine.identity = machineJSON.getInt("id");
                    machine.name = machineJSON.getString("name");
                    CDLLogUtils.showLog("id : " + machine.identity + "   name : " + machine.name);

                    // isNull is true both for a missing key and for a JSON null, so either case
                    // leaves dateregist unset.
                    String regist_str = machineJSON.isNull("regist") ? null : machineJSON.getString("regist");
                    if (regist_str != null) {
                        Calendar dateregist = Calendar.getInstance();
                        // The Calendar round trip keeps the instant returned by parse, which is
                        // read in the device's default time zone.
                        dateregist.setTime(new Date(format.parse(regist_str).getTime()));
                        machine.dateregist = dateregist.getTime();
                    }
                    CDLLogUtils.showLog("5");
                    String modify_str = machineJSON.isNull("modify") ? null : machineJSON.getString("modify");
                    if (modify_str != null) {
                        Calendar datemodify = Calendar.getInstance();
                        datemodify.setTime(new Date(format.parse(modify_str).getTime()));
                        machine.datemodify = datemodify.getTime();
                    }
                    CDLLogUtils.showLog("4");

                    // The racer and image objects are required: getJSONObject throws when either
                    // is missing, and the whole list fails.
                    JSONObject racerJSON = machineJSON.getJSONObject("racer");
                    machine.racer = new CDLRacer();
                    machine.racer.identity = racerJSON.getInt("id");
                    machine.racer.name = racerJSON.getString("name");
                    JSONObject racerImageJSON = racerJSON.getJSONObject("image");
                    CDLImage imageIcon = new CDLImage();
                    imageIcon.identity = racerImageJSON.getInt("id");
                    // An image id of 0 means no image. url is read only for ids that are not zero,
                    // so imageIcon stays unset otherwise.
                    if (imageIcon.identity != 0) {
                        imageIcon.url = racerImageJSON.getString("url");
                        machine.racer.imageIcon = imageIcon;
                    }
                    CDLLogUtils.showLog("3");

                    JSONObject machineImageJSON = machineJSON.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = machineImageJSON.getInt("id");
                    // Only an id that is not zero adds an image, so machine.images can stay empty.
                    if (image.identity != 0) {
                        image.url = machineImageJSON.getString("url");
                        machine.images.add(image);
                    }
                    CDLLogUtils.showLog("2");

                    machine.coolcount = machineJSON.getInt("coolcount");
                    machine.viewcount = machineJSON.getInt("viewcount");
                    machine.commentcount = machineJSON.getInt("commentcount");
                    // These flags arrive as integers, and any value that is not zero counts as
                    // true.
                    machine.cool = machineJSON.getInt("cool") != 0;
                    machine.comment = machineJSON.getInt("comment") != 0;
                    CDLLogUtils.showLog("1");
                    machines.add(machine);
                }

                m_machines = machines;
                makeAdapter();
            } catch (Exception e) {
                // A JSON or date error in any single record discards every record and shows the
                // server error alert. null is passed because there is no network error.
                didError(request, null);
            }
        }
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // メンテナンス
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // 接続エラー
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // サーバーエラー
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
