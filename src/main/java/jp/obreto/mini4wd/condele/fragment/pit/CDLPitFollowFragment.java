/*
 * Shows the follow list of the account's racer as a paged list, fetching 20 racers per request
 * from the follow list API and the total from a separate count API. getFollowList sends a
 * first-page or next-page request, didReceive moves the response onto the UI thread, and
 * receiveSuccessAPIOnMainThread parses the racers into m_follows before makeAdapter rebuilds every
 * row. The request, response and error paths share m_bLoading, m_bLoadEnd and m_addRequest so that
 * page loads are not duplicated and a stale page is not appended. Follow toggles go through
 * setFollow or delFollow and post an EditFollowDetail event, and the update observer turns that
 * event into a reload the next time the activity is created.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitFollowAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own API requests, the adapter's follow-button callback, row taps
 * and java.util Observer events for follow changes.
 */
public class CDLPitFollowFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLPitFollowAdapter.CDLPitFollowAdapterListener, AdapterView.OnItemClickListener, Observer {
    // 一度に読み込む個数
    private static final int LOAD_COUNT = 20;

    // フォローデータ
    protected ArrayList<CDLRacer> m_follows = null;

    // アダプター
    protected CDLPitFollowAdapter m_adapter = null;

    // 更新判定
    protected boolean m_bIsUpdate = false;

    // 読み込み判定変数
    private boolean m_bLoading = false;

    // 読み込み終了判定変数
    private boolean m_bLoadEnd = false;

    // フォロー数
    private int m_nCount = 0;

    // 現在有効な追加読み込みリクエスト
    private CDLAPIRequest m_addRequest = null;

    /**
     * アップデート
     *
     * @param observable オブザーバブル
     * @param o          通知データ
     */
    @Override
    public void update(Observable observable, Object o) {
        // Every notification is assumed to be a CDLObserverEvent, and only its name is read.
        String result = ((CDLObserverEvent) o).name;
        // This class posts the same name after its own follow changes, so those changes also mark
        // the data stale; the reload itself waits for onActivityCreated.
        if ("EditFollowDetail".equals(result)) {
            // フォロー編集時
            m_bIsUpdate = true;
        }
    }

    /**
     * アタッチ時
     *
     * @param activity アクティビティ
     */
    @Override
    public void onAttach(Activity activity) {
        // Registration lasts from attach to detach, so events posted while another screen is on
        // top still set m_bIsUpdate for as long as this fragment stays attached.
        super.onAttach(activity);

        // オブザーバー登録
        CDLObserverCenter.observer().addObserver(this);
    }

    /**
     * デタッチ時
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // オブザーバー解除
        CDLObserverCenter.observer().deleteObserver(this);
    }

    /**
     * 引っ張って更新
     */
    @Override
    public void onPullToRefresh() {
        // A refresh always asks for the first page, which skips the loading guard in getFollowList
        // and replaces the whole list when it returns; the count is requested again alongside it.
        super.onPullToRefresh();

        // データ読み込み
        getFollowList(true);

        // データ数読み込み
        getFollowCount();
    }

    /**
     * アクティビティ作成
     *
     * @param savedInstanceState データ
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // タイトル設定
        setTitle("PIT FOLLOW");

        // 引っ張って更新
        setPullToRefresh(true);

        // Data is fetched only on the first creation or after a follow-change event; otherwise the
        // m_follows already held is shown again without a request.
        if (m_follows == null || m_bIsUpdate) {
            // データ読み込み
            getFollowList(true);

            // データ数読み込み
            getFollowCount();

            // The flag is cleared once the reload has been requested, and a later event sets it
            // again.
            m_bIsUpdate = false;
        }

        // リスナーの設定
        m_listView.setOnItemClickListener(this);

        // アダプター作成
        makeAdapter();
    }

    /**
     * スクロールを一番下まで
     */
    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // 最後までスクロールしたときの処理
        getFollowList(false);
    }

    /**
     * アダプター生成
     */
    public void makeAdapter() {
        // スクロール量を設定
        setScrollPrice();

        // 表示用データを格納
        List<CDLAdapterData> objects = new ArrayList<>();

        // ヘッダーを追加
        CDLTypeAdapterData head = new CDLTypeAdapterData();
        // Rows are laid out as a header (type 0) whose ln carries the total count, a separator
        // (type 1), one type 2 row per racer whose ln is its index in m_follows, and a trailing
        // type 3 load cell while more pages may exist. With 3 racers loaded and paging still open
        // that makes 6 rows, and the first racer is at position 2 with ln 0.
        head.type = 0;
        // m_nCount is filled only by the count response, so the header shows 0 until that response
        // has been applied.
        head.ln = m_nCount;
        objects.add(head);

        // セパレーター
        CDLTypeAdapterData separator = new CDLTypeAdapterData();
        separator.type = 1;
        objects.add(separator);

        // ユーザーを追加
        if (m_follows != null) {
            for (int i = 0; i < m_follows.size(); i++) {
                CDLTypeAdapterData liner = new CDLTypeAdapterData();
                liner.type = 2;
                liner.ln = i;
                objects.add(liner);
            }
        }

        // m_bLoadEnd becomes true only when a page returns fewer than LOAD_COUNT racers, and each
        // new list request clears it again.
        if (!m_bLoadEnd) {
            // 次を読み込むセルを追加
            CDLTypeAdapterData load = new CDLTypeAdapterData();
            load.type = 3;
            objects.add(load);
        }

        // アダプターを作成
        m_adapter = new CDLPitFollowAdapter(this.getActivity(), 0, objects);

        // リスナーを登録
        m_adapter.setListener(this);

        // レーサーをセット
        m_adapter.setFollows(m_follows);

        // アダプターを設定
        m_listView.setAdapter(m_adapter);

        // スクロール量を解除
        resetScrollPrice();
    }

    /**
     * 背景画像生成
     *
     * @return 背景画像
     */
    public CDLBackImage makeBackImage() {
        // The image goes to the racer detail screen opened by a row tap, using the follow icon
        // resource with no frame.
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_follow4;
        backImage.frame = false;
        return backImage;
    }

    /**
     * フォローボタン処理
     *
     * @param adapter  アダプター
     * @param position 位置
     */
    @Override
    public void pitFollowAdapter_onFollow(ArrayAdapter adapter, int position) {
        // position is used directly as an index into m_follows, not as a list-view row position,
        // and out-of-range values are ignored.
        if (m_follows.size() <= position) {
            return;
        }

        CDLRacer r = m_follows.get(position);

        // 自分以外の場合のみ実行
        CDLRacer me = CDLAccountManager.accountManager().getRacer();
        // A tap on the button of the account's own racer sends nothing.
        if (r.identity != me.identity) {
            // The request is chosen from the locally held flag, which changes only when the server
            // responds, so a second tap before then sends the same request again.
            if (r.follow) {
                // フォローしている場合 -> フォロー解除
                delFollow(r);
            } else {
                // フォローしていない場合 -> フォロー
                setFollow(r);
            }
        }
    }

    /**
     * フォロー登録
     *
     * @param userInfo ユーザー情報
     */
    public void setFollow(CDLRacer userInfo) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_racer_follow.asp";
        request.listener = this;
        // The racer object travels in userInfo so that the response handler can flip the follow
        // flag on that same instance.
        request.userInfo = userInfo;
        request.values.put("followracerid", "" + userInfo.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * フォロー解除
     *
     * @param userInfo ユーザー情報
     */
    public void delFollow(CDLRacer userInfo) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_racer_follow.asp";
        request.listener = this;
        request.userInfo = userInfo;
        request.values.put("followracerid", "" + userInfo.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * 選択時処理
     *
     * @param adapterView アダプタービュー
     * @param view        ビュー
     * @param position    位置
     * @param i           行ID
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long i) {
        // Taps on the header, separator and load cell do nothing; only type 2 rows map back to a
        // racer through ln.
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);
        if (data.type == 2) {
            // 選択したレーサーを取得
            CDLRacer r = m_follows.get(data.ln);

            // 選択したレーサーの詳細を表示
            CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
            fragment.setRacer(r);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    /**
     * フォロー数取得
     */
    public void getFollowCount() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_follow_count.asp";
        request.listener = this;
        // The count is for the account's racer, and its response only updates m_nCount and
        // rebuilds the rows.
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * フォロー一覧取得
     *
     * @param isFirst 初回時判定
     */
    public void getFollowList(boolean isFirst) {
        // 追加ロード無しの場合
        if (!isFirst && (m_bLoadEnd || m_bLoading || m_follows == null)) {
            // A next-page load is skipped when the last page was short, when a load is already
            // running, or when no first page has arrived yet; a first-page load always proceeds.
            return;
        }

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_follow_list_offset.asp";
        request.listener = this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        request.values.put("num", "" + LOAD_COUNT);
        // The flag is set before sending and cleared by a successful parse or by
        // clearFollowListLoading on failure; while it is true, scroll-to-bottom requests are
        // dropped.
        m_bLoading = true;
        // Clearing the end flag brings the load cell back on the next rebuild, until a short page
        // is seen.
        m_bLoadEnd = false;
        if (isFirst) {
            request.isShowLoading = true;
            request.userInfo = "NEW";
            // Offsets are 1-based, so the first page starts at 1.
            request.values.put("offset", "1");
            // Forgetting the pending next-page request means that its response, if it still
            // arrives, is discarded as belonging to the old list.
            m_addRequest = null;
        } else {
            request.isShowLoading = false;
            request.userInfo = "ADD";
            // The next page starts after the racers already held: with 20 loaded the offset is 21,
            // and with 40 it is 41.
            request.values.put("offset", "" + (m_follows.size() + 1));
            m_addRequest = request;
        }
        CDLAPI.apiManager().request(request);
    }

    /**
     * メインスレッドでの受信処理
     *
     * @param _req  リクエスト
     * @param _json JSON
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest _req, JSONObject _json) {
        // All four request types share this listener and are told apart by url. A next-page list
        // response is applied only if it is still m_addRequest, so a page requested before a
        // refresh cannot be appended to the new list.
        if ("get_racer_follow_list_offset.asp".equals(_req.url)) {
            // フォロー一覧取得リクエスト
            if ("ADD".equals(_req.userInfo) && _req != m_addRequest) {
                // 更新前の一覧に対する追加読み込みは破棄
                return;
            }
            try {
                // A first-page response replaces the list, so a refresh drops every page loaded
                // before it, while a next-page response appends to it.
                if ("NEW".equals(_req.userInfo)) {
                    m_follows = new ArrayList<>();
                }
                JSONArray array = _json.getJSONArray("racers");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    CDLRacer racer = new CDLRacer();
                    racer.identity = obj.getInt("id");
                    racer.name = obj.getString("name");
                    JSONObject imageJson = obj.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = imageJson.getInt("id");
                    // An image id of 0 leaves imageIcon unset, and the url is not read.
                    if (image.identity != 0) {
                        image.url = imageJson.getString("url");
                        racer.imageIcon = image;
                    }
                    // Only 1 counts as followed; any other integer gives false.
                    racer.follow = (obj.getInt("follow") == 1);
                    m_follows.add(racer);
                }

                // 読み込みが終わったよ
                m_bLoading = false;

                // A page shorter than LOAD_COUNT ends paging, for example when 7 racers come back.
                // A page of exactly 20 leaves paging open, so a full last page costs one more
                // request, which returns fewer.
                if (array.length() < LOAD_COUNT) {
                    // 読み込みが終了したよ
                    m_bLoadEnd = true;
                }

                makeAdapter();
            } catch (Exception e) {
                // Any parse failure, such as a missing racers key that org.json reports as a
                // JSONException, takes the same path as a server error: the loading flag is
                // released and the server error alert is shown.
                didError(_req, null);
            }
        } else if ("get_racer_follow_count.asp".equals(_req.url)) {
            // フォロー数更新
            try {
                m_nCount = _json.getInt("count");
                makeAdapter();
            } catch (Exception e) {
                didError(_req, null);
            }
        } else if ("del_racer_follow.asp".equals(_req.url)) {
            // フォロー解除
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            // userInfo is the racer that delFollow sent; changing it in place and notifying the
            // adapter redraws the button without rebuilding the rows.
            CDLRacer r = (CDLRacer) _req.userInfo;
            r.follow = false;
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        } else if ("set_racer_follow.asp".equals(_req.url)) {
            // フォロー
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            CDLRacer r = (CDLRacer) _req.userInfo;
            r.follow = true;
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * クラス: CDLAPIRequest
     * メソッド: didReceive
     * 説明:　通信受信が完了したメソッド
     * 引数: CDLAPIRequest _req API Request　　JSONObject _json 通信結果jsonオブジェクト
     * 返り値: なし
     */
    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // If the fragment is no longer attached to an activity, the response is dropped and no
        // state changes.
        if (getActivity() == null) {
            return;
        }

        //UIスレッドで実行する
        getActivity().runOnUiThread(new Runnable() {
            // Parsing and adapter updates run on the UI thread because they touch the list view
            // and the fields that the UI reads.
            @Override
            public void run() {
                //receiveSuccessAPI の実装
                receiveSuccessAPIOnMainThread(_req, _json);
            }
        });
    }

    /**
     * クラス: CDLAPIRequest
     * メソッド: didMaintenance
     * 説明: メンテナンス中に通知されるメソッド
     * 引数: CDLAPIRequest request API Request　　JSONObject jsonObject 通信結果jsonオブジェクト
     * 返り値: なし
     */
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject jsonObject) {
        CDLAlertUtils.showMaintenanceAlert(this, jsonObject);
    }

    /**
     * クラス: CDLAPIRequest
     * メソッド: didConnectionError
     * 説明: ネットワーク接続にエラーが発生することを通知するメソッド
     * 引数: CDLAPIRequest request API Request　　VolleyError volleyError エラー
     * 返り値: なし
     */

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError volleyError) {
        // For list requests, the loading flag is released before the alert so that scrolling to
        // the bottom can retry.
        clearFollowListLoading(request);
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    /**
     * クラス: CDLAPIRequest
     * メソッド: didError
     * 説明: レスポンスでエラーが発生することを通知するメソッド
     * 引数: CDLAPIRequest request API Request　　VolleyError volleyError エラー
     * 返り値: なし
     */
    @Override
    public void didError(CDLAPIRequest request, VolleyError volleyError) {
        clearFollowListLoading(request);
        CDLAlertUtils.showServerErrorAlert(this);
    }

    /**
     * フォロー一覧読み込み中フラグを解除
     *
     * @param request リクエスト
     */
    private void clearFollowListLoading(CDLAPIRequest request) {
        // A failed first-page request always releases the flag. A failed next-page request
        // releases it only if that request is still current, so a stale failure leaves the flag to
        // the newer request.
        if ("get_racer_follow_list_offset.asp".equals(request.url)
                && (!"ADD".equals(request.userInfo) || request == m_addRequest)) {
            m_bLoading = false;
        }
    }
}
