/*
 * Shows a list of parts under two fixed header rows, pages it in from the server, opens a part's
 * detail on tap and starts posting a new part from a cropped photo. A reload (getInit) sends two
 * requests at once, the first page of 20 parts and the racer's part count. m_nCheckLoadInit counts
 * their replies so the adapter is rebuilt once both are in, and scrolling to the bottom then asks
 * for further pages. Replies come through didReceive, move to the UI thread and are parsed in
 * receiveSuccessAPIOnMainThread, which fills m_parts and rebuilds the whole adapter. m_isLoading,
 * m_isLoadEnd and m_listRequest keep paging to one request at a time and drop replies to
 * superseded list requests.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPostPartActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLPostPartManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitPartAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPitPartFragment extends CDLCommonCropFragment implements CDLAPIRequest.RequestListener, CDLPitPartAdapter.CDLPitPartAdapterListener,
        AdapterView.OnItemClickListener, Observer {

    /**
     * Page size for every list request, and also the test for the last page: a reply shorter than
     * this ends paging.
     */
    private static final int CDL_LOAD_PART_COUNT = 20;
    /**
     * Request code for the post-part activity, matched in onActivityResult.
     */
    protected static final int CDL_RESULT_PART_POST = 100;

    /**
     * True from the moment a list request is sent until its reply is parsed or an error callback
     * runs; while set, getPartListAdd sends nothing.
     */
    private boolean m_isLoading = false;
    /**
     * Latest list request sent; a list reply from any other request object is ignored.
     */
    private CDLAPIRequest m_listRequest = null;
    /**
     * Set when a page comes back with fewer than 20 parts; it removes the loading row and stops
     * paging until getPartList clears it.
     */
    private boolean m_isLoadEnd = false;
    protected ArrayList<CDLPart> m_parts = new ArrayList<>();
    protected CDLPitPartAdapter m_adapter = null;
    /**
     * Total from the count request, handed to the adapter on each rebuild.
     */
    protected int m_nCount = 0;
    /**
     * Reset to 0 by getInit and raised by 1 for the first-page reply and 1 for the count reply, so
     * 2 means both are in; any value above 0 lets scrolling load more.
     */
    protected int m_nCheckLoadInit = 0;
    /**
     * Set by the observer and used up in onActivityCreated, so the reload waits until the view is
     * created again.
     */
    protected boolean m_bIsUpdate = false;

    @Override
    public void update(Observable observable, Object data) {
        // The cast expects each notification's data to be a CDLObserverEvent.
        CDLObserverEvent event = (CDLObserverEvent) data;

        if ("DeleteSelfPart".equals(event.name))
            m_bIsUpdate = true;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registered only while attached; onDetach removes it again, so events arriving while
        // detached are not seen.
        super.onAttach(activity);
        // Observer Set
        CDLObserverCenter.observer().addObserver(this);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Observer Remove
        CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        // A pull restarts from the first page and refetches the count.
        getInit();
    }

    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // No extra page until at least one reply of the current reload has come back.
        if (m_nCheckLoadInit > 0)
            getPartListAdd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("PIT PARTS");
        setPullToRefresh(true);

        // Loads only on first creation or after a DeleteSelfPart event; coming back from a detail
        // screen otherwise reuses the parts already in m_parts without a request.
        if (m_nCheckLoadInit == 0 || m_bIsUpdate) {
            getInit();
            m_bIsUpdate = false;
        }

        m_listView.setOnItemClickListener(this);

        // Built at once from whatever m_parts holds, then rebuilt as replies arrive.
        makeAdapter();
    }

    /**
     * Rows are header (type 0), wide item (type 1), one type 2 row per part with ln as its index,
     * then a type 3 loading row while more pages may exist; with 20 parts and more to come that is
     * 23 rows, part i at position i + 2.
     */
    public void makeAdapter() {
        setScrollPrice();

        List<CDLAdapterData> list = new ArrayList<>();

        // header
        CDLTypeAdapterData head1 = new CDLTypeAdapterData();
        head1.type = 0;
        list.add(head1);

        // wide item
        CDLTypeAdapterData wideItem = new CDLTypeAdapterData();
        wideItem.type = 1;
        list.add(wideItem);

        // item
        if (m_parts != null) {
            for (int i = 0; i < m_parts.size(); i++) {
                CDLTypeAdapterData item = new CDLTypeAdapterData();
                item.type = 2;
                item.ln = i;
                list.add(item);
            }
        }

        // loading
        if (!m_isLoadEnd) {
            CDLTypeAdapterData load = new CDLTypeAdapterData();
            load.type = 3;
            list.add(load);
        }

        // adapter
        m_adapter = new CDLPitPartAdapter(getActivity(), 0, list);
        m_adapter.setListener(this);
        m_adapter.setParts(m_parts);
        m_adapter.setCount(m_nCount);

        m_listView.setAdapter(m_adapter);

        // setScrollPrice and resetScrollPrice bracket the rebuild, so the adapter swap happens
        // between them.
        resetScrollPrice();
    }

    /**
     * Background image given to the detail fragment opened from this list.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_parts4;
        backImage.frame = false;
        return backImage;
    }

    @Override
    public void pitPartAdapter_onNewPart(ArrayAdapter adapter) {
        // Crop type 3 is the only type croppingSuccess acts on; the two strings label the camera
        // and library choices.
        startCropping(3, getString(R.string.post_parts_by_camera), getString(R.string.post_parts_by_library), true);
    }

    @Override
    public void croppingSuccess(CDLImage cdlImage, int nType) {
        if (nType == 3) {
            CDLPart part = new CDLPart();
            part.image = cdlImage;
            // The new part is passed to the post activity through the shared manager, so it must
            // be set before the activity starts.
            CDLPostPartManager.sharedManager().part = part;

            CDLPostPartManager.sharedManager().callType = 1;
            // Post Part Start
            Intent intent = new Intent(getActivity(), CDLPostPartActivity.class);
            // Started from the host activity with request code 100.
            getActivity().startActivityForResult(intent, CDL_RESULT_PART_POST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 100 after a post triggers a reload from the first page; any other
        // result leaves the list as it is.
        if (requestCode == CDL_RESULT_PART_POST && resultCode == 100) {
            // Success OK
            getInit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only part rows open a detail screen; taps on header, wide or loading rows do nothing.
        CDLTypeAdapterData typeData = (CDLTypeAdapterData) m_adapter.getItem(position);

        if (typeData.type == 2) {
            CDLPart part = m_parts.get(typeData.ln);

            CDLPartDetailFragment partDetailFragment = new CDLPartDetailFragment();
            partDetailFragment.setPart(part);
            partDetailFragment.setBackImage(makeBackImage());

            CDLFragmentManager.pushRootFragment(this, partDetailFragment);
        }
    }

    /**
     * The two requests run in parallel, and their replies may arrive in either order.
     */
    public void getInit() {
        m_nCheckLoadInit = 0;
        getPartList();
        getPartCount();
    }

    public void getPartList() {
        m_isLoading = true;
        // Clearing the end flag lets a reload page again after an earlier short page.
        m_isLoadEnd = false;

        CDLAPIRequest api = new CDLAPIRequest();
        api.url = "get_racer_part_list.asp";
        api.listener = this;
        api.values.put("num", "" + CDL_LOAD_PART_COUNT);
        // Offsets start at 1, so the first page asks for parts 1 to 20.
        api.values.put("offset", "" + 1);
        // "New" makes the reply clear m_parts first and count toward m_nCheckLoadInit.
        api.userInfo = "New";
        m_listRequest = api;
        CDLAPI.apiManager().request(api);
    }

    public void getPartListAdd() {
        if (m_isLoadEnd || m_isLoading)
            return;

        m_isLoading = true;

        CDLAPIRequest api = new CDLAPIRequest();
        api.url = "get_racer_part_list.asp";
        // Paging requests turn isShowLoading off; the first-page request keeps the request's
        // default.
        api.isShowLoading = false;
        api.listener = this;
        api.values.put("num", "" + CDL_LOAD_PART_COUNT);
        // The next offset follows the parts already held: with 20 parts it is 21, with 40 it is
        // 41.
        api.values.put("offset", "" + (m_parts.size() + 1));
        api.userInfo = "Add";
        m_listRequest = api;
        CDLAPI.apiManager().request(api);
    }

    public void getPartCount() {
        CDLAPIRequest api = new CDLAPIRequest();
        api.url = "get_racer_part_count.asp";
        api.listener = this;
        // The count is asked for the logged-in racer's id.
        api.values.put("racerid", CDLAccountManager.accountManager().getRacer().identity + "");
        CDLAPI.apiManager().request(api);
    }

    /**
     * Only the count reply calls this, while the first-page reply raises the counter itself;
     * whichever reply comes second makes it 2 and triggers the rebuild.
     */
    public void checkFirstLoad() {
        m_nCheckLoadInit++;
        if (m_nCheckLoadInit == 2)  //getPartList(), getPartCount()
            makeAdapter();
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest api, JSONObject response) {
        if ("get_racer_part_list.asp".equals(api.url)) {
            // A page asked for before the latest list request is dropped.
            if (api != m_listRequest)
                return;
            try {
                if ("New".equals(api.userInfo))
                    m_parts.clear();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray parts = response.getJSONArray("parts");

                // A full page of 20 keeps paging open; a page of 13 marks the end and drops the
                // loading row.
                if (parts.length() < CDL_LOAD_PART_COUNT)
                    m_isLoadEnd = true;

                for (int i = 0; i < parts.length(); i++) {
                    JSONObject part = parts.getJSONObject(i);

                    CDLPart partBox = new CDLPart();
                    partBox.identity = part.getInt("id");
                    partBox.name = part.getString("name");

                    // racer
                    JSONObject racer = part.getJSONObject("racer");
                    partBox.racer = new CDLRacer();
                    partBox.racer.identity = racer.getInt("id");
                    partBox.racer.name = racer.getString("name");
                    // racer icon image
                    JSONObject iconImage = racer.getJSONObject("image");
                    CDLImage iconImageBox = new CDLImage();
                    iconImageBox.identity = iconImage.getInt("id");
                    // An id of 0 means no icon, so imageIcon is left unset and no url is read.
                    if (iconImageBox.identity != 0) {
                        iconImageBox.url = iconImage.getString("url");
                        partBox.racer.imageIcon = iconImageBox;
                    }

                    // image
                    JSONObject image = part.getJSONObject("image");
                    CDLImage imageBox = new CDLImage();
                    imageBox.identity = image.getInt("id");
                    // As with the icon, an id of 0 leaves the part without an image.
                    if (imageBox.identity != 0) {
                        imageBox.url = image.getString("url");
                        partBox.image = imageBox;
                    }

                    // The server sends these flags as integers; any nonzero value counts as true.
                    partBox.cool = part.getInt("cool") != 0;
                    partBox.coolcount = part.getInt("coolcount");
                    partBox.pit = part.getInt("pit") != 0;
                    partBox.pitcount = part.getInt("pitcount");
                    partBox.viewcount = part.getInt("viewcount");
                    partBox.commentcount = part.getInt("commentcount");

                    m_parts.add(partBox);
                }

                // Every page rebuilds at once, and the first page rebuilds again when the count
                // arrives.
                if ("New".equals(api.userInfo))
                    m_nCheckLoadInit++;
                makeAdapter();

                // Cleared only after a successful parse; on an exception didError clears it
                // instead.
                m_isLoading = false;

            } catch (Exception e) {
                // Any parse failure, such as a missing key, is reported as a server error.
                didError(api, null);
            }
        } else if ("get_racer_part_count.asp".equals(api.url)) {
            try {
                m_nCount = response.getInt("count");
                checkFirstLoad();
            } catch (Exception e) {
                didError(api, null);
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest api, final JSONObject response) {
        // Once detached there is no activity to post to, so the reply is dropped.
        if (getActivity() == null) return;

        // Parsing rebuilds the list view, so it is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(api, response);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest api, JSONObject response) {
        CDLAlertUtils.showMaintenanceAlert(this, response);
        // Resetting the flag lets a later scroll to the bottom retry the page.
        m_isLoading = false;
    }

    @Override
    public void didConnectionError(CDLAPIRequest api, VolleyError error) {
        CDLAlertUtils.showConnectionErrorAlert(this);
        m_isLoading = false;
    }

    @Override
    public void didError(CDLAPIRequest api, VolleyError error) {
        CDLAlertUtils.showServerErrorAlert(this);
        // Also reached from parse failures, so a bad reply re-enables paging as well.
        m_isLoading = false;
    }
}
