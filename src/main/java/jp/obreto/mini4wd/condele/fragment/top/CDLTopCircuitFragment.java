/*
 * Shows a two-column list of pickup circuits fetched from the server and opens a circuit's detail
 * screen when one is tapped. onActivityCreated and onPullToRefresh both start the fetch through
 * getPickUpCircuitList, which clears m_circuits and sends the request. didReceive moves the
 * response onto the UI thread, where receiveSuccessAPIOnMainThread parses the JSON into a new
 * list, stores it and calls makeAdapter to rebuild the list view. m_circuits is the shared state:
 * it is null before loading and while a request is pending, and the tap handler reads it by index.
 * Maintenance, connection and server failures each show an alert and leave the list view as it
 * was.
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
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopCircuitAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the API request listener and the adapter listener, so responses and taps both come
 * back to this instance.
 */
public class CDLTopCircuitFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLTopCircuitAdapter.CDLTopCircuitAdapterListener {

    /********** @name Property **********/

    /******* Instance *******/

    /** Circuit */
    private ArrayList<CDLCircuit> m_circuits = null;
    /** UI：サーキットリスト */
    private CDLTopCircuitAdapter m_adapter = null;

    /********** @name Pull to Refresh **********/
    @Override
    public void onPullToRefresh() {
        // The base handling runs first, then a new fetch starts; that fetch clears m_circuits at
        // once, so taps are ignored until the new response is parsed.
        super.onPullToRefresh();
        // PullToRefresh時の動作
        this.getPickUpCircuitList();
    }

    /********** @name System **********/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setTitle("PICKUP CIRCUIT");
        // Enables pull to refresh, which calls onPullToRefresh above.
        this.setPullToRefresh(true);

        // Fetches only when no list is held, so a view re-created while this instance still has
        // circuits reuses them without a request.
        if (m_circuits == null) {
            this.getPickUpCircuitList();
        }
        // Runs right after the request is sent and before any response, so on first load it builds
        // a header-only list; the parsed response calls makeAdapter again with the rows.
        this.makeAdapter();
    }

    /********** @name Private：UI **********/

    /**
     * アダプター生成
     */
    public void makeAdapter() {
        // Holds one entry for the header plus one per row of two circuits; the entries are created
        // with no arguments, and the circuits reach the adapter through setCircuits.
        List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();

        // ヘッダー
        list.add(new CDLCommonAdapterData());
        // サーキットの行（1行に2件）
        if (m_circuits != null) {
            // Rounds up: 5 circuits give (5 + 1) / 2 = 3 rows, 4 give 2 rows, and an empty list
            // adds no rows.
            for (int i = 0; i < (m_circuits.size() + 1) / 2; i++) {
                list.add(new CDLCommonAdapterData());
            }
        }

        // A new adapter replaces the previous one on each call, so every rebuild shows the current
        // m_circuits.
        m_adapter = new CDLTopCircuitAdapter(this.getActivity(), 0, list);
        m_adapter.setCircuits(m_circuits);
        m_adapter.setListener(this);
        // m_listView comes from CDLCommonListFragment and must be non-null here.
        m_listView.setAdapter(m_adapter);
    }

    /**
     * BackImage生成
     * @return 詳細画面に渡すBackImage
     */
    public CDLBackImage makeBackImage() {
        // Builds a new resource-based background on each call, using the circuit icon drawable
        // with the frame turned off.
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_circuit4;
        backImage.frame = false;

        return backImage;
    }

    /****************************************/
    /********** @name Delegate **********/
    /****************************************/

    /********** @name CDLTopCircuitAdapter.Listener **********/
    @Override
    public void onClickItem(int index) {
        // 選択されたサーキットのデータ取得
        if (m_circuits == null) {
            // Nothing is loaded or a refresh is pending, so the tap is ignored.
            return;
        }
        // index is used directly as a position in m_circuits, so it must lie in 0..size-1.
        CDLCircuit circuit = m_circuits.get(index);
        // サーキット詳細画面遷移
        CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
        // The detail fragment gets the tapped circuit and a fresh back image before it is pushed.
        fragment.setCircuit(circuit);
        fragment.setBackImage(this.makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /****************************************/
    /********** @name Private：API **********/
    /****************************************/

    /**
     * API実行：PickUpCircuitList
     */
    public void getPickUpCircuitList() {
        // Cleared before sending so onClickItem ignores taps and onActivityCreated refetches while
        // the request is outstanding.
        m_circuits = null;
        CDLAPIRequest req = new CDLAPIRequest();
        // The same string is compared in receiveSuccessAPIOnMainThread to pick out this response.
        req.url = "get_pickup_circuit_list.asp";
        req.listener = this;
        req.values.put("count", "500");
        // Sends the request with this fragment as listener; the RequestListener callbacks below
        // handle the outcome.
        CDLAPI.apiManager().request(req);
    }

    /**
     * サーキットリスト取得通信の成功時（メインスレッドで実行）
     * @param req リクエスト
     * @param response レスポンス
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject response) {
        // Responses for any other url are ignored.
        if ("get_pickup_circuit_list.asp".equals(req.url)) {
            // Filled locally and kept only when every item parses. If an item fails, the field is
            // left as it was, the adapter is not rebuilt and the server error alert shows.
            ArrayList<CDLCircuit> circuits = new ArrayList<CDLCircuit>();
            try {
                // Parses the pattern yyyy/MM/dd HH:mm:ss in the default locale and time zone; a
                // string in another form throws ParseException and fails the whole list.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // A missing or non-array "circuits" key throws and goes straight to the catch.
                JSONArray jArr = response.getJSONArray("circuits");
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);

                    CDLCircuit circuit = new CDLCircuit();
                    // getInt and getString throw when a key is missing, so id and name are
                    // required in every item.
                    circuit.identity = jObj.getInt("id");
                    circuit.name     = jObj.getString("name");

                    // isNull is true for both an absent key and a JSON null, so either leaves
                    // dateregist unset.
                    String strRegist = jObj.isNull("regist") ? null : jObj.getString("regist");
                    if (strRegist != null) {
                        Calendar date = Calendar.getInstance();
                        // The Calendar round trip gives back a Date for the same instant the
                        // formatter parsed.
                        date.setTime(new Date(sdf.parse(strRegist).getTime()));    // ミリ秒
                        circuit.dateregist  = date.getTime();
                    }

                    // Same rule as regist: an absent or null value leaves datemodify unset.
                    String strModify = jObj.isNull("modify") ? null : jObj.getString("modify");
                    if (strModify != null) {
                        Calendar date = Calendar.getInstance();
                        date.setTime(new Date(sdf.parse(strModify).getTime()));    // ミリ秒
                        circuit.datemodify  = date.getTime();
                    }

                    // racer and its image object are required; if either is missing the whole list
                    // fails.
                    JSONObject jRacer = jObj.getJSONObject("racer");
                    circuit.racer = new CDLRacer();
                    circuit.racer.identity = jRacer.getInt("id");
                    circuit.racer.name     = jRacer.getString("name");
                    // レーサー：画像
                    JSONObject jRacerImage = jRacer.getJSONObject("image");
                    CDLImage racerImage = new CDLImage();
                    racerImage.identity = jRacerImage.getInt("id");
                    // An id of 0 means no icon: url is not read and imageIcon keeps whatever the
                    // new CDLRacer holds.
                    if (racerImage.identity != 0) {
                        racerImage.url = jRacerImage.getString("url");
                        circuit.racer.imageIcon = racerImage;
                    }
                    
                    // 画像
                    JSONObject jImage = jObj.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jImage.getInt("id");
                    // Likewise an id of 0 adds nothing to images and leaves url unread.
                    if (image.identity != 0) {
                        image.url = jImage.getString("url");
                        circuit.images.add(image);
                    }

                    // 「クール」中か
                    int cool = jObj.getInt("cool");
                    // Any non-zero value counts as true, so 2 gives true and 0 gives false.
                    circuit.cool = (cool != 0);
                    // 「コメントあり」か
                    int comment = jObj.getInt("comment");
                    circuit.comment = (comment != 0);
                    // 「クール」の数
                    circuit.coolcount = jObj.getInt("coolcount");
                    // 「閲覧」数
                    circuit.viewcount = jObj.getInt("viewcount");
                    // 「コメント」数
                    circuit.commentcount = jObj.getInt("commentcount");

                    circuits.add(circuit);
                }

                // makeAdapter then lays out a header plus (n + 1) / 2 rows from this list.
                m_circuits = circuits;
                // アダプター生成
                this.makeAdapter();
            } catch (Exception ex) {
                // The parse failure is reported as a server error; didError reads neither
                // argument, so the null VolleyError is never used.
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
        // Drops the response when the fragment has no activity, leaving m_circuits null so the
        // next onActivityCreated fetches again.
        if (this.getActivity() == null) {
            // FragmentがActivityに関連付いていない
            return;
        } else {
            // メインスレッドで実行する
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parsing and makeAdapter run on the UI thread, where the list view can be
                    // updated.
                    CDLTopCircuitFragment.this.receiveSuccessAPIOnMainThread(_req, _json);
                }
            });
        }
    }
    /**
     * Shows the maintenance alert built from the response; makeAdapter is not called, so the list
     * view keeps its last adapter.
     */
    @Override
    public void didMaintenance(CDLAPIRequest req, JSONObject response) {
        // メンテナンスアラート表示
        CDLAlertUtils.showMaintenanceAlert(this, response);
    }
    /**
     * Only the alert is shown; a pull to refresh sends a new request.
     */
    @Override
    public void didConnectionError(CDLAPIRequest req, VolleyError error) {
        // 接続エラーアラート表示
        CDLAlertUtils.showConnectionErrorAlert(this);
    }
    /**
     * Also called by receiveSuccessAPIOnMainThread for parse failures, with a null error.
     */
    @Override
    public void didError(CDLAPIRequest req, VolleyError error) {
        // サーバーエラーアラート表示
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
