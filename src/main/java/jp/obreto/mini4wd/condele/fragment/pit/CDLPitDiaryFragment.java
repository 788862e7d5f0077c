/*
 * Shows the diary list of the account manager's racer in a pit screen. It fetches the diary count
 * and the first page of diaries from the server, then rebuilds a flat list of typed adapter rows.
 * It pages in more diaries when the list is scrolled to the bottom, and opens the detail, premium
 * or posting screens from row taps. Network replies arrive in didReceive, which moves them to the
 * UI thread. receiveSuccessAPIOnMainThread then dispatches them by url, and list replies other
 * than the latest request in m_listRequest are dropped. Observer events only set m_bIsUpdate,
 * which onResume acts on, and the observer registration lasts from onAttach to onDetach.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPostDiaryActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitDiaryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ピットの日記フラグメント
 */
public class CDLPitDiaryFragment extends CDLCommonCropFragment implements CDLPitDiaryAdapter.CDLPitDiaryAdapterListener, CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener, Observer {

    /**
     * Page size sent as "num"; a reply whose "count" is below it marks the list as fully loaded.
     */
    private final static int CDL_LOAD_DIARY_COUNT = 20; // 日記を読み込む数

    /**
     * Used both as the request code and as the expected result code, so onActivityResult refreshes
     * only when both equal 100.
     */
    protected static final int CDL_RESULT_DIARY_POST = 100; // 日記を投稿してきたことを表す結果用の引数

    /**
     * Taken from the count reply and passed to the adapter each time makeAdapter rebuilds it.
     */
    int m_diaryCount = 0; // 投稿した日記の数
    /**
     * Stays null until the first list reply. A "New" reply replaces it and an "Add" reply appends
     * to it, and type 3 rows index into it through their ln value.
     */
    protected ArrayList<CDLDiary> m_postDiaries = null; // 投稿した日記リスト
    protected CDLPitDiaryAdapter m_adapter = null; // アダプター

    /**
     * Set by observer events and consumed in onActivityCreated or onResume, which refetch the
     * count and the list and then clear it.
     */
    protected boolean m_bIsUpdate = false;              // 更新するフラグ

    /**
     * Blocks a second page request while one is pending. It is cleared on list success, or by the
     * error callbacks when the failed request is m_listRequest.
     */
    private boolean m_isLoading = false;  // 読み込み中
    /**
     * Reset by every "New" reply; while true, makeAdapter adds no loading row and getDiaryListAdd
     * does nothing.
     */
    private boolean m_isLoadEnd = false;  // 全て読み込み終わった
    /**
     * Replaced on each list request before sending, so a reply to any earlier list request is
     * ignored.
     */
    private CDLAPIRequest m_listRequest = null;  // 最新の日記リスト要求

    /********************************************
     * CDLObserver
     *******************************************/
    @Override
    public void update(Observable o, Object data) {
        // オブザーバーが通知されたとき
        CDLObserverEvent ev = (CDLObserverEvent)data;
        // The cast assumes every notification carries a CDLObserverEvent. All three names only
        // mark the list for a refetch, and other names are ignored.
        if ("DeleteSelfDiary".equals(ev.name)) {
            // 自分の日記を削除したとき
            m_bIsUpdate = true;
        } else if ("PostDiaryNotPremium".equals(ev.name)) {
            // プレミアムじゃないときに日記を投稿したとき
            m_bIsUpdate = true;
        } else if ("DeleteDiaryNotPremium".equals(ev.name)) {
            // プレミアムじゃないときに日記を削除したとき
            m_bIsUpdate = true;
        }
    }

    /********************************************
     * Fragmentのライフサイクル
     *******************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // オブザーバーを追加
        CDLObserverCenter.observer().addObserver(this);
    }

    @Override
    public void onResume() {
        // 再開されたとき

        super.onResume();
        // 更新フラグが立っているときは日記一覧・その数を取得しなおす
        if (m_bIsUpdate) {
            // The refetch happens only on resume, so changes made on other screens show up when
            // the user returns here.
            getDiaryCount();
            getDiaryList();
            m_bIsUpdate = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // オブザーバー削除
        CDLObserverCenter.observer().deleteObserver(this);
    }

    /********************************************
     * CDLCommonCropFragment
     *******************************************/
    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        // 引っ張って更新された時
        getDiaryCount();
        getDiaryList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // タイトル
        setTitle("PIT DIARY");

        // 更新を有効にする
        setPullToRefresh(true);

        // Fetches on first creation, or when an update is pending; otherwise the retained
        // m_postDiaries is reused when the view is rebuilt.
        if (m_postDiaries == null || m_bIsUpdate) {
            // 日記リストが取得されていなかったときは取得
            getDiaryCount();        // 日記数
            getDiaryList();         // 日記リスト

            m_bIsUpdate = false;
        }

        // リスナー設定
        m_listView.setOnItemClickListener(this);

        // アダプター設定
        makeAdapter();
    }

    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // 追加で日記を取得
        if (!m_isLoading) {
            getDiaryListAdd();
        }
    }

    /**
     * Rebuilds the whole adapter on every call rather than updating it in place, so each count or
     * list reply produces a fresh row list.
     */
    public void makeAdapter() {
        // The setAdapter call is wrapped between the base class's setScrollPrice and
        // resetScrollPrice.
        setScrollPrice();

        // アダプター作成
        List<CDLAdapterData> adapterDataList = new ArrayList<CDLAdapterData>();

        // 新しい日記投稿
        CDLTypeAdapterData typeAdapterData = new CDLTypeAdapterData();
        // Type 0 is the new-diary row, which the adapter reports through
        // pitDiaryAdapter_onNewDiary.
        typeAdapterData.type = 0;
        adapterDataList.add(typeAdapterData);

        typeAdapterData = new CDLTypeAdapterData();
        typeAdapterData.type = 2;
        adapterDataList.add(typeAdapterData);

        // 投稿した日記一覧を設定
        if (m_postDiaries != null) {
            // One type 3 row per diary, and ln holds the diary index. For example, three diaries
            // give the rows 0, 2, 3(ln 0), 3(ln 1), 3(ln 2), then 4 if more pages may exist.
            for (int i = 0; i < m_postDiaries.size(); ++i) {
                // 日記を追加
                CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
                adapterData.type = 3;
                adapterData.ln = i;
                adapterDataList.add(adapterData);
            }
        }

        // The trailing type 4 loading row appears only while more pages may still come.
        if (m_isLoadEnd == false) {
            // ローディングを追加
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 4;
            adapterDataList.add(adapterData);
        }

        m_adapter = new CDLPitDiaryAdapter(getActivity(), 0, adapterDataList);
        m_adapter.setListener(this);
        m_adapter.setDiaries(m_postDiaries);
        m_adapter.setDiaryCount(m_diaryCount);  // 投稿した日記の数

        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    /**
     * Gives every screen pushed from here the same resource-based background with no frame.
     */
    public CDLBackImage makeBackImage() {
        // 背景画像を作成
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_diary4;
        backImage.frame = false;

        return backImage;
    }

    /********************************************
     * CDLPitDiaryAdapterListener
     *******************************************/
    @Override
    public void pitDiaryAdapter_onNewDiary(ArrayAdapter adapter) {
        // 新しい日記投稿
        startCropping(9, getString(R.string.post_diary_by_camera), getString(R.string.post_diary_by_library), true);
    }

    /**
     * requestType 9 matches the value passed to startCropping for a new diary; other request types
     * do nothing here.
     */
    @Override
    public void croppingSuccess(CDLImage image, int requestType) {
        if (requestType == 9) {
            // 画像投稿
            // 画像一覧を用意
            CDLDiary diary = new CDLDiary();
            diary.images.add(image);

            // 投稿マネージャに設定
            CDLPostDiaryManager.sharedManager().setDiary(diary);

            Intent intent = new Intent(getActivity(), CDLPostDiaryActivity.class);
            // The activity, not the fragment, starts the post screen; the refresh in
            // onActivityResult depends on the result reaching this fragment.
            getActivity().startActivityForResult(intent, CDL_RESULT_DIARY_POST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful post, both the list and the count are requested again, each with a
        // loading overlay.
        if (requestCode == CDL_RESULT_DIARY_POST && resultCode == CDL_RESULT_DIARY_POST) {
            // 日記を投稿したとき
            // 再度日記一覧を要求
            getDiaryList();
            getDiaryCount();
        }
    }

    @Override
    public void pitDiaryAdapter_onPremiumInfo(ArrayAdapter adapter) {
        // プレミアム情報を選択したとき

        // プレミアム情報フラグメントへ
        CDLPremiumFragment fragment = new CDLPremiumFragment();
        fragment.setBackImage(makeBackImage()); // 背景画像設定

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /********************************************
     * AdapterView.OnItemClickListener インターフェース実装
     *******************************************/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the row list built in makeAdapter, so the row type decides the
        // action. Type 1 opens premium info, type 3 opens the diary detail, and other types do
        // nothing.
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)m_adapter.getItem(position);
        if (typeAdapterData.type == 1) {
            // プレミアム情報フラグメントへ
            CDLPremiumFragment fragment = new CDLPremiumFragment();
            fragment.setBackImage(makeBackImage()); // 背景画像設定

            CDLFragmentManager.pushRootFragment(this, fragment);
        } else if (typeAdapterData.type == 3) {
            // 日記を選択したとき
            CDLDiary diary = m_postDiaries.get(typeAdapterData.ln);

            // 日記詳細を見に行く
            CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
            fragment.setDiary(diary);
            fragment.setBackImage(makeBackImage()); // 背景画像設定

            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    /********************************************
     * API通信
     *******************************************/
    public void getDiaryCount() {
        // 投稿した日記の数を取得
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_diary_count.asp";
        // String concatenation turns the racer identity into the form value.
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        request.listener = this;
        // The count reply is dispatched by url alone, so this userInfo is not read.
        request.userInfo = "New";

        // 通信中の土台を表示
        request.isShowLoading = true;
        CDLAPI.apiManager().request(request);
    }

    public void getDiaryList() {
        // Set before the request so that onScrollBottom cannot start a paging request meanwhile.
        m_isLoading = true;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_diary_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        // Offsets are 1-based: the first page starts at 1.
        request.values.put("offset", "" + "1");
        // Any reply to an earlier list request, including a pending "Add", is now stale and will
        // be dropped.
        m_listRequest = request;
        request.values.put("num", "" + CDL_LOAD_DIARY_COUNT);
        request.userInfo = "New";

        // 通信中の土台を表示
        request.isShowLoading = true;
        CDLAPI.apiManager().request(request);
    }

    public void getDiaryListAdd() {
        // Called from onScrollBottom on every bottom reach, so these guards keep only one page
        // request in flight.
        if (m_isLoadEnd || m_isLoading) {
            // 全て読み込み終わっているか、読み込み中であれば何もしない
            return;
        }

        // まだ読み込みを終えていなかったら
        if (m_postDiaries == null) {
            // m_postDiariesがnullだったら取得しに行く
            getDiaryList();
            return;
        }

        m_isLoading = true;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_diary_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
        // The next offset follows the loaded items: with 20 diaries loaded it asks from 21 for 20
        // more.
        request.values.put("offset", "" + (m_postDiaries.size() + 1));
        m_listRequest = request;
        request.values.put("num", "" + CDL_LOAD_DIARY_COUNT);
        request.userInfo = "Add";

        // 通信中の土台を表示しない
        request.isShowLoading = false;
        CDLAPI.apiManager().request(request);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
        if ("get_diary_count.asp".equals(request.url)) {
            // 日記の数取得
            try {
                // Any missing key or parse failure goes to didError, which shows a server error
                // alert.
                m_diaryCount = json.getInt("count");

                // アダプター作成
                makeAdapter();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_diary_list.asp".equals(request.url)) {
            if (request != m_listRequest) {
                // 古い要求の応答は無視
                return;
            }
            // 日記のリスト取得
            try {
                // "New" starts a fresh list and clears the end flag; "Add" keeps the existing
                // diaries and appends.
                if (request.userInfo.equals("New")) {
                    // 新しい日記リスト
                    m_postDiaries = new ArrayList<CDLDiary>();
                    m_isLoadEnd = false;
                }

                // パーサの準備
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray diaries = json.getJSONArray("diaries");

                // The end is judged by the reply's "count", not by the array length: a count of 12
                // with a page size of 20 marks the end.
                if (json.getInt("count") < CDL_LOAD_DIARY_COUNT) {
                    // 最後の配列だった
                    m_isLoadEnd = true;
                }

                for (int i = 0; i < diaries.length(); ++i) {
                    JSONObject diaryData = diaries.getJSONObject(i);

                    CDLDiary diary = new CDLDiary();
                    diary.identity = diaryData.getInt("id");
                    diary.name = diaryData.getString("title");
                    diary.mood = diaryData.getInt("mood");

                    // A null or absent "lock" leaves the diary unlocked; otherwise it is parsed
                    // into dateLock.
                    if (diaryData.isNull("lock")) {
                        // ロックされていない日記
                        diary.dateLock = null;
                    } else {
                        String lockString = diaryData.getString("lock");
                        Calendar lockCal = Calendar.getInstance();
                        lockCal.setTime(new Date(format.parse(lockString).getTime()));
                        diary.dateLock = lockCal.getTime();
                    }

                    // 投稿日時
                    String dateRegistString = diaryData.getString("regist");
                    // The string is read before the null check, so a missing "regist" key throws
                    // and the whole reply goes to didError.
                    if (!diaryData.isNull("regist")) {
                        Calendar registCal = Calendar.getInstance();
                        registCal.setTime(new Date(format.parse(dateRegistString).getTime()));
                        diary.dateregist = registCal.getTime();
                    }

                    // 変更日時
                    String dateModifyString = diaryData.getString("modify");
                    if (!diaryData.isNull("modify")) {
                        Calendar modifyCal = Calendar.getInstance();
                        modifyCal.setTime(new Date(format.parse(dateModifyString).getTime()));
                        diary.datemodify = modifyCal.getTime();
                    }

                    JSONObject racerData = diaryData.getJSONObject("racer");
                    diary.racer = new CDLRacer();
                    diary.racer.identity = racerData.getInt("id");
                    diary.racer.name = racerData.getString("name");

                    JSONObject racerImageData = racerData.getJSONObject("image");
                    CDLImage racerImage = new CDLImage();
                    racerImage.identity = racerImageData.getInt("id");
                    // An image id of 0 means no icon, so the url is not read and imageIcon stays
                    // unset.
                    if (racerImage.identity != 0) {
                        racerImage.url = racerImageData.getString("url");

                        // レーサーアイコンに
                        diary.racer.imageIcon = racerImage;
                    }

                    // 画像データ
                    JSONObject imageData = diaryData.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = imageData.getInt("id");
                    // The same id-zero rule applies here: the diary gets an image only for a
                    // nonzero id.
                    if (image.identity != 0) {
                        image.url = imageData.getString("url");
                        diary.images.add(image);
                    }

                    // Any nonzero "cool" value counts as true.
                    diary.cool = diaryData.getInt("cool") != 0;
                    diary.coolcount = diaryData.getInt("coolcount");
                    diary.viewcount = diaryData.getInt("viewcount");
                    diary.commentcount = diaryData.getInt("commentcount");

                    // 配列に追加
                    m_postDiaries.add(diary);
                }

                // Reached only when every diary parsed. A parse exception goes to didError
                // instead, which clears the flag because this request is m_listRequest, but any
                // diaries already appended stay in the list.
                m_isLoading = false;

                // アダプタ作成
                makeAdapter();
            } catch (Exception e) {
                didError(request, null);
            }
        }
    }

    /********************************************
     * API通信
     *******************************************/
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        // UIスレッドじゃないとAlertを表示できないので
        // ここではUIスレッドに持っていくだけ
        if (getActivity() == null) {
            // Viewがなかったら何もしない
            return;
        }

        // Both the alerts and the adapter rebuild must run on the UI thread. The early return
        // drops replies that arrive after the fragment has lost its activity.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // UIスレッドで受信結果を処理
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // メンテナンス中
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Only the current list request clears the loading flag; a failed count request just shows
        // the alert.
        if (request == m_listRequest) {
            m_isLoading = false;
        }
        // 通信エラー
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // Besides network failures, didError is also called with a null error from
        // receiveSuccessAPIOnMainThread when a reply cannot be parsed.
        if (request == m_listRequest) {
            m_isLoading = false;
        }
        // エラー
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
