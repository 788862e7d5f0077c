/*
 * Lists the parts returned by get_racer_part_list.asp under the title PIT PARTS so one can be
 * chosen, and starts posting a new part from a photo. onActivityCreated builds the list with two
 * fixed rows first. If no parts are held yet, it sends the request with no parameters. didReceive
 * moves the response to the UI thread, where receiveSuccessAPIOnMainThread parses the "parts"
 * array and rebuilds the adapter. Tapping a part row hands that part to the shared
 * CDLPostMachineManager and pops with the tag "post_machine". The adapter's onNewPost callback
 * starts cropping. croppingSuccess then places a new part holding the cropped image in
 * CDLPostPartManager and pushes CDLPostPartFragment.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostPartManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostMachineSelectPitPartAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPostMachineSelectPitPartFragment extends CDLCommonCropFragment
        implements AdapterView.OnItemClickListener, CDLAPIRequest.RequestListener, CDLPostMachineSelectPitPartAdapter.CDLPostMachineSelectPitPartAdapterListener {
    public static final String fragmentTag = "post_machine_select_pit_part";

    private CDLPostMachineSelectPitPartAdapter m_adapter = null;
    /**
     * Parts from the last response; null while not loaded or while a request is pending, and each
     * part row's ln indexes into it.
     */
    private ArrayList<CDLPart> m_arrParts = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("PIT PARTS");

        makeAdapter();

        // Parts already held by this instance are reused instead of requested again.
        if (m_arrParts == null) {
            getPitParts();
        }
    }

    /**
     * Rows are a type 0 row and a type 1 row, then one type 2 row per part with ln set to its
     * index; with two parts, list positions 2 and 3 map to parts 0 and 1.
     */
    public void makeAdapter() {
        ArrayList<CDLAdapterData> arrData = new ArrayList<CDLAdapterData>();

        CDLTypeAdapterData adapterData1 = new CDLTypeAdapterData();
        adapterData1.type = 0;
        arrData.add(adapterData1);

        CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
        adapterData.type = 1;
        arrData.add(adapterData);

        if (m_arrParts != null) {
            for (int i=0; i<m_arrParts.size(); i++) {
                CDLTypeAdapterData adapterData2 = new CDLTypeAdapterData();
                adapterData2.type = 2;
                adapterData2.ln = i;
                arrData.add(adapterData2);
            }
        }

        m_adapter = new CDLPostMachineSelectPitPartAdapter(getActivity(), 0, arrData);
        m_adapter.setParts(m_arrParts);
        // The adapter reports new-post requests back through onNewPost.
        m_adapter.setListener(this);
        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);
    }

    /**
     * Background for the part posting screen: a drawable resource shown without a frame.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type =  CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_parts4;
        backImage.frame = false;
        return backImage;
    }

    //-------------------------------------------------------------------------------------------------------//
    // API リクエスト
    //-------------------------------------------------------------------------------------------------------//
    public void getPitParts() {
        // Cleared first so the parts count as not loaded until the response is parsed.
        m_arrParts = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_part_list.asp";
        request.listener = this;
        CDLAPI.apiManager().request(request);
    }

    /** アダプター　インナークリックリスナー */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)m_adapter.getItem(pos);

        // Only type 2 rows are parts; taps on the two fixed rows are ignored.
        if (typeAdapterData.type == 2) {
            CDLPart part = m_arrParts.get(typeAdapterData.ln);

            // The chosen part is stored in the shared CDLPostMachineManager; the pop itself
            // carries no result.
            CDLPostMachineManager.sharedManager().setAfterPart(part);
            CDLFragmentManager.popFragment(this, "post_machine");
        }
    }

    @Override
    public void onNewPost() {
        // The camera and library labels come from string resources, and the outcome arrives in
        // croppingSuccess.
        startCropping(3, getString(R.string.post_parts_by_camera), getString(R.string.post_parts_by_library), false);
    }

    @Override
    public void croppingSuccess(CDLImage image, int callType) {
        // The new part starts with only the cropped image set.
        CDLPart part = new CDLPart();
        part.image = image;

        // The part and callType are written to the shared CDLPostPartManager before the push, not
        // passed as arguments to the new fragment.
        CDLPostPartManager.sharedManager().part = part;
        CDLPostPartManager.sharedManager().callType = 0;

        CDLPostPartFragment fragment = new CDLPostPartFragment();
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_parts");
    }

    //-------------------------------------------------------------------------------------------------------//
    // API コールバック
    //-------------------------------------------------------------------------------------------------------//
    /** リクエスト成功時のアクション */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject object) {
        // Only the get_racer_part_list.asp response is handled; any other url is ignored.
        if ("get_racer_part_list.asp".equals(request.url)) {
            m_arrParts = new ArrayList<CDLPart>();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonArray = object.getJSONArray("parts");
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject pJson = jsonArray.getJSONObject(i);

                    CDLPart part = new CDLPart();
                    part.identity = pJson.getInt("id");
                    part.name = pJson.isNull("name") ? "" : pJson.getString("name");

                    // The image object is required, and an id of 0 means the part has no image,
                    // which leaves part.image unassigned.
                    JSONObject jsonImage = pJson.getJSONObject("image");
                    int id3 = jsonImage.getInt("id");
                    if (id3 != 0) {
                        part.image = new CDLImage();
                        part.image.identity = jsonImage.getInt("id");
                        part.image.url = jsonImage.getString("url");
                    }
                    part.cool = (pJson.getInt("cool") != 0);
                    part.coolcount = pJson.getInt("coolcount");
                    // Unlike the tag search list, pit is read here as a flag; like cool, any
                    // nonzero integer counts as true.
                    part.pit = (pJson.getInt("pit") != 0);
                    part.pitcount = pJson.getInt("pitcount");
                    part.viewcount = pJson.getInt("viewcount");
                    part.commentcount = pJson.getInt("commentcount");

                    m_arrParts.add(part);
                }
                // The adapter is rebuilt only after every entry parses.
                makeAdapter();
            } catch(Exception e) {
                // Any parse exception, such as a missing key, is shown as a server error with no
                // VolleyError, and the list keeps its earlier rows.
                didError(request, null);
            }
        }
    }

    /** リクエスト成功時のアクション */
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject object) {
        // With no attached activity the response is dropped.
        if (getActivity() == null) return;

        // Parsing rebuilds the adapter, which has to happen on the UI thread.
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
