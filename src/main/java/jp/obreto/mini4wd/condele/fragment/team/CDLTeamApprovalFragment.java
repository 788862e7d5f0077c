/*
 * Lists racers waiting to join a team and lets the user permit or reject each one after a confirm
 * dialog, or open a racer's detail. The team comes from setTeam or, after the fragment is
 * recreated, from CDLTeamDetailManager using the id saved in the bundle. onDetach pops that same
 * id from the manager. onActivityCreated requests the waiting list while m_isLoadFirst is true and
 * builds the adapter from whatever waitmembers already holds. The reply refills m_team.waitmembers
 * in place and rebuilds the adapter. A successful permit or reject triggers a fresh list request.
 */
package jp.obreto.mini4wd.condele.fragment.team;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.model.team.CDLTeamDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.team.CDLTeamApprovalAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLTeamApprovalFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLTeamApprovalAdapter.CDLTeamApprovalAdapterListener {
    /**
     * Bundle key for the team id; only the id is saved, and the team object is looked up again
     * from CDLTeamDetailManager.
     */
    private static String SAVE_TEAM_APPROVAL_ID = "save_team_approval_id";

    private CDLTeam m_team = null;
    /**
     * Stays true until the first list reply has fully parsed; after that, onActivityCreated reuses
     * the loaded waitmembers. It is not saved, so a recreated fragment starts with true again.
     */
    private boolean m_isLoadFirst = true;

    /**
     * Replaced on every makeAdapter call.
     */
    CDLTeamApprovalAdapter m_adapter = null;

    @Override
    /**
     * @class CDLTeamApprovalFragment
     * @brief デタッチ
     * @pre  なし
     * @post なし
     * @return なし
     */
    public void onDetach() {
        super.onDetach();
        if (m_team != null) {
            // Uses the same id that onSaveInstanceState stores and onCreate looks up.
            CDLTeamDetailManager.sharedManager().popTeam(m_team.identity);
        }
    }

    @Override
    /**
     * @class CDLTeamApprovalFragment
     * @brief 状態保存
     * @pre  なし
     * @post なし
     * @param outState
     * @return なし
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // データの退避
        if (m_team != null) {
            // When m_team is null nothing is stored, and onCreate's getInt then falls back to 0.
            outState.putInt(SAVE_TEAM_APPROVAL_ID, m_team.identity);
        }
    }

    @Override
    /**
     * @class CDLTeamApprovalFragment
     * @brief 作成
     * @pre  なし
     * @post なし
     * @return なし
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // データの復帰
        if (m_team == null && savedInstanceState != null) {
            // With no saved id the lookup uses 0; what getTeam returns for that id is up to
            // CDLTeamDetailManager.
            m_team = CDLTeamDetailManager.sharedManager().getTeam(savedInstanceState.getInt(SAVE_TEAM_APPROVAL_ID, 0));
        }
    }

    @Override
    /**
     * @class CDLTeamApprovalFragment
     * @brief アクティビティ生成
     * @pre  なし
     * @post なし
     * @return なし
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // タイトル変更
        setTitle("TEAM APPLY");

        // 一覧の取得
        if (m_isLoadFirst) {
            // Sends the request before makeAdapter; the first adapter is built from the current
            // waitmembers and replaced when the reply is parsed.
            getTeamWaitMemberList();
        }

        // アダプターの作成と設定
        makeAdapter();
    }

    // 設定
    public void setTeam(CDLTeam team) {
        m_team = team;
    }

    //***************************************************************************
    // methods
    //***************************************************************************

    /**
     * @class CDLTeamApprovalFragment
     * @brief アダプター作成
     * @pre  なし
     * @post なし
     * @return なし
     */
    public void makeAdapter() {
        int i;
        CDLTypeAdapterData data;

        List<CDLAdapterData> objs = new ArrayList<CDLAdapterData>();

        // ヘッダ
        data = new CDLTypeAdapterData();
        data.type = 0;
        objs.add(data);

        if (m_team != null) {
            // One row per waiting racer, with ln as its index in waitmembers. For example, 3
            // waiting racers give the header plus rows 0, 1 and 2; without a team only the header
            // is shown.
            for (i = 0; i < m_team.waitmembers.size(); ++i) {
                data = new CDLTypeAdapterData();
                data.type = 1;
                data.ln = i;
                objs.add(data);
            }
        }

        m_adapter = new CDLTeamApprovalAdapter(getActivity(), 0, objs);
        // The adapter gets the team itself rather than a copy of the list, so the rows are meant
        // to read from m_team.waitmembers.
        m_adapter.setTeam(m_team);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);
    }

    // リスナー
    @Override
    public void teamApprovalAdapter_onApproval(ArrayAdapter adapter, final CDLRacer racer) {
        if (racer == null) {
            return;
        }
        // Every "_" in the string resource is replaced with the racer's name; the + "" turns a
        // null name into the text "null".
        final String message = getString(R.string.membership_request_permission).replace("_", racer.name + "");

        // The click listener sends the permit request; racer is final so the anonymous class can
        // capture it.
        CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.confirm), message, "Cancel", "OK", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CDLTeamApprovalFragment.this.setTeamPermit(racer);
            }
        });
        // Each kind of dialog is shown under its own tag.
        dialog.show(getFragmentManager(), "dialog_team_approval");
    }

    @Override
    public void teamApprovalAdapter_onReject(ArrayAdapter adapter, final CDLRacer racer) {
        if (racer == null) {
            return;
        }

        // Built the same way as the approval message, from the reject string resource.
        final String message = getString(R.string.membership_request_reject).replace("_", racer.name + "");

        CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.confirm), message, "Cancel", "OK", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reject request is sent only from this dialog's click listener.
                CDLTeamApprovalFragment.this.setTeamReject(racer);
            }
        });
        dialog.show(getFragmentManager(), "dialog_team_reject");
    }

    @Override
    public void teamApprovalAdapter_onRacer(ArrayAdapter adapter, CDLRacer racer) {
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(racer);
        // The racer detail reuses this fragment's own back image, so both screens show the same
        // back button.
        fragment.setBackImage(m_backImage);
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * @class CDLTeamApprovalFragment
     * @brief 加入申請一覧取得
     * @pre  なし
     * @post なし
     * @return なし
     */
    public void getTeamWaitMemberList() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url      = "get_team_waiting_racer_list.asp";
        request.listener = this;
        // m_team must be set; the team id is sent as a string.
        request.values.put("teamid", m_team.identity + "");
        CDLAPI.apiManager().request(request);
    }

    // 加入許可
    public void setTeamPermit(CDLRacer racer) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_team_permit.asp";
        request.listener = this;
        // Permit and reject send the same team and racer id pair and differ only in URL; the
        // result comes back through receiveSuccessAPIOnMainThread.
        request.values.put("teamid", m_team.identity + "");
        request.values.put("racerid", racer.identity + "");
        CDLAPI.apiManager().request(request);
    }

    // 加入拒否
    public void setTeamReject(CDLRacer racer) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_team_reject.asp";
        request.listener = this;
        request.values.put("teamid", m_team.identity + "");
        request.values.put("racerid", racer.identity + "");
        CDLAPI.apiManager().request(request);
    }

    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, final JSONObject data) {
        // Replies are matched to their requests by URL only.
        if ("get_team_waiting_racer_list.asp".equals(request.url)) {
            try {
                // The list is cleared before parsing, so a failure partway through leaves
                // waitmembers holding only the racers parsed so far, and the adapter is not
                // rebuilt.
                m_team.waitmembers.clear();
                JSONArray racers = data.getJSONArray("racers");
                for (int i = 0; i < racers.length(); ++i) {
                    JSONObject jsonRacer = racers.getJSONObject(i);
                    CDLRacer racer = new CDLRacer();
                    racer.identity = jsonRacer.getInt("id");
                    racer.name = jsonRacer.getString("name");

                    JSONObject image = jsonRacer.getJSONObject("image");
                    CDLImage racerImage = new CDLImage();
                    racerImage.identity = image.getInt("id");
                    // An icon is attached only when the image id is positive; for 0 or less,
                    // imageIcon is left unset.
                    if (racerImage.identity > 0) {
                        racerImage.url = image.getString("url");
                        racer.imageIcon = racerImage;
                    }

                    m_team.waitmembers.add(racer);
                }

                // Set only after a full parse, so if the first load fails, the next
                // onActivityCreated asks for the list again.
                m_isLoadFirst = false;
                // アダプターの作成と設定
                makeAdapter();
            } catch (Exception e) {
                // Parse failures are reported as server errors, with no VolleyError.
                this.didError(request, null);
            }
        } else if ("set_team_permit.asp".equals(request.url)) {
            // 許可できた場合
            getTeamWaitMemberList();
        } else if ("set_team_reject.asp".equals(request.url)) {
            // 拒否できた場合
            getTeamWaitMemberList();
        }
    }

    //************************************************************************************************
    // APIの受信用
    //************************************************************************************************
    public void didReceive(final CDLAPIRequest request, final JSONObject data) {
        Activity activity = this.getActivity();
        // A fragment with no activity drops the reply, because handling it needs the activity to
        // post work and to build the adapter.
        if (this.getActivity() == null) {
            return;
        }
        // Parsing and adapter rebuilding run on the activity's UI thread, because they set the
        // list view's adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CDLTeamApprovalFragment.this.receiveSuccessAPIOnMainThread(request, data);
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
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
