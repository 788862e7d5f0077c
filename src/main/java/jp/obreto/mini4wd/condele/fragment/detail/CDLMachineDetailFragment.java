/*
 * Shows one machine's detail page as a single list. reloadPage sends eight requests back to back
 * without waiting: detail, images, parts, tags, recommendations, events, diaries and the first
 * page of comments. Each response fills m_machine or m_diaries and sets its own flag, so the
 * responses may arrive in any order. Once all eight flags are true, checkLoadEnd builds the row
 * list. Each row is a typed marker that the adapter draws; adapter callbacks open other fragments
 * or send requests whose replies come back through receiveSuccessAPIOnMainThread. setMachine must
 * be called before the fragment starts, because every request reads m_machine.identity.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import jp.obreto.mini4wd.condele.activity.CDLPhotoActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostMachineActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.fragment.search.CDLSearchTagMachineFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentMachine;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.machine.CDLMachineDetailManager;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLMachineDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own API listener, adapter listener and list click handler, so every callback
 * reads and writes the same m_machine, m_diaries and flag fields.
 */
public class CDLMachineDetailFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener,
        CDLMachineDetailAdapter.CDLMachineDetailAdapterListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code given to the comment editor; onPopFragmentResult only accepts a result that
     * carries this code.
     */
    private static final int REQUEST_FRAGMENT_COMMENT   = 1;
    private static final int REQUEST_VIEW_IMAGE         = 20;
    /**
     * Sent as the count parameter of the recommendation request. With at most 12 machines the grid
     * has at most (12+2)/3 = 4 rows.
     */
    private static final int CDL_RECOMMEND_COUNT        = 12;
    /**
     * Page size for comment requests. It is also the end test: a page shorter than this marks the
     * last page.
     */
    private static final int COMMENT_LOAD_NUM           = 20;

    /**
     * Request code for the machine edit screen; onActivityResult pairs it with result code 100.
     */
    private static final int REQUEST_EDIT_MACHINE   = 10;

    /**
     * Bundle key for the machine id. onCreate uses this id to get the machine back from
     * CDLMachineDetailManager.
     */
    private static final String SAVE_MACHINE_ID = "save_machine_id";

    /**
     * Shared by every request and response handler. Most methods dereference it without a null
     * check, so it must be set through setMachine or restored in onCreate before onActivityCreated
     * runs.
     */
    private CDLMachine                 m_machine            = null;
    /**
     * Kept apart from m_machine and replaced by a new list on each diary response. The adapter
     * only gets the current reference in makeAdapter, so a rebuild is needed after a replacement.
     */
    private ArrayList<CDLDiary>        m_diaries            = new ArrayList<CDLDiary>();
    /**
     * True until the first complete load. While true, onActivityCreated starts a reload; after
     * that, a re-created view is rebuilt from the data already held.
     */
    private boolean                    m_isLoadFirst        = true;
    /**
     * One flag per parallel request. Each getter clears its own flag and each successful parse
     * sets it; checkLoadEnd needs all eight set. A failed parse leaves its flag false, so the page
     * is not rebuilt until another reload.
     */
    private boolean                    m_isGetDetail        = false;
    private boolean                    m_isGetImages        = false;
    private boolean                    m_isGetParts         = false;
    private boolean                    m_isGetTags          = false;
    private boolean                    m_isGetRecommends    = false;
    private boolean                    m_isGetEvent         = false;
    private boolean                    m_isGetComments      = false;
    private boolean                    m_isGetDiary         = false;
    /**
     * True while a comment page request is in flight. It stops onScrollBottom from sending
     * duplicate ADD requests; the success, error, maintenance and connection-error paths all clear
     * it.
     */
    private boolean                    m_isAddLoading       = false;
    /**
     * Set once a comment page returns fewer than COMMENT_LOAD_NUM items. It stops further ADD
     * requests and removes the loading row (type 25) from the list.
     */
    private boolean                    m_isAddLoadEnd       = false;

    CDLMachineDetailAdapter                 m_adapter            = null;

    /**
     * Comment text handed back by the editor. It is held here until checkData posts it, so it is
     * sent once the view exists again.
     */
    String                                  m_sComment          = null;
    /**
     * Index into m_machine.comments of the comment that was long-pressed; -1 until one is chosen.
     * The index is checked again before use because a NEW reload can replace the list while the
     * sheet or dialog is open.
     */
    int                                     m_nLongSelectCommentLn  = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CDLLogUtils.showLog("activity request : " + requestCode + ",  result : " + resultCode);
        // Only result code 100 from the edit screen counts: the racer's lists are told and the
        // page reloads. Any other result leaves the page unchanged.
        if (requestCode == REQUEST_EDIT_MACHINE && resultCode == 100) {
            CDLObserverCenter.observer().postNotify("EditSelfMachine");
            reloadPage();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the pushMachine in setMachine, so CDLMachineDetailManager holds a machine
        // only while a fragment showing it is attached.
        if (m_machine != null) {
            CDLMachineDetailManager.sharedManager().popMachine(m_machine.identity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the id is saved. The machine object itself is looked up again from
        // CDLMachineDetailManager in onCreate.
        if (m_machine != null) {
            outState.putInt(SAVE_MACHINE_ID, m_machine.identity);
        }
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        // Refetches all eight parts of the page; the list is rebuilt when the last response
        // arrives.
        reloadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A field already set by setMachine wins over the saved state. A missing key reads as id
        // 0.
        if (m_machine == null && savedInstanceState != null) {
            m_machine = CDLMachineDetailManager.sharedManager().getMachine(savedInstanceState.getInt(SAVE_MACHINE_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getActivity().getString(R.string.machine_title));
        setPullToRefresh(true);

        // The reload only runs before the first complete load. makeAdapter then draws whatever
        // data m_machine holds at this point, and checkLoadEnd redraws the list when the responses
        // arrive.
        if (m_isLoadFirst == true) {
            reloadPage();
        }
        m_listView.setOnItemLongClickListener(this);
        m_listView.setOnItemClickListener(this);
        makeAdapter();

        // Closes any soft keyboard left open, for example by the comment editor this fragment
        // returns from.
        InputMethodManager inputMode = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMode.hideSoftInputFromWindow(m_listView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

        // Runs after the adapter exists, so a comment handed back by the editor is posted with the
        // page already drawn.
        checkData();
    }

    @Override
    public void onPopFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onPopFragmentResult(requestCode, resultCode, data);

        // Only result code 1 from the comment editor with a data intent stores text. The posting
        // waits for checkData rather than happening here.
        if (resultCode == 1 && requestCode == REQUEST_FRAGMENT_COMMENT && data != null) {
            m_sComment = data.getStringExtra("text");
        }
    }

    public void checkData() {
        // Null or empty text is skipped. Clearing the field after posting means a later
        // re-creation does not post the same comment again.
        if (m_sComment != null && m_sComment.length() > 0) {
            setMachineComment(m_sComment);
            m_sComment = null;
        }
    }

    public void setMachine(CDLMachine machine) {
        // Registers the machine with CDLMachineDetailManager so onCreate can find it by id after
        // the state is restored; onDetach removes it.
        m_machine = machine;
        CDLMachineDetailManager.sharedManager().pushMachine(m_machine);
    }

    public void reloadPage() {
        // All eight flags are set here, then each getter below clears its own flag, so after this
        // method every flag is false until its response is parsed.
        m_isGetDetail       = true;
        m_isGetImages       = true;
        m_isGetParts        = true;
        m_isGetTags         = true;
        m_isGetRecommends   = true;
        m_isGetEvent        = true;
        m_isGetComments     = true;
        m_isGetDiary        = true;

        getMachineDetail();
        getMachineImages();
        getMachinePartList();
        getMachineTagList();
        getRecommendMachineList();
        getMachineEventList();
        getMachineCommentList(true);
        getMachineDiaryList();
    }

    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // Requests the next comment page. getMachineCommentList ignores the call while a page is
        // loading or after the last page.
        getMachineCommentList(false);
    }

    public void makeAdapter() {
        // Rebuilds the whole row list and a new adapter on every call. setScrollPrice and
        // resetScrollPrice bracket the adapter swap. Row order is fixed; only the grid, tag,
        // "more", comment and loading rows depend on the data.
        setScrollPrice();

        List<CDLAdapterData>  list = new ArrayList<CDLAdapterData>();
        CDLTypeAdapterData data = null;
        int index = 0;

        // Row type 0 is added only when the signed-in racer owns this machine.
        if (m_machine.racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
            data = new CDLTypeAdapterData();
            data.type = 0;
            list.add(data);
        }

        data = new CDLTypeAdapterData();
        data.type = 1;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 2;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 3;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 4;
        list.add(data);
        // three items per grid row
        for (index = 0; index < (m_machine.parts.size() + 2) / 3; index++) {
            data = new CDLTypeAdapterData();
            data.type = 5;
            data.ln = index;
            list.add(data);
        }

        data = new CDLTypeAdapterData();
        data.type = 6;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 7;
        list.add(data);
        // The tag row (type 8) is left out when the machine has no tags.
        if (m_machine.tags.size() > 0) {
            data = new CDLTypeAdapterData();
            data.type = 8;
            list.add(data);
        }

        data = new CDLTypeAdapterData();
        data.type = 9;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 10;
        list.add(data);
        for (index = 0; index < (m_machine.recommends.size() + 2) / 3; index++) {
            data = new CDLTypeAdapterData();
            data.type = 11;
            data.ln = index;
            list.add(data);
        }

        data = new CDLTypeAdapterData();
        data.type = 12;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 13;
        list.add(data);
        // Events are requested six at a time, so this loop adds at most (6+2)/3 = 2 rows.
        for (index = 0; index < (m_machine.events.size() + 2) / 3; index++) {
            data = new CDLTypeAdapterData();
            data.type = 14;
            data.ln = index;
            list.add(data);
        }
        // A full page of exactly 6 events adds the type 15 row. onItemClick opens the full event
        // list from that row; with 5 or fewer events the row is absent.
        if (m_machine.events.size() == 6) {
            data = new CDLTypeAdapterData();
            data.type = 15;
            list.add(data);
        }

        data = new CDLTypeAdapterData();
        data.type = 16;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 17;
        list.add(data);
        // Same grid rounding for diaries, which are also requested six at a time; type 19 below
        // follows the same exactly-6 rule.
        for (index = 0; index < (m_diaries.size() + 2) / 3; index++) {
            data = new CDLTypeAdapterData();
            data.type = 18;
            data.ln = index;
            list.add(data);
        }
        if (m_diaries.size() == 6) {
            data = new CDLTypeAdapterData();
            data.type = 19;
            list.add(data);
        }

        data = new CDLTypeAdapterData();
        data.type = 20;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 21;
        list.add(data);
        data = new CDLTypeAdapterData();
        data.type = 22;
        list.add(data);
        // One row per loaded comment; ln is the index into m_machine.comments that the click and
        // long-press handlers use.
        for (index = 0; index < m_machine.comments.size(); index++) {
            data = new CDLTypeAdapterData();
            data.type = 23;
            data.ln = index;
            list.add(data);
        }

        // The loading row (type 25) stays while more comment pages may exist. It goes away once a
        // short page sets m_isAddLoadEnd.
        if (m_isAddLoadEnd == false) {
            data = new CDLTypeAdapterData();
            data.type = 25;
            list.add(data);
        }

        // Type 24 is always the last row, after the comments and the loading row.
        data = new CDLTypeAdapterData();
        data.type = 24;
        list.add(data);

        // The adapter reads m_machine and m_diaries directly, so later changes to the same objects
        // only need notifyDataSetChanged. A replaced m_diaries list needs a new makeAdapter call.
        m_adapter = new CDLMachineDetailAdapter(getActivity(), 0, list);
        m_adapter.setMachine(m_machine);
        m_adapter.setDiaries(m_diaries);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage image = null;
        // Pages pushed from here get the machine's first image as their background. With no images
        // this returns null.
        if (m_machine != null && m_machine.images.size() > 0) {
            image = new CDLBackImage();
            image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_DETAIL;
            image.image = m_machine.images.get(0);
            image.frame = false;
        }
        return image;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Only comment rows (type 23) react to a long press, and for those the press is consumed.
        // Other row types return false.
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(pos);
        if (data.type == 23) {
            CDLCommentMachine comment = m_machine.comments.get(data.ln);
            // The owner of the machine or the author of the comment gets the action sheet;
            // everyone else can at most copy the text.
            if (m_machine.racer.identity == CDLAccountManager.accountManager().getRacer().identity ||
                    comment.racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
                m_nLongSelectCommentLn = data.ln;

                CharSequence[] sequences = null;
                // The copy item appears only when the viewer or the commenter is premium. Without
                // it, index 1 is Cancel, so onActionSheet checks premium again before copying.
                if (CDLAccountManager.accountManager().getRacer().premium || comment.racer.premium) {
                    sequences = new CharSequence[] {getString(R.string.comment_delete), getString(R.string.copy_to_the_clipboard), getString(R.string.cancel)};
                } else {
                    sequences = new CharSequence[] {getString(R.string.comment_delete), getString(R.string.cancel)};
                }
                CDLActionSheet.show(getActivity(), sequences, "machine_comment_delete");
            } else {
                // Not the owner or author: a premium viewer or commenter copies the text straight
                // away, with no sheet. Otherwise the press does nothing visible.
                if (CDLAccountManager.accountManager().getRacer().premium || comment.racer.premium) {
                    CDLClipboardManager.setTextToClipboard(getActivity(), comment.text);
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View view, int pos, long id) {
        // Only the two "more" rows react to a tap: type 15 opens the machine's event list and type
        // 19 its diary list.
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(pos);
        if (data.type == 15) {
            CDLMachineDetailEventFragment fragment = new CDLMachineDetailEventFragment();
            fragment.setBackImage(makeBackImage());
            fragment.getMachineId(m_machine.identity);
            CDLFragmentManager.pushRootFragment(this, fragment);
        } else if (data.type == 19) {
            CDLMachineDetailDiaryFragment fragment = new CDLMachineDetailDiaryFragment();
            fragment.setBackImage(makeBackImage());
            fragment.setMachine(m_machine);
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    // CDLMachineDetailAdapterListener
    @Override
    public void machineDetailAdapter_onMachineImage(ArrayAdapter adapter) {
        // Opens the image at selectPhotoIndex in a fullscreen photo activity with a fade
        // transition.
        CDLImage image = m_machine.images.get(m_machine.selectPhotoIndex);

        Intent intent = new Intent(getActivity(), CDLPhotoActivity.class);
        intent.putExtra("ImageUrl", image.url );
        getActivity().startActivityForResult(intent, REQUEST_VIEW_IMAGE);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    @Override
    public void machineDetailAdapter_onCommentPost(ArrayAdapter adapter) {
        CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
        // The editor is given REQUEST_FRAGMENT_COMMENT so its result comes back through
        // onPopFragmentResult and checkData.
        fragment.setRequestCode(REQUEST_FRAGMENT_COMMENT);
        fragment.setData("", "MACHINE COMMENT", getString(R.string.comment), "", 100);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }
    @Override
    public void machineDetailAdapter_onMachineSave(ArrayAdapter adapter) {
        CDLAPIRequest request = new CDLAPIRequest();
        // Toggles the save state: a machine already marked cool is unsaved, otherwise it is saved.
        // The response handlers update the cool flag and coolcount.
        if (m_machine.cool) {
            request.url = "del_machine_save.asp";
        } else {
            request.url = "set_machine_save.asp";
        }
        request.listener = this;
        request.values.put("machineid", ""+m_machine.identity);
        CDLAPI.apiManager().request(request);
    }
    @Override
    public void machineDetailAdapter_onEditMachine(ArrayAdapter adapter) {
        // The post screen gets a new CDLMachine filled by copyWithMachine rather than m_machine
        // itself. A saved edit comes back as result 100 and triggers a reload.
        CDLMachine machine = new CDLMachine();
        machine.copyWithMachine(m_machine);
        CDLPostMachineManager.sharedManager().setMachine(machine);

        Intent intent = new Intent(getActivity(), CDLPostMachineActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_MACHINE);
    }
    @Override
    public void machineDetailAdapter_onDeleteMachine(ArrayAdapter adapter) {
        // Deletion only runs after the user confirms with OK; the success handler then closes this
        // page.
        CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.del_machine_title), getString(R.string.del_machine_message),
                "Cancel", "OK",
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        delMachine();
                    }
                });
        dialog.show(getFragmentManager(), "dialog_delete_machine");
    }
    @Override
    public void machineDetailAdapter_onTag(ArrayAdapter adapter, int ln) {
        // An index beyond the tag list is ignored. The handlers for parts, recommendations,
        // events, diaries and comment icons below make the same check.
        if (m_machine.tags.size() <= ln) {
            return;
        }
        String tag = m_machine.tags.get(ln);

        CDLSearchTagMachineFragment subfragment = new CDLSearchTagMachineFragment();
        subfragment.setTag(tag);
        subfragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, subfragment);
    }
    @Override
    public void machineDetailAdapter_onRacer(ArrayAdapter adapter) {
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(m_machine.racer);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }
    @Override
    public void machineDetailAdapter_onPart(ArrayAdapter adapter, int ln) {
        if (m_machine.parts.size() <= ln) {
            return;
        }
        CDLPart part = m_machine.parts.get(ln);

        CDLPartDetailFragment fragment = new CDLPartDetailFragment();
        fragment.setPart(part);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }
    @Override
    public void machineDetailAdapter_onRecommendMachine(ArrayAdapter adapter, int ln) {
        if (m_machine.recommends.size() <= ln) {
            return;
        }
        CDLMachine machine = m_machine.recommends.get(ln);

        // A recommended machine opens in a new instance of this same fragment. setMachine
        // registers it with CDLMachineDetailManager like any other.
        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
        fragment.setMachine(machine);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }
    @Override
    public void machineDetailAdapter_onEvent(ArrayAdapter adapter, int ln) {
        if (m_machine.events.size() <= ln) {
            return;
        }
        CDLEvent event = m_machine.events.get(ln);

        CDLEventDetailFragment fragment = new CDLEventDetailFragment();
        fragment.setEvent(event);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }
    @Override
    public void machineDetailAdapter_onDiary(ArrayAdapter adapter, int ln) {
        if (m_diaries.size() <= ln) {
            return;
        }
        CDLDiary diary = m_diaries.get(ln);

        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(diary);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }
    @Override
    public void machineDetailAdapter_onCommentIcon(ArrayAdapter adapter, int ln) {
        if (m_machine.comments.size() <= ln) {
            return;
        }
        CDLRacer racer = m_machine.comments.get(ln).racer;

        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(racer);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }
    @Override
    public void machineDetailAdapter_onShare(ArrayAdapter adapter) {
        // The "share" tag routes the choice to onActionSheet: index 0 shares, index 1 copies the
        // URL.
        CharSequence[] sequences = {getString(R.string.do_share), getString(R.string.copy_url)};
        CDLActionSheet.show(getActivity(), sequences, "share");
    }
    @Override
    public void machineDetailAdapter_onTranslateText(ArrayAdapter adapter) {
        // Translation type 11 is the machine's own text; the language is the default Locale
        // string, for example "en_US".
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "11");
        request.values.put("id", "" + m_machine.identity);
        request.values.put("lang", "" + Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }
    @Override
    public void machineDetailAdapter_onTranslateComment(ArrayAdapter adapter, int ln) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "12");
        // Type 12 asks for a comment's translation by comment id, using the same endpoint and
        // response handling as the machine text.
        request.values.put("id", "" + m_machine.comments.get(ln).identity);
        request.values.put("lang", "" + Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }
    @Override
    public void machineDetailAdapter_onCoolNum(ArrayAdapter adapter) {
        CDLMachineCoolListFragment fragment = new CDLMachineCoolListFragment();
        fragment.setMachine(m_machine);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void onActionSheet(CDLActionSheetObserverCenter center, Object value) {
        // Each action sheet's choice arrives here; the tag given to CDLActionSheet.show decides
        // which branch handles it.
        Bundle bundle = (Bundle)value;
        int which = bundle.getInt("which");
        String tag = bundle.getString("tag");

        if ("share".equals(tag)) {
            // Index 0 sends a plain-text share intent with the machine name in 【】 brackets
            // followed by its page URL.
            if (which == 0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "【" + m_machine.name + "】" + "https://machines.example/machine.html?id=" + m_machine.identity);
                getActivity().startActivity(intent);
            } else if (which == 1) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("url", "https://machines.example/machine.html?id=" + m_machine.identity);
                clipboard.setPrimaryClip(clip);
            }
        } else if ("machine_comment_delete".equals(tag)) {
            // The list may have been reloaded since the long press, so a stale index is dropped
            // instead of reading another comment.
            if (m_nLongSelectCommentLn < 0 || m_machine.comments.size() <= m_nLongSelectCommentLn) {
                return;
            }
            CDLCommentMachine comment = m_machine.comments.get(m_nLongSelectCommentLn);
            // Index 0 is always delete. It asks for confirmation first, and delComment re-reads
            // the index when OK is pressed.
            if (which == 0) {
                CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.del_comment_title), getString(R.string.del_comment_message),
                        "Cancel", "OK",
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                delComment();
                            }
                        });
                dialog.show(getFragmentManager(), "dialog_delete_machine_comment");
            } else if (which == 1) {
                if (CDLAccountManager.accountManager().getRacer().premium || comment.racer.premium) {
                    CDLClipboardManager.setTextToClipboard(getActivity(), comment.text);
                }
            }
        }
    }

    public void delMachine() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_machine.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        CDLAPI.apiManager().request(request);
    }

    public void setMachineComment(String text) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_machine_comment.asp";
        request.listener = this;
        request.values.put("machineid", ""+ m_machine.identity);
        request.values.put("text", text);
        CDLAPI.apiManager().request(request);
    }

    public void getMachineDetail() {
        // Each getter clears only its own flag, so calling one alone makes checkLoadEnd rebuild
        // the page as soon as that response is parsed.
        m_isGetDetail = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_detail.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getMachineImages() {
        m_isGetImages = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_image_list.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getMachinePartList() {
        m_isGetParts = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_part_list.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getMachineTagList() {
        m_isGetTags = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_tag_list.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getRecommendMachineList() {
        m_isGetRecommends = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_recommend_machine_list_by_count.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        request.values.put("count", "" + CDL_RECOMMEND_COUNT);
        CDLAPI.apiManager().request(request);
    }

    public void getMachineEventList() {
        m_isGetEvent = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_event_list.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        // Fetches the first 6 events; offsets start at 1. Receiving exactly 6 turns on the "more"
        // row in makeAdapter.
        request.values.put("num", "" + 6);
        request.values.put("offset", "" + 1);
        CDLAPI.apiManager().request(request);
    }

    public void getMachineDiaryList() {
        m_isGetDiary = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_dairy_list.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        request.values.put("num", "" + 6);
        request.values.put("offset", "" + 1);
        CDLAPI.apiManager().request(request);
    }

    public void getMachineCommentList(boolean isNew) {
        // ADD requests are skipped while one is in flight or after the last page. A NEW request
        // always goes out and restarts paging.
        if (isNew == false && (m_isAddLoadEnd || m_isAddLoading)) {
            return;
        }

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_machine_comment_list_offset.asp";
        request.listener = this;
        request.values.put("machineid", "" + m_machine.identity);
        request.values.put("num", "" + COMMENT_LOAD_NUM);
        // Set for both NEW and ADD requests, so scrolling cannot start an ADD while the first page
        // is still loading.
        m_isAddLoading = true;
        if (isNew == true) {
            m_isAddLoadEnd = false;
            m_isGetComments = false;
            request.userInfo = "NEW";
            request.isShowLoading = true;
            request.values.put("offset", "" + 1);
        } else {
            request.userInfo = "ADD";
            request.isShowLoading = false;
            // Offsets are 1-based: with 20 comments loaded, the next page starts at offset 21.
            request.values.put("offset", "" + (m_machine.comments.size() + 1));
        }
        CDLAPI.apiManager().request(request);
    }

    public void delComment() {
        // Runs from the confirm dialog, possibly after a reload, so it checks the machine, the
        // list and the index again before reading the comment.
        if (m_machine == null) {
            return;
        } else if (m_machine.comments == null) {
            return;
        } else if (m_nLongSelectCommentLn < 0 || m_machine.comments.size() <= m_nLongSelectCommentLn) {
            return;
        }

        CDLCommentMachine comment = m_machine.comments.get(m_nLongSelectCommentLn);

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_machine_comment.asp";
        request.listener = this;
        request.values.put("commentid", comment.identity + "");
        CDLAPI.apiManager().request(request);
    }

    public void checkLoadEnd() {
        // Builds the list only when all eight flags are set, so the page is drawn once from a
        // complete set of data rather than after every response.
        if (m_isGetDetail == true && m_isGetImages == true && m_isGetParts == true
                && m_isGetTags == true && m_isGetRecommends == true && m_isGetEvent == true
                && m_isGetComments == true && m_isGetDiary == true) {
            // Clearing m_isLoadFirst means a later onActivityCreated redraws from the data held
            // here instead of fetching it again.
            m_isLoadFirst = false;
            makeAdapter();
        }
    }

    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, JSONObject json) {
        // Responses are routed by the endpoint string each request was sent with. The list
        // branches replace their collection before parsing, so a parse failure leaves it partly
        // filled and its flag false.
        if ("get_machine_detail.asp".equals(request.url)) {
            try {
                // Server dates use the pattern yyyy/MM/dd HH:mm:ss and are parsed in the device's
                // default time zone.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONObject jsonMachine = json.getJSONObject("machine");

                m_machine.identity = jsonMachine.getInt("id");
                m_machine.name = jsonMachine.getString("name");
                m_machine.description = jsonMachine.getString("text");

                // A JSON null "regist" leaves dateregist as it was instead of failing the parse.
                String dateString = jsonMachine.isNull("regist") ? null : jsonMachine.getString("regist");
                if (dateString != null) {
                    Calendar cal = Calendar.getInstance();
                    Date date = dateFormatter.parse(dateString);
                    cal.setTime(date);
                    m_machine.dateregist = cal.getTime();
                }

                JSONObject jsonRacer = jsonMachine.getJSONObject("racer");

                m_machine.racer = new CDLRacer();
                m_machine.racer.identity = jsonRacer.getInt("id");
                m_machine.racer.name = jsonRacer.getString("name");

                JSONObject jsonRacerIcon = jsonRacer.getJSONObject("image");
                CDLImage iconImage = new CDLImage();
                iconImage.identity = jsonRacerIcon.getInt("id");
                // Image id 0 means the racer has no icon: no URL is read and imageIcon is left
                // unset.
                if (iconImage.identity != 0) {
                    iconImage.url = jsonRacerIcon.getString("url");
                    m_machine.racer.imageIcon = iconImage;
                }
                // Only 1 counts as premium; any other number is false.
                m_machine.racer.premium = (jsonRacer.getInt("premium") == 1) ? true : false;

                m_machine.cool = (jsonMachine.getInt("cool") == 1) ? true : false;
                m_machine.coolcount = jsonMachine.getInt("coolcount");
                m_machine.viewcount = jsonMachine.getInt("viewcount");

                // Any exception above skips this line, so a bad detail response keeps the page
                // from being rebuilt and shows the server error alert.
                m_isGetDetail = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_machine_image_list.asp".equals(request.url)) {
            // Entries with id 0 are still added, but without a URL.
            m_machine.images = new ArrayList<CDLImage>();

            try {
                JSONArray jsonImages = json.getJSONArray("images");
                for (int i = 0; i < jsonImages.length(); i++) {
                    JSONObject jsonData = jsonImages.getJSONObject(i);

                    CDLImage image = new CDLImage();
                    image.identity = jsonData.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonData.getString("url");
                    }
                    m_machine.images.add(image);
                }

                m_isGetImages = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_machine_part_list.asp".equals(request.url)) {
            // A part whose image id is 0 is added with no image set.
            m_machine.parts = new ArrayList<CDLPart>();

            try {
                JSONArray jsonImages = json.getJSONArray("parts");
                for (int i = 0; i < jsonImages.length(); i++) {
                    JSONObject jsonData = jsonImages.getJSONObject(i);

                    CDLPart part = new CDLPart();
                    part.identity = jsonData.getInt("id");
                    part.name = jsonData.getString("name");

                    JSONObject jsonImage = jsonData.getJSONObject("image");

                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonImage.getString("url");
                        part.image = image;
                    }

                    m_machine.parts.add(part);
                }

                m_isGetParts = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_machine_tag_list.asp".equals(request.url)) {
            // Each tag arrives as an object with a "tag" field; only the string is kept.
            m_machine.tags = new ArrayList<String>();

            try {
                JSONArray jsonImages = json.getJSONArray("tags");
                for (int i = 0; i < jsonImages.length(); i++) {
                    JSONObject jsonData = jsonImages.getJSONObject(i);
                    String tag = jsonData.getString("tag");
                    m_machine.tags.add(tag);
                }

                m_isGetTags = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_recommend_machine_list_by_count.asp".equals(request.url)) {
            // Each recommended machine gets its cover image only when the image id is not 0; a
            // "modify" date is parsed only when present.
            m_machine.recommends = new ArrayList<CDLMachine>();

            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonMachines = json.getJSONArray("machines");
                for (int i = 0; i < jsonMachines.length(); i++) {
                    JSONObject jsonData = jsonMachines.getJSONObject(i);

                    CDLMachine machine = new CDLMachine();
                    machine.identity        = jsonData.getInt("id");
                    machine.name            = jsonData.getString("name");

                    String dateString = jsonData.isNull("regist") ? null : jsonData.getString("regist");
                    if (dateString != null) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        machine.dateregist = cal.getTime();
                    }
                    if (jsonData.isNull("modify") == false) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(jsonData.getString("modify"));
                        cal.setTime(date);
                        machine.datemodify = cal.getTime();
                    }

                    JSONObject racerJson = jsonData.getJSONObject("racer");
                    machine.racer = new CDLRacer();
                    machine.racer.identity = racerJson.getInt("id");
                    machine.racer.name     = racerJson.getString("name");

                    JSONObject racerImageJson = racerJson.getJSONObject("image");
                    CDLImage iconImage = new CDLImage();
                    iconImage.identity = racerImageJson.getInt("id");
                    if (iconImage.identity != 0) {
                        iconImage.url = racerImageJson.getString("url");
                        machine.racer.imageIcon = iconImage;
                    }

                    JSONObject jsonImage = jsonData.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonImage.getString("url");
                        machine.images.add(image);
                    }

                    machine.coolcount = jsonData.getInt("coolcount");
                    machine.viewcount = jsonData.getInt("viewcount");
                    machine.commentcount = jsonData.getInt("commentcount");

                    m_machine.recommends.add(machine);
                }

                m_isGetRecommends = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_machine_event_list.asp".equals(request.url)) {
            // Replaced on every response, so a reload never mixes old and new events.
            m_machine.events = new ArrayList<CDLEvent>();

            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonEvents = json.getJSONArray("events");
                for (int i = 0; i < jsonEvents.length(); i++) {
                    JSONObject jsonData = jsonEvents.getJSONObject(i);

                    CDLEvent event = new CDLEvent();
                    event.identity = jsonData.getInt("id");
                    event.name = jsonData.getString("name");
                    event.place = jsonData.getString("place");

                    String dateString = jsonData.getString("date");
                    if (jsonData.isNull("date") == false) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        event.dateHold = cal.getTime();
                    }
                    dateString = jsonData.getString("regist");
                    if (jsonData.isNull("regist") == false) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        event.dateregist = cal.getTime();
                    }
                    dateString = jsonData.getString("modify");
                    if (jsonData.isNull("modify") == false) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        event.datemodify = cal.getTime();
                    }

                    JSONObject jsonRacer = jsonData.getJSONObject("racer");
                    event.racer = new CDLRacer();
                    event.racer.identity = jsonRacer.getInt("id");

                    JSONObject jsonImage = jsonData.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonImage.getString("url");
                        event.images.add(image);
                    }

                    // Events and diaries treat any nonzero cool value as true, whereas the machine
                    // detail only accepts 1: a value of 2 is cool here but not on the machine
                    // itself.
                    event.cool = (jsonData.getInt("cool") == 0) ? false : true;
                    event.coolcount = jsonData.getInt("coolcount");
                    event.viewcount = jsonData.getInt("viewcount");
                    event.commentcount = jsonData.getInt("commentcount");

                    m_machine.events.add(event);
                }

                m_isGetEvent = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_machine_dairy_list.asp".equals(request.url)) {
            // Replaces the list reference itself, not its contents, so the adapter keeps the old
            // list until checkLoadEnd calls makeAdapter.
            m_diaries = new ArrayList<CDLDiary>();

            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonDiaries = json.getJSONArray("diaries");
                for (int i = 0; i < jsonDiaries.length(); i++) {
                    JSONObject jsonData = jsonDiaries.getJSONObject(i);

                    CDLDiary diary = new CDLDiary();
                    diary.identity = jsonData.getInt("id");
                    diary.name = jsonData.getString("title");
                    diary.mood = jsonData.getInt("mood");

                    // A JSON null "lock" means the diary is not locked, and dateLock is cleared.
                    if (jsonData.isNull("lock") == true) {
                        diary.dateLock = null;
                    } else {
                        String dateString = jsonData.getString("lock");
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        diary.dateLock = cal.getTime();
                    }

                    String dateString = jsonData.getString("regist");
                    if (jsonData.isNull("regist") == false) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        diary.dateregist = cal.getTime();
                    }
                    dateString = jsonData.getString("modify");
                    if (jsonData.isNull("modify") == false) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        diary.datemodify = cal.getTime();
                    }

                    JSONObject jsonRacer = jsonData.getJSONObject("racer");
                    diary.racer = new CDLRacer();
                    diary.racer.identity = jsonRacer.getInt("id");

                    JSONObject jsonImage = jsonRacer.getJSONObject("image");
                    CDLImage iconImage = new CDLImage();
                    iconImage.identity = jsonImage.getInt("id");
                    if (iconImage.identity != 0) {
                        iconImage.url = jsonImage.getString("url");
                        diary.racer.imageIcon = iconImage;
                    }

                    jsonImage = jsonData.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonImage.getString("url");
                        diary.images.add(image);
                    }

                    diary.cool = (jsonData.getInt("cool") == 0) ? false : true;
                    diary.comment = (jsonData.getInt("comment") == 0) ? false : true;
                    diary.coolcount = jsonData.getInt("coolcount");
                    diary.viewcount = jsonData.getInt("viewcount");
                    diary.commentcount = jsonData.getInt("commentcount");

                    m_diaries.add(diary);
                }

                m_isGetDiary = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_machine_comment_list_offset.asp".equals(request.url)) {
            try {
                // A NEW page starts a fresh list; an ADD page is appended to the comments already
                // loaded.
                if ("NEW".equals(request.userInfo)) {
                    m_machine.comments = new ArrayList<CDLCommentMachine>();
                }

                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonComments = json.getJSONArray("comments");
                for (int i = 0; i < jsonComments.length(); i++) {
                    JSONObject jsonData = jsonComments.getJSONObject(i);

                    CDLCommentMachine comment = new CDLCommentMachine();
                    comment.identity = jsonData.getInt("id");
                    comment.text = jsonData.getString("text");

                    String dateString = jsonData.isNull("regist") ? null : jsonData.getString("regist");
                    if (dateString != null) {
                        Calendar cal = Calendar.getInstance();
                        Date date = dateFormatter.parse(dateString);
                        cal.setTime(date);
                        comment.date = cal.getTime();
                    }

                    JSONObject jsonRacer = jsonData.getJSONObject("racer");
                    comment.racer = new CDLRacer();
                    comment.racer.identity = jsonRacer.getInt("id");
                    comment.racer.name = jsonRacer.getString("name");

                    JSONObject jsonImage = jsonRacer.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonImage.getString("url");
                        comment.racer.imageIcon = image;
                    }
                    comment.racer.premium = (jsonRacer.getInt("premium") == 1) ? true : false;

                    m_machine.comments.add(comment);
                }

                m_isAddLoading = false;
                // Fewer than 20 comments in a page means there are no more pages; a page of
                // exactly 20 allows one more request, which may come back empty.
                if (jsonComments.length() < COMMENT_LOAD_NUM) {
                    m_isAddLoadEnd = true;
                }

                // The first page takes part in the eight-flag check; later pages rebuild the list
                // straight away.
                if ("NEW".equals(request.userInfo)) {
                    m_isGetComments = true;
                    checkLoadEnd();
                } else {
                    makeAdapter();
                }
            } catch (Exception e) {
                // Cleared before the alert so scrolling can retry after a failed page.
                m_isAddLoading = false;
                didError(request, null);
            }
        } else if ("set_machine_save.asp".equals(request.url)) {
            // Changes state only if it still differs, so a repeated success cannot count twice:
            // coolcount 5 becomes 6 once. The del branch below mirrors this.
            if (m_machine.cool == false) {
                m_machine.cool = true;
                m_machine.coolcount = m_machine.coolcount + 1;
                m_adapter.notifyDataSetChanged();
            }
        } else if ("del_machine_save.asp".equals(request.url)) {
            if (m_machine.cool == true) {
                m_machine.cool = false;
                m_machine.coolcount = m_machine.coolcount - 1;
                m_adapter.notifyDataSetChanged();
            }
        } else if ("set_machine_comment.asp".equals(request.url)) {
            // After posting, the comments are reloaded from offset 1 so the new comment is shown.
            getMachineCommentList(true);
        } else if ("del_machine.asp".equals(request.url)) {
            // Tells the racer's other lists about the deletion before leaving the now-deleted
            // machine's page.
            CDLObserverCenter.observer().postNotify("DeleteSelfMachine");
            CDLFragmentManager.popFragment(this);
        } else if ("get_translation.asp".equals(request.url)) {
            try {
                // Only "success" shows the translated text; any other value shows the error alert.
                if ("success".equals(json.getString("translate"))) {
                    String text = json.getString("text");
                    CDLAlertUtils.showOKAlert(CDLMachineDetailFragment.this, getString(R.string.translation_result),
                            text, "CDL_TRANSLATE_MACHINE_TEXT_SUCCESS");
                } else {
                    CDLAlertUtils.showOKAlert(CDLMachineDetailFragment.this, getString(R.string.error),
                            getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_MACHINE_TEXT_ERROR");
                }
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("del_machine_comment.asp".equals(request.url)) {
            // A deleted comment is cleared by reloading the first page, which also resets the
            // end-of-list state.
            getMachineCommentList(true);
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        // A response that arrives after the fragment has detached is dropped, because there is no
        // activity to run it on.
        if (getActivity() == null) {
            return;
        }

        // Parsing and all view updates run on the UI thread, so the flags and lists are only
        // changed from that thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // Clearing the loading flag keeps comment paging from being stuck after a maintenance
        // reply.
        if ("get_machine_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }

        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Same reset for a failed connection, so the next scroll to the bottom can ask again.
        if ("get_machine_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }

        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // Also reached from the parse catch blocks with a null error; only comment requests need
        // the loading flag cleared.
        if ("get_machine_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }

        CDLAlertUtils.showServerErrorAlert(this);
    }
}
