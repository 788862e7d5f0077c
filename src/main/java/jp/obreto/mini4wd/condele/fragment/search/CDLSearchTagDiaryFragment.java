/*
 * Lists the diaries found for one tag. The tag is set with setTag or restored from saved state,
 * and getDiaryListByTag sends the query. didReceive posts the reply to the UI thread, where
 * receiveSuccessAPIOnMainThread parses it into CDLDiary objects, including an optional lock time.
 * makeAdapter then rebuilds the list from m_diaries: two fixed header rows come before one row per
 * pair of diaries. Tapping an entry pushes a CDLDiaryDetailFragment for that diary. m_diaries is
 * null while no result is held, and both the decision to fetch and the row building depend on
 * that.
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
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.search.CDLSearchTagDiaryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLSearchTagDiaryFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLSearchTagDiaryAdapter.CDLSearchTagDiaryAdapterListener {

    /**
     * Bundle key that carries the tag across recreation of the fragment.
     */
    static protected final String SAVE_DIARY_TAG = "save_diary_tag";

    protected String m_tag = null;
    protected CDLSearchTagDiaryAdapter m_adapter = null;
    /**
     * Parsed result list. It stays null until a reply has fully parsed and is cleared whenever a
     * new request is sent.
     */
    protected ArrayList<CDLDiary> m_diaries = null;

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Only a non-null tag is saved, so a fragment saved before setTag comes back with no tag
        // and does not query.
        if ( m_tag != null ) {
            out.putString(SAVE_DIARY_TAG, m_tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        setTitle("SEARCH TAG");

        // タグを復元
        if ( m_tag == null && bundle != null ) {
            // A tag given through setTag takes priority over the saved one. On first creation the
            // bundle is null and nothing is restored.
            m_tag = bundle.getString(SAVE_DIARY_TAG, null);
        }

        // 日記を取得
        if ( m_diaries == null ) {
            // Not called when this instance still holds diaries, so returning to the screen reuses
            // them. Either way makeAdapter runs next, showing just the header rows while a request
            // is pending.
            getDiaryListByTag();
        }

        makeAdapter();
    }

    /**
     * onActivityCreated decides whether to send the request, so the tag has to be set before that
     * point to take effect on the first load.
     */
    public void setTag(String tag)
    {
        m_tag = tag;
    }

    /**
     * Creates a new adapter on each call and sets it on m_listView from the base class. Types 0
     * and 1 are the fixed leading rows; each type 2 row records only its row index ln.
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
        if ( m_diaries != null ) {
            // 行数
            int ln_count = (m_diaries.size() + 2 - 1) / 2;

            // 行ごとデータ
            for ( int ln = 0; ln < ln_count; ln++ ) {
                // ln_count is the diary count halved and rounded up. For example, 7 diaries give
                // (7 + 1) / 2 = 4 rows and 6 give 3. An empty or null list yields only the two
                // fixed rows.
                CDLTypeAdapterData template_ln_data = new CDLTypeAdapterData();
                template_ln_data.type = 2;
                template_ln_data.ln = ln;
                datas.add(template_ln_data);

            }

        }

        // アダプターを作成
        m_adapter = new CDLSearchTagDiaryAdapter(getActivity(), 0, datas);
        // The markers carry indexes alone, so the diary list and the tag go to the adapter
        // separately.
        m_adapter.setDiaries(m_diaries);
        m_adapter.setTextTag(m_tag);
        m_adapter.setListener(this);

        // リスト更新
        m_listView.setAdapter(m_adapter);
    }

    /**
     * Background passed to the detail screen opened from this list. A new object is made per call,
     * pointing at a drawable resource with no frame.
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
    public void searchTagDiaryAdapter_onItem(ArrayAdapter adapter, int no)
    {
        // no is the index the adapter reports. An index at or beyond the list size does nothing.
        if ( m_diaries.size() <= no ) {
            return;
        }

        CDLDiary bk_diary = m_diaries.get(no);

        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(bk_diary);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    public void getDiaryListByTag()
    {
        // With no tag no request goes out and m_diaries is left unchanged.
        if ( m_tag == null ) {
            return;
        }

        // Previous results are discarded before the request. A failed reply leaves the field null.
        m_diaries = null;

        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_diary_list_by_tag.asp";
        req.listener = this;
        req.values.put("tag", m_tag);

        // The reply is delivered to the RequestListener methods below and identified by its url.
        CDLAPI.apiManager().request(req);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject json) {
        // A reply for another url is ignored.
        if ( "get_diary_list_by_tag.asp".equals(req.url) ) {
            // Parsed into a local list; m_diaries is set only once every item has parsed.
            ArrayList<CDLDiary> diaries = new ArrayList<CDLDiary>();

            try {
                // Parses timestamps in the device's default time zone. A mismatching string throws
                // ParseException, and the catch at the end turns that into the server error alert
                // with m_diaries still unset.
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jarray = json.getJSONArray("diaries");

                for (int no = 0; no < jarray.length(); no++) {
                    JSONObject jobject = jarray.getJSONObject(no);

                    CDLDiary diary = new CDLDiary();

                    // The server's title field fills name, and a null title becomes an empty
                    // string. A missing id or mood makes getInt throw and fails the whole reply.
                    diary.identity = jobject.getInt("id");
                    diary.name = jobject.isNull("title") == true ? "" : jobject.getString("title");
                    diary.mood = jobject.getInt("mood");

                    // lock
                    if ( jobject.isNull("lock") ) {
                        // A null lock leaves dateLock null; otherwise the string is parsed like
                        // the other timestamps.
                        diary.dateLock = null;
                    } else {
                        String lock = jobject.getString("lock");
                        Calendar cal = Calendar.getInstance();
                        Date date = new Date(dateformat.parse(lock).getTime());
                        cal.setTime(date);

                        diary.dateLock = cal.getTime();
                    }

                    // regist
                    String regist = jobject.isNull("regist") ? null : jobject.getString("regist");
                    // regist and modify are optional, and their date fields are left untouched
                    // when null.
                    if ( regist != null ) {
                        Calendar cal = Calendar.getInstance();
                        Date date = new Date(dateformat.parse(regist).getTime());
                        cal.setTime(date);

                        diary.dateregist = cal.getTime();
                    }

                    // modify
                    String modify = jobject.isNull("modify") ? null : jobject.getString("modify");
                    if ( modify != null ) {
                        Calendar cal = Calendar.getInstance();
                        Date date = new Date(dateformat.parse(modify).getTime());
                        cal.setTime(date);

                        diary.datemodify = cal.getTime();
                    }

                    // racer and both image objects must be present. Only an image id of 0 means no
                    // picture, leaving imageIcon unset or adding nothing to images.
                    JSONObject jracer = jobject.getJSONObject("racer");

                    diary.racer = new CDLRacer();

                    diary.racer.identity = jracer.getInt("id");
                    diary.racer.name = jracer.isNull("name") == true ? "" : jracer.getString("name");

                    JSONObject jiracer = jracer.getJSONObject("image");
                    if ( jiracer.getInt("id") != 0 ) {
                        diary.racer.imageIcon = new CDLImage();
                        diary.racer.imageIcon.identity = jiracer.getInt("id");
                        diary.racer.imageIcon.url = jiracer.getString("url");
                    }

                    JSONObject jimage = jobject.getJSONObject("image");
                    if ( jimage.getInt("id") != 0 ) {
                        CDLImage bk_image = new CDLImage();
                        bk_image.identity = jimage.getInt("id");
                        bk_image.url = jimage.getString("url");

                        diary.images.add(bk_image);
                    }

                    // Any nonzero value maps to true.
                    diary.cool = jobject.getInt("cool") == 0 ? false : true;
                    diary.comment = jobject.getInt("comment") == 0 ? false : true;
                    diary.coolcount = jobject.getInt("coolcount");
                    diary.viewcount = jobject.getInt("viewcount");
                    diary.commentcount = jobject.getInt("commentcount");

                    diaries.add(diary);
                }

                m_diaries = diaries;
                makeAdapter();
            } catch (Exception e) {
                // Reports the parse failure through the same path as a server error, with no
                // VolleyError.
                didError(req, null);
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest req, final JSONObject json)
    {
        // If the fragment is no longer attached, the reply is discarded because there is no
        // activity to run on.
        if ( getActivity() == null ) {
            return;
        }

        // The work is posted to the UI thread since makeAdapter changes the list view.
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
        // The failure callbacks only show an alert; nothing is retried and the list is left as it
        // was.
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
