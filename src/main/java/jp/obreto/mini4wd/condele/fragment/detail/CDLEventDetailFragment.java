/*
 * Drives one event's detail screen as a list of typed rows. reloadPage sends four requests back to
 * back (detail, images, first comment page, up to six diaries). Each response is moved onto the UI
 * thread by didReceive and dispatched by URL in receiveSuccessAPIOnMainThread, which fills m_event
 * or m_diaries and sets that request's flag; checkLoadEnd rebuilds the rows only once all four
 * flags are set. Adapter callbacks, item clicks, action sheets and dialogs open child fragments or
 * send save, comment, delete and translation requests, whose responses either reload comments or
 * update m_event in place. The event is registered with a detail manager in setEvent and looked up
 * by id after recreation, and observer registration spans onAttach to onDetach.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPhotoActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostEventActivity;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentEvent;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.post.CDLPostEventManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLEventDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setEvent must run before the view is built, or onCreate must restore the event, because
 * makeAdapter and every request builder dereference m_event with no null check.
 */
public class CDLEventDetailFragment extends jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment implements jp.obreto.mini4wd.condele.model.api.CDLAPIRequest.RequestListener, jp.obreto.mini4wd.condele.view.adapter.detail.CDLEventDetailAdapter.CDLEventDetailAdapterListener, android.widget.AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, Observer {
    /**
     * Shared by reference with the adapter and with child fragments. Response handlers mutate it
     * in place and replace its images and comments lists wholesale, so stored indices such as
     * m_nLongSelectCommentLn are rechecked against the current list before use.
     */
    private jp.obreto.mini4wd.condele.model.event.CDLEvent m_event = null;
    /**
     * Replaced, not cleared, by the diary response handler, so the adapter only sees the new list
     * after makeAdapter passes it again.
     */
    private ArrayList<jp.obreto.mini4wd.condele.model.diary.CDLDiary> m_diaries = new ArrayList();
    /**
     * Stays true until the first time all four loads complete. onActivityCreated fetches only
     * while it is true, so a view rebuilt after returning from a pushed fragment reuses the data
     * already loaded.
     */
    private boolean m_isLoadFirst = true;
    /**
     * Each of these four flags is cleared when its request is sent and set when its response
     * parses without error. A failed parse leaves its flag cleared, so the list is not rebuilt
     * until the next reloadPage.
     */
    private boolean m_isGetDetail = false;
    private boolean m_isGetImages = false;
    private boolean m_isGetComments = false;
    private boolean m_isGetDiary = false;
    /**
     * Set from the observer callback but acted on in onResume, so the pop happens while this
     * fragment is resumed rather than at notification time.
     */
    private boolean m_isFinishActivity = false;

    private static final int REQUEST_FRAGMENT_COMMENT = 1;
    private static final int REQUEST_VIEW_IMAGE = 20;
    private static final int REQUEST_EDIT_EVENT = 10;
    /**
     * Comment page size, sent as "num" and used to compute offsets. It shares the value 20 with
     * REQUEST_VIEW_IMAGE, but the two are used in unrelated places.
     */
    private static final int CDL_EVENT_COMMENT_LOAD = 20;
    /**
     * Number of comment pages requested so far. A fresh load resets it to 1, and each extra-page
     * request increments it before sending.
     */
    private int loadCount = 1;

    private static final String SAVE_EVENT_ID = "save_event_id";

    CDLEventDetailAdapter m_adapter = null;
    /**
     * Index into m_event.comments of the last long-pressed comment that opened the action sheet;
     * -1 means none yet. It is read later, when the sheet's answer arrives in onActionSheet.
     */
    int m_nLongSelectCommentLn = -1;
    /**
     * Comment text handed back by the comment editor and held until checkData sends it.
     */
    String m_sComment = null;

    @Override
    public void update(Observable o, Object arg) {
        // The cast is unconditional, so every notification reaching this observer must carry a
        // CDLObserverEvent or a ClassCastException is thrown here.
        jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent event = (jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent)arg;
        
        // Only this notification name has an effect, and the flag is never cleared, so once set
        // the fragment pops on every resume.
        if ("PostEventNotPremium".equals(event.name)) {
            m_isFinishActivity = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (true == m_isFinishActivity) {
            jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager.popFragment(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Paired with deleteObserver in onDetach; without that removal the shared observer center
        // would keep calling a detached fragment.
        jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter.observer().addObserver(this);
    }

    @Override
    public void onDetach() {
        // Read before the parent's onDetach runs. During a configuration change the event stays
        // registered in the detail manager, so the recreated fragment can still look it up.
        boolean isRecreating = getActivity() != null && getActivity().isChangingConfigurations();
        super.onDetach();

        if (m_event != null && !isRecreating) {
            // Pairs with pushEvent in setEvent. The event is kept across recreation so the new
            // fragment's onCreate can look it up; its own onDetach removes it later.
            jp.obreto.mini4wd.condele.model.event.CDLEventDetailManager.sharedManager().popEvent(m_event.identity);
        }

        jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (m_event != null) {
            // Only the id is saved. onCreate looks the event up again in the detail manager, which
            // keeps it across recreation.
            outState.putInt(SAVE_EVENT_ID, m_event.identity);
        }
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        reloadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the event only when setEvent has not already supplied one. If the saved key is
        // missing, id 0 is looked up.
        if (m_event == null && savedInstanceState != null) {
            m_event = jp.obreto.mini4wd.condele.model.event.CDLEventDetailManager.sharedManager().getEvent(savedInstanceState.getInt(SAVE_EVENT_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getActivity().getString(R.string.event_title));
        setPullToRefresh(true);
        setHeaderLineColor(1);

        // Only the first build of the view fetches from the server; later rebuilds reuse m_event
        // and m_diaries.
        if (m_isLoadFirst) {
            reloadPage();
        }

        m_listView.setOnItemLongClickListener(this);
        m_listView.setOnItemClickListener(this);

        // Builds rows from whatever m_event holds now, so the event's racer and comments must
        // already be non-null before any response arrives.
        makeAdapter();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open on this window when the list is shown.
        imm.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);


        // Sends a comment that the editor returned through onPopFragmentResult, once the list and
        // adapter are in place.
        checkData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        jp.obreto.mini4wd.condele.model.log.CDLLogUtils.showLog("activity request : " + requestCode + ",  result : " + resultCode);
        
        // Only a result code of 100 for the edit request counts. The notification goes out before
        // the reload, so listeners elsewhere hear of the edit even if the reload fails.
        if (REQUEST_EDIT_EVENT == requestCode && 100 == resultCode) {
            jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter.observer().postNotify("EditSelfEvent");
            reloadPage();
        }
    }

    @Override
    public void onPopFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onPopFragmentResult(requestCode, resultCode, data);

        // コメント投稿
        if (1 == resultCode && REQUEST_FRAGMENT_COMMENT == requestCode && data != null) {
            // The text is only stored here; checkData sends it when the view is next built.
            m_sComment = data.getStringExtra("text");
        }
    }

    /**
     * Does nothing when no text is pending or the text is empty. Clearing after sending ensures
     * each returned comment is posted once, even if the view is rebuilt again.
     */
    public void checkData() {
        if (m_sComment != null && m_sComment.length() > 0) {
            setEventComment(m_sComment);
            m_sComment = null;
        }
    }

    /**
     * Registers the event with the detail manager so that onCreate can find it by identity after
     * recreation. The matching popEvent is in onDetach.
     */
    public void setEvent(jp.obreto.mini4wd.condele.model.event.CDLEvent event) {
        m_event = event;

        jp.obreto.mini4wd.condele.model.event.CDLEventDetailManager.sharedManager().pushEvent(m_event);
    }

    /**
     * Each getter clears its own flag again right away, so after this call all four flags are
     * false until the responses arrive in whatever order they complete. getEventCommentList also
     * resets loadCount to 1.
     */
    public void reloadPage() {
        m_isGetDetail = true;
        m_isGetImages = true;
        m_isGetComments = true;
        m_isGetDiary = true;

        getEventDetail();
        getEventImages();
        getEventCommentList();
        getEventDiaryList();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Adapter関連
    //------------------------------------------------------------------------------------------------------------------
    public void makeAdapter() {
        setScrollPrice();

        // The list is rebuilt from scratch on every call, and insertion order is display order.
        // Each entry's type selects the row layout in CDLEventDetailAdapter, and ln indexes a
        // diary row or a comment.
        List<jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData> list = new ArrayList<jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData>();

        // オーナー編集
        if (m_event.racer.identity == jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().identity) {
            jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData typeData = new jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData();
            typeData.type = 0;
            list.add(typeData);
        }

        // ヘッダー
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 1;
            list.add(typeData);
        }

        // 基本情報
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 2;
            list.add(typeData);
        }

        // 予定地 大会中 エントリー
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 3;
            list.add(typeData);
        }

        // 大会説明文
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 4;
            list.add(typeData);
        }

        // エントリーボタン
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 5;
            list.add(typeData);
        }

        // エントリーしたマシン一覧
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 6;
            list.add(typeData);
        }

        // 保存した人一覧
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 7;
            list.add(typeData);
        }

        // シェアと数
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 8;
            list.add(typeData);
        }

        // 日記（１行に３件）
        {
            // Ceiling division gives one row per group of up to three diaries: with (n + 2) / 3,
            // six diaries make 2 rows, four make 2, one makes 1 and zero makes none.
            for (int i = 0; i < (m_diaries.size() + (3 - 1)) / 3; i++) {
                CDLTypeAdapterData typeData = new CDLTypeAdapterData();
                typeData.type = 9;
                typeData.ln = i;
                list.add(typeData);
            }

            // 日記もっと見るボタン
            if (m_diaries.size() == 6) {
                CDLTypeAdapterData typeData = new CDLTypeAdapterData();
                typeData.type = 10;
                list.add(typeData);
            }
        }

        // アクション
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 11;
            list.add(typeData);
        }

        // 翻訳ボタン
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 12;
            list.add(typeData);
        }

        // コメントヘッダー
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 13;
            list.add(typeData);
        }

        // コメント
        {
            // One row per loaded comment, with ln as its index in m_event.comments;
            // onItemLongClick and onActionSheet read that index back.
            for (int i = 0; i < m_event.comments.size(); i++) {
                CDLTypeAdapterData typeData = new CDLTypeAdapterData();
                typeData.type = 14;
                typeData.ln = i;
                list.add(typeData);
            }

            // コメントもっと見る
            if (loadCount * CDL_EVENT_COMMENT_LOAD == m_event.comments.size()) {
                CDLTypeAdapterData typeData = new CDLTypeAdapterData();
                typeData.type = 15;
                list.add(typeData);
            }
        }

        // Footer
        {
            CDLTypeAdapterData typeData = new CDLTypeAdapterData();
            typeData.type = 16;
            list.add(typeData);
        }

        // A new adapter is built each time with references to the current event and diary list.
        // Setting it on the list view replaces the previous adapter.
        m_adapter = new CDLEventDetailAdapter(getActivity(), 0, list);
        m_adapter.setEvent(m_event);
        m_adapter.setDiaries(m_diaries);
        m_adapter.setRacerId(jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().identity);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    @Override
    public void onScrollBottom() {
        // ２０件ちょうどデータが取れたら、続ける
        if (loadCount * CDL_EVENT_COMMENT_LOAD == m_event.comments.size()) {
            getEventCommentListAdd();
        }
    }

    /**
     * Returns null when the event has no images. Otherwise it wraps the first image, even one
     * parsed with id 0 and no url, and each child fragment receives this object.
     */
    public jp.obreto.mini4wd.condele.model.image.CDLBackImage makeBackImage() {
        jp.obreto.mini4wd.condele.model.image.CDLBackImage image = null;

        if (m_event != null && m_event.images.size() > 0) {
            image = new jp.obreto.mini4wd.condele.model.image.CDLBackImage();
            image.type = jp.obreto.mini4wd.condele.model.image.CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_DETAIL;
            image.image = m_event.images.get(0);
            image.frame = false;
        }

        return image;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight to the row list built in makeAdapter, so the item is always a
        // CDLTypeAdapterData.
        CDLTypeAdapterData typeData = (CDLTypeAdapterData)m_adapter.getItem(position);

        // 日記もっと見る
        if (typeData.type == 10) {
            CDLEventDetailDiaryFragment fragment = new CDLEventDetailDiaryFragment();

            fragment.setBackImage(makeBackImage());
            fragment.setEvent(m_event);

            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        CDLTypeAdapterData typeData = (CDLTypeAdapterData)m_adapter.getItem(position);

        // Only comment rows react. Returning false for other rows reports the long press as
        // unhandled.
        if (typeData.type == 14) {
            CDLCommentEvent data = m_event.comments.get(typeData.ln);

            // 自分のイベントか自分のコメントならば削除メッセージ
            if (m_event.racer.identity == jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().identity ||
                    data.racer.identity == jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().identity) {
                // 操作保存
                m_nLongSelectCommentLn = typeData.ln;

                // プレミアムかコメントがプレミアムの人なら、コピーを
                if (jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().premium || data.racer.premium) {
                    CharSequence items[] = new CharSequence[]{getString(R.string.comment_delete), getString(R.string.copy_to_the_clipboard), getString(R.string.cancel)};
                    CDLActionSheet.show(getActivity(), items, "event_comment_delete");
                }
                else {
                    CharSequence items[] = new CharSequence[]{getString(R.string.comment_delete), getString(R.string.cancel)};
                    CDLActionSheet.show(getActivity(), items, "event_comment_delete");
                }
            }
            else {
                // プレミアムかコメントがプレミアムの人なら、コピーを
                if (jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().premium || data.racer.premium) {
                    jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager.setTextToClipboard(getActivity(), data.text);
                }
            }

            return true;
        }

        return false;
    }

    //------------------------------------------------------------------------------------------------------------------
    // アダプタ関連
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void eventDetailAdapter_onEventImage(android.widget.ArrayAdapter adapter) {
        // selectPhotoIndex is read from the event unchecked, so it must be a valid index into
        // images.
        jp.obreto.mini4wd.condele.model.image.CDLImage image = m_event.images.get(m_event.selectPhotoIndex);

        Intent intent = new Intent(getActivity(), CDLPhotoActivity.class);
        intent.putExtra("ImageUrl", image.url);
        // Started from the host activity, so the result goes to the activity's onActivityResult.
        // This class's onActivityResult does not check REQUEST_VIEW_IMAGE.
        getActivity().startActivityForResult(intent, REQUEST_VIEW_IMAGE);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);        
    }

    @Override
    public void eventDetailAdapter_onCommentPost(android.widget.ArrayAdapter adapter) {
        CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();

        // This request code is what onPopFragmentResult checks before taking the returned text as
        // a comment.
        fragment.setRequestCode(REQUEST_FRAGMENT_COMMENT);
        fragment.setData("", "EVENT COMMENT", getString(R.string.comment), "", 100);

        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void eventDetailAdapter_onEventSave(android.widget.ArrayAdapter adapter) {
        CDLAPIRequest request = new CDLAPIRequest();

        // The endpoint is chosen from the current saved state, which flips only when the response
        // arrives.
        if (m_event.cool == true) {
            request.url = "del_event_save.asp";
        }
        else {
            request.url = "set_event_save.asp";
        }

        request.listener = this;

        request.values.put("eventid", "" + m_event.identity);

        CDLAPI.apiManager().request(request);
    }
    
    @Override
    public void eventDetailAdapter_onDeleteEvent(android.widget.ArrayAdapter adapter) {
        // Only OK triggers anything: delEvent runs, and it then decides by premium status whether
        // the delete is sent.
        CDLDialogFragment fragment = CDLDialogFragment.newInstance(getString(R.string.del_event_title), getString(R.string.del_event_message), "Cancel", "OK", null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        delEvent();
                    }
                });
        fragment.show(getFragmentManager(), "dialog_delete_event");
    }
    
    @Override
    public void eventDetailAdapter_onRacer(android.widget.ArrayAdapter adapter) {
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();

        fragment.setRacer(m_event.racer);
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void eventDetailAdapter_onCommentIcon(ArrayAdapter adapter, int ln) {
        // The index comes from the adapter and may point past a comment list replaced by a reload,
        // so out-of-range taps are ignored.
        if (m_event.comments.size() <= ln) {
            return;
        }

        CDLRacer racer = m_event.comments.get(ln).racer;

        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(racer);
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void eventDetailAdapter_onShare(android.widget.ArrayAdapter adapter) {
        CharSequence items[] = new CharSequence[]{ getString(R.string.do_share), getString(R.string.copy_url) };
        CDLActionSheet.show(getActivity(), items, "share");
    }

    @Override
    public void eventDetailAdapter_onEntryButton(android.widget.ArrayAdapter adapter) {
        CDLEventEntryFragment fragment = new CDLEventEntryFragment();

        fragment.setEvent(m_event);
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void eventDetailAdapter_onEntryList(android.widget.ArrayAdapter adapter) {
        CDLLogUtils.showLog("Touch Entry");
        
        CDLEventEntryMachineListFragment fragment = new CDLEventEntryMachineListFragment();

        fragment.setEvent(m_event);
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void eventDetailAdapter_onTranslateText(ArrayAdapter adapter) {
        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_translation.asp";
        request.listener = this;
        // The "type" value is what separates this event-text request from the comment request,
        // which sends a different value with the comment's id.
        request.values.put("type", "" + 51);
        request.values.put("id", "" + m_event.identity);
        // Locale.toString gives a form like "en_US" or "ja_JP" for the server to translate into.
        request.values.put("lang", Locale.getDefault().toString());

        CDLAPI.apiManager().request(request);
    }

    @Override
    public void eventDetailAdapter_onTranslateComment(ArrayAdapter adapter, int ln) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "" + 52);
        // No bounds check here, unlike onCommentIcon, so ln must be a valid comment index.
        request.values.put("id", "" + m_event.comments.get(ln).identity);
        request.values.put("lang", Locale.getDefault().toString());

        CDLAPI.apiManager().request(request);
    }

    @Override
    public void eventDetailAdapter_onEditEvent(android.widget.ArrayAdapter adapter) {
        // Edits are made on a copy, so m_event changes only through the reload that follows a
        // successful edit result.
        CDLEvent event = new CDLEvent();
        // コピーする
        event.copyWithEvent(m_event);

        // 時間を変更する
        event.dateHold = jp.obreto.mini4wd.condele.model.date.CDLDateTimeUtils.convertJPtoDefault(m_event.dateHold);

        CDLPostEventManager.sharedManager().setEvent(event);

        Intent intent = new Intent(getActivity(), CDLPostEventActivity.class);
        // As with the photo viewer, the result reaches the host activity. The REQUEST_EDIT_EVENT
        // branch of onActivityResult runs only if that result is delivered to this fragment.
        getActivity().startActivityForResult(intent, REQUEST_EDIT_EVENT);
    }

    @Override
    public void eventDetailAdapter_onCoolNum(android.widget.ArrayAdapter adapter) {
        CDLEventCoolListFragment fragment = new CDLEventCoolListFragment();

        fragment.setEvent(m_event);
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void eventDetailAdapter_onDiary(android.widget.ArrayAdapter adapter, int ln) {
        // Guards against a diary index from a list that has since been replaced or shortened.
        if (m_diaries.size() <= ln) {
            return;
        }

        CDLDiary diary = m_diaries.get(ln);

        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(diary);
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    //==================================================================================================================
    // アクションシート関連
    //==================================================================================================================
    @Override
    public void onActionSheet(jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter center, Object object) {
        // The tag identifies which sheet this class showed, and "which" is the tapped item's index
        // in that sheet's array.
        Bundle bundle = (Bundle)object;
        int which = bundle.getInt("which");
        String tag = bundle.getString("tag");

        if ("share".equals(tag)) {
            if (which == 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Index 0 hands a plain-text share of the bracketed event name and a share link
                // for this event id to whatever app the user picks; index 1 copies only the link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "【" + m_event.name + "】" + "https://share.example/event.html?id=" + m_event.identity);
                getActivity().startActivity(sendIntent);
            }
            else if (which == 1) {
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("url", "https://share.example/event.html?id=" + m_event.identity));
            }
        }
        else if ("event_comment_delete".equals(tag)) {
            // 削除に飛ぶ
            if (m_nLongSelectCommentLn < 0 || m_event.comments.size() <= m_nLongSelectCommentLn) {
                return;
            }
            CDLCommentEvent comment = m_event.comments.get(m_nLongSelectCommentLn);

            if (which == 0) {
                // Delete is confirmed in a dialog first, and delComment repeats the bounds checks
                // when OK is pressed.
                CDLDialogFragment fragment = CDLDialogFragment.newInstance(getString(R.string.del_comment_title), getString(R.string.del_comment_message), "Cancel", "OK", null,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                delComment();
                            }
                        });
                fragment.show(getFragmentManager(), "dialog_delete_event_comment");
            }
            else if (which == 1) {
                // プレミアムかコメントがプレミアムの人なら、コピーを
                if (jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().premium || comment.racer.premium) {
                    jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager.setTextToClipboard(getActivity(), comment.text);
                }
            }
        }
    }

    //==================================================================================================================
    // プレミアム確認
    //==================================================================================================================
    public void delEvent() {
        // Used only on the non-premium path, after the profile is fetched again. `that` keeps the
        // outer fragment for the alert and pop calls.
        jp.obreto.mini4wd.condele.model.account.CDLAccountManager.CDLAccountManagerListener listener = new jp.obreto.mini4wd.condele.model.account.CDLAccountManager.CDLAccountManagerListener() {
            CDLEventDetailFragment that = CDLEventDetailFragment.this;

            @Override
            public void didSuccess(int requestId) {
                // A successful profile fetch posts this notification and closes the screen; this
                // path does not send del_event.asp.
                jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter.observer().postNotify("DeleteEventNotPremium");
                jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager.popFragment(that);
            }

            @Override
            public void didConnectionError(int requestId) {
                jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils.showConnectionErrorAlert(that, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }, true);
            }

            @Override
            public void didError(int requestId) {
                jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils.showServerErrorAlert(that, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }, true);
            }

            @Override
            public void didMaintenance(int requestId, String text) {
                jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils.showMaintenanceAlertWithMessage(that, text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }, true);
            }
        };

        // プレミアムだったらそのまま。プレミアムじゃなかったらプロフィールを再取得する
        if (jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getRacer().premium) {
            CDLAPIRequest request = new CDLAPIRequest();

            request.url = "del_event.asp";
            request.listener = this;
            request.values.put("eventid", "" + m_event.identity);

            CDLAPI.apiManager().request(request);
        }
        else {
            // A non-premium racer sees an error alert instead, and its button fetches the profile
            // again with the listener above.
            jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils.showErrorAlert(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jp.obreto.mini4wd.condele.model.account.CDLAccountManager.accountManager().getProfile(getActivity(), listener);
                }
            }, getString(R.string.You_can_not_edit3), "event_delete_not_premium", true);
        }
    }

    //==================================================================================================================
    // API関連
    //==================================================================================================================
    public void setEventComment(String comment) {
        // A successful post triggers a full comment reload from the first page, not an append.
        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "set_event_comment.asp";
        request.listener = this;

        request.values.put("eventid", "" + m_event.identity);
        request.values.put("text", comment);

        CDLAPI.apiManager().request(request);
    }

    public void getEventDetail() {
        m_isGetDetail = false;

        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_event_detail.asp";
        request.listener = this;

        request.values.put("eventid", "" + m_event.identity);

        CDLAPI.apiManager().request(request);
    }

    public void getEventImages() {
        m_isGetImages = false;
        
        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_event_image_list.asp";
        request.listener = this;

        request.values.put("eventid", "" + m_event.identity);

        CDLAPI.apiManager().request(request);
    }

    public void getEventCommentList() {
        m_isGetComments = false;
        // A fresh load always restarts from page one. Offsets are 1-based, userInfo "New" tells
        // the handler to replace the list, and this request shows the loading indicator while the
        // add request does not.
        loadCount = 1;

        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_event_comment_list.asp";
        request.listener = this;

        request.values.put("eventid", "" + m_event.identity);
        request.values.put("offset", "1");
        request.values.put("num", "" + CDL_EVENT_COMMENT_LOAD);

        request.userInfo = "New";

        request.isShowLoading = true;
        CDLAPI.apiManager().request(request);
    }

    public void getEventCommentListAdd() {
        // Clearing the comment flag means checkLoadEnd rebuilds the list with the appended page
        // once it arrives, provided the other three flags are still set.
        m_isGetComments = false;

        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "get_event_comment_list.asp";
        request.listener = this;

        request.values.put("eventid", "" + m_event.identity);
        // The offset continues after the pages already loaded: loadCount 1 asks from 21 and
        // loadCount 2 from 41. The increment happens before sending, so a second scroll before the
        // response sees 2 × 20 = 40 against 20 and sends no duplicate.
        request.values.put("offset", "" + (loadCount * CDL_EVENT_COMMENT_LOAD + 1));
        request.values.put("num", "" + CDL_EVENT_COMMENT_LOAD);

        request.userInfo = "Add";

        request.isShowLoading = false;

        loadCount++;

        CDLAPI.apiManager().request(request);
    }

    public void getEventDiaryList() {
        m_isGetDiary = false;
        
        CDLAPIRequest request = new CDLAPIRequest();

        // The dispatch in receiveSuccessAPIOnMainThread matches this exact endpoint string,
        // spelling included.
        request.url = "get_event_dairy_list.asp";
        request.listener = this;

        request.values.put("eventid", "" + m_event.identity);
        // Six is the batch size that makeAdapter's "more diaries" test compares against.
        request.values.put("num", "6");
        request.values.put("offset", "1");

        CDLAPI.apiManager().request(request);
    }

    public void delComment() {
        // Any of these guards ends the call silently, so a stale selection sends nothing rather
        // than deleting the wrong comment.
        if (m_event == null) {
            return;
        }

        if (m_event.comments == null) {
            return;
        }

        if (m_nLongSelectCommentLn < 0 || m_event.comments.size() <= m_nLongSelectCommentLn) {
            return;
        }

        CDLCommentEvent comment = m_event.comments.get(m_nLongSelectCommentLn);

        CDLAPIRequest request = new CDLAPIRequest();

        request.url = "del_event_comment.asp";
        request.listener = this;

        // Only the comment id is sent; the response handler then reloads the comment list.
        request.values.put("commentid", "" + comment.identity);

        CDLAPI.apiManager().request(request);
    }

    public void checkLoadEnd() {
        // Detail, images, comments and diaries must all be in before rows are rebuilt, so a
        // partial result never reaches the adapter.
        if (m_isGetDetail == true && m_isGetImages == true && m_isGetComments == true && m_isGetDiary == true) {
            m_isLoadFirst = false;
            
            makeAdapter();
        }
    }
    
    //==================================================================================================================
    // APIリクエスト
    //==================================================================================================================
    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, final JSONObject json) {
        // 詳細情報の受信
        if ("get_event_detail.asp".equals(request.url)) {
            // Any exception in parsing goes to didError and leaves m_isGetDetail false. Fields
            // already assigned to m_event before the failure stay changed.
            try {
                // Detail and comment dates are parsed as Tokyo time. The diary format below sets
                // no zone and so parses in the device default zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

                // Event
                JSONObject eventJson = json.getJSONObject("event");

                // The identity is overwritten from the response, so later requests use the
                // server's id.
                m_event.identity = eventJson.getInt("id");
                m_event.name = eventJson.getString("name");
                m_event.description = eventJson.getString("text");

                // 登録日
                String dateRegist = eventJson.getString("regist");

                if (dateRegist != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(format.parse(dateRegist).getTime()));
                    m_event.dateregist = calendar.getTime();
                }

                // 大会日
                if (eventJson.isNull("date") == true) {
                    // A JSON null date clears dateHold instead of parsing.
                    m_event.dateHold = null;
                }
                else {
                    String dateEvent = eventJson.getString("date");

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(format.parse(dateEvent).getTime()));
                    m_event.dateHold = calendar.getTime();
                }

                // 会場
                if (eventJson.isNull("place") == true) {
                    m_event.place = null;
                }
                else {
                    m_event.place = eventJson.getString("place");
                }

                // レーサー
                JSONObject racerJson = eventJson.getJSONObject("racer");

                // A new racer object replaces the old one, so code holding the previous racer does
                // not see these values.
                m_event.racer = new CDLRacer();
                m_event.racer.identity = racerJson.getInt("id");
                m_event.racer.name = racerJson.getString("name");

                // レーサー画像
                JSONObject iconJson = racerJson.getJSONObject("image");

                CDLImage icon = new CDLImage();
                icon.identity = iconJson.getInt("id");
                // An icon id of 0 means no icon, and imageIcon is left at the new racer's default.
                if (icon.identity != 0) {
                    icon.url = iconJson.getString("url");

                    m_event.racer.imageIcon = icon;
                }

                // プレミアム
                m_event.racer.premium = (racerJson.getInt("premium") == 1);

                // 保存
                m_event.cool = (eventJson.getInt("cool") == 1);
                m_event.coolcount = eventJson.getInt("coolcount");
                m_event.viewcount = eventJson.getInt("viewcount");
                m_event.entrycount = eventJson.getInt("entrycount");
                m_event.entrycountself = eventJson.getInt("entrycountself");

                // 大会終了
                if (eventJson.getInt("endevent") == 0 ) {
                    m_event.endevent = false;
                }
                else {
                    m_event.endevent = true;
                }

                // エントリーリストを公開
                if (eventJson.getInt("entrylist") == 0 ) {
                    m_event.entrylist = false;
                }
                else {
                    m_event.entrylist = true;
                }

                m_event.entryracercount = eventJson.getInt("entryracercount");

                //----------------------------------------------------------------------
                m_isGetDetail = true;
                checkLoadEnd();
            }
            catch (Exception e) {
                didError(request, null);
            }
        }
        // イベントの画像リストを取得
        else if ("get_event_image_list.asp".equals(request.url)) {
            // The list is replaced before parsing, so a failure partway leaves a partial list.
            // Entries with id 0 are still added, without a url.
            m_event.images = new ArrayList<CDLImage>();

            try {
                // 画像
                JSONArray imageArray = json.getJSONArray("images");

                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject imageJson = imageArray.getJSONObject(i);

                    CDLImage image = new CDLImage();
                    image.identity = imageJson.getInt("id");

                    if (image.identity != 0) {
                        image.url = imageJson.getString("url");
                    }

                    m_event.images.add(image);
                }

                //----------------------------------------------------------------------
                m_isGetImages = true;
                checkLoadEnd();
            }
            catch (Exception e) {
                didError(request, null);
            }
        }
        // イベントの日記リストを取得
        else if ("get_event_dairy_list.asp".equals(request.url)) {
            // Initialize
            m_diaries = new ArrayList<CDLDiary>();

            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                // 日記
                JSONArray diaryArray = json.getJSONArray("diaries");

                for (int i = 0; i < diaryArray.length(); i++) {
                    JSONObject diaryJson = diaryArray.getJSONObject(i);

                    CDLDiary diary = new CDLDiary();

                    // ID
                    diary.identity = diaryJson.getInt("id");

                    // タイトル
                    diary.name = diaryJson.getString("title");

                    // テンション
                    diary.mood = diaryJson.getInt("mood");

                    // 時間
                    if (diaryJson.isNull("lock") == true) {
                        diary.dateLock = null;
                    }
                    else {
                        String date = diaryJson.getString("lock");

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(format.parse(date).getTime()));
                        diary.dateLock = calendar.getTime();
                    }

                    String regist = diaryJson.getString("regist");
                    // Registration and modify dates are set only when the JSON value is not null;
                    // otherwise they keep CDLDiary's defaults.
                    if (diaryJson.isNull("regist") == false) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(format.parse(regist).getTime()));
                        diary.dateregist = calendar.getTime();
                    }

                    String modify = diaryJson.getString("modify");
                    if (diaryJson.isNull("modify") == false) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(format.parse(modify).getTime()));
                        diary.datemodify = calendar.getTime();
                    }

                    // レーサー
                    JSONObject racerJson = diaryJson.getJSONObject("racer");

                    diary.racer = new CDLRacer();
                    diary.racer.identity = racerJson.getInt("id");

                    // レーサー画像
                    JSONObject iconJson = racerJson.getJSONObject("image");
                    
                    CDLImage icon = new CDLImage();
                    icon.identity = iconJson.getInt("id");

                    if (icon.identity != 0) {
                        icon.url = iconJson.getString("url");
                        
                        diary.racer.imageIcon = icon;
                    }
                    
                    // 画像
                    JSONObject imgJson = diaryJson.getJSONObject("image");

                    CDLImage image = new CDLImage();
                    image.identity = imgJson.getInt("id");

                    // An image id of 0 adds nothing, so the diary's image list stays as CDLDiary
                    // created it.
                    if (image.identity != 0) {
                        image.url = imgJson.getString("url");

                        diary.images.add(image);
                    }

                    // いいね
                    diary.cool = (diaryJson.getInt("cool") != 0);

                    // コメントできる
                    diary.comment = (diaryJson.getInt("comment") != 0);

                    // クール数
                    diary.coolcount = diaryJson.getInt("coolcount");

                    // 閲覧数
                    diary.viewcount = diaryJson.getInt("viewcount");

                    // コメント数
                    diary.commentcount = diaryJson.getInt("commentcount");
                    
                    m_diaries.add(diary);
                }

                m_isGetDiary = true;
                checkLoadEnd();

            }
            catch (Exception e) {
                didError(request, null);
            }
        }
        // コメントリストを受信
        else if ("get_event_comment_list.asp".equals(request.url)) {
            // 最新か追加読み込み
            if (request.userInfo.equals("New")) {
                m_event.comments = new ArrayList<CDLCommentEvent>();

                loadCount = 1;
            }

            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

                JSONArray commentArray = json.getJSONArray("comments");

                for (int i = 0; i < commentArray.length(); i++) {
                    JSONObject commentJson = commentArray.getJSONObject(i);

                    CDLCommentEvent comment = new CDLCommentEvent();

                    // ID
                    comment.identity = commentJson.getInt("id");

                    // テキスト
                    comment.text = commentJson.getString("text");

                    // 時間
                    String date = commentJson.isNull("regist") ? null : commentJson.getString("regist");
                    // A JSON null timestamp leaves the comment's date unset.
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(format.parse(date).getTime()));
                        comment.date = calendar.getTime();
                    }

                    // レーサー情報
                    JSONObject racerJson = commentJson.getJSONObject("racer");

                    comment.racer = new CDLRacer();
                    comment.racer.identity = racerJson.getInt("id");
                    comment.racer.name = racerJson.getString("name");

                    // アイコン画像がある
                    JSONObject iconJson = racerJson.getJSONObject("image");

                    CDLImage icon = new CDLImage();
                    icon.identity = iconJson.getInt("id");

                    if (icon.identity != 0) {
                        icon.url = iconJson.getString("url");

                        comment.racer.imageIcon = icon;
                    }

                    // プレミアム
                    comment.racer.premium = (racerJson.getInt("premium") == 1);

                    // Appended in response order, so a comment's ln is its position across all
                    // loaded pages.
                    m_event.comments.add(comment);
                }

                m_isGetComments = true;
                checkLoadEnd();
            }
            catch (Exception e) {
                didError(request, null);
            }
        }
        // イベント保存
        else if ("set_event_save.asp".equals(request.url)) {
            // The guard keeps the count right when a request repeats. Two quick taps can both send
            // set_event_save while cool is still false; the first response flips cool and
            // increments, and the second finds cool already true and skips.
            if (m_event.cool == false) {
                m_event.cool = true;
                m_event.coolcount++;

                m_adapter.notifyDataSetChanged();
            }
        }
        // イベント保存解除
        else if ("del_event_save.asp".equals(request.url)) {
            // Same guard for removal, so the count is decremented at most once per actual state
            // change.
            if (m_event.cool == true) {
                m_event.cool = false;
                m_event.coolcount--;
                m_adapter.notifyDataSetChanged();
            }
        }
        // コメント投稿
        else if ("set_event_comment.asp".equals(request.url)) {
            // コメント一覧を受信
            getEventCommentList();
        }
        else if ("del_event.asp".equals(request.url)) {
            // Listeners are told of the deletion before this screen is popped.
            jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter.observer().postNotify("DeleteSelfEvent");
            jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager.popFragment(this);
        }
        else if ("get_translation.asp".equals(request.url)) {
            try {
                String str = json.getString("translate");
                // Only a "success" status shows the translated text; any other status shows the
                // unavailable message.
                if ("success".equals(str)) {
                    str = json.getString("text");
                    jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils.showOKAlert(this, getString(R.string.translation_result), str, "CDL_TRANSLATE_EVENT_TEXT_SUCCESS");
                }
                else {
                    jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils.showOKAlert(this, getString(R.string.error), getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_EVENT_TEXT_ERROR");
                }
            }
            catch (Exception e) {
                didError(request, null);
            }
        }
        // コメント削除
        else if ("del_event_comment.asp".equals(request.url)) {
            // コメントの再取得
            getEventCommentList();
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        // A response arriving after the fragment is detached is dropped. The runnable does not
        // check again once it runs.
        if (getActivity() == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, json);
            }
        };

        // Handlers touch m_adapter and the list view, so they are run on the UI thread.
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // The maintenance alert is built from the server's JSON; no flag changes, so rows are not
        // rebuilt.
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // 接続エラー
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // その他エラー
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
