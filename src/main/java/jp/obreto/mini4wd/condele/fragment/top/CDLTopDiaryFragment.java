/*
 * Fetches pickup diaries from the server, lays them out two per row under a header, and opens a
 * diary's detail screen on tap. getPickUpDiaryList clears m_diaries and sends the request, either
 * from onActivityCreated or from a pull to refresh. didReceive moves the response onto the UI
 * thread, where receiveSuccessAPIOnMainThread turns the "diaries" array into CDLDiary objects,
 * stores them and rebuilds the adapter via makeAdapter. m_diaries is null both before loading and
 * while a request is pending, and the tap handler depends on it. The failure callbacks show an
 * alert and leave the list view as it was.
 */
package jp.obreto.mini4wd.condele.fragment.top;

import android.os.Bundle;
import android.widget.Adapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopDiaryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the API request listener and the diary adapter listener, so responses and taps
 * return to this instance.
 */
public class CDLTopDiaryFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLTopDiaryAdapter.CDLTopDiaryAdapterListener {

    /********** @name Property **********/

    /******* Instance *******/

    /** Diary */
    private ArrayList<CDLDiary> m_diaries = null;
    /** UI：日記リスト */
    private CDLTopDiaryAdapter m_adapter = null;

    /********** @name Pull to Refresh **********/
    @Override
    public void onPullToRefresh() {
        // Runs the base handling, then refetches; the refetch clears m_diaries, so taps do nothing
        // until the new response is parsed.
        super.onPullToRefresh();
        // PullToRefresh時の動作
        this.getPickUpDiaryList();
    }

    /********** @name System **********/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setTitle("DIARY");
        // Turns on pull to refresh, which leads to onPullToRefresh above.
        this.setPullToRefresh(true);

        // Skips the request when diaries are already held, so a re-created view reuses them.
        if (m_diaries == null) {
            this.getPickUpDiaryList();
        }
        // Runs before any response has arrived on first load, giving a header-only list; the
        // parsed response calls makeAdapter again.
        this.makeAdapter();
    }

    /********** @name Private：UI **********/

    /**
     * アダプター生成
     */
    public void makeAdapter() {
        // Header entry first, then one entry per row of two diaries; the diaries themselves are
        // handed over through setDiaries.
        List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();

        // ヘッダー
        list.add(new CDLCommonAdapterData());
        // 日記の行（1行に2件）
        if (m_diaries != null) {
            // Rounds up so an odd count still gets a row: 7 diaries give (7 + 1) / 2 = 4 rows, and
            // 0 diaries give none.
            for (int i = 0; i < (m_diaries.size() + 1) / 2; i++) {
                list.add(new CDLCommonAdapterData());
            }
        }

        // Each call builds a new adapter and sets it on the list view, replacing the old one.
        m_adapter = new CDLTopDiaryAdapter(this.getActivity(), 0, list);
        m_adapter.setDiaries(m_diaries);
        m_adapter.setListener(this);
        // m_listView is inherited from CDLCommonListFragment and must be non-null when this runs.
        m_listView.setAdapter(m_adapter);
    }

    /**
     * BackImage生成
     * @return 詳細画面に渡すBackImage
     */
    public CDLBackImage makeBackImage() {
        // Returns a new resource-based background using the diary icon drawable, without a frame.
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_diary4;
        backImage.frame = false;

        return backImage;
    }

    /****************************************/
    /********** @name Delegate **********/
    /****************************************/

    /********** @name CDLTopDiaryAdapter.Listener **********/
    @Override
    public void topDiary_onClickItem(Adapter adapter, int index) {
        // 選択された日記のデータ取得
        if (m_diaries == null) {
            // No list is loaded or a refresh is pending, so the tap is ignored.
            return;
        }
        // Only index is used, not the adapter argument, and it must be a valid position in
        // m_diaries.
        CDLDiary diary = m_diaries.get(index);
        // 日記詳細画面遷移
        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(diary);
        // The detail fragment receives the tapped diary and a new back image before it is pushed.
        fragment.setBackImage(this.makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /****************************************/
    /********** @name Private：API **********/
    /****************************************/

    /**
     * API実行：PickUpDiaryList
     */
    public void getPickUpDiaryList() {
        // Nulled before sending so taps are ignored and onActivityCreated refetches until the
        // response is stored.
        m_diaries = null;
        CDLAPIRequest req = new CDLAPIRequest();
        // receiveSuccessAPIOnMainThread matches this exact string to recognise the response.
        req.url = "get_pickup_diary_list.asp";
        req.listener = this;
        req.values.put("count", "500");
        // This fragment is the listener, so the outcome arrives through the RequestListener
        // methods below.
        CDLAPI.apiManager().request(req);
    }

    /**
     * 日記リスト取得通信の成功時（メインスレッドで実行）
     * @param req リクエスト
     * @param response レスポンス
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject response) {
        // A response for any other url is ignored.
        if ("get_pickup_diary_list.asp".equals(req.url)) {
            // Filled locally and kept only once every item parses. If an item fails, m_diaries stays
            // null, the adapter is not rebuilt and the server error alert shows.
            ArrayList<CDLDiary> diaries = new ArrayList<CDLDiary>();
            try {
                // One formatter for the whole array, reading yyyy/MM/dd HH:mm:ss in the default
                // locale and time zone; a value in another form throws ParseException and fails
                // the list.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // The array sits under "diaries"; if it is missing, the catch reports a server
                // error.
                JSONArray jArr = response.getJSONArray("diaries");
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);

                    CDLDiary diary = new CDLDiary();
                    diary.identity = jObj.getInt("id");
                    // The diary's "title" key fills name; like id, it must be present.
                    diary.name     = jObj.getString("title");
                    // mood is a required integer; a missing or non-numeric value throws for the
                    // whole list.
                    diary.mood     = jObj.getInt("mood");
                    // Lock : NULLチェック
                    if (jObj.isNull("lock")) {
                        // An absent key or JSON null both count as null here, and dateLock is set
                        // to null explicitly.
                        diary.dateLock = null;
                    } else {
                        String strLock = jObj.getString("lock");
                        Calendar date = Calendar.getInstance();
                        // The Calendar step returns a Date for the same instant the formatter
                        // parsed.
                        date.setTime(new Date(sdf.parse(strLock).getTime()));    // ミリ秒
                        diary.dateLock = date.getTime();
                    }

                    // Regist
                    String strRegist = jObj.isNull("regist") ? null : jObj.getString("regist");
                    // An absent or null regist leaves dateregist untouched.
                    if (strRegist != null) {
                        Calendar date = Calendar.getInstance();
                        date.setTime(new Date(sdf.parse(strRegist).getTime()));    // ミリ秒
                        diary.dateregist  = date.getTime();
                    }

                    // Modified : NULLチェック
                    if (jObj.isNull("modify") == false) {
                        Calendar date = Calendar.getInstance();
                        date.setTime(new Date(sdf.parse(jObj.getString("modify")).getTime()));    // ミリ秒
                        diary.datemodify  = date.getTime();
                    }

                    // racer, its name and its image object are all required in every item.
                    JSONObject jRacer = jObj.getJSONObject("racer");
                    diary.racer = new CDLRacer();
                    diary.racer.identity = jRacer.getInt("id");
                    diary.racer.name     = jRacer.getString("name");
                    JSONObject jRacerImage = jRacer.getJSONObject("image");
                    CDLImage racerImage = new CDLImage();
                    racerImage.identity = jRacerImage.getInt("id");
                    // An id of 0 means no icon: url is not read and imageIcon is not assigned.
                    if (racerImage.identity != 0) {
                        racerImage.url = jRacerImage.getString("url");
                        diary.racer.imageIcon = racerImage;
                    }

                    JSONObject jImage = jObj.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jImage.getInt("id");
                    // An id of 0 adds nothing to images, and url is read only for non-zero ids.
                    if (image.identity != 0) {
                        image.url = jImage.getString("url");
                        diary.images.add(image);
                    }

                    // 「クール」の数
                    diary.coolcount = jObj.getInt("coolcount");
                    // 「閲覧」数
                    diary.viewcount = jObj.getInt("viewcount");
                    // 「コメント」数
                    diary.commentcount = jObj.getInt("commentcount");

                    diaries.add(diary);
                }

                // makeAdapter then shows a header plus (n + 1) / 2 rows for this list.
                m_diaries = diaries;
                // アダプター生成
                this.makeAdapter();
            } catch (Exception ex) {
                // The parse error is shown as a server error; didError uses neither argument, so
                // the null error is harmless.
                this.didError(req, null);
            }
        }
    }

    /****************************************/
    /********** @name Delegate：API **********/
    /****************************************/

    /********** @name RequestListener **********/
    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // Drops the response when the fragment has no activity; m_diaries stays null and the next
        // onActivityCreated fetches again.
        if (this.getActivity() == null) {
            // FragmentがActivityに関連付いていない
            return;
        } else {
            // メインスレッドで実行する
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parsing and the adapter rebuild happen on the UI thread so the list view can
                    // be changed.
                    CDLTopDiaryFragment.this.receiveSuccessAPIOnMainThread(_req, _json);
                }
            });
        }
    }
    /**
     * Shows the maintenance alert from the response body; the adapter is not rebuilt.
     */
    @Override
    public void didMaintenance(CDLAPIRequest req, JSONObject response) {
        // メンテナンスアラート表示
        CDLAlertUtils.showMaintenanceAlert(this, response);
    }
    /**
     * Only the alert is shown; a pull to refresh retries.
     */
    @Override
    public void didConnectionError(CDLAPIRequest req, VolleyError error) {
        // 接続エラーアラート表示
        CDLAlertUtils.showConnectionErrorAlert(this);
    }
    /**
     * Also reached from receiveSuccessAPIOnMainThread on parse failures, with a null error.
     */
    @Override
    public void didError(CDLAPIRequest req, VolleyError error) {
        // サーバーエラーアラート表示
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
