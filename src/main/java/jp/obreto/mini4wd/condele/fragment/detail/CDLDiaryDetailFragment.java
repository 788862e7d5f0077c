/*
 * Shows one diary's detail as a list screen and drives every action on it. reloadPage requests the
 * diary detail. Once that response parses, didEndGetDetail sends six more requests (images, tags,
 * comments, machines, circuits, events). Each of the seven responses sets its own m_isGet flag and
 * calls checkLoadEnd, which rebuilds the adapter only when all seven flags are true. API callbacks
 * arrive through didReceive and are moved onto the UI thread before receiveSuccessAPIOnMainThread
 * changes the shared m_diary. m_diary must be set through setDiary, or restored in onCreate from
 * saved state, before onActivityCreated runs, because nearly every method dereferences it.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPhotoActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostDiaryActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.fragment.search.CDLSearchTagDiaryFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentDiary;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.diary.CDLDiaryDetailManager;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLDiaryDetailAdapter;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonLimitLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List fragment that receives API results, list long presses, row button callbacks from
 * CDLDiaryDetailAdapter, the premium prompt from the lock layout, and notifications from
 * CDLObserverCenter.
 */
public class CDLDiaryDetailFragment extends CDLCommonListFragment implements
        CDLAPIRequest.RequestListener,
        AdapterView.OnItemLongClickListener,
        CDLDiaryDetailAdapter.CDLDiaryDetailAdapterListener ,
        CDLCommonLimitLayout.CDLCommonLimitLayoutListener,
        Observer
{
    //リクエスト IDENTITY
    private static final int REQUEST_FRAGMENT_COMMENT             = 1;
    /**
     * Passed to startActivityForResult when the edit screen opens. onActivityResult acts on this
     * code only.
     */
    private static final int REQUEST_EDIT_DIARY                   = 10;
    /**
     * Passed when the photo viewer opens. onActivityResult's switch has no case for it, so its
     * result goes to the default branch.
     */
    private static final int REQUEST_VIEW_IMAGE                   = 20;

    //コメント読み込み
    private static final int CDL_DIARY_COMMENT_LOAD = 30;

    //セーブ ID
    private static final String SAVE_DIARY_ID               = "save_diary_id";

    /**
     * Diary being shown. API responses overwrite its fields and lists in place, and the adapter
     * reads this same object. setDiary also registers it with CDLDiaryDetailManager so it can be
     * found again by id.
     */
    private CDLDiary            m_diary                     = null;
    /**
     * Stays true until checkLoadEnd first sees every part loaded. While true, onActivityCreated
     * starts a reload. exchangePremium sets it back to true.
     */
    private boolean             m_isLoadFirst               = true;

    /**
     * Each of the seven m_isGet flags is cleared when its request is sent and set when its
     * response parses. checkLoadEnd needs all seven to be true. In the lock branch the detail flag
     * is set even though no other request was sent.
     */
    private boolean             m_isGetDetail               = false;
    private boolean             m_isGetImages               = false;
    private boolean             m_isGetTags                 = false;
    private boolean             m_isGetComments             = false;
    private boolean             m_isGetMachines             = false;
    private boolean             m_isGetCircuits             = false;
    private boolean             m_isGetEvents               = false;
    /**
     * Becomes true when a comment page returns fewer than CDL_DIARY_COMMENT_LOAD items, or when a
     * comment request fails. It stops onScrollBottom from paging and leaves out the row of type
     * 19.
     */
    private boolean             m_isLoadEnd                 = false;
    /**
     * True while a comment page request is in flight, so scrolling to the bottom repeatedly cannot
     * send overlapping page requests.
     */
    private boolean             m_isLoading                 = false;
    /**
     * Set by the observer callback and acted on in onResume. The fragment is popped on resume
     * rather than while a notification is being delivered.
     */
    private boolean             m_isFinishActivity          = false;
    /**
     * Set by showLock. On the next onActivityCreated it makes the lock layout show again in place
     * of a reload.
     */
    private boolean             m_bLock                     = false;

    /**
     * Replaced as a whole by each makeAdapter call. The success handlers for saving and unsaving
     * only call notifyDataSetChanged on it.
     */
    CDLDiaryDetailAdapter       m_adapter                   = null;
    /**
     * Index into m_diary.comments of the last comment long-pressed for the menu. The value is -1
     * before any press. It is checked against the list size before use, because the list can be
     * replaced between the press and the menu choice.
     */
    int                         m_nLongSelectCommentLn      = -1;
    /**
     * Comment text returned by the editor fragment. It is held here until checkData posts it once
     * the view is rebuilt.
     */
    String                      m_sComment                  = null;

    //implement Observer
    public void update(Observable observable, Object data)
    {
        // The cast assumes every notification from CDLObserverCenter carries a CDLObserverEvent.
        // Any other event name leaves the fragment unchanged.
        CDLObserverEvent event = (CDLObserverEvent) data;
        if ("PostDiaryNotPremium".equals(event.name)) {
            m_isFinishActivity = true;
        }
    }

    /**
     * Finishes the pop that update asked for, once the fragment is in the foreground again.
     */
    public void onResume() {
        super.onResume();
        if (m_isFinishActivity) {
            // The fragment leaves the stack without a result.
            CDLFragmentManager.popFragment(this);
        }
    }

    //implemettation Fragment

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registration here is matched by deleteObserver in onDetach, so notifications reach this
        // fragment only while it is attached.
        CDLObserverCenter.observer().addObserver(this);
    }
    public void onDetach() {
        super.onDetach();
        if (m_diary != null) {
            // Matches pushDiary in setDiary, so the manager stops holding this diary once the
            // fragment is gone.
            CDLDiaryDetailManager.sharedManager().popDiary(m_diary.identity);
        }

        CDLObserverCenter.observer().deleteObserver(this);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_diary != null) {
            // Only the id is saved. onCreate uses it to get the same diary object back from
            // CDLDiaryDetailManager. If no diary was set, nothing is written.
            outState.putInt(SAVE_DIARY_ID, m_diary.identity);
        }
    }

    public void onPullToRefresh() {
        super.onPullToRefresh();
        reloadPage();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_diary == null) {
            if (savedInstanceState != null) {
                // A missing key yields the default 0, which is looked up as it stands. A diary
                // already set through setDiary is never replaced.
                m_diary = CDLDiaryDetailManager.sharedManager().getDiary(savedInstanceState.getInt(SAVE_DIARY_ID, 0));
            }

        }

    }
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getActivity().getString(R.string.diary_title));
        setPullToRefresh(true);
        setHeaderLineColor(1);

        // A lock seen earlier in this instance is shown again on the recreated view, with no
        // request sent. Otherwise a reload starts on the first load or when no diary is held.
        // makeAdapter below still runs with whatever data is already held.
        if (m_bLock) {
            showLock();
        } else if ((m_diary == null) || (m_isLoadFirst)) {
            reloadPage();
        }

        // Long presses are handled in onItemLongClick, which only reacts to comment rows.
        m_listView.setOnItemLongClickListener(this);
        // Builds rows from the current m_diary right away. The diary's lists must already exist
        // here, because their sizes are read before any response arrives.
        makeAdapter();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes any soft keyboard left open, for example after coming back from the comment
        // editor.
        inputMethodManager.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);

        // Runs after the adapter exists. A comment handed back by the editor is posted here, and
        // the list refreshes when the post succeeds.
        checkData();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int requestCodeChild = requestCode;
        int resultCodeChild = resultCode;
        // Logs every result, including codes this fragment ignores.
        CDLLogUtils.showLog("activity request : " + requestCodeChild + ",  result : " + resultCodeChild);

      // Only REQUEST_EDIT_DIARY with result code 100 notifies other screens with "EditSelfDiary"
      // and reloads. Any other pair returns with no effect.
      switch (requestCodeChild) {
           case REQUEST_EDIT_DIARY:
                if (resultCodeChild == 100) {
                    CDLObserverCenter.observer().postNotify("EditSelfDiary");
                    reloadPage();
                }
                return;
           default:
               break;
       }

    }

    /**
     * Clears the lock state and forces a reload at the next onActivityCreated. The bPremium
     * argument is not read.
     */
    public void exchangePremium(boolean bPremium) {
        m_isLoadFirst = true;
        m_bLock = false;
    }


    //implemettation CDLFragement
    public void onPopFragmentResult(int requestCode, int resultCode, Intent intent)
    {
        // The base class handles the pop result before the request code is inspected here.
        super.onPopFragmentResult(requestCode, resultCode, intent);

        int requestCodeChild = requestCode;
        int resultCodeChild = resultCode;
        // REQUEST_FRAGMENT_COMMENT with result 1 and a non-null intent stores the "text" extra.
        // Posting waits for checkData, which runs once the view is back.
        switch (requestCodeChild) {
            case REQUEST_FRAGMENT_COMMENT:
                if (resultCodeChild == 1 && intent != null) {
                    m_sComment = intent.getStringExtra("text");
                }
                return;
            default:
                break;
        }


    }

    public void checkData() {
        // Null or empty text is not sent. The field is cleared after sending, so a later
        // onActivityCreated cannot post the same comment twice.
        if ((m_sComment != null) && (m_sComment.length() > 0)) {
            setDiaryComment(m_sComment);
            m_sComment = null;
        }
    }

    //get method , set method
    public void setDiary(CDLDiary diary) {
        // The caller supplies the diary before the fragment loads. The manager keeps it so
        // onCreate can restore it by id after recreation.
        m_diary = diary;
        CDLDiaryDetailManager.sharedManager().pushDiary(m_diary);
    }

    /*
     * リロード
     */
    public void reloadPage() {
        //詳細取得
        m_isGetDetail = true;
        // Only the detail request is sent here. The other six are sent from didEndGetDetail once
        // the detail parses.
        getDiaryDetail();
    }

    /*
     * 詳細取得完了
     */
    public void didEndGetDetail() {
        //画像一覧取得
        getDiaryImages();
        //タグ一覧取得
        getDiaryTagList();
        //コメント取得
        getDiaryCommentList();
        //マシン一覧取得
        getDiaryMachines();
        //コース一覧取得
        getDiaryCircuits();
        //イベント一覧取得
        getDiaryEvents();
    }

    /*
     * アダプター作成
     */
    public void makeAdapter() {
        // setScrollPrice and resetScrollPrice, both inherited, bracket the swap of the list's
        // adapter.
        this.setScrollPrice();

        //データ追加
            List<CDLAdapterData> listData = new ArrayList<CDLAdapterData>();

            // Row type 0 appears only when the signed-in racer is the diary's author. For example,
            // author id 12 viewed by racer 12 gets it, and racer 40 does not.
            if (m_diary.racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
                CDLTypeAdapterData nTypeAdpterData = new CDLTypeAdapterData();
                nTypeAdpterData.type = 0;

                listData.add(nTypeAdpterData);
            }

            {
                // Row types 1 to 4 are always added, in this order.
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 1;

                listData.add(typeAdpterData);
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 2;

                listData.add(typeAdpterData);
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 3;

                listData.add(typeAdpterData);
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 4;

                listData.add(typeAdpterData);
            }

            {
                int nLn = 0;
                // Groups machines three per row with ceiling division. 0 machines give 0 rows, 1
                // to 3 give 1 row, 4 give 2 rows, and 7 give 3 rows. Each row carries its row
                // index in ln.
                for (nLn = 0 ; nLn < ((m_diary.machines.size() + 2) / 3) ; nLn++) {
                    CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                    typeAdpterData.type = 5;
                    typeAdpterData.ln = nLn;

                    listData.add(typeAdpterData);
                }
            }

            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 6;

                listData.add(typeAdpterData);
            }


            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 7;

                listData.add(typeAdpterData);
            }

            {
                int nLn = 0;
                // Events use the same three-per-row grouping as machines. For example, 5 events
                // give (5+2)/3 = 2 rows of type 8.
                for (nLn = 0 ; nLn < ((m_diary.events.size() + 2) / 3) ; nLn++) {
                    CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                    typeAdpterData.type = 8;
                    typeAdpterData.ln = nLn;

                    listData.add(typeAdpterData);
                }
            }

            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 9;

                listData.add(typeAdpterData);
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 10;

                listData.add(typeAdpterData);
            }
            {
                int nLn = 0;
                // Circuits use the same three-per-row grouping. For example, 3 circuits give
                // (3+2)/3 = 1 row of type 11.
                for (nLn = 0 ; nLn < ((m_diary.circuits.size() + 2) / 3) ; nLn++) {
                    CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                    typeAdpterData.type = 11;
                    typeAdpterData.ln = nLn;

                    listData.add(typeAdpterData);
                }
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 12;

                listData.add(typeAdpterData);
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 13;

                listData.add(typeAdpterData);
            }
            {
                // The tag row of type 14 is added only when the diary has at least one tag.
                if (m_diary.tags.size() > 0) {
                    CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                    typeAdpterData.type = 14;

                    listData.add(typeAdpterData);
                }
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 15;

                listData.add(typeAdpterData);
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 16;

                listData.add(typeAdpterData);
            }
            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 17;

                listData.add(typeAdpterData);
            }

            {
                int nLn = 0;
                // One row of type 18 per loaded comment, with ln as its index into
                // m_diary.comments. onItemLongClick maps a row back to its comment through ln.
                for (nLn = 0 ; nLn < m_diary.comments.size() ; nLn++) {
                    CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                    typeAdpterData.type = 18;
                    typeAdpterData.ln   = nLn;
                    listData.add(typeAdpterData);
                }
            }
            // The row of type 19 is present only while more comment pages may exist. Once
            // m_isLoadEnd is true, the next rebuild leaves it out.
            if (m_isLoadEnd == false) {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 19;

                listData.add(typeAdpterData);
            }

            {
                CDLTypeAdapterData typeAdpterData = new CDLTypeAdapterData();
                typeAdpterData.type = 20;

                listData.add(typeAdpterData);
            }

            //アダプター作成
            m_adapter = new CDLDiaryDetailAdapter( getActivity() ,0,listData);
            // The adapter reads the diary directly, and its row buttons call back into the
            // diaryDetailAdapter_ methods below.
            m_adapter.setDiary(m_diary);
            m_adapter.setListener(this);

            // Setting a new adapter replaces every row at once.
            m_listView.setAdapter(m_adapter);

        this.resetScrollPrice();
    }

    /**
     * Returns a detail-type background built from the diary's first image, or null when there is
     * no diary or no image. Every pushed fragment gets one from here.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = null;

        if ((m_diary != null) && (m_diary.images.size() > 0)) {
            backImage = new CDLBackImage();
            backImage.type      = CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_DETAIL;
            backImage.image     = m_diary.images.get(0);
            backImage.frame     = false;
        }

        return backImage;
    }


    /*
     * スクロール最下部イベント
     */
    public void onScrollBottom() {
        // Asks for the next page only when more may exist and no page request is in flight.
        if (m_isLoadEnd == false && m_isLoading == false) {
            //次のコメント取得
            getDiaryCommentListAdd();
        }
    }

    /*
     ロングタップ
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row in this adapter is a CDLTypeAdapterData, so the cast holds for any position.
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData) m_adapter.getItem(position);
        // Only comment rows of type 18 react. Any other row returns false.
        if (adapterData.type == 18) {
            CDLCommentDiary comment = m_diary.comments.get(adapterData.ln);

            // A viewer who wrote neither the diary nor the comment gets no menu. The text is
            // copied straight away if the viewer or the commenter is premium, and the press is
            // still consumed. For example, a premium viewer long-pressing another racer's comment
            // on another racer's diary copies it.
            if ((m_diary.racer.identity != CDLAccountManager.accountManager().getRacer().identity) && (comment.racer.identity != CDLAccountManager.accountManager().getRacer().identity)) {
                if ((CDLAccountManager.accountManager().getRacer().premium == true) || (comment.racer.premium == true)) {
                    CDLClipboardManager.setTextToClipboard(getActivity(), comment.text);
                }
                return true;
            }

            // Saved so onActionSheet and delComment can find the comment after the sheet closes.
            m_nLongSelectCommentLn = adapterData.ln;

            CharSequence[] items = null;
            // With premium on either side the menu is delete, copy, cancel. Otherwise it is
            // delete, cancel. In the two-item menu, index 1 is cancel, so onActionSheet checks the
            // premium rule again before copying.
            if ((CDLAccountManager.accountManager().getRacer().premium == true) || (comment.racer.premium == true)) {
                items = new CharSequence[] { getString(R.string.comment_delete) , getString(R.string.copy_to_the_clipboard) , getString(R.string.cancel) };
            } else {
                items = new CharSequence[] { getString(R.string.comment_delete) , getString(R.string.cancel) };
            }

            // The "diary_comment_delete" tag sends the choice to the matching branch of
            // onActionSheet.
            CDLActionSheet.show(getActivity(), items ,"diary_comment_delete");
            return true;
        }
        // Lets the list handle long presses on rows other than comments.
        return false;
    }

    /*
    *  ダイアリー画像押下
    */
    public void diaryDetailAdapter_onDiaryImage(ArrayAdapter arrayAdapter) {
        // Opens the image at the index stored on the diary in selectPhotoIndex.
        CDLImage image = m_diary.images.get(m_diary.selectPhotoIndex);

        //フォト
        Intent intent = new Intent(getActivity(), CDLPhotoActivity.class);
        intent.putExtra("ImageUrl",image.url);
        // Started from the hosting activity with REQUEST_VIEW_IMAGE.
        getActivity().startActivityForResult(intent,REQUEST_VIEW_IMAGE);
        // Fade in and out in place of the default activity transition.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


    }
    //コメント
    public void diaryDetailAdapter_onCommentPost(ArrayAdapter arrayAdapter) {
        // Opens the text editor as a child fragment. Its result comes back through
        // onPopFragmentResult with REQUEST_FRAGMENT_COMMENT.
        CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
        fragment.setRequestCode(REQUEST_FRAGMENT_COMMENT);
        fragment.setData("","DIARY COMMENT",getString(R.string.comment),"",100);
        // The editor shows this diary's first image as its background when there is one.
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this,fragment);
    }
    //ダイアリー保存
    public void diaryDetailAdapter_onDiarySave(ArrayAdapter arrayAdapter) {
        // The current cool flag picks between saving and unsaving. Local state changes only in the
        // success handler, never here.
        CDLAPIRequest request = new CDLAPIRequest();
        if (m_diary.cool == true) {
            //保存解除
            request.url       = "del_diary_save.asp";
        } else {
            //保存
            request.url       = "set_diary_save.asp";
        }
        // The reply comes back to receiveSuccessAPIOnMainThread, which tells the two endpoints
        // apart by URL.
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);

    }
    //ダイアリー編集
    public void diaryDetailAdapter_onEditDiary(ArrayAdapter arrayAdapter) {
        // The edit screen works on a copy, so m_diary is unchanged until the edit returns result
        // 100 and the page reloads.
        CDLDiary diary = new CDLDiary();
        diary.copyWithDiary(m_diary);
        // The copy is handed over through CDLPostDiaryManager and not through the intent.
        CDLPostDiaryManager.sharedManager().setDiary(diary);

        //ダイアリー編集
        Intent intent = new Intent(getActivity(), CDLPostDiaryActivity.class);
        // onActivityResult handles the result under REQUEST_EDIT_DIARY.
        getActivity().startActivityForResult(intent,REQUEST_EDIT_DIARY);
    }
    //ダイアリー削除
    public void diaryDetailAdapter_onDeleteDiary(ArrayAdapter arrayAdapter) {
        // Deletion happens only through the OK listener. Cancel has no listener and just closes
        // the dialog.
        CDLDialogFragment.newInstance(getString(R.string.del_diary_title),getString(R.string.del_diary_message),"Cancel","OK",null
                ,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick( DialogInterface dialogInterface, int which ){
                        delDiary();
                    }
                }).show(getFragmentManager(), "dialog_delete_diary");
    }
    //タグ
    public void diaryDetailAdapter_onTag(ArrayAdapter arrayAdapter , int nPosition) {
        // A position past the end of the tag list is ignored.
        if (m_diary.tags.size() <= nPosition) {
            //件数チェック
            return;
        }

        String tag = m_diary.tags.get(nPosition);

        CDLSearchTagDiaryFragment newFlagment = new CDLSearchTagDiaryFragment();
        newFlagment.setTag(tag);
        newFlagment.setBackImage(this.makeBackImage());

        CDLFragmentManager.pushRootFragment(this,newFlagment);
    }
    //ライダー詳細
    public void diaryDetailAdapter_onRacer(ArrayAdapter arrayAdapter){
        //ライダー詳細
        CDLRacerDetailFragment racerDetailFragment = new CDLRacerDetailFragment();

        // Opens the diary author's profile.
        racerDetailFragment.setRacer(m_diary.racer);
        racerDetailFragment.setBackImage(this.makeBackImage());

        CDLFragmentManager.pushRootFragment(this,racerDetailFragment);
    }

    //ライダー詳細(コメント)
    public void diaryDetailAdapter_onCommentIcon(ArrayAdapter arrayAdapter, int nPosition) {
        // A position past the end of the comment list is ignored.
        if (m_diary.comments.size() <= nPosition) {
            //件数チェック
            return;
        }

        // Opens the profile of the racer who wrote that comment.
        CDLRacer racer = m_diary.comments.get(nPosition).racer;

        //ライダー詳細
        CDLRacerDetailFragment racerDetailFragment = new CDLRacerDetailFragment();

        racerDetailFragment.setRacer(racer);
        racerDetailFragment.setBackImage(this.makeBackImage());

        CDLFragmentManager.pushRootFragment(this,racerDetailFragment);
    }

    //シェア
    public void diaryDetailAdapter_onShare(ArrayAdapter arrayAdapter) {
        // Index 0 shares and index 1 copies the URL. onActionSheet handles both under the "share"
        // tag.
        CharSequence[] items = new CharSequence[] {  getString(R.string.do_share)  , getString(R.string.copy_url)};

        CDLActionSheet.show(getActivity(), items ,"share");
    }


    //テキストを翻訳
    public void diaryDetailAdapter_onTranslateText(ArrayAdapter arrayAdapter) {
        // The diary text is translated with type 71. The comment translation below uses 72, and
        // both go to the same endpoint.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_translation.asp";
        request.listener  = this;
        request.values.put("type", "71");
        request.values.put("id", "" + m_diary.identity);

        Locale locale = Locale.getDefault();
        // Locale.toString gives a value such as "ja_JP" for the device's default locale.
        request.values.put("lang", locale.toString());
        CDLAPI.apiManager().request(request);
    }
    public void diaryDetailAdapter_onTranslateComment(ArrayAdapter arrayAdapter , int nPosition) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_translation.asp";
        request.listener  = this;
        request.values.put("type", "72");
        // The comment id is taken at the given position. The reply is shown through the same
        // translation alert as the diary text.
        request.values.put("id", "" + m_diary.comments.get(nPosition).identity);

        Locale locale = Locale.getDefault();
        request.values.put("lang", locale.toString());
        CDLAPI.apiManager().request(request);
    }

    /*
    * クールリスト
     */
    public void diaryDetailAdapter_onCoolNum(ArrayAdapter arrayAdapter){
        // The cool list screen gets the whole diary object.
        CDLDiaryCoolListFragment fragment = new CDLDiaryCoolListFragment();
        fragment.setDiary(m_diary);
        fragment.setBackImage(this.makeBackImage());
        CDLFragmentManager.pushRootFragment(this,fragment);
    }
    /*
     * マシン
     */
    public void diaryDetailAdapter_onMachine(ArrayAdapter arrayAdapter , int nPosition) {
        // A position past the end of the machine list is ignored.
        if (m_diary.machines.size() <= nPosition) {
            //件数チェック
            return;
        }
        CDLMachine machine = m_diary.machines.get(nPosition);
        //マシン詳細
        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();

        fragment.setMachine(machine);
        fragment.setBackImage(this.makeBackImage());

        CDLFragmentManager.pushRootFragment(this,fragment);
    }
    /*
     * コース
     */
    public void diaryDetailAdapter_onCircuit(ArrayAdapter arrayAdapter , int nPosition) {
        // A position past the end of the circuit list is ignored.
        if (m_diary.circuits.size() <= nPosition) {
            //件数チェック
            return;
        }
        CDLCircuit course = m_diary.circuits.get(nPosition);
        //コース詳細
        CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();

        fragment.setCircuit(course);
        fragment.setBackImage(this.makeBackImage());

        CDLFragmentManager.pushRootFragment(this,fragment);
    }
    /*
     * イベント
     */
    public void diaryDetailAdapter_onEvent(ArrayAdapter arrayAdapter , int nPosition) {
        // A position past the end of the event list is ignored.
        if (m_diary.events.size() <= nPosition) {
            //件数チェック
            return;
        }
        CDLEvent event = m_diary.events.get(nPosition);
        //イベント詳細
        CDLEventDetailFragment fragment = new CDLEventDetailFragment();

        fragment.setEvent(event);
        fragment.setBackImage(this.makeBackImage());

        CDLFragmentManager.pushRootFragment(this,fragment);
    }



    /*
    *　CDLCommonLimitLayoutListener
     */
    public void commonLimit_onPremium(View view) {
        //プレミアムに誘う
        CDLPremiumFragment fragment = new CDLPremiumFragment();
        // Called from the lock layout's premium button. It opens the premium screen on this stack.
        fragment.setBackImage(this.makeBackImage());
        CDLFragmentManager.pushRootFragment(this,fragment);
    }


    /*
    * アクションシート
    */
    public void onActionSheet(CDLActionSheetObserverCenter observer, Object data) {
        // CDLActionSheet reports the chosen index as "which" and the sheet's tag as "tag".
        Bundle bundle = (Bundle)data;

        int nWhich = bundle.getInt("which");
        String sTag = bundle.getString("tag");

        if ("share".equals(sTag)) {

            // Choice 0 sends plain text through ACTION_SEND: the diary name in brackets followed
            // by the share URL with the diary id. Choice 1 copies only that URL.
            if (nWhich == 0) {
                // シェアの実装をします。
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "【" + m_diary.name + "】" + "https://diary-share.example/diary.html" + "?id=" + m_diary.identity);
                getActivity().startActivity(sendIntent);
            } else if (nWhich == 1) {
                ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // クリップボードにURLをコピーします
                ClipData clip = ClipData.newPlainText("url", "https://diary-share.example/diary.html" + "?id=" + m_diary.identity);
                // Replaces whatever the system clipboard held.
                cm.setPrimaryClip(clip);
            }

        } else if ("diary_comment_delete".equals(sTag)) {
            // The comment list may have been reloaded since the long press.
            if ((m_nLongSelectCommentLn < 0) || (m_diary.comments.size() <= m_nLongSelectCommentLn)) {
                // Also covers the initial value -1, when no comment has been chosen yet.
                return;
            }
            // Read before the dialog opens. delComment reads the index again when OK is pressed.
            CDLCommentDiary comment = m_diary.comments.get(m_nLongSelectCommentLn);

            if (nWhich == 0) {
                CDLDialogFragment.newInstance(getString(R.string.del_comment_title), getString(R.string.del_comment_message), "Cancel", "OK", null
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Deletion is sent only after confirmation. delComment checks the index
                        // once more, since time passes while the dialog is open.
                        delComment();
                    }
                }).show(getFragmentManager(), "dialog_delete_diary_comment");
            } else if (nWhich == 1) {
                // Repeats the premium rule because index 1 means cancel in the two-item menu.
                // Without premium, choice 1 does nothing.
                if ((CDLAccountManager.accountManager().getRacer().premium == true) || (comment.racer.premium == true)) {
                    CDLClipboardManager.setTextToClipboard(getActivity(), comment.text);
                }
            }
        }
    }

    /*
    * ダイアリー削除
     */
    public void delDiary() {
        // On success the handler notifies "DeleteSelfDiary" and pops this fragment.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "del_diary.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);
    }
    /*
     * コメント登録
      */
    public void setDiaryComment(String str) {
        // On success the handler reloads the first comment page, so the new comment appears in a
        // fresh list.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "set_diary_comment.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        request.values.put("text", str);
        CDLAPI.apiManager().request(request);
    }

    /*
     * ダイアリー詳細取得
    */
    public void getDiaryDetail() {
        // Clears the detail flag. reloadPage set it just before this call, so it is false by the
        // time the request leaves.
        m_isGetDetail = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_detail.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);
    }
    /*
     * 画像一覧取得
     */
    public void getDiaryImages() {
        // The image flag stays false until the new image list parses.
        m_isGetImages = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_image_list.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);
    }
    /*
    * マシン一覧取得
     */
    public void getDiaryMachines() {
        // The machine flag stays false until the new machine list parses.
        m_isGetMachines = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_machine_list.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);
    }
    /*
    * サーキット一覧取得
     */
    public void getDiaryCircuits() {
        // The circuit flag stays false until the new circuit list parses.
        m_isGetCircuits = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_circuit_list.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);
    }
    /*
    * イベント一覧取得
     */
    public void getDiaryEvents() {
        // The event flag stays false until the new event list parses.
        m_isGetEvents = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_event_list.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);
    }
    /*
     * コメント一覧取得
     */
    public void getDiaryCommentList() {
        // Starts paging again from the first comment. The offset counts from 1. userInfo "New"
        // tells the handler to replace the list, and the loading indicator is shown.
        m_isGetComments = false;
        m_isLoadEnd = false;
        m_isLoading = true;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_comment_list.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        request.values.put("offset", "1");
        request.values.put("num", "" + CDL_DIARY_COMMENT_LOAD);
        request.userInfo = "New";
        request.isShowLoading = true;
        CDLAPI.apiManager().request(request);
    }
    /**
     * Fetches the next page after the loaded comments. userInfo "Add" makes the handler append,
     * and no loading indicator is shown.
     */
    public void getDiaryCommentListAdd() {

        m_isGetComments = false;
        m_isLoading = true;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_comment_list.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        // The offset is one past the current count. With 30 comments loaded, it asks for offset 31
        // and 30 more.
        request.values.put("offset", "" + (m_diary.comments.size() + 1));
        request.values.put("num", "" + CDL_DIARY_COMMENT_LOAD);
        request.userInfo = "Add";
        request.isShowLoading = false;
        CDLAPI.apiManager().request(request);
    }
    /*
     * タグ一覧取得
     */
    public void getDiaryTagList() {
        m_isGetTags = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "get_diary_tag_list.asp";
        request.listener  = this;
        request.values.put("diaryid", "" + m_diary.identity);
        CDLAPI.apiManager().request(request);
    }


    /*
    * コメント削除
     */
    public void delComment() {
        // Returns quietly when the diary, its comment list or the chosen index is no longer valid
        // when the confirmation arrives.
        if (m_diary == null) {
            return ;
        }

        if (m_diary.comments == null) {
            return ;
        }

        if ((m_nLongSelectCommentLn < 0) || (m_diary.comments.size() <= m_nLongSelectCommentLn)) {
            return ;
        }

        // The comment list is reloaded from the first page after the server confirms the delete.
        CDLCommentDiary comment = m_diary.comments.get(m_nLongSelectCommentLn);

        CDLAPIRequest request = new CDLAPIRequest();
        request.url       = "del_diary_comment.asp";
        request.listener  = this;
        request.values.put("commentid", "" + comment.identity);
        CDLAPI.apiManager().request(request);
    }


    /*
    * 終了チェック
     */
    public void checkLoadEnd() {
        // Every list handler calls this, and so does each appended comment page. Once all seven
        // flags are true, each call rebuilds the whole adapter, including after paging.
        if ((m_isGetDetail) &&
                (m_isGetImages) &&
                (m_isGetTags) &&
                (m_isGetComments) &&
                (m_isGetMachines) &&
                (m_isGetCircuits) &&
                (m_isGetEvents)) {
            // Clearing this stops onActivityCreated from reloading when the view is rebuilt later.
            m_isLoadFirst = false;
            makeAdapter();
        }
    }

    /*
    * ロック表示
     */
    public void showLock() {
        // Without a lock date there is nothing to show, and m_bLock stays unchanged.
        if (m_diary.dateLock == null) {
            return;
        }
        // The date pattern comes from string resources, so the lock message follows the app's
        // language.
        final SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getString(R.string.mmm_dd_yyyy_hh_mm_ss));

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. It is added on top of the list base below.
        CDLCommonLimitLayout layout = (CDLCommonLimitLayout)inflater.inflate(R.layout.common_limit_layout, null);
        layout.setListener(this);
        layout.makeView();

        // The Japanese message is used only when the language resource equals "jp".
        String strMessage = "jp".equals(getActivity().getString(R.string.language)) ? m_diary.messageLockJA : m_diary.messageLock;
        // Each "%@" in the message is replaced by the formatted lock date.
        layout.setText(strMessage.replace("%@", sdf.format(m_diary.dateLock)));

        // The overlay goes into the base FrameLayout, so it covers the list.
        FrameLayout root = (FrameLayout)getView().findViewById(R.id.cdlcommon_list_base);
        root.addView(layout);

        // Remembered so the lock is shown again after the view is recreated.
        m_bLock = true;
    }

    /*
     * API メインルーチン
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request , JSONObject data) {
        // Dispatches on the request's URL. Each branch parses its own response shape and updates
        // m_diary.
        if ("get_diary_detail.asp".equals(request.url)) {
            /*
             * 詳細取得
             */
            try {
                //日付フォーマット
                SimpleDateFormat df  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // Server times are read as Tokyo time, whatever the device's time zone is.
                df.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

                // A non-null "lock" ends processing here. Detail fields are not parsed, no list
                // requests go out, and the lock overlay is shown.
                if (data.isNull("lock") == false) {
                    //ロック
                    Calendar calendar = Calendar.getInstance();
                    String strDate = data.getString("lock");
                    // Going through Calendar keeps the same instant that was parsed.
                    calendar.setTime(new Date(df.parse(strDate).getTime()));
                    m_diary.dateLock = calendar.getTime();
                    // Turns literal backslash-n sequences in the server text into real line
                    // breaks.
                    m_diary.messageLock = data.getString("message").replace("\\n", "\n");
                    m_diary.messageLockJA = data.getString("messageja").replace("\\n", "\n");
                    showLock();

                    m_isGetDetail = true;

                    return;
                }

                // Any missing key throws and falls through to didError, which shows the server
                // error alert.
                JSONObject json = data.getJSONObject("diary");

                m_diary.identity = json.getInt("id");
                m_diary.name = json.getString("title");
                m_diary.description = json.getString("text");
                m_diary.mood = json.getInt("mood");
                //日付
                String strDate = json.isNull("regist") ? null : json.getString("regist");
                if (strDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(df.parse(strDate).getTime()));
                    m_diary.dateregist = calendar.getTime();
                }

                JSONObject jsonRacer = json.getJSONObject("racer");
                m_diary.racer = new CDLRacer();
                m_diary.racer.identity = jsonRacer.getInt("id");
                m_diary.racer.name = jsonRacer.getString("name");
                JSONObject jsonRacerImage = jsonRacer.getJSONObject("image");
                CDLImage racerImage = new CDLImage();
                racerImage.identity = jsonRacerImage.getInt("id");
                // A racer image id of 0 means there is no icon. imageIcon stays unset on the new
                // CDLRacer.
                if (racerImage.identity != 0) {
                    racerImage.url = jsonRacerImage.getString("url");
                    m_diary.racer.imageIcon = racerImage;
                }
                // Only the integer 1 counts as premium. Any other value is false.
                m_diary.racer.premium = (jsonRacer.getInt("premium")==1);
                // The cool flag and count here are the values the save toggle later changes.
                m_diary.cool = (json.getInt("cool") == 1);
                m_diary.coolcount = json.getInt("coolcount");
                m_diary.viewcount = json.getInt("viewcount");

                m_isGetDetail = true;

                // The six dependent lists are requested only after the detail parses, so they
                // always use the identity just read.
                didEndGetDetail();
            } catch (Exception e) {
                // A failed parse of the JSON or a date shows a server error. m_isGetDetail stays
                // false, so checkLoadEnd never rebuilds.
                didError(request, null);
            }
        } else if ("get_diary_image_list.asp".equals(request.url)) {
            /*
             * 画像一覧取得
             */

            m_diary.images = new ArrayList<CDLImage>();
            // The list is replaced before parsing, so a failed parse leaves the images that were
            // read before the error.
            try {
                JSONArray jsonImages = data.getJSONArray("images");

                int nLn = 0;
                for (nLn = 0; nLn < jsonImages.length(); nLn++) {
                    JSONObject json = jsonImages.getJSONObject(nLn);
                    CDLImage image = new CDLImage();
                    image.identity = json.getInt("id");
                    // An image id of 0 means there is no URL to read.
                    if (image.identity != 0) {
                        image.url = json.getString("url");
                    }
                    m_diary.images.add(image);
                }

                // Set only after every entry parsed.
                m_isGetImages = true;

                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_diary_comment_list.asp".equals(request.url)) {
            // Cleared before parsing, so a parse failure does not block later page requests.
            m_isLoading = false;
            /*
            * コメント一覧取得
            */
            if (request.userInfo.equals("New") == true) {
                // "New" starts an empty list. "Add" appends to the comments already loaded.
                m_diary.comments = new ArrayList<>();
            }

            try {
                //日付フォーマット
                SimpleDateFormat df  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

                JSONArray jsonComments = data.getJSONArray("comments");

                int nLn = 0;
                for (nLn = 0 ; nLn < jsonComments.length() ; nLn++) {
                    JSONObject json = jsonComments.getJSONObject(nLn);
                    CDLCommentDiary comment = new CDLCommentDiary();

                    comment.identity = json.getInt("id");
                    comment.text = json.getString("text");

                    //日付
                    String strDate = json.isNull("regist") ? null : json.getString("regist");
                    if (strDate != null) {
                        //日付
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(df.parse(strDate).getTime()));

                        comment.date = calendar.getTime();
                    }

                    JSONObject jsonRacer = json.getJSONObject("racer");

                    comment.racer = new CDLRacer();
                    comment.racer.identity = jsonRacer.getInt("id");
                    comment.racer.name = jsonRacer.getString("name");
                    JSONObject jsonRacerImage = jsonRacer.getJSONObject("image");
                    CDLImage racerImage = new CDLImage();
                    racerImage.identity = jsonRacerImage.getInt("id");
                    if (racerImage.identity != 0) {
                        racerImage.url = jsonRacerImage.getString("url");
                        comment.racer.imageIcon = racerImage;
                    }
                    comment.racer.premium = (jsonRacer.getInt("premium")==1);

                    m_diary.comments.add(comment);
                }

                // nLn ends as the number of comments parsed. For example, 12 of 30 marks the end.
                // A full page of 30 leaves paging open, so if exactly 30 remained, one more
                // request returns 0 and then marks the end.
                if (nLn < CDL_DIARY_COMMENT_LOAD) {
                    m_isLoadEnd = true;
                }

                // Also set by pages added later, and checkLoadEnd then rebuilds the list with the
                // appended comments.
                m_isGetComments = true;

                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("set_diary_save.asp".equals(request.url)) {
            //保存
            if (m_diary.cool != true) {
                m_diary.cool = true;
                m_diary.coolcount++;

                // A redraw is enough, since the row layout does not change.
                m_adapter.notifyDataSetChanged();
            }
        } else if ("del_diary_save.asp".equals(request.url)) {
            //保存解除
            if (m_diary.cool == true) {
                // The count is lowered only while cool is still true, so a repeated response
                // cannot count the same unsave twice.
                m_diary.cool = false;
                m_diary.coolcount--;

                m_adapter.notifyDataSetChanged();
            }
        } else if ("set_diary_comment.asp".equals(request.url)) {
            // A new comment resets the list to its first page.
            getDiaryCommentList();
        } else if ("del_diary.asp".equals(request.url)) {
            //自分が削除
            CDLObserverCenter.observer().postNotify("DeleteSelfDiary");
            // Other screens are notified before this fragment leaves the stack.
            CDLFragmentManager.popFragment(this);
        } else if ("get_translation.asp".equals(request.url)) {
            try {
                // Any value other than "success" shows the alert saying translation cannot be
                // used. A missing key throws and ends in didError.
                if ("success".equals(data.getString("translate"))) {
                    String sTranslate = data.getString("text");

                    // The diary text and each comment use this same alert tag.
                    CDLAlertUtils.showOKAlert(this, getString(R.string.translation_result), sTranslate, "CDL_TRANSLATE_DIARY_TEXT_SUCCESS");
                } else {
                    CDLAlertUtils.showOKAlert(this,getString(R.string.error) ,getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_DIARY_TEXT_ERROR");
                }
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("del_diary_comment.asp".equals(request.url)) {
            // After a delete, the list is reloaded from the first page, so the stored indexes
            // match fresh rows.
            getDiaryCommentList();
        } else if ("get_diary_tag_list.asp".equals(request.url)) {
        /*
         * タグ一覧取得
         */

            m_diary.tags = new ArrayList<String>();
            // Entries are objects whose "tag" field holds the text.
            try {
                JSONArray jsonTags = data.getJSONArray("tags");

                int nLn = 0;
                for (nLn = 0 ; nLn < jsonTags.length() ; nLn++) {
                    JSONObject json = jsonTags.getJSONObject(nLn);
                    String tag = json.getString("tag");
                    m_diary.tags.add(tag);
                }

                m_isGetTags = true;

                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_diary_machine_list.asp".equals(request.url)) {
        /*
       * マシン一覧取得
       */

            m_diary.machines.clear();
            // The list is cleared in place before parsing, so a failed parse leaves only the
            // entries read before the error.
            try {
                JSONArray jsonMachines = data.getJSONArray("machines");

                int nLn = 0;
                for (nLn = 0 ; nLn < jsonMachines.length() ; nLn++) {
                    JSONObject jsonMachine = jsonMachines.getJSONObject(nLn);
                    CDLMachine machine = new CDLMachine();
                    machine.identity = jsonMachine.getInt("id");

                    machine.name = jsonMachine.getString("name");
                    JSONObject jsonMachineImage = jsonMachine.getJSONObject("image");
                    CDLImage machineImage = new CDLImage();
                    machineImage.identity = jsonMachineImage.getInt("id");
                    // Unlike the racer images above, the URL is read whatever the image id is.
                    machineImage.url = jsonMachineImage.getString("url");

                    // Each machine gets exactly one image from this response.
                    machine.images.add(machineImage);

                    m_diary.machines.add(machine);
                }

                m_isGetMachines = true;

                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_diary_circuit_list.asp".equals(request.url)) {
        /*
         * コース一覧取得
         */

            m_diary.circuits.clear();
            // Circuits are parsed the same way as machines, with one image each.
            try {
                JSONArray jsonCourses = data.getJSONArray("circuits");

                int nLn = 0;
                for (nLn = 0 ; nLn < jsonCourses.length() ; nLn++) {
                    JSONObject jsonCourse = jsonCourses.getJSONObject(nLn);
                    CDLCircuit course = new CDLCircuit();
                    course.identity = jsonCourse.getInt("id");

                    course.name = jsonCourse.getString("name");
                    JSONObject jsonCourseImage = jsonCourse.getJSONObject("image");
                    CDLImage courseImage = new CDLImage();
                    courseImage.identity = jsonCourseImage.getInt("id");
                    courseImage.url = jsonCourseImage.getString("url");

                    course.images.add(courseImage);

                    m_diary.circuits.add(course);
                }

                m_isGetCircuits = true;

                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_diary_event_list.asp".equals(request.url)) {
        /*
         * イベント一覧取得
         */

            m_diary.events.clear();
            // Events are parsed the same way as machines, with one image each.
            try {
                JSONArray jsonEvents = data.getJSONArray("events");

                int nLn = 0;
                for (nLn = 0 ; nLn < jsonEvents.length() ; nLn++) {
                    JSONObject jsonEvent = jsonEvents.getJSONObject(nLn);
                    CDLEvent event = new CDLEvent();
                    event.identity = jsonEvent.getInt("id");

                    event.name = jsonEvent.getString("name");
                    JSONObject jsonEventImage = jsonEvent.getJSONObject("image");
                    CDLImage eventImage = new CDLImage();
                    eventImage.identity = jsonEventImage.getInt("id");
                    eventImage.url = jsonEventImage.getString("url");

                    event.images.add(eventImage);

                    m_diary.events.add(event);
                }

                m_isGetEvents = true;

                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }
    }


    /*
     * API 通信成功
     */
    public void didReceive(final CDLAPIRequest request , final JSONObject data) {
        // A response that arrives after the fragment has left its activity is dropped.
        if (this.getActivity() == null) {
            return ;
        }
        {
            // Moves handling to the UI thread, because the handlers change m_diary and the list
            // views.
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    receiveSuccessAPIOnMainThread(request, data);
                }
            });
        }

        return ;
    }

    /*
     * APIメンテナンス
     */
    public void didMaintenance(CDLAPIRequest request , JSONObject data) {
        // Shows the maintenance alert with the server's data for every request.
        CDLAlertUtils.showMaintenanceAlert(this,data);

        // The comment request's URL is set from the same literal, so the references match. Paging
        // stops, so scrolling does not retry.
        if (request.url == "get_diary_comment_list.asp") {
            m_isLoading = false;
            m_isLoadEnd = true;
        }
    }
    /*
     * API 通信エラー
     */
    public void didConnectionError(CDLAPIRequest request , VolleyError volleyError) {
        // Shows the connection alert. A failed comment request ends paging, as in didMaintenance.
        CDLAlertUtils.showConnectionErrorAlert(this);

        if (request.url == "get_diary_comment_list.asp") {
            m_isLoading = false;
            m_isLoadEnd = true;
        }
    }
    /*
     * API エラー
     */
    public void didError(CDLAPIRequest request , VolleyError volleyError) {
        // Also called directly from the success handler when parsing fails. The server error alert
        // is shown in both cases.
        CDLAlertUtils.showServerErrorAlert(this);

        if (request.url == "get_diary_comment_list.asp") {
            m_isLoading = false;
            m_isLoadEnd = true;
        }
    }

}
