/*
 * Shows the picked-up parts list from the server and opens a part's detail screen when one is
 * tapped. Loading starts in onActivityCreated when no list is held, and again on pull-to-refresh.
 * getPickUpPartList clears m_parts and sends the request, didReceive moves the reply to the UI
 * thread, and receiveSuccessAPIOnMainThread parses every part, stores the list and rebuilds the
 * adapter. A null m_parts means nothing is loaded, so taps do nothing until a parse succeeds.
 * Failures are reported through the alert callbacks.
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
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopPartAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLTopPartFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLTopPartAdapter.CDLTopPartAdapterListener {
    /**
     * Parsed parts. It is null until the first successful parse and is reset to null by each
     * reload.
     */
    private ArrayList<CDLPart> m_parts = null;
    private CDLTopPartAdapter m_adapter = null;

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        getPickUpPartList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("PICKUP PARTS");
        setPullToRefresh(true);

        // Skips the request when a list is already held, for example when the view is recreated.
        if (m_parts == null) getPickUpPartList();

        // When the request is still pending, the adapter is built with a null list and shows only
        // the leading entry. The parse step then rebuilds it.
        makeAdapter();
    }

    public void makeAdapter() {
        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
        data.add(new CDLCommonAdapterData());
        if (m_parts != null) {
            // Parts are laid out two to a row: 7 parts give (7 + 1) / 2 = 4 rows, so the adapter
            // holds 5 entries counting the leading one.
            for (int i = 0; i < (m_parts.size() + 1) / 2; i++)
                data.add(new CDLCommonAdapterData());
        }

        m_adapter = new CDLTopPartAdapter(getActivity(), 0, data);
        m_adapter.setParts(m_parts);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        {
            backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
            backImage.resId = R.drawable.common_ic_parts4;
            backImage.frame = false;
        }
        return backImage;
    }

    @Override
    public void onClickItem(int position) {
        // Ignores taps between a reload being sent and its reply being parsed.
        if (m_parts == null) return;
        // position indexes m_parts directly, not the adapter's rows.
        CDLPart part = m_parts.get(position);

        CDLPartDetailFragment fragment = new CDLPartDetailFragment();
        fragment.setPart(part);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    public void getPickUpPartList() {
        // Clearing before sending keeps m_parts null if the request or the parse fails.
        m_parts = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_part_list.asp";
        request.listener = this;
        request.values.put("count", "500");

        CDLAPI.apiManager().request(request);
    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // A reply for a fragment that has already left its activity is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(_req, _json);
            }
        });
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
        // Replies for any other url are ignored.
        if ("get_pickup_part_list.asp".equals(request.url)) {
            // Parsed into a local list; m_parts is set only once every record has parsed.
            ArrayList<CDLPart> parts = new ArrayList<CDLPart>();

            try {
                SimpleDateFormat format =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                // The array key is "parts"; if it is missing, getJSONArray throws and the reply is
                // rejected.
                JSONArray dataArray = json.getJSONArray("parts");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject partJSON = dataArray.getJSONObject(i);

                    CDLPart part = new CDLPart();
                    part.identity = partJSON.getInt("id");
                    part.name = partJSON.getString("name");

                    // A missing or null modify leaves datemodify unset; a string that does not fit
                    // the pattern fails the whole list.
                    String modify_str = partJSON.isNull("modify") ? null : partJSON.getString("modify");
                    if (modify_str != null) {
                        Calendar datemodify = Calendar.getInstance();
                        datemodify.setTime(new Date(format.parse(modify_str).getTime()));
                        part.datemodify = datemodify.getTime();
                    }

                    // Each part must carry racer and image objects, or getJSONObject throws.
                    JSONObject racerJSON = partJSON.getJSONObject("racer");
                    part.racer = new CDLRacer();
                    part.racer.identity = racerJSON.getInt("id");
                    part.racer.name = racerJSON.getString("name");
                    JSONObject racerImageJSON = racerJSON.getJSONObject("image");
                    CDLImage imageIcon = new CDLImage();
                    imageIcon.identity = racerImageJSON.getInt("id");
                    // An id of 0 marks a racer with no icon, and url is then not read.
                    if (imageIcon.identity != 0) {
                        imageIcon.url = racerImageJSON.getString("url");
                        part.racer.imageIcon = imageIcon;
                    }

                    JSONObject partImageJSON = partJSON.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = partImageJSON.getInt("id");
                    // A part holds one image rather than a list, and it stays unset when the id is
                    // 0.
                    if (image.identity != 0) {
                        image.url = partImageJSON.getString("url");
                        part.image = image;
                    }

                    // Any value that is not zero counts as true for these three flags.
                    part.cool = partJSON.getInt("cool") != 0;
                    part.pit = partJSON.getInt("pit") != 0;
                    part.comment = partJSON.getInt("comment") != 0;

                    part.coolcount = partJSON.getInt("coolcount");
                    part.pitcount = partJSON.getInt("pitcount");
                    part.viewcount = partJSON.getInt("viewcount");
                    part.commentcount = partJSON.getInt("commentcount");

                    parts.add(part);
                }

                m_parts = parts;
                makeAdapter();
            } catch (Exception e) {
                // Any failure in any record throws away the whole batch and shows the server error
                // alert, with null as the error.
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
