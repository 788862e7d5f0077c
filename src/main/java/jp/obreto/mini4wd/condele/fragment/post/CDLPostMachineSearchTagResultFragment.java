/*
 * Shows the parts that match one tag and lets the user pick one. onActivityCreated reads the tag
 * from the arguments and builds the list with only a header row. If no parts are held yet, it
 * sends get_part_list_by_tag.asp with that tag. didReceive moves the response to the UI thread,
 * where receiveSuccessAPIOnMainThread parses the "parts" array into CDLPart objects and rebuilds
 * the adapter. Tapping a part row hands that part to the shared CDLPostMachineManager and pops
 * with the tag "post_machine"; parse and API failures show alerts instead.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostMachineSearchTagResultAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPostMachineSearchTagResultFragment  extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener {
    public static final String fragmentTag = "post_machine_search_tag_result";

    /**
     * Tag to search for, taken from the "tag" argument and stays null when no arguments were
     * given; it is sent as the request value and also given to the adapter with setTextTag.
     */
    private String m_tag = null;
    private CDLPostMachineSearchTagResultAdapter m_adapter = null;
    /**
     * Parts from the last response; null means not loaded yet or a request is pending, and each
     * part row's ln indexes into it.
     */
    private ArrayList<CDLPart> m_arrParts = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("TAG SEARCH OF PARTS");

        Bundle bundle = getArguments();
        if (bundle != null) {
            m_tag = bundle.getString("tag");
        }

        // Built before the request so the list shows its header row while the parts load.
        makeAdapter();

        // When this instance already holds parts from an earlier load, the list is rebuilt from
        // them without a new request.
        if (m_arrParts == null) {
            getPartListByTag();
        }
    }

    /**
     * Rebuilds the adapter from scratch on each call: one type 0 header row, then one type 1 row
     * per part whose ln is the part's index. With three parts the rows are header, ln 0, ln 1, ln
     * 2, so list position 2 maps to m_arrParts.get(1).
     */
    public void makeAdapter() {
        ArrayList<CDLAdapterData> arrData = new ArrayList<CDLAdapterData>();

        CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
        adapterData.type = 0;
        arrData.add(adapterData);

        if (m_arrParts != null) {
            for(int i=0; i<m_arrParts.size(); i++) {
                CDLTypeAdapterData adapterData2 = new CDLTypeAdapterData();
                adapterData2.type = 1;
                adapterData2.ln = i;
                arrData.add(adapterData2);
            }
        }

        m_adapter = new CDLPostMachineSearchTagResultAdapter(getActivity(), 0, arrData);
        m_adapter.setParts(m_arrParts);
        m_adapter.setTextTag(m_tag);
        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);
    }

    /** アダプター　インナークリックリスナー */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)m_adapter.getItem(pos);

        // Only part rows react; a tap on the header row does nothing.
        if (typeAdapterData.type == 1) {
            CDLPart part = m_arrParts.get(typeAdapterData.ln);

            // The chosen part is stored in the shared CDLPostMachineManager; no result intent goes
            // with the pop.
            CDLPostMachineManager.sharedManager().setAfterPart(part);
            CDLFragmentManager.popFragment(this, "post_machine");
        }
    }

    //-------------------------------------------------------------------------------------------------------//
    // API リクエスト
    //-------------------------------------------------------------------------------------------------------//
    public void getPartListByTag() {
        // Cleared first so the parts count as not loaded until the response is parsed.
        m_arrParts = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_part_list_by_tag.asp";
        request.listener = this;
        request.values.put("tag", m_tag);
        CDLAPI.apiManager().request(request);
    }


    //-------------------------------------------------------------------------------------------------------//
    // API コールバック
    //-------------------------------------------------------------------------------------------------------//
    /** リクエスト成功時のアクション */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject object) {
        // Responses are matched by url, so a response for any other endpoint is ignored here.
        if ("get_part_list_by_tag.asp".equals(request.url)) {
            // A fresh list replaces the old one before parsing, and parts are appended one by one
            // as each entry parses.
            m_arrParts = new ArrayList<CDLPart>();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonArray = object.getJSONArray("parts");
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject pJson = jsonArray.getJSONObject(i);

                    CDLPart part = new CDLPart();
                    part.identity = pJson.getInt("id");
                    part.name = pJson.isNull("name") ? "" : pJson.getString("name");

                    String dtRegist = pJson.isNull("regist") ? null : pJson.getString("regist");
                    if (dtRegist != null) {
                        Calendar date = Calendar.getInstance();
                        long msec = dateFormat.parse(dtRegist).getTime();
                        date.setTime(new Date(msec));
                        part.dateregist = date.getTime();
                    }

                    // The racer and image objects are required: getJSONObject throws when either
                    // is absent, which ends in the catch below.
                    JSONObject jsonRacer = pJson.getJSONObject("racer");

                    part.racer = new CDLRacer();
                    part.racer.identity = jsonRacer.getInt("id");
                    part.racer.name = !jsonRacer.isNull("name") ? jsonRacer.getString("name") : "";

                    JSONObject jsonImageRacer = jsonRacer.getJSONObject("image");
                    int id2 = jsonImageRacer.getInt("id");
                    // An image id of 0 means no icon, and imageIcon is left unassigned.
                    if (id2 != 0) {
                        part.racer.imageIcon = new CDLImage();
                        part.racer.imageIcon.identity = jsonImageRacer.getInt("id");
                        part.racer.imageIcon.url = jsonImageRacer.getString("url");
                    }

                    JSONObject jsonImage = pJson.getJSONObject("image");
                    int id3 = jsonImage.getInt("id");
                    if (id3 != 0) {
                        part.image = new CDLImage();
                        part.image.identity = jsonImage.getInt("id");
                        part.image.url = jsonImage.getString("url");
                    }
                    part.cool = (pJson.getInt("cool") != 0);
                    part.coolcount = pJson.getInt("coolcount");
                    part.pitcount = pJson.getInt("pitcount");
                    part.viewcount = pJson.getInt("viewcount");
                    part.commentcount = pJson.getInt("commentcount");

                    m_arrParts.add(part);
                }

                // The adapter is rebuilt only after the whole array parses, so a failure partway
                // through keeps the rows shown before.
                makeAdapter();
            } catch(Exception e) {
                // Any exception, whether a JSONException or a date ParseException, is reported as
                // a server error with no VolleyError.
                didError(request, null);
            }
        }
    }

    /** リクエスト成功時のアクション */
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject object) {
        // Drops the response when the fragment is no longer attached, because there is no activity
        // to post to.
        if (getActivity() == null) return;

        // The parse and the adapter rebuild touch views, so they run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                receiveSuccessAPIOnMainThread(request, object);
            }
        });
    }

    /** メンテナンス時のアクション */
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    /** サーバーコネクション失敗時のアクション */
    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError volleyError) {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    /** サーバーエラー発生時のアクション */
    @Override
    public void didError(CDLAPIRequest request, VolleyError volleyError) {
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
