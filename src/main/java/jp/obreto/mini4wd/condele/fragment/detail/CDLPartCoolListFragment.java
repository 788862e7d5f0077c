/*
 * Shows the racers returned for one part as a header row plus one row per racer, and lets the user
 * follow or unfollow a racer from a row. The part comes from setPart or, when the fragment is
 * rebuilt, from the id saved in its instance state. onActivityCreated requests the list.
 * didReceive moves each response onto the UI thread, where receiveSuccessAPIOnMainThread picks the
 * handler by request URL and rebuilds or refreshes the adapter. A follow change is only applied to
 * a racer after the server confirms it. The fragment then posts the same event name that update
 * listens for, which makes the next onActivityCreated fetch the list again.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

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
import jp.obreto.mini4wd.condele.model.part.CDLPartDetailManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLPartCoolListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPartCoolListFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener,
        CDLPartCoolListAdapter.CDLPartCoolListAdapterListener, AdapterView.OnItemClickListener, Observer {

    /**
     * Bundle key for the identity of the shown part, written in onSaveInstanceState and read back
     * in onCreate.
     */
    protected static final String SAVE_COOL_PART_ID = "save_cool_part_id";

    /**
     * Stays null until the first list response parses; each racer row's ln is an index into this
     * list.
     */
    protected ArrayList<CDLRacer> m_racers = null;
    protected CDLPartCoolListAdapter m_adapter = null;
    protected CDLPart m_part = null;
    /**
     * Set when an "EditFollowDetail" event arrives, so the next onActivityCreated refetches even
     * though m_racers is already filled. It is cleared once that request has been sent.
     */
    protected boolean m_bIsUpdate = false;

    @Override
    public void update(Observable observable, Object data) {
        // Every notification from the observer center must carry a CDLObserverEvent for this cast
        // to succeed.
        CDLObserverEvent evt = (CDLObserverEvent) data;

        if ("EditFollowDetail".equals(evt.name)) {
            m_bIsUpdate = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 最後に閲覧したパーツを保存する
        if (m_part != null) {
            // With no part set, nothing is saved, and onCreate then looks up the default id 0.
            outState.putInt(SAVE_COOL_PART_ID, m_part.identity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registering on attach and removing on detach limits update calls to the time the
        // fragment is attached to an activity.
        CDLObserverCenter.observer().addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A part passed through setPart before onCreate takes priority over saved state. With no
        // saved state m_part stays null, and getCoolList then sends nothing.
        if (m_part != null) return;
        if (savedInstanceState == null) return;

        // 新しく作りなおされるときにパーツを復元
        m_part = CDLPartDetailManager.sharedManager().getPart(savedInstanceState.getInt(SAVE_COOL_PART_ID, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("PARTS COOL LIST");

        // Racers kept from an earlier pass are reused, unless a follow change was reported since
        // then.
        if (m_racers == null || m_bIsUpdate == true) {
            getCoolList();
            m_bIsUpdate = false;
        }

        m_listView.setOnItemClickListener(this);

        // The adapter is rebuilt even while the request is still pending, so until the response
        // arrives only the header row is shown.
        makeAdapter();
    }

    //	---------------------------------------------------------------
    // セッター
    //	---------------------------------------------------------------
    //
    public void setPart(CDLPart part) {
        m_part = part;
    }

    //	---------------------------------------------------------------
    // 公開メソッド
    //	---------------------------------------------------------------
    //
    public void makeAdapter() {
        // Builds the row model: a type 0 header first, then one type 1 row per racer whose ln is
        // that racer's index. For example, 3 racers give 4 rows: the header, then ln 0, 1 and 2.
        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();

        CDLTypeAdapterData typeData;

        //	ヘッダー
        typeData = new CDLTypeAdapterData();
        typeData.type = 0;
        data.add(typeData);

        // エントリー
        if (m_racers != null) {
            for (int i = 0; i < m_racers.size(); i++) {
                typeData = new CDLTypeAdapterData();
                typeData.type = 1;
                typeData.ln = i;
                data.add(typeData);
            }
        }

        // A new adapter replaces the old one on every call. The follow handlers instead change the
        // racer objects and only call notifyDataSetChanged.
        m_adapter = new CDLPartCoolListAdapter(getActivity(), 0, data);
        m_adapter.setListener(this);
        m_adapter.setRacers(m_racers);

        m_listView.setAdapter(m_adapter);
    }

    /**
     * Background image handed to the racer detail screen that a row click opens.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_cool4;
        backImage.frame = false;
        return backImage;
    }

    //	---------------------------------------------------------------
    // コールバック
    //	---------------------------------------------------------------
    //
    @Override
    public void partCoolListAdapter_onFollow(ArrayAdapter adapter, int ln) {
        // ln is an index into m_racers; an index past the end is ignored.
        if (m_racers.size() <= ln) return;

        CDLRacer racer = m_racers.get(ln);

        // 自分とのフォローは無効
        if (racer.identity != CDLAccountManager.accountManager().getRacer().identity) {
            // フォロー済みなら解除、未フォローならフォロー
            if (racer.follow == true) {
                // racer.follow is not changed here; the response handler changes it only after the
                // server succeeds.
                delFollow(racer);
            } else {
                setFollow(racer);
            }
        }
    }

    //	---------------------------------------------------------------
    // 	通信
    //	---------------------------------------------------------------
    //
    public void setFollow(CDLRacer racer) {
        // The racer is stored in userInfo so the success handler can mark that same object as
        // followed. Its identity is sent as a string.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_racer_follow.asp";
        request.listener = this;
        request.userInfo = racer;
        request.values.put("followracerid", "" + racer.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * Works like setFollow but calls the unfollow endpoint; the success handler reads the racer
     * back from userInfo.
     */
    public void delFollow(CDLRacer racer) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_racer_follow.asp";
        request.listener = this;
        request.userInfo = racer;
        request.values.put("followracerid", "" + racer.identity);
        CDLAPI.apiManager().request(request);
    }

    //	---------------------------------------------------------------
    //  クリック
    //	---------------------------------------------------------------
    //
    // アイテム選択
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int ln, long l) {
        // ln is the adapter position. The header at position 0 is type 0 and does nothing; a type
        // 1 row maps back to a racer through its stored ln.
        CDLTypeAdapterData typeData = (CDLTypeAdapterData) m_adapter.getItem(ln);

        if (typeData.type == 1) {
            CDLRacer racer = m_racers.get(typeData.ln);

            // 選手詳細へ
            CDLRacerDetailFragment racerDetailFragment = new CDLRacerDetailFragment();
            racerDetailFragment.setRacer(racer);
            racerDetailFragment.setBackImage(makeBackImage());

            CDLFragmentManager.pushRootFragment(this, racerDetailFragment);
        }
    }

    //	---------------------------------------------------------------
    // 	通信
    //	---------------------------------------------------------------
    //
    public void getCoolList() {
        // Without a part no request is made, and the list keeps only its header row.
        if (m_part == null) return;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_part_save_list.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        CDLAPI.apiManager().request(request);
    }

    //	------------------------------------------
    // 通信
    //	------------------------------------------
    //
    // API受信
    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, JSONObject json) {
        // One listener serves all three endpoints, so the request URL decides which handler runs.
        if ("get_part_save_list.asp".equals(request.url)) {
            // クールリスト受信
            try {
                // The list is replaced only after the whole response parses. A missing key or wrong
                // type anywhere in the response goes to the server-error alert.
                ArrayList<CDLRacer> racers = new ArrayList<CDLRacer>();

                JSONArray jsonRacers = json.getJSONArray("racers");

                for (int i = 0; i < jsonRacers.length(); i++) {
                    JSONObject jsonRacer = jsonRacers.getJSONObject(i);

                    CDLRacer racer = new CDLRacer();
                    racer.identity = jsonRacer.getInt("id");
                    racer.name = jsonRacer.getString("name");

                    JSONObject jsonImg = jsonRacer.getJSONObject("image");

                    CDLImage image = new CDLImage();
                    // An image id of 0 means the racer has no image, and imageIcon is not
                    // assigned.
                    image.identity = jsonImg.getInt("id");

                    // 画像があれば設定
                    if (image.identity != 0) {
                        image.url = jsonImg.getString("url");
                        racer.imageIcon = image;
                    }

                    int follow = jsonRacer.getInt("follow");
                    // Only the value 1 counts as followed; any other number means not followed.
                    racer.follow = follow == 1 ? true : false;

                    racers.add(racer);
                }
                m_racers = racers;
                makeAdapter();

            } catch (Exception e) {
                // Parse failures reuse the server-error path, with a null VolleyError.
                didError(request, null);
            }
        } else if ("del_racer_follow.asp".equals(request.url)) {
            // フォロー解除完了
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            CDLRacer racer = (CDLRacer) request.userInfo;
            // The racer is marked as not followed only after the server has confirmed the
            // unfollow.
            racer.follow = false;

            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        } else if ("set_racer_follow.asp".equals(request.url)) {
            // フォロー成功
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            CDLRacer racer = (CDLRacer) request.userInfo;
            // The racer is marked as followed only after the server has confirmed the follow.
            racer.follow = true;

            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    //	---------------------------------------------------------------
    // 	デリゲート
    //	---------------------------------------------------------------
    //
    //	メインスレッドで実行
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        //	受信
        if (getActivity() == null) return;
        // The response is handed to the UI thread because receiveSuccessAPIOnMainThread changes
        // the list's adapter. When the fragment is detached, the response is dropped.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }

    //	メンテ
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject response) {
        // Shows the maintenance alert built from the server's response.
        CDLAlertUtils.showMaintenanceAlert(this, response);
    }

    //	接続エラー
    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Network failures show their own alert and leave the list as it was.
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    //	サーバエラー
    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // Also reached from the list parser when the response does not have the expected shape.
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
