/*
 * Shows the parts that carry one tag in a list with two parts per row, and opens a part's detail
 * screen when one is tapped. The tag comes from setTag or from saved state. onActivityCreated
 * requests the part list when none is held, then builds the adapter at once, so the list starts
 * with only its header rows. When the reply arrives, didReceive moves to the UI thread, where
 * receiveSuccessAPIOnMainThread turns each JSON part into a CDLPart, stores the list in m_parts
 * and rebuilds the adapter. Maintenance, connection and parse failures are shown as alerts.
 */
package jp.obreto.mini4wd.condele.fragment.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.search.CDLSearchTagPartAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLSearchTagPartFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLSearchTagPartAdapter.CDLSearchTagPartAdapterListener {
    /**
     * Bundle key for the tag, so a recreated fragment can ask for the same list again.
     */
    protected static final String SAVE_PART_TAG = "save_part_tag";

    /**
     * Tag sent to the server; while it is null, getPartListByTag sends no request.
     */
    protected String m_tag = null;
    protected CDLSearchTagPartAdapter m_adapter = null;
    /**
     * Stays null until a reply is parsed; getPartListByTag sets it back to null before each
     * request.
     */
    protected ArrayList<CDLPart> m_parts = null;

    @Override
    /**
     * @method onSaveInstanceState
     * @brief 状態保存
     * @pre  なし
     * @post なし
     * @return なし
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null tag is stored; when none is stored, onActivityCreated falls back to
        // getString's null default.
        if (m_tag != null) {
            outState.putString(SAVE_PART_TAG, m_tag);
        }
    }

    @Override
    /**
     * @class CDLSearchTagPartFragment
     * @brief アクティビティ生成
     * @pre  なし
     * @post なし
     * @param savedInstanceState 状態復帰用
     * @return なし
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // タイトル変更
        setTitle("SEARCH TAG");

        // データの復帰
        if (m_tag == null && savedInstanceState != null) {
            // Runs only when setTag has not already supplied a tag, so a tag set directly wins
            // over the saved one.
            m_tag = savedInstanceState.getString(SAVE_PART_TAG, null);
        }

        // 一覧の取得
        if (m_parts == null) {
            // When parts are already held, no request is sent and the list is rebuilt from them.
            getPartListByTag();
        }

        // アダプターの作成と設定
        makeAdapter();
    }

    /**
     * @class CDLSearchTagPartFragment
     * @brief タグ設定
     * @pre  なし
     * @post なし
     * @param tag
     * @return なし
     */
    public void setTag(String tag) {
        m_tag = tag;
    }

    /**
     * @class CDLSearchTagPartFragment
     * @brief アダプタ作成
     * @pre  なし
     * @post なし
     * @param なし
     * @return なし
     */
    public void makeAdapter() {
        int i;
        CDLTypeAdapterData data;

        ArrayList<CDLAdapterData> objs = new ArrayList<CDLAdapterData>();

        // ヘッダ
        data = new CDLTypeAdapterData();
        data.type = 0;
        objs.add(data);

        // サブヘッダ
        data = new CDLTypeAdapterData();
        data.type = 1;
        objs.add(data);

        // 1行に2件ずつ表示
        if (m_parts != null) {
            // Rounds up so an odd last part still gets a row: 5 parts give (5+1)/2 = 3 rows with
            // ln 0, 1 and 2, and 0 parts give no rows. ln is a row number, not a part index.
            for (i = 0; i < (m_parts.size() + 1) / 2; ++i) {
                data = new CDLTypeAdapterData();
                data.type = 2;
                data.ln = i;
                objs.add(data);
            }
        }

        // A new adapter is built on every call, so the parts, tag and listener must be set on it
        // before it is attached to the list.
        m_adapter = new CDLSearchTagPartAdapter(getActivity(), 0, objs);
        m_adapter.setParts(m_parts);
        m_adapter.setTextTag(m_tag);
        m_adapter.setListener(this);

        m_listView.setAdapter(m_adapter);
    }

    /**
     * @class CDLSearchTagPartFragment
     * @brief 戻るボタン変更
     * @pre  なし
     * @post なし
     * @param なし
     * @return CDLBackImage 戻るボタン画像
     */
    public CDLBackImage makeBackImage() {
        // The detail screen's back button is the tag icon resource, drawn without a frame.
        CDLBackImage back_button = new CDLBackImage();
        back_button.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        back_button.resId = R.drawable.common_ic_tag4;
        back_button.frame = false;
        return back_button;
    }

    /**
     * @class CDLSearchTagPartAdapterListener
     * @brief パーツ選択
     * @pre  なし
     * @post なし
     * @param index
     * @return なし
     */
    @Override
    public void searchTagPartAdapter_onItem(ArrayAdapter adapter, int index) {
        // The index comes from the adapter; an index past the end of m_parts is ignored.
        if (m_parts.size() <= index) {
            return;
        }

        CDLPart part = m_parts.get(index);

        CDLPartDetailFragment fragment = new CDLPartDetailFragment();
        fragment.setPart(part);
        fragment.setBackImage(makeBackImage());

        // 画面遷移
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * @class CDLSearchTagPartFragment
     * @brief タグを指定して、パーツ一覧を取得
     * @pre  なし
     * @post なし
     * @return なし
     */
    public void getPartListByTag() {
        // Without a tag there is nothing to search, so m_parts is left as it is.
        if (m_tag == null) {
            return;
        }
        // Clearing first means any makeAdapter call made before the reply shows only the two
        // header rows.
        m_parts = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url      = "get_part_list_by_tag.asp";
        request.listener = this;
        request.values.put("tag", m_tag);
        // The reply comes back through the listener methods below, which tell requests apart by
        // request.url.
        CDLAPI.apiManager().request(request);
    }

    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, final JSONObject data) {
        if ("get_part_list_by_tag.asp".equals(request.url)) {
            try {
                ArrayList<CDLPart> partList = new ArrayList<CDLPart>();
                // Expects 24-hour timestamps in this pattern; parsing uses the device's default
                // time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray parts = data.getJSONArray("parts");
                for (int i = 0; i < parts.length(); ++i) {
                    JSONObject jsonPart = parts.getJSONObject(i);
                    CDLPart part = new CDLPart();
                    part.identity = jsonPart.getInt("id");
                    // A JSON null name becomes an empty string, and a null regist leaves
                    // dateregist unset.
                    part.name = jsonPart.isNull("name") ? "" : jsonPart.getString("name");
                    String regist = jsonPart.isNull("regist") ? null : jsonPart.getString("regist");
                    if (regist != null) {
                        Calendar cal = Calendar.getInstance();
                        // The Calendar round trip keeps the same instant as the parsed Date. A
                        // string that does not match the pattern throws ParseException, which is
                        // caught below.
                        cal.setTime(new Date(dateFormat.parse(regist).getTime()));
                        part.dateregist = cal.getTime();
                    }

                    JSONObject racer = jsonPart.getJSONObject("racer");
                    part.racer = new CDLRacer();
                    part.racer.identity = racer.getInt("id");
                    part.racer.name = racer.isNull("name") ? "" : racer.getString("name");
                    // An image id of 0 means the racer has no icon, and imageIcon is not set here.
                    JSONObject racerImage = racer.getJSONObject("image");
                    if (racerImage.getInt("id") != 0) {
                        part.racer.imageIcon = new CDLImage();
                        part.racer.imageIcon.identity = racerImage.getInt("id");
                        part.racer.imageIcon.url = racerImage.getString("url");
                    }

                    JSONObject image = jsonPart.getJSONObject("image");
                    if (image.getInt("id") != 0) {
                        part.image = new CDLImage();
                        part.image.identity = image.getInt("id");
                        part.image.url = image.getString("url");
                    }
                    // Flags arrive as integers; any non-zero value counts as true.
                    part.cool = jsonPart.getInt("cool") == 0 ? false : true;
                    part.comment = jsonPart.getInt("comment") == 0 ? false : true;
                    part.pit = jsonPart.getInt("pit") == 0 ? false : true;
                    part.coolcount = jsonPart.getInt("coolcount");
                    part.pitcount = jsonPart.getInt("pitcount");
                    part.viewcount = jsonPart.getInt("viewcount");
                    part.commentcount = jsonPart.getInt("commentcount");
                    partList.add(part);

                }
                // m_parts is replaced only after every part has parsed, so one bad entry leaves it
                // as getPartListByTag left it, null.
                m_parts = partList;
                makeAdapter();
            } catch (Exception e) {
                // Any missing key, wrong type or bad date is reported as a server error, with no
                // VolleyError.
                this.didError(request, null);
            }
        }
    }

    public void didReceive(final CDLAPIRequest request, final JSONObject data) {
        Activity activity = this.getActivity();
        // A fragment with no activity drops the reply, because handling it needs the activity to
        // post work and to build the adapter.
        if (this.getActivity() == null) {
            return;
        }
        // Parsing and adapter work run on the activity's UI thread, because they set the list
        // view's adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CDLSearchTagPartFragment.this.receiveSuccessAPIOnMainThread(request, data);
            }
        });


    }

    public void didMaintenance(final CDLAPIRequest request, final JSONObject data)
    {
        // Each failure callback shows an alert through CDLAlertUtils, passing this fragment.
        CDLAlertUtils.showMaintenanceAlert(this, data);
    }

    public void didConnectionError(final CDLAPIRequest request, final VolleyError error)
    {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    public void didError(final CDLAPIRequest request, final VolleyError error)
    {
        // Also used for parse failures, which is why error may be null.
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
