/*
 * Shows the diaries that carry one tag as a list. The tag arrives through setTag or is restored
 * from saved state, and getDiaryListByTag requests the matching diaries. didReceive moves the
 * reply onto the UI thread, where receiveSuccessAPIOnMainThread parses it into CDLDiary objects.
 * makeAdapter then rebuilds the list from m_diaries: two fixed header rows first, then the data
 * rows. Tapping an entry opens a CDLDiaryDetailFragment for that diary with a tag background
 * image. m_diaries is null whenever no result is held, and both the fetch decision and the row
 * building check for that.
 */
package jp.obreto.mini4wd.condele.fragment.search;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.search.CDLSearchTagCircuitAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLSearchTagCircuitFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLSearchTagCircuitAdapter.CDLSearchTagCircuitAdapterListener {

    /**
     * Bundle key under which the tag survives recreation of the fragment.
     */
    static protected final String SAVE_CIRCUIT_TAG = "save_circuit_tag";

    protected String m_tag = null;
    protected CDLSearchTagCircuitAdapter m_adapter = null;
    /**
     * Parsed search result. It is null until a reply has fully parsed, and is reset to null each
     * time a new request goes out.
     */
    protected ArrayList<CDLCircuit> m_circuits = null;

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The tag is written only when set, so a fragment saved before setTag restores with no tag
        // and sends no request.
        if ( m_tag != null ) {
            out.putString(SAVE_CIRCUIT_TAG, m_tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        setTitle("SEARCH TAG");

        // タグを復元
        if ( m_tag == null && bundle != null ) {
            // A tag already given through setTag wins over the saved one. The bundle is null on
            // first creation, so nothing is restored then.
            m_tag = bundle.getString(SAVE_CIRCUIT_TAG, null);
        }

        // コースを取得
        if ( m_circuits == null ) {
            // Skipped when this instance still holds circuits, so coming back to the fragment does
            // not query again. The adapter below is built at once and shows only the header rows
            // until the reply arrives.
            getCircuitListByTag();
        }

        makeAdapter();
    }

    /**
     * The request is sent from onActivityCreated, so the tag must be set before then. A later call
     * only affects later fetches and adapters.
     */
    public void setTag(String tag)
    {
        m_tag = tag;
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, and attaches it to
     * m_listView from the base class. Rows of type 0 and 1 always come first; type 2 rows carry
     * only their index in ln.
     */
    public void makeAdapter()
    {
        ArrayList<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();

        // 先頭の固定行
        CDLTypeAdapterData template_top_data = new CDLTypeAdapterData();
        template_top_data.type = 0;
        datas.add(template_top_data);

        CDLTypeAdapterData template_share_data = new CDLTypeAdapterData();
        template_share_data.type = 1;
        datas.add(template_share_data);

        // データを追加
        if ( m_circuits != null ) {
            // 行数
            int ln_count = (m_circuits.size() + 2 - 1) / 2;

            // 行ごとデータ
            for ( int ln = 0; ln < ln_count; ln++ ) {
                // ln_count is the size divided by two, rounded up. For example, 5 circuits give (5
                // + 1) / 2 = 3 rows and 4 give 2. An empty or null list adds no rows, leaving just
                // the two fixed ones.
                CDLTypeAdapterData template_ln_data = new CDLTypeAdapterData();
                template_ln_data.type = 2;
                template_ln_data.ln = ln;
                datas.add(template_ln_data);

            }

        }

        // アダプターを作成
        m_adapter = new CDLSearchTagCircuitAdapter(getActivity(), 0, datas);
        // The row markers hold only indexes, so the circuit list and the tag are handed to the
        // adapter separately.
        m_adapter.setCircuits(m_circuits);
        m_adapter.setTextTag(m_tag);
        m_adapter.setListener(this);

        // リスト更新
        m_listView.setAdapter(m_adapter);
    }

    /**
     * Background for the detail screen opened from this list. Each call returns a new object using
     * a drawable resource with no frame.
     */
    public CDLBackImage makeBackImage()
    {
        CDLBackImage image = new CDLBackImage();
        image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        image.resId = R.drawable.common_ic_tag4;
        image.frame = false;

        return image;
    }

    @Override
    public void searchTagCircuitAdapter_onItem(ArrayAdapter adapter, int no)
    {
        // no is an index into m_circuits as reported by the adapter. Values past the end are
        // ignored instead of throwing.
        if ( m_circuits.size() <= no ) {
            return;
        }

        CDLCircuit bk_circuit = m_circuits.get(no);

        CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
        fragment.setCircuit(bk_circuit);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    public void getCircuitListByTag()
    {
        // Without a tag nothing is sent and m_circuits keeps its value.
        if ( m_tag == null ) {
            return;
        }

        // Cleared first so old results are dropped. If the reply fails, it stays null.
        m_circuits = null;

        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_circuit_list_by_tag.asp";
        req.listener = this;
        req.values.put("tag", m_tag);

        // The reply comes back through the RequestListener methods below and is matched by url.
        CDLAPI.apiManager().request(req);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject json) {
        // Replies for any other url are ignored.
        if ( "get_circuit_list_by_tag.asp".equals(req.url) ) {
            // Parsed into a local list; m_circuits is set only once every item has parsed.
            ArrayList<CDLCircuit> circuits = new ArrayList<CDLCircuit>();

            try {
                // Timestamps are parsed with this pattern in the device's default time zone. A
                // string that does not match throws ParseException, which the catch below turns
                // into the server error alert.
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jarray = json.getJSONArray("circuits");

                for (int no = 0; no < jarray.length(); no++) {
                    JSONObject jobject = jarray.getJSONObject(no);

                    CDLCircuit circuit = new CDLCircuit();

                    // getInt throws on a missing id, which fails the whole batch. A null name
                    // becomes an empty string.
                    circuit.identity = jobject.getInt("id");
                    circuit.name = jobject.isNull("name") == true ? "" : jobject.getString("name");

                    // regist
                    String regist = jobject.isNull("regist") ? null : jobject.getString("regist");
                    if ( regist != null ) {
                        Calendar cal = Calendar.getInstance();
                        Date date = new Date(dateformat.parse(regist).getTime());
                        cal.setTime(date);

                        circuit.dateregist = cal.getTime();
                    }

                    // modify
                    String modify = jobject.isNull("modify") ? null : jobject.getString("modify");
                    if ( modify != null ) {
                        Calendar cal = Calendar.getInstance();
                        Date date = new Date(dateformat.parse(modify).getTime());
                        cal.setTime(date);

                        circuit.datemodify = cal.getTime();
                    }

                    // The racer object and both image objects are required. An image id of 0 marks
                    // no picture: imageIcon stays unset, or images gets no entry.
                    JSONObject jracer = jobject.getJSONObject("racer");

                    circuit.racer = new CDLRacer();

                    circuit.racer.identity = jracer.getInt("id");
                    circuit.racer.name = jracer.isNull("name") == true ? "" : jracer.getString("name");

                    JSONObject jiracer = jracer.getJSONObject("image");
                    if ( jiracer.getInt("id") != 0 ) {
                        circuit.racer.imageIcon = new CDLImage();
                        circuit.racer.imageIcon.identity = jiracer.getInt("id");
                        circuit.racer.imageIcon.url = jiracer.getString("url");
                    }

                    JSONObject jimage = jobject.getJSONObject("image");
                    if ( jimage.getInt("id") != 0 ) {
                        CDLImage bk_image = new CDLImage();
                        bk_image.identity = jimage.getInt("id");
                        bk_image.url = jimage.getString("url");

                        circuit.images.add(bk_image);
                    }

                    // Any nonzero value counts as true.
                    circuit.cool = jobject.getInt("cool") == 0 ? false : true;
                    circuit.comment = jobject.getInt("comment") == 0 ? false : true;
                    circuit.coolcount = jobject.getInt("coolcount");
                    circuit.viewcount = jobject.getInt("viewcount");
                    circuit.commentcount = jobject.getInt("commentcount");

                    circuits.add(circuit);
                }

                m_circuits = circuits;
                makeAdapter();
            } catch (Exception e) {
                // No network error exists here, so a null VolleyError is passed.
                didError(req, null);
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest req, final JSONObject json)
    {
        // A reply that arrives after the fragment is detached is dropped, since there is no
        // activity to post to.
        if ( getActivity() == null ) {
            return;
        }

        // Parsing and the adapter rebuild run on the UI thread because makeAdapter touches the
        // list view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(req, json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest req, JSONObject json)
    {
        // Each failure callback only shows an alert. No retry is made and the list is not rebuilt.
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest req, VolleyError error)
    {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest req, VolleyError error)
    {
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
