/*
 * Shows one team's detail screen as a single list of typed rows and sends every team action on it
 * to the server. A team arrives through setTeam, or is looked up by its saved id in
 * CDLTeamDetailManager, and getTeamDetail then fetches it again. That response starts the member,
 * waiting-member and message requests, and three load flags hold checkLoadEnd back until all three
 * have answered; checkLoadEnd then rebuilds the rows with makeAdapter. Adapter callbacks, list
 * clicks, action sheets and confirmation dialogs each send one request, and
 * receiveSuccessAPIOnMainThread dispatches every response by its URL, usually refetching the
 * detail. Message paging shares offset and m_isMessageLoading between makeAdapter, onItemClick and
 * the message response.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLEditTeamActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.fragment.team.CDLTeamApprovalFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.comment.CDLMessageTeam;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.post.CDLEditTeamManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.model.team.CDLTeamDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLTeamDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

//=====================================================================================================================
/**
 * チーム詳細フラグメントクラス
 */
//=====================================================================================================================
public class CDLTeamDetailFragment extends CDLCommonListFragment
    implements CDLAPIRequest.RequestListener, CDLTeamDetailAdapter.CDLTeamDetailAdapterListener,
                  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    //変数
    private static final int REQUEST_FRAGMENT_COMMENT = 1;

    /**
     * Request code for the edit screen started in teamEdit; onActivityResult compares against it,
     * so both places must use the same value.
     */
    private static int REQUEST_EDIT_TEAM = 10;
    /**
     * Bundle key for the team id. onSaveInstanceState writes it, and onCreate and
     * onActivityCreated read it back with 0 as the default when the key is absent.
     */
    private static String SAVE_TEAM_ID = "save_team_id";
    /**
     * Page size for team messages. It is sent as num on every message request and used in the
     * page-full test (offset + 1) * MESSAGE_NUM. With 30, the first page holds up to 30 messages
     * and the next page is requested from server offset 31.
     */
    private static int MESSAGE_NUM = 30;

    /**
     * Team being shown. It must be non-null before onActivityCreated, because makeAdapter and
     * every request builder read it without checking. The detail response replaces it with a newly
     * parsed object.
     */
    private CDLTeam     m_team = null;
    /**
     * Load flags for the three follow-up requests. Each request clears its own flag, its response
     * sets it again, and checkLoadEnd rebuilds the list only when all three are true. For a team
     * whose status is not 1, the detail response sets the waiting-member and message flags
     * directly, because those two requests are not sent.
     */
    private boolean     m_isGetMembers = false;
    private boolean     m_isGetWaitMembers = false;
    private boolean     m_isGetMessages = false;
    /**
     * Stays true until checkLoadEnd first sees all loads finished. While it is true, each
     * onActivityCreated starts a new detail fetch. Afterwards a recreated view only rebuilds its
     * rows from the m_team already held.
     */
    private boolean     m_isLoadFirst = true;
    /**
     * Set while an extra message page is being fetched. makeAdapter then shows the loading row in
     * place of the more row, and a successful message response clears it.
     */
    private boolean     m_isMessageLoading = false;
    /**
     * Number of extra message pages loaded beyond the first. It is 0 after a fresh message load
     * and goes up by one for each more request. With MESSAGE_NUM 30 and offset 2, the list counts
     * as full at 90 messages.
     */
    private int         offset = 0;

    /**
     * Index into m_team.messages of the message last long-pressed, with -1 for none. It is kept
     * across the long press, the action-sheet choice and the delete confirmation, and each of
     * those steps checks it against the current list size.
     */
    int m_nLongSelectCommentLn = -1;

    //オブジェクト
    private CDLTeamDetailAdapter        m_adapter = null;

    //保存変数
    String m_sComment = null;

    //----------------------------------------------------------------------------------------------
    /* CDLFragment */
    //----------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------
    /* フラグメントアクティビティ処理 */
    //--------------------------------------------------------------------------------------

    //=========================================================================================
    // アクティビティ結果受信
    //=========================================================================================
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //編集後
        if( REQUEST_EDIT_TEAM == requestCode ) {
            // Only a result from the edit screen with result code 100 acts; any other code leaves
            // the screen unchanged. On that code, observers get EditSelfTeam and the detail is
            // fetched again so the edited values appear. The activity starts the edit screen, so
            // this method sees the result only when the activity passes it on.
            if( 100 == resultCode ) {
                //通知
                CDLObserverCenter.observer().postNotify("EditSelfTeam");

                //データ再取得
                getTeamDetail();
            }
        }
    }

    //--------------------------------------------------------------------------------------
    /* ライフサイクル処理 */
    //--------------------------------------------------------------------------------------

    //=========================================================================================
    // デタッチ時
    //=========================================================================================
    public void onDetach() {
        // Removes the team from the shared detail manager by the identity of the current m_team,
        // matching the pushTeam in setTeam. Nothing is removed when no team was ever set.
        super.onDetach();

        //戻る時は詳細チームを削除
        if( null != m_team )
            CDLTeamDetailManager.sharedManager().popTeam(m_team.identity);
    }

    //=========================================================================================
    // 保存処理
    //=========================================================================================
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves only the team id, not the object. On restore, the team is looked up again in
        // CDLTeamDetailManager, so restoring depends on the manager still returning a team for
        // that id.
        super.onSaveInstanceState(savedInstanceState);

        if( null != m_team )
            savedInstanceState.putInt(SAVE_TEAM_ID, m_team.identity);
    }

    //--------------------------------------------------------------------------------------
    /* リフレッシュ処理 */
    //--------------------------------------------------------------------------------------

    //=========================================================================================
    // プルトゥリフレッシュ時
    //=========================================================================================
    public void onPullToRefresh() {
        // A pull fetches the whole detail again. For a status-1 team this also reloads members,
        // waiting members and messages, and the New message load resets paging to the first page.
        super.onPullToRefresh();

        //更新
        getTeamDetail();
    }

    //--------------------------------------------------------------------------------------
    /* 作成 */
    //--------------------------------------------------------------------------------------

    //=========================================================================================
    // 作成時
    //=========================================================================================
    public void onCreate(Bundle savedInstanceState) {
        // Restores the team by its saved id when the fragment was recreated without setTeam. If
        // nothing was saved, for example because m_team was null at save time, the lookup uses id
        // 0.
        super.onCreate(savedInstanceState);

        //保存変数復帰
        if( null == m_team && null != savedInstanceState ) {
            m_team = CDLTeamDetailManager.sharedManager().getTeam(savedInstanceState.getInt(SAVE_TEAM_ID, 0));
        }
    }

    //=========================================================================================
    // アクティビティ作成時
    //=========================================================================================
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("TEAM");
        setPullToRefresh(true);

        //保存変数復帰
        if( null == m_team && null != savedInstanceState ) {
            // Repeats the restore from onCreate in case m_team is still null here. The steps after
            // this one read m_team without checking, so it has to be set by now.
            m_team = CDLTeamDetailManager.sharedManager().getTeam(savedInstanceState.getInt(SAVE_TEAM_ID, 0));
        }

        //データ取得
        if( true == m_isLoadFirst )
            getTeamDetail();

        //アダプタ作成
        makeAdapter();

        //キーボードを非表示
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getTeamDetail only queues a request, so the rows built just above come from the m_team
        // already held and are rebuilt once checkLoadEnd sees every load finished. The soft
        // keyboard is then hidden through the list view's window token, and checkData sends any
        // message text that the editor handed back.
        inputMethodManager.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);

        //データチェック
        checkData();
    }

    //=========================================================================================
    // フラグメント戻り値処理
    //=========================================================================================
    public void onPopFragmentResult(int request, int result, Intent data) {
        super.onPopFragmentResult(request, result, data);

        // Only result 1 from the comment editor is kept. The text is not sent here but stored in
        // m_sComment for checkData, which runs from onActivityCreated. A null Intent leaves any
        // text stored earlier in place.
        if( 1 == result ) {
            //コメント
            if( REQUEST_FRAGMENT_COMMENT == request ) {
                if( null != data ) {
                    String text = data.getStringExtra("text");
                    m_sComment = text;
                }
            }
        }
    }

    //=========================================================================================
    // データチェック
    //=========================================================================================
    public void checkData() {
        // Sends the stored editor text once and then clears it, so a later onActivityCreated does
        // not post it again. Null or empty text is not sent.
        if( null != m_sComment && 0 < m_sComment.length() ) {
            setTeamMessage(m_sComment);
            m_sComment = null;
        }
    }

    //=========================================================================================
    // 情報を設定
    //=========================================================================================
    public void setTeam(CDLTeam team) {
        // Must be called before the fragment goes through onActivityCreated. The team is also
        // pushed to the shared manager, so a recreated fragment can find it by id and onDetach can
        // pop it.
        m_team = team;
        CDLTeamDetailManager.sharedManager().pushTeam(team);
    }

    //=========================================================================================
    // アダプタ作成
    //=========================================================================================
    public void makeAdapter() {
        // Rebuilds the whole row list from m_team on every call and replaces the adapter. Each row
        // carries only a type and, for repeated rows, an index ln that the adapter resolves
        // against the team it is given. Example for status 1 with 3 waiting racers, 30 messages at
        // offset 0, 9 members and no page loading: types 0, 1, 4, 5, 5, 6, 7, 8, 9, thirty 10s,
        // then 11, 13, 14, three 15s, 16 and 17, which makes 47 rows.
        setScrollPrice();

        //アダプタ
        List<CDLAdapterData> adapterDataArr = new ArrayList<>();

        //ステータスヘッダー
        if( 1 == m_team.status ) {
            // Type 0 leads the list only for status 1; type 1 follows for every status.
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 0;
            adapterDataArr.add(data);
        }

        //情報ヘッダー
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 1;
            adapterDataArr.add(data);
        }

        //ステータス別項目
        if( -1 == m_team.status ) {
            // Adds exactly one row of type 2 for status -1 or type 3 for status 0. Status 1 adds
            // the waiting block instead, and any other status adds nothing here.
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 2;
            adapterDataArr.add(data);
        }
        else if( 0 == m_team.status ) {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 3;
            adapterDataArr.add(data);
        }
        else if( 1 == m_team.status ) {
            // The waiting block appears only when someone is waiting. At most two waiting racers
            // are listed, with ln 0 and 1, so 5 waiting racers still give two type-5 rows. The
            // type-6 footer is the row onItemClick uses to open the full approval list.
            if( m_team.waitmembers.size() > 0 ) {
                //待ちメンバーヘッダ
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 4;
                adapterDataArr.add(data);

                //待ちメンバー
                for( int i=0; i<m_team.waitmembers.size() && i<2; i++ ) {
                    CDLTypeAdapterData item = new CDLTypeAdapterData();
                    item.type = 5;
                    item.ln = i;
                    adapterDataArr.add(item);
                }

                //待ちメンバーフッター
                {
                    CDLTypeAdapterData footer = new CDLTypeAdapterData();
                    footer.type = 6;
                    adapterDataArr.add(footer);
                }
            }
        }

        //セパレータ
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 7;
            adapterDataArr.add(data);
        }

        //参加メッセージ
        if( 1 == m_team.status ) {
            //メッセージヘッダ
            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 8;
                adapterDataArr.add(data);
            }

            //メッセージタイトル
            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 9;
                adapterDataArr.add(data);
            }

            //メッセージ
            for( int i=0; i<m_team.messages.size(); i++ ) {
                //メッセージ
                {
                    // One type-10 row per loaded message. Its ln is the index into m_team.messages
                    // that onItemLongClick, the translation callback and the adapter all use.
                    CDLTypeAdapterData data = new CDLTypeAdapterData();
                    data.type = 10;
                    data.ln = i;
                    adapterDataArr.add(data);
                }
            }

            //繰り返し条件
            if( m_team.messages.size() == (offset + 1) * MESSAGE_NUM && m_isMessageLoading == false ) {
                //もっと見る
                {
                    // The more row appears only when the list is exactly full for the pages
                    // requested so far: 30 messages at offset 0 show it and 29 do not. After one
                    // extra page, 60 messages show it again and 45 end paging. It is left out
                    // while a page loads, so it cannot be tapped twice.
                    CDLTypeAdapterData data = new CDLTypeAdapterData();
                    data.type = 11;
                    adapterDataArr.add(data);
                }
            }

            if( m_isMessageLoading == true ) {
                //ロード中
                {
                    // The loading row takes the more row's place while m_isMessageLoading is true.
                    // getMessageListAdd rebuilds right after that flag is set, so this row appears
                    // at once.
                    CDLTypeAdapterData data = new CDLTypeAdapterData();
                    data.type = 12;
                    adapterDataArr.add(data);
                }
            }

            //メッセージフッタ
            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 13;
                adapterDataArr.add(data);
            }
        }

        //メンバー参加ヘッダ
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 14;
            adapterDataArr.add(data);
        }

        //メンバー
        for( int i=0; i<(m_team.members.size()+3)/4; i++ ) {
            // Members are laid out four per row, so the row count rounds up. 9 members give (9 +
            // 3) / 4 = 3 rows with ln 0 to 2, 4 members give 1 row, and 0 members give none.
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 15;
            data.ln = i;
            adapterDataArr.add(data);
        }

        //メンバーフッタ
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 16;
            adapterDataArr.add(data);
        }

        //脱退ボタン
        if( 1 == m_team.status ) {
            // Type 17 is the last row and is added only for status 1.
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 17;
            adapterDataArr.add(data);
        }

        // The adapter holds m_team itself, so it has to be rebuilt whenever the detail response
        // replaces m_team, which checkLoadEnd does. Both list listeners are set again on each
        // rebuild.
        m_adapter = new CDLTeamDetailAdapter(getActivity(), 0, adapterDataArr);
        m_adapter.setTeam(m_team);
        m_adapter.setListener(this);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnItemLongClickListener(this);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    //=========================================================================================
    // アイテム長押し時
    //=========================================================================================
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into the adapter's row list. Only message rows (type 10)
        // react; for other rows false is returned, so the long press is not consumed.
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);

        if( data.type == 10 ) {
             CDLMessageTeam message = m_team.messages.get(data.ln);

            //コメント削除
            if( message.racer.identity == CDLAccountManager.accountManager().getRacer().identity && message.isAuto == false) {
                // Own messages that were not auto-posted open an action sheet, and the index is
                // kept because the answer arrives later in onActionSheet. With premium on either
                // side the sheet reads delete, copy, cancel (0, 1, 2); otherwise it reads delete,
                // cancel, so index 1 is cancel and the premium check in onActionSheet keeps it
                // from copying.
                m_nLongSelectCommentLn = data.ln;

                // テキストをクリップボードにコピー
                if(CDLAccountManager.accountManager().getRacer().premium || message.racer.premium) {
                    CharSequence[] items = { getString(R.string.comment_delete),getString(R.string.copy_to_the_clipboard),getString(R.string.cancel) };
                    CDLActionSheet.show(getActivity(), items, "team_message_delete");
                }
                else {
                    CharSequence[] items = { getString(R.string.comment_delete),getString(R.string.cancel )};
                    CDLActionSheet.show(getActivity(), items, "team_message_delete");
                }

                return true;
            }
            else {
                // テキストをクリップボードにコピー
                if(CDLAccountManager.accountManager().getRacer().premium || message.racer.premium) {
                    // Other racers' messages and auto posts open no sheet. With premium on either
                    // side the text is copied at once; otherwise nothing happens, but the press is
                    // still consumed.
                    CDLClipboardManager.setTextToClipboard(getActivity(), message.text);
                }
            }

            return true;
        }

        return false;
    }

    //=========================================================================================
    // アクションシート選択時
    //=========================================================================================
    @Override
    public void onActionSheet(CDLActionSheetObserverCenter sender, Object object) {
        // Sheet answers arrive as a Bundle holding which, the chosen index, and tag. Only the
        // team_message_delete tag is handled here.
        Bundle bundle = (Bundle)object;
        int which = bundle.getInt("which");

        //チームメッセージ削除
        if( "team_message_delete".equals(bundle.getString("tag")) ) {
            // The saved index is checked again because the message list may have been reloaded
            // between the long press and this answer, for example by a New message response that
            // cleared it.
            if( 0 > m_nLongSelectCommentLn || m_team.messages.size() <= m_nLongSelectCommentLn ) {
                return;
            }
            CDLMessageTeam message = m_team.messages.get(m_nLongSelectCommentLn);

            // Index 0 only asks for confirmation. The delete request itself is sent by delComment
            // when the dialog's listener runs.
            if( which == 0 ) {
                //確認ダイアログ表示
                CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.del_message_title), getString(R.string.del_message_message), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        delComment();

                    }
                });
                dialog.show(getFragmentManager(), "dialog_delete_team_message");
            }
            else if( which == 1 ) {
                // テキストをクリップボードにコピー
                if (CDLAccountManager.accountManager().getRacer().premium || message.racer.premium) {
                    // Index 1 copies only when premium is set on either side, which also leaves
                    // the cancel entry of the two-item sheet without effect.
                    CDLClipboardManager.setTextToClipboard(getActivity(), message.text);
                }
            }
        }
    }

    //=========================================================================================
    // メッセージ削除
    //=========================================================================================
    public void delComment(){

        // Runs after the confirmation dialog, so the team, its message list and the saved index
        // are all checked again before use. Any failed check drops the delete without a message.
        if( null == m_team )
            return;
        if( null == m_team.messages )
            return;
        if( 0 > m_nLongSelectCommentLn || m_team.messages.size() <= m_nLongSelectCommentLn )
            return;

        CDLMessageTeam data = m_team.messages.get(m_nLongSelectCommentLn);

        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_team_message.asp";
        request.listener = this;
        // The server is told which message to delete by its id, not by its list index. On success
        // the message list is fetched again starting from the first page.
        request.values.put("messageid", "" + data.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // 背景画像作成
    //=========================================================================================
    public CDLBackImage makeBackImage() {
        // Returns null when no team is set. Otherwise it uses the team icon when the detail
        // response found a nonzero image id, and the noimage1 drawable when it did not. The result
        // is given to each fragment pushed from this screen.
        CDLBackImage backImage = null;

        //詳細
        if( null != m_team ) {
            backImage = new CDLBackImage();
            if( null != m_team.imageIcon ) {
                backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_ICON;
                backImage.image = m_team.imageIcon;
            }
            else {
                backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
                backImage.resId = R.drawable.noimage1;
            }

            backImage.frame = true;
        }

        return backImage;
    }

    //=========================================================================================
    // チーム編集
    //=========================================================================================
    public void onTeamEdit() {
        //確認ダイアログ
        CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.edit_team_title), getString(R.string.edit_team_message),
                "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        teamEdit();

                    }
                });
        // Nothing changes until the dialog's listener runs; only that listener calls teamEdit.
        dialog.show(getFragmentManager(), "dialog_edit_team");
    }

    //=========================================================================================
    // チーム編集
    //=========================================================================================
    void teamEdit() {
        //設定
        CDLEditTeamManager.sharedManager().setTeam(m_team);

        //Activity表示
        Intent intent = new Intent(getActivity(), CDLEditTeamActivity.class);
        // The team reaches the editor through the shared CDLEditTeamManager rather than the
        // Intent, so it is set before the activity starts. The activity, not this fragment, starts
        // the editor with REQUEST_EDIT_TEAM.
        getActivity().startActivityForResult(intent, REQUEST_EDIT_TEAM);
    }

    //=========================================================================================
    // チーム申請
    //=========================================================================================
    public void onTeamApply() {
        //変更
        setTeamApply();
    }

    //=========================================================================================
    // チーム申請キャンセル
    //=========================================================================================
    public void onTeamApplyCancel() {
        //変更
        setTeamApplyCancel();
    }

    //=========================================================================================
    // チーム承認
    //=========================================================================================
    public void onTeamApproval(final CDLRacer racer) {
        // A null racer is ignored. Every underscore in the resource text is replaced with the
        // racer's name, and the permit request is sent only from the dialog listener through
        // teamApproval and setTeamPermit.
        if( null == racer )
            return;

        String message = getString(R.string.membership_request_permission);
        message = message.replace("_", "" + racer.name);
        CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.confirm), message,
                "Cancel", "OK", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                teamApproval(racer);
            }
        });
        dialog.show(getFragmentManager(), "dialog_team_approval");
    }

    //=========================================================================================
    // チーム承認
    //=========================================================================================
    void teamApproval(CDLRacer racer) {
        //承認
        setTeamPermit(racer);
    }

    //=========================================================================================
    // チーム申請却下
    //=========================================================================================
    public void onTeamReject(final CDLRacer racer) {
        // Same flow as approval: a null racer is ignored, underscores become the racer's name, and
        // only the dialog listener sends the reject request.
        if( null == racer )
            return;

        String message = getString(R.string.membership_request_reject);
        message = message.replace("_", "" + racer.name);
        CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.confirm), message,
                "Cancel", "OK", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                teamReject(racer);
            }
        });
        dialog.show(getFragmentManager(), "dialog_team_reject");
    }

    //=========================================================================================
    // チーム申請却下
    //=========================================================================================
    void teamReject(CDLRacer racer) {
        //却下
        setTeamReject(racer);
    }

    //=========================================================================================
    // チームレーサー選択
    //=========================================================================================
    public void onTeamRacer(CDLRacer racer) {
        //詳細
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        // Opens the tapped racer's detail with this team's background image.
        fragment.setRacer(racer);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    //=========================================================================================
    // チームメッセージ投稿
    //=========================================================================================
    public void onTeamPostMessage() {
        // The editor is opened with REQUEST_FRAGMENT_COMMENT, so its popped result reaches
        // onPopFragmentResult. Posting happens only later, in checkData.
        CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
        fragment.setRequestCode(REQUEST_FRAGMENT_COMMENT);
        fragment.setData("", "TEAM MESSAGE", getString(R.string.message), "", 100);
        fragment.setBackImage(makeBackImage());

        //フラグメント移動
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    //=========================================================================================
    // チームテキスト翻訳
    //=========================================================================================
    public void onTeamTextTranslate(ArrayAdapter adapter) {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Asks the server to translate the team's own text, sending the team id. The type value
        // here differs from the one used for a single message, and lang is the default locale
        // string, such as ja_JP. The answer is shown by the get_translation.asp branch of the
        // response handler.
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "61");
        request.values.put("id", "" + m_team.identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // コメント翻訳
    //=========================================================================================
    public void eventDetailAdapter_onTranslateComment(ArrayAdapter adapter, int ln) {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Same request for a single message. ln indexes m_team.messages as in the type-10 rows,
        // and the message's id is sent.
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "62");
        request.values.put("id", "" + m_team.messages.get(ln).identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チーム脱退
    //=========================================================================================
    public void onTeamLeave() {
        //脱退
        setTeamLeave();
    }

    //=========================================================================================
    // アイテム選択時
    //=========================================================================================
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps to the row list. Only the waiting footer (type 6) and the more row
        // (type 11) react to a tap.
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);

        //承認待ちチーム
        if( data.type == 6 ) {
            //承認一覧フラグメント取得
            CDLTeamApprovalFragment fragment = new CDLTeamApprovalFragment();
            // The approval list receives this same team object and the current background image.
            fragment.setTeam(m_team);
            fragment.setBackImage(makeBackImage());

            //移動
            CDLFragmentManager.pushRootFragment(this, fragment);
        }

        //メッセージもっと見る
        if( data.type == 11 ) {
            // The page-full condition is checked again before loading. Setting the loading flag
            // first makes the rebuild inside getMessageListAdd show the loading row.
            if( m_team.messages.size() == (offset + 1) * MESSAGE_NUM ) {
                m_isMessageLoading = true;
                getMessageListAdd();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    /* APIリクエスト処理 */
    //----------------------------------------------------------------------------------------------

    //=========================================================================================
    // チーム詳細取得
    //=========================================================================================
    public void getTeamDetail() {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Every reload goes through here. Only the team id is read, and the response replaces
        // m_team and starts the follow-up loads.
        request.url = "get_team_detail.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チームメンバー取得
    //=========================================================================================
    public void getMembers() {
        // Clearing the flag first makes checkLoadEnd wait for this response before it rebuilds.
        m_isGetMembers = false;
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_team_member_racer_list.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チーム待ちメンバーリスト取得
    //=========================================================================================
    public void getWaitMembers() {
        // Same pattern for the waiting list: its flag is cleared until the response sets it again.
        m_isGetWaitMembers = false;
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_team_waiting_racer_list.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チームメッセージリスト取得
    //=========================================================================================
    public void getMessages() {
        // Loads the first message page with isShowLoading set. Offset 1 and the New marker make
        // the response clear the list and reset paging to 0.
        m_isGetMessages = false;

        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_team_message_list_offset.asp";
        request.isShowLoading = true;
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        request.values.put("num", "" + MESSAGE_NUM);
        request.values.put("offset", "1");
        request.userInfo = "New";
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チームメッセージ追加取得
    //=========================================================================================
    public void getMessageListAdd() {
        // offset is raised before the request, so the rebuild already counts the extra page and
        // shows the loading row. From offset 0 it becomes 1 and the server offset sent is 1 * 30 +
        // 1 = 31, continuing from the first page's 1. The Add marker makes the response append,
        // and no loading overlay is shown because the loading row stands in for it.
        offset ++;
        makeAdapter();

        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_team_message_list_offset.asp";
        request.isShowLoading = false;
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        request.values.put("offset", "" + (offset * MESSAGE_NUM + 1));
        request.values.put("num", "" + MESSAGE_NUM);
        request.userInfo = "Add";
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チーム申請
    //=========================================================================================
    public void setTeamApply() {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Sends only the team id; on success observers are notified and the detail is fetched
        // again.
        request.url = "set_team_apply.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チーム申請キャンセル
    //=========================================================================================
    public void setTeamApplyCancel() {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Sends only the team id, like the apply request, and its response is handled the same
        // way.
        request.url = "set_team_apply_cancel.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チーム許可
    //=========================================================================================
    public void setTeamPermit(CDLRacer racer) {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Sends the team id and the racer's id; success fetches the detail again, so both member
        // lists refresh.
        request.url = "set_team_permit.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        request.values.put("racerid", "" + racer.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チーム申請却下
    //=========================================================================================
    public void setTeamReject(CDLRacer racer) {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Same parameters as the permit request; success also fetches the detail again.
        request.url = "set_team_reject.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        request.values.put("racerid", "" + racer.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チーム脱退
    //=========================================================================================
    public void setTeamLeave() {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Sends only the team id; on success this screen is popped instead of reloaded.
        request.url = "set_team_leave.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        CDLAPI.apiManager().request(request);
    }

    //=========================================================================================
    // チームメッセージ発言
    //=========================================================================================
    public void setTeamMessage(String message) {
        //JSON
        CDLAPIRequest request = new CDLAPIRequest();
        // Posts the editor text with the team id. On success the whole detail is fetched again,
        // which also reloads the messages for a status-1 team.
        request.url = "set_team_message.asp";
        request.listener = this;
        request.values.put("teamid", "" + m_team.identity);
        request.values.put("text", message);
        CDLAPI.apiManager().request(request);
    }

    //----------------------------------------------------------------------------------------------
    /* データロード終了処理 */
    //----------------------------------------------------------------------------------------------

    //=========================================================================================
    // データロード終了チェック
    //=========================================================================================
    public void checkLoadEnd() {
        // Rebuilds only when all three loads have finished, and marks the first load as done. Each
        // flag stays true once set, so a later single load, such as getMessages after a delete,
        // triggers a rebuild from its own response.
        if( true == m_isGetMembers && true == m_isGetWaitMembers && true == m_isGetMessages ) {
            m_isLoadFirst = false;
            makeAdapter();
        }
    }

    //----------------------------------------------------------------------------------------------
    /* APIイベント処理 */
    //----------------------------------------------------------------------------------------------

    //=========================================================================================
    // データ受信時
    //=========================================================================================
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
        //チーム詳細
        if( "get_team_detail.asp".equals(request.url) ) {
            // A missing key or a bad date anywhere in the team detail ends in the catch below,
            // which shows the server error alert.
            try {
                //変換
                SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                // A new CDLTeam replaces the old one, so the member, waiting and message lists
                // below are filled on the new object.
                m_team = new CDLTeam();

                //チーム
                JSONObject jsonTeam = json.getJSONObject("team");

                //ID設定
                m_team.identity = jsonTeam.getInt("id");

                //名前
                m_team.name = jsonTeam.isNull("name") ? null : jsonTeam.getString("name");

                //説明
                m_team.description = jsonTeam.isNull("text") ? null : jsonTeam.getString("text");

                //日付
                String registStr = jsonTeam.isNull("regist") ? null : jsonTeam.getString("regist");
                // A JSON null date is skipped, and a date that fails to parse ends in the catch
                // below. The expected pattern is "yyyy/MM/dd HH:mm:ss".
                if( null != registStr ) {
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(new Date(simple.parse(registStr).getTime()));
                    m_team.date = temp.getTime();
                }

                //メイン画像
                JSONObject jsonTeamImage = jsonTeam.getJSONObject("image");
                CDLImage teamImage = new CDLImage();
                teamImage.identity = jsonTeamImage.getInt("id");
                // An image id of 0 leaves imageIcon unassigned, so makeBackImage falls back to the
                // placeholder drawable.
                if( 0 != teamImage.identity ) {
                    teamImage.url = jsonTeamImage.getString("url");
                    m_team.imageIcon = teamImage;
                }

                //カバー画像
                JSONObject jsonCoverImage = jsonTeam.getJSONObject("coverimage");
                // A JSON null cover id is skipped before getInt could fail on it, and an id of 0
                // is skipped too.
                if( !jsonCoverImage.isNull("id") ) {
                    CDLImage cover = new CDLImage();
                    cover.identity = jsonCoverImage.getInt("id");
                    if( 0 != cover.identity ) {
                        cover.url = jsonCoverImage.getString("url");
                        m_team.imageCover = cover;
                    }
                }

                //ステータス
                m_team.status = jsonTeam.getInt("status");

                //チームステータス判定
                if( 1 == m_team.status ) {
                    //メンバー、待ちメンバー、メッセージ取得
                    getMembers();
                    // Status 1 needs all three lists. Each call clears its own flag, so
                    // checkLoadEnd waits for all three responses.
                    getWaitMembers();
                    getMessages();
                }
                else {
                    //メンバーのみ取得
                    getMembers();
                    // Other statuses fetch members only and mark the other two loads done, so the
                    // members response alone triggers the rebuild.
                    m_isGetWaitMembers = true;
                    m_isGetMessages = true;
                }
            }
            catch( Exception e ) {
                // On failure no follow-up load is started, and since checkLoadEnd runs only from
                // responses, the list is not rebuilt.
                didError(request, null);
            }
        }
        //チームメンバー
        else if( "get_team_member_racer_list.asp".equals(request.url) ) {
            try {
                // The list is cleared before parsing, so a reload never duplicates members. A
                // failure part-way keeps the racers parsed so far, leaves the flag unset and skips
                // the rebuild.
                m_team.members.clear();
                JSONArray jsonRacers = json.getJSONArray("racers");

                for( int i=0; i<jsonRacers.length(); i++ ) {
                    //レーサー
                    JSONObject jsonRacer = jsonRacers.getJSONObject(i);
                    CDLRacer racer = new CDLRacer();
                    racer.identity = jsonRacer.getInt("id");
                    racer.name = jsonRacer.getString("name");

                    //アイコン画像
                    JSONObject iconImage = jsonRacer.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = iconImage.getInt("id");
                    // Only a positive image id attaches an icon; 0 or a negative id leaves the
                    // racer without one.
                    if( image.identity > 0 ) {
                        image.url = iconImage.getString("url");
                        racer.imageIcon = image;
                    }

                    //レーサー設定
                    m_team.members.add(racer);
                }

                //ロード終了チェック
                m_isGetMembers = true;
                checkLoadEnd();
            }
            catch( Exception e ) {
                didError(request, null);
            }
        }
        //チーム待ちメンバー取得
        else if( "get_team_waiting_racer_list.asp".equals(request.url) ) {
            try {
                // Parsed the same way as the members, but into waitmembers; makeAdapter lists at
                // most two of them.
                m_team.waitmembers.clear();
                JSONArray jsonRacers = json.getJSONArray("racers");

                for( int i=0; i<jsonRacers.length(); i++ ) {
                    //レーサー
                    JSONObject jsonRacer = jsonRacers.getJSONObject(i);
                    CDLRacer racer = new CDLRacer();
                    racer.identity = jsonRacer.getInt("id");
                    racer.name = jsonRacer.getString("name");

                    //アイコン画像
                    JSONObject iconImage = jsonRacer.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = iconImage.getInt("id");
                    if( image.identity > 0 ) {
                        image.url = iconImage.getString("url");
                        racer.imageIcon = image;
                    }

                    //レーサー設定
                    m_team.waitmembers.add(racer);
                }

                //ロード終了チェック
                m_isGetWaitMembers = true;
                checkLoadEnd();
            }
            catch( Exception e ) {
                didError(request, null);
            }
        }
        //チームメッセージ取得
        else if( "get_team_message_list_offset.asp".equals(request.url) ) {
            try {
                //変換
                SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                // The New marker from getMessages clears the list and resets offset to 0. The Add
                // marker from getMessageListAdd keeps both and appends the page.
                if(request.userInfo == "New") {
                    m_team.messages.clear();
                    offset = 0;
                }
                JSONArray jsonMessages = json.getJSONArray("messages");

                for( int i=0; i<jsonMessages.length(); i++ ) {
                    //メッセージ
                    JSONObject jsonMessage = jsonMessages.getJSONObject(i);
                    CDLMessageTeam message = new CDLMessageTeam();
                    // The id is what delComment and the message translation request send. A
                    // nonzero auto value, read just below, marks an auto post, which
                    // onItemLongClick does not offer for deletion.
                    message.identity = jsonMessage.getInt("id");
                    message.text = jsonMessage.getString("text");

                    //自動投稿
                    message.isAuto = (0 != jsonMessage.getInt("auto")) ? true : false;

                    //日付
                    String registStr = jsonMessage.isNull("regist") ? null : jsonMessage.getString("regist");
                    if( null != registStr ) {
                        Calendar temp = Calendar.getInstance();
                        temp.setTime(new Date(simple.parse(registStr).getTime()));
                        message.date = temp.getTime();
                    }

                    //レーサー
                    JSONObject jsonRacer = jsonMessage.getJSONObject("racer");
                    message.racer = new CDLRacer();
                    message.racer.identity = jsonRacer.getInt("id");
                    message.racer.name = jsonRacer.getString("name");

                    //アイコン画像
                    JSONObject iconImage = jsonRacer.getJSONObject("image");
                    // Only a positive image id attaches an icon. premium is true only for exactly
                    // 1, so 0 and 2 both give false; it decides whether copying is offered on a
                    // long press.
                    CDLImage image = new CDLImage();
                    image.identity = iconImage.getInt("id");
                    if( image.identity > 0 ) {
                        image.url = iconImage.getString("url");
                        message.racer.imageIcon = image;
                    }

                    //プレミアムユーザ
                    message.racer.premium = (1 == jsonRacer.getInt("premium")) ? true : false;

                    //メッセージ設定
                    m_team.messages.add(message);
                }

                //ロード終了チェック
                m_isGetMessages = true;
                // Clearing the loading flag lets the next rebuild show the more row again if the
                // page came back full; for example, 30 more messages at offset 1 give 60 = (1 + 1)
                // * 30.
                m_isMessageLoading = false;
                checkLoadEnd();
            }
            catch( Exception e ) {
                didError(request, null);
            }
        }
        //チーム申請
        else if( "set_team_apply.asp".equals(request.url) ) {
            //通知
            CDLObserverCenter.observer().postNotify("ChangeApplyStatusTeam");

            // Apply and apply-cancel both notify other screens through ChangeApplyStatusTeam and
            // fetch the detail again, so the status-dependent rows change.
            getTeamDetail();
        }
        //チーム申請キャンセル
        else if( "set_team_apply_cancel.asp".equals(request.url) ) {
            //通知
            CDLObserverCenter.observer().postNotify("ChangeApplyStatusTeam");

            getTeamDetail();
        }
        //チーム許可
        else if( "set_team_permit.asp".equals(request.url) ) {
            // Permit and reject only fetch the detail again; the refreshed detail reloads both
            // member lists.
            getTeamDetail();
        }
        //チーム申請却下
        else if( "set_team_reject.asp".equals(request.url) ) {
            getTeamDetail();
        }
        //チーム脱退
        else if( "set_team_leave.asp".equals(request.url) ) {
            //通知
            CDLObserverCenter.observer().postNotify("LeaveSelfTeam");

            //終了
            CDLFragmentManager.popFragment(this);
        }
        //チームメッセージ送信
        else if( "set_team_message.asp".equals(request.url) ) {
            // A sent message fetches the whole detail again, which for status 1 brings the message
            // list back to its first page.
            getTeamDetail();
        }
        //テキスト翻訳
        else if( "get_translation.asp".equals(request.url) ) {
            try {
                // A translate value other than success shows the unavailable alert instead, and a
                // missing key ends in the catch.
                if( "success".equals(json.getString("translate")) ) {
                    String translate = json.getString("text");
                    CDLAlertUtils.showOKAlert(CDLTeamDetailFragment.this, getString(R.string.translation_result), translate, "CDL_TRANSLATE_MACHINE_TEXT_SUCCESS");
                }
                else {
                    CDLAlertUtils.showOKAlert(CDLTeamDetailFragment.this, getString(R.string.error), getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_MACHINE_TEXT_ERROR");
                }
            }
            catch( Exception e ) {
                didError(request, null);
            }
        }
        //メッセージ削除
        else if( "del_team_message.asp".equals(request.url) ) {
            //メッセージ再取得
            getMessages();
        }
    }

    //=========================================================================================
    // APIデータ受信
    //=========================================================================================
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        // Responses that arrive after the fragment lost its activity are dropped. All others are
        // handled on the UI thread, because the handler rebuilds the list and adapter.
        if( null == getActivity() )
            return;

        //メインスレッドで処理
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //データ受信処理
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }

    //=========================================================================================
    // APIメンテナンス受信
    //=========================================================================================
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // Maintenance answers show an alert built from the response JSON; no state in this
        // fragment changes.
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    //=========================================================================================
    // APIコネクションエラー受信
    //=========================================================================================
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Connection failures of any request show the same alert, and the request is not sent
        // again.
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    //=========================================================================================
    // APIエラー受信
    //=========================================================================================
    public void didError(CDLAPIRequest request, VolleyError error) {
        // The parse catches above also arrive here, with a null error. The alert is the same
        // whichever request failed.
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
