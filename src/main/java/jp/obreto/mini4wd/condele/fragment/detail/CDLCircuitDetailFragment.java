/*
 * Shows the detail screen for one circuit as a single list of typed rows and handles every action
 * taken on it: saving, editing, deleting, sharing, translating, and posting, copying or deleting
 * comments. reloadPage sends five independent API requests (detail, images, tags, first comment
 * page, diaries), and each success handler fills m_circuit or m_diaries in place and sets its own
 * flag. checkLoadEnd rebuilds the list adapter only when all five flags are set again. All
 * responses arrive through didReceive, which hops to the UI thread, and
 * receiveSuccessAPIOnMainThread then dispatches on the request URL. Further comment pages are
 * appended on scroll until a short page marks the end.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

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
import java.util.List;
import java.util.Locale;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPhotoActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostCircuitActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.fragment.search.CDLSearchTagCircuitFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuitDetailManager;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.post.CDLPostCircuitManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLCircuitDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own API listener, adapter listener and list click listener, so every network reply
 * and row tap comes back to methods of this fragment.
 */
public class CDLCircuitDetailFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener,CDLCircuitDetailAdapter.CDLCircuitDetailAdapterListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
    /**
     * Page size for comment requests; a page with fewer items than this marks the comment list as
     * fully loaded.
     */
    private static final int COMMENT_LOAD_NUM = 20;
    /**
     * Request code passed to the comment text editor and matched in onPopFragmentResult to pick up
     * the typed comment.
     */
    private static final int REQUEST_FRAGMENT_COMMENT = 1;
    /**
     * Request code for the edit activity; onActivityResult reloads the page only for this code.
     */
    private static int REQUEST_EDIT_CIRCUIT = 10;

    /**
     * Request code passed when opening the photo viewer activity.
     */
    private static int REQUEST_VIEW_IMAGE = 20;

    /**
     * Bundle key holding the circuit id across recreation, so onCreate can find the circuit again
     * in the shared detail manager.
     */
    private static String SAVE_CIRCUIT_ID = "save_circuit_id";

    /**
     * The circuit on screen; API responses overwrite its fields, images, tags and comments in
     * place rather than replacing the object.
     */
    private CDLCircuit m_circuit;
    /**
     * Diaries shown on the page; each diary response replaces this list with a fresh one, and
     * makeAdapter hands it to the adapter.
     */
    private ArrayList<CDLDiary> m_diaries;

    /**
     * Starts with all five load flags clear, paging not running or finished, and no comment
     * selected, which is marked by -1.
     */
    public CDLCircuitDetailFragment() {
        m_circuit = null;
        m_diaries = new ArrayList<>();

        m_isLoadFirst = true;
        m_isGetDetail = false;
        m_isGetImages = false;
        m_isGetTags = false;
        m_isGetComments = false;
        m_isGetDiary = false;

        m_isAddLoading = false;
        m_isAddLoadEnd = false;

        m_sComment = null;

        m_adapter = null;

        m_nLongSelectCommentLn = -1;
    }

    /**
     * True until the first complete load builds the adapter; it stops onActivityCreated from
     * reloading again when the fragment's view is rebuilt later.
     */
    private boolean m_isLoadFirst;
    /**
     * One flag per startup request; each is cleared when its request is sent and set by its
     * success handler, and checkLoadEnd waits for all five.
     */
    private boolean m_isGetDetail;
    private boolean m_isGetImages;
    private boolean m_isGetTags;
    private boolean m_isGetComments;
    private boolean m_isGetDiary;


    /**
     * m_isAddLoading blocks overlapping comment page requests; m_isAddLoadEnd stops paging and
     * hides the loading row once a short page has arrived.
     */
    private boolean m_isAddLoading;
    private boolean m_isAddLoadEnd;


    /**
     * Comment text returned by the editor fragment, held until checkData posts it once the view is
     * back.
     */
    String m_sComment;
    CDLCircuitDetailAdapter m_adapter;
    /**
     * Index into m_circuit.comments of the comment last long-pressed, read later by the action
     * sheet and delComment, and checked against the list bounds there because the list can be
     * replaced in between.
     */
    int m_nLongSelectCommentLn;

    /**
     * Only a result code of 100 from the edit activity counts as a saved edit; the notification
     * tells other screens, and reloadPage refetches the edited circuit from the server.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CDLLogUtils.showLog("activity request : " + requestCode + ",  result : " + resultCode);

        if(REQUEST_EDIT_CIRCUIT == requestCode) {
            if(100 == resultCode) {
                CDLObserverCenter.observer().postNotify("EditSelfCircuit");
                reloadPage();
            }
        }

    }

    /**
     * Removes this circuit from the shared detail manager that setCircuit registered it with.
     */
    public void onDetach() {
        super.onDetach();
        if (m_circuit != null) {
            CDLCircuitDetailManager.sharedManager().popCircuit(m_circuit.identity);
        }
    }

    /**
     * Saves only the circuit id; the circuit object itself stays in the shared detail manager and
     * onCreate looks it up from there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_circuit != null) {
            outState.putInt(SAVE_CIRCUIT_ID, m_circuit.identity);
        }
    }

    /**
     * Pull-to-refresh runs the same full reload as the first load, including resetting comment
     * paging.
     */
    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        reloadPage();
    }

    /**
     * A fragment recreated by the system has no circuit set, so the circuit is looked up by the
     * saved id. An id of 0 is used if the key is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_circuit == null) {
            if (savedInstanceState != null) {
                int nCircuitID = savedInstanceState.getInt(SAVE_CIRCUIT_ID, 0);
                m_circuit = CDLCircuitDetailManager.sharedManager().getCircuit(nCircuitID);
            }
        }
    }

    /**
     * Sets up the screen each time the view is created. The reload runs only before the first
     * complete load, but the adapter is always rebuilt from the data already held.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getActivity().getString(R.string.circuit_title));
        setPullToRefresh(true);
        if (m_isLoadFirst) {
            reloadPage();
        }

        m_listView.setOnItemLongClickListener(this);
        m_listView.setOnItemClickListener(this);

        // makeAdapter reads m_circuit.racer, tags and comments, so a circuit must have been set or
        // restored before this point.
        makeAdapter();

        // Hides any keyboard left open, for example after returning from the comment editor.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);

        // Posts a comment typed in the editor fragment, if one is waiting.
        checkData();

    }

    /**
     * The editor reports success with result code 1 and returns its text under the "text" extra;
     * the text is only stored here and sent later by checkData.
     */
    public void onPopFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onPopFragmentResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (requestCode == REQUEST_FRAGMENT_COMMENT) {
                if (data != null) {
                    m_sComment = data.getStringExtra("text");
                }
            }
        }

    }

    /**
     * Sends a pending comment once and clears it, so rebuilding the view again does not post it
     * twice; null or empty text is never sent.
     */
    public void checkData() {
        if (m_sComment != null) {
            if (m_sComment.length() > 0) {
                setCircuitComment(m_sComment);
                m_sComment = null;
            }
        }
    }


    /**
     * Registers the circuit with the shared detail manager so it can be found again by id after
     * recreation; onDetach removes it.
     */
    public void setCircuit(CDLCircuit circuit) {
        m_circuit = circuit;

        CDLCircuitDetailManager.sharedManager().pushCircuit(circuit);

    }

    /**
     * Starts all five requests together; they complete in any order, and only the last one to
     * finish triggers checkLoadEnd's rebuild.
     */
    public void reloadPage() {

        // Each get method below clears its own flag again right away, so after these calls all
        // five flags are false until their responses arrive.
        m_isGetDetail = true;
        m_isGetImages = true;
        m_isGetTags = true;
        m_isGetComments = true;
        m_isGetDiary = true;

        getCircuitDetail();
        getCircuitImages();
        getCircuitTagList();
        getCircuitCommentList(true);
        getCircuitDiaryList();
    }

    /**
     * Asks for the next comment page; getCircuitCommentList ignores the call while a page is
     * loading or once the end is reached.
     */
    public void onScrollBottom() {
        super.onScrollBottom();
        getCircuitCommentList(false);
    }

    /**
     * Builds the whole row list from scratch: each row is a CDLTypeAdapterData whose type picks
     * the adapter's layout, and ln indexes a diary row or a comment. A new adapter replaces the
     * old one each time, between the setScrollPrice and resetScrollPrice calls.
     */
    public void makeAdapter() {
        setScrollPrice();

        List<CDLAdapterData> list = new ArrayList<>();
        // Row type 0 appears only when the signed-in racer owns the circuit.
        if ((m_circuit.racer.identity == CDLAccountManager.accountManager().getRacer().identity)) {
            CDLTypeAdapterData data0 = new CDLTypeAdapterData();
            data0.type = 0;
            list.add(data0);
        }

        {
            CDLTypeAdapterData data1 = new CDLTypeAdapterData();
            data1.type = 1;
            list.add(data1);
        }


        {
            CDLTypeAdapterData data2 = new CDLTypeAdapterData();
            data2.type = 2;
            list.add(data2);
        }

        {
            CDLTypeAdapterData data2 = new CDLTypeAdapterData();
            data2.type = 3;
            list.add(data2);
        }


        {
            CDLTypeAdapterData data2 = new CDLTypeAdapterData();
            data2.type = 4;
            list.add(data2);
        }

        // One type 5 row per group of three diaries, rounded up, with ln as the row index: 0
        // diaries give 0 rows, 4 give 2, and 6 give 2.
        for (int i = 0; i < (m_diaries.size() + 2) / 3; i++) {

            CDLTypeAdapterData data3 = new CDLTypeAdapterData();
            data3.type = 5;
            data3.ln = i;
            list.add(data3);
        }
        // The diary request asks for at most 6, so exactly 6 diaries add the type 6 row, which
        // onItemClick turns into the full diary list.
        if (m_diaries.size() == 6) {


            CDLTypeAdapterData dataD7 = new CDLTypeAdapterData();
            dataD7.type = 6;
            list.add(dataD7);
        }


        {
            CDLTypeAdapterData data7 = new CDLTypeAdapterData();
            data7.type = 7;
            list.add(data7);
        }

        {
            CDLTypeAdapterData data3 = new CDLTypeAdapterData();
            data3.type = 8;
            list.add(data3);
        }

        // The tag row (type 9) is left out when the circuit has no tags.
        if (m_circuit.tags.size() > 0) {
            CDLTypeAdapterData data8 = new CDLTypeAdapterData();
            data8.type = 9;
            list.add(data8);
        }

        {
            CDLTypeAdapterData dataa10101 = new CDLTypeAdapterData();
            dataa10101.type = 10;
            list.add(dataa10101);
        }

        {
            CDLTypeAdapterData dataa10102 = new CDLTypeAdapterData();
            dataa10102.type = 11;
            list.add(dataa10102);
        }

        {
            CDLTypeAdapterData dataa12 = new CDLTypeAdapterData();
            dataa12.type = 12;
            list.add(dataa12);
        }
        // One type 13 row per loaded comment, with ln as its index into m_circuit.comments;
        // onItemLongClick relies on this mapping.
        for (int i = 0; i < m_circuit.comments.size(); i++) {

            CDLTypeAdapterData data3 = new CDLTypeAdapterData();
            data3.type = 13;
            data3.ln = i;
            list.add(data3);
        }

        // The type 15 row stays until paging reaches the end, and it is placed before the final
        // type 14 row.
        if (!m_isAddLoadEnd) {
            CDLTypeAdapterData dataa10103 = new CDLTypeAdapterData();
            dataa10103.type = 15;
            list.add(dataa10103);
        }


        {
            CDLTypeAdapterData dataa10104 = new CDLTypeAdapterData();
            dataa10104.type = 14;
            list.add(dataa10104);
        }


        // The adapter shares m_circuit and m_diaries directly, so later in-place changes such as
        // the save count only need notifyDataSetChanged.
        m_adapter = new CDLCircuitDetailAdapter(getActivity(), 0, list);
        m_adapter.setCircuit(m_circuit);
        m_adapter.setDiaries(m_diaries);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();

    }


    /**
     * Uses the circuit's first image as the background for every screen pushed from here; returns
     * null when there is no circuit or it has no images.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage data = null;
        if (m_circuit != null) {
            if (m_circuit.images.size() > 0) {

                data = new CDLBackImage();
                data.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_DETAIL;
                data.image = m_circuit.images.get(0);
                data.frame = false;
            }
        }
        return data;
    }

    /**
     * Only the type 6 row reacts to a plain tap; every other row's actions go through the adapter
     * listener methods.
     */
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);
        if (data.type == 6) {
            CDLCircuitDetailDiaryFragment fragment = new CDLCircuitDetailDiaryFragment();
            fragment.setBackImage(makeBackImage());
            fragment.setCircuit(m_circuit);
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    /**
     * Handles long presses on comment rows only and returns false for the rest. A press on another
     * racer's comment on a circuit the viewer doesn't own shows no menu. Instead it copies the
     * text straight to the clipboard when either the viewer or the commenter is premium.
     */
    public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {

        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);
        if (data.type == 13) {

            CDLCommentCircuit commentCircuit = m_circuit.comments.get(data.ln);

            // Returning true here consumes the press without recording a selection, so delete is
            // only offered to the circuit owner or the comment's author.
            if (
                    (m_circuit.racer.identity != CDLAccountManager.accountManager().getRacer().identity)) {
                if (commentCircuit.racer.identity != CDLAccountManager.accountManager().getRacer().identity) {

                    if (CDLAccountManager.accountManager().getRacer().premium
                            || commentCircuit.racer.premium) {
                        CDLClipboardManager.setTextToClipboard(getActivity(), commentCircuit.text);
                    }


                    return true;
                }
            }
            // Stored so onActionSheet and delComment know which comment the menu refers to.
            m_nLongSelectCommentLn = data.ln;

            // Both menus share one tag, and delete is always at index 0. The copy entry is at
            // index 1 only in the premium menu, which is why onActionSheet checks premium again
            // before copying.
            if (CDLAccountManager.accountManager().getRacer().premium
                    || commentCircuit.racer.premium) {
                CharSequence[] menus = new CharSequence[]{
                        getString(R.string.comment_delete),
                        getString(R.string.copy_to_the_clipboard),
                        getString(R.string.cancel)
                };
                CDLActionSheet.show(getActivity(), menus, "circuit_comment_delete");
            } else {
                CharSequence[] menus = new CharSequence[]{
                        getString(R.string.comment_delete),
                        getString(R.string.cancel)
                };
                CDLActionSheet.show(getActivity(), menus, "circuit_comment_delete");
            }

            return true;
        }

        return false;
    }


    /**
     * Opens the image at the circuit's selectPhotoIndex in the photo activity, started from the
     * hosting activity with a fade transition.
     */
    public void circuitDetailAdapter_onCircuitImage(ArrayAdapter adapter) {
        CDLImage image = m_circuit.images.get(m_circuit.selectPhotoIndex);
        Intent intent = new Intent(getActivity(), CDLPhotoActivity.class);
        intent.putExtra("ImageUrl", image.url);
        getActivity().startActivityForResult(intent, REQUEST_VIEW_IMAGE);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Pushes the multi-line editor with REQUEST_FRAGMENT_COMMENT; its text comes back through
     * onPopFragmentResult and is posted by checkData.
     */
    public void circuitDetailAdapter_onCommentPost(ArrayAdapter adapter) {
        CDLPostMultiTextEditFragment postTextEditFragment = new CDLPostMultiTextEditFragment();
        postTextEditFragment.setRequestCode(REQUEST_FRAGMENT_COMMENT);
        postTextEditFragment.setData("", "CIRCUIT COMMENT", getString(R.string.comment), "", 100);
        postTextEditFragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, postTextEditFragment);
    }

    /**
     * Picks the endpoint from the current cool state: remove it when set, add it when not. The
     * local state only changes in the success handler.
     */
    public void circuitDetailAdapter_onCircuitSave(ArrayAdapter adapter) {
        CDLAPIRequest request = new CDLAPIRequest();
        if (m_circuit.cool) {
            request.url = "del_circuit_save.asp";
        } else {
            request.url = "set_circuit_save.asp";
        }
        request.listener = this;
        request.values.put("circuitid", m_circuit.identity + "");
        CDLAPI.apiManager().request(request);
    }

    /**
     * The edit screen works on a copy placed in the post manager, so m_circuit is unchanged until
     * a successful edit triggers reloadPage.
     */
    public void circuitDetailAdapter_onEditCircuit(ArrayAdapter adapter) {
        CDLCircuit circuit = new CDLCircuit();
        circuit.copyWithCircuit(m_circuit);
        CDLPostCircuitManager.sharedManager().setCircuit(circuit);
        Intent intent = new Intent(getActivity(), CDLPostCircuitActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_CIRCUIT);
    }

    /**
     * Deletes the circuit only after the dialog's OK button; the cancel handler is null.
     */
    public void circuitDetailAdapter_onDeleteCircuit(ArrayAdapter adapter) {
       CDLDialogFragment.newInstance(
               getString(R.string.del_circuit_title),
                getString(R.string.del_circuit_message),
                "Cancel",
                "OK",
               null,
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       delCircuit();
                   }
               }
        ).show(getFragmentManager(), "dialog_delete_circuit");


    }

    /**
     * Ignores an index past the loaded diaries, since the adapter may report a cell that has no
     * diary.
     */
    public void circuitDetailAdapter_onDiary(ArrayAdapter adapter, int ln) {
        if (m_diaries.size() <= ln) {
            return;
        }

        CDLDiary data = m_diaries.get(ln);
        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setDiary(data);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * Ignores an out-of-range tag index; otherwise opens a circuit search for that tag.
     */
    public void circuitDetailAdapter_onTag(ArrayAdapter adapter, int ln) {
        if (m_circuit.tags.size() <= ln) {
            return;
        }
        String tag = m_circuit.tags.get(ln);
        CDLSearchTagCircuitFragment fragment = new CDLSearchTagCircuitFragment();
        fragment.setTag(tag);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    public void circuitDetailAdapter_onRacer(ArrayAdapter adapter) {
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(m_circuit.racer);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);

    }

    /**
     * Opens the profile of the comment's author, after the same bounds check used for diaries and
     * tags.
     */
    public void circuitDetailAdapter_onCommentIcon(ArrayAdapter adapter, int position) {
        if (m_circuit.comments.size() <= position) {
            return;
        }
        CDLRacer racerData = m_circuit.comments.get(position).racer;
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(racerData);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * Index 0 of this "share" sheet sends a share intent and index 1 copies the link; both are
     * handled in onActionSheet.
     */
    public void circuitDetailAdapter_onShare(ArrayAdapter adapter) {
        CharSequence[] menus = new CharSequence[]{
                getString(R.string.do_share),
                getString(R.string.copy_url),
        };
        CDLActionSheet.show(getActivity(), menus, "share");
    }

    /**
     * Asks the server to translate the circuit's text into the device locale string, for example
     * "ja_JP". The result is shown by the get_translation.asp branch of the response handler.
     */
    public void circuitDetailAdapter_onTranslateText(ArrayAdapter adapter) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "31");
        request.values.put("id", "" + m_circuit.identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    /**
     * Same request as for the circuit text but with a different type code and the comment's id;
     * commentln must index m_circuit.comments.
     */
    public void circuitDetailAdapter_onTranslateComment(ArrayAdapter adapter, int commentln) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "32");
        request.values.put("id", "" + m_circuit.comments.get(commentln).identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    public void circuitDetailAdapter_onCoolNum(ArrayAdapter adapter) {
        CDLCircuitCoolListFragment fragment = new CDLCircuitCoolListFragment();
        fragment.setCircuit(m_circuit);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }


    /**
     * Action sheet results arrive with the chosen index under "which" and the sheet's tag under
     * "tag", which tells the share sheet from the comment menu.
     */
    public void onActionSheet(CDLActionSheetObserverCenter observerCenter, Object data) {
        Bundle bundle = (Bundle) data;
        int which = bundle.getInt("which");
        String tag = bundle.getString("tag");

        if ("share".equals(tag)) {
            if (which == 0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the circuit name in corner brackets followed by the circuit
                // page link with the circuit id as a query parameter.
                intent.putExtra(Intent.EXTRA_TEXT, "【" + m_circuit.name + "】" + "https://racing-app.example/circuit.html" + "?id=" + m_circuit.identity);
                getActivity().startActivity(intent);

            } else if (which == 1) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("url", "https://racing-app.example/circuit.html" + "?id=" + m_circuit.identity);
                clipboard.setPrimaryClip(clip);
            }
        } else if ("circuit_comment_delete".equals(tag)) {

            // The comment list may have been reloaded since the long press, so a stale index is
            // dropped here.
            if (m_nLongSelectCommentLn < 0 || m_circuit.comments.size() <= m_nLongSelectCommentLn) {
                return;
            }
            CDLCommentCircuit commentCircuit = m_circuit.comments.get(m_nLongSelectCommentLn);

            // Index 0 asks for confirmation before delComment. Index 1 copies only under the
            // premium condition, because in the non-premium menu index 1 is Cancel.
            if (which == 0) {
                CDLDialogFragment.newInstance(
                        getString(R.string.del_comment_title),
                        getString(R.string.del_comment_message),
                        "Cancel",
                        "OK",
                        null,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                delComment();
                            }
                        }
                ).show(getFragmentManager(), "dialog_delete_circuit_comment");
           }
            else if ((which == 1) && (CDLAccountManager.accountManager().
                    getRacer().premium || commentCircuit.racer.premium)) {
                CDLClipboardManager.setTextToClipboard(getActivity(), commentCircuit.text);
            }

        }
    }

    /**
     * The delete request carries only the circuit id; on success the handler notifies other
     * screens and pops this fragment.
     */
    public void delCircuit() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_circuit.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * Posts the comment; on success the comment list is reloaded from offset 1 so the new comment
     * appears.
     */
    public void setCircuitComment(String text) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_circuit_comment.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        request.values.put("text", text);
        CDLAPI.apiManager().request(request);
    }

    /**
     * Clears m_isGetDetail before sending so checkLoadEnd waits for this response.
     */
    public void getCircuitDetail() {
        m_isGetDetail = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_detail.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getCircuitImages() {
        m_isGetImages = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_image_list.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * Requests at most 6 diaries starting at offset 1, which bounds the diary rows in makeAdapter.
     */
    public void getCircuitDiaryList() {
        m_isGetDiary = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_dairy_list.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        request.values.put("num", "6");
        request.values.put("offset", "1");
        CDLAPI.apiManager().request(request);
    }

    public void getCircuitTagList() {
        m_isGetTags = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_tag_list.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * isNew true restarts paging from offset 1 and always sends; false appends a page, but is
     * skipped while a page is loading or after the last page. Offsets start at 1: with 20 comments
     * loaded, the next page starts at offset 21.
     */
    public void getCircuitCommentList(boolean isNew) {
        if (!isNew) {
            if (m_isAddLoadEnd || m_isAddLoading) {
                return;
            }
        }

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_circuit_comment_list_offset.asp";
        request.listener = this;
        request.values.put("circuitid", "" + m_circuit.identity);
        request.values.put("num", "" + COMMENT_LOAD_NUM);
        // Set for both kinds of request; the success handler and each error callback clear it
        // again.
        m_isAddLoading = true;
        if (isNew) {
            m_isAddLoadEnd = false;
            m_isGetComments = false;
            // userInfo tells the response handler whether to replace the comment list and go
            // through checkLoadEnd, or to append and rebuild directly.
            request.userInfo = "NEW";
            request.isShowLoading = true;
            request.values.put("offset", "1");
        } else {
            request.userInfo = "ADD";
            request.isShowLoading = false;
            request.values.put("offset", "" + (m_circuit.comments.size() + 1));
        }
        CDLAPI.apiManager().request(request);
    }

    /**
     * Checks the circuit, the comment list and the stored index again because the dialog can be
     * confirmed after the list has changed.
     */
    public void delComment() {
        if (m_circuit == null) {
            return;
        }
        if (m_circuit.comments == null) {
            return;
        }
        if (m_nLongSelectCommentLn < 0 || m_circuit.comments.size() <= m_nLongSelectCommentLn) {

            return;
        }
        CDLCommentCircuit commentCircuit = m_circuit.comments.get(m_nLongSelectCommentLn);
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_circuit_comment.asp";
        request.listener = this;
        request.values.put("commentid", "" + commentCircuit.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * Builds the adapter only when all five startup responses have been parsed; a failed request
     * leaves its flag clear, so the list is not rebuilt for that reload.
     */
    public void checkLoadEnd() {
        if (m_isGetDetail
                && m_isGetImages
                && m_isGetTags
                && m_isGetComments
                && m_isGetDiary) {
            m_isLoadFirst = false;
            makeAdapter();
        }
    }


    /**
     * Runs on the UI thread and dispatches on request.url. Any parsing exception goes to didError,
     * which shows the server error alert and leaves that request's load flag unset.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {

        if ("get_circuit_detail.asp".equals(request.url)) {

            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONObject jsonCircuit = json.getJSONObject("circuit");
                m_circuit.identity = jsonCircuit.getInt("id");
                m_circuit.name = jsonCircuit.getString("name");
                m_circuit.description = jsonCircuit.getString("text");
                // A null registration date leaves dateregist untouched; dates are parsed with the
                // "yyyy/MM/dd HH:mm:ss" pattern.
                String strDate = jsonCircuit.isNull("regist") ? null : jsonCircuit.getString("regist");
                if (strDate != null) {

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new java.util.Date(sdf.parse(strDate).getTime()));
                    m_circuit.dateregist = cal.getTime();
                }

                JSONObject jsonObject = jsonCircuit.getJSONObject("racer");
                m_circuit.racer = new CDLRacer();
                m_circuit.racer.identity = jsonObject.getInt("id");
                m_circuit.racer.name = jsonObject.getString("name");

                // An image id of 0 means the racer has no icon: the url is not read and imageIcon
                // is not set.
                JSONObject jsonImage = jsonObject.getJSONObject("image");
                CDLImage image = new CDLImage();
                image.identity = jsonImage.getInt("id");
                if (image.identity != 0) {
                    image.url = jsonImage.getString("url");
                    m_circuit.racer.imageIcon = image;
                }
                m_circuit.racer.premium = jsonObject.getInt("premium") == 1 ? true : false;

                m_circuit.cool = jsonCircuit.getInt("cool") == 1 ? true : false;
                m_circuit.coolcount = jsonCircuit.getInt("coolcount");
                m_circuit.viewcount = jsonCircuit.getInt("viewcount");


                // Marks the detail as loaded only after every field parsed.
                m_isGetDetail = true;
                checkLoadEnd();

            } catch (Exception e) {
                didError(request, null);
            }

        }
        else if ("get_circuit_image_list.asp".equals(request.url)) {
            // The list is replaced before parsing, so a failure partway leaves only the images
            // parsed up to that point.
            m_circuit.images = new ArrayList<CDLImage>();
            try {


                JSONArray jsonarray = json.getJSONArray("images");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject object = jsonarray.getJSONObject(i);
                    CDLImage image = new CDLImage();
                    image.identity = object.getInt("id");
                    // Images with id 0 are still added, just without a url.
                    if (image.identity != 0) {
                        image.url = object.getString("url");
                    }
                    m_circuit.images.add(image);
                }


                m_isGetImages = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }
        else if ("get_circuit_dairy_list.asp".equals(request.url)) {

            // Replaced before parsing, so a failed response leaves an empty or partial diary list.
            m_diaries = new ArrayList<CDLDiary>();
            try {


                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonarray = json.getJSONArray("diaries");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject object = jsonarray.getJSONObject(i);
                    CDLDiary data = new CDLDiary();
                    data.identity = object.getInt("id");
                    data.name = object.getString("title");
                    data.mood = object.getInt("mood");

                    // A null lock date is stored as null; otherwise it is parsed like the other
                    // dates.
                    if (object.isNull("lock")) {

                        data.dateLock = null;

                    } else {

                        String strDate = object.getString("lock");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new java.util.Date(sdf.parse(strDate).getTime()));
                        data.dateLock = cal.getTime();
                    }

                    String strDate = object.getString("regist");
                    if (!object.isNull("regist")) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new java.util.Date(sdf.parse(strDate).getTime()));
                        data.dateregist = cal.getTime();
                    }
                    strDate = object.getString("modify");
                    if (!object.isNull("modify")) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new java.util.Date(sdf.parse(strDate).getTime()));
                        data.datemodify = cal.getTime();
                    }

                    JSONObject jsonObject0 = object.getJSONObject("racer");
                    data.racer = new CDLRacer();
                    data.racer.identity = jsonObject0.getInt("id");


                    JSONObject jsonImage0 = jsonObject0.getJSONObject("image");
                    CDLImage image0 = new CDLImage();
                    image0.identity = jsonImage0.getInt("id");
                    if (image0.identity != 0) {
                        image0.url = jsonImage0.getString("url");
                        data.racer.imageIcon = image0;
                    }


                    // A diary's image is added only when its id is nonzero, so a diary may end up
                    // with no images.
                    JSONObject jsonObject = object.getJSONObject("image");

                    CDLImage image = new CDLImage();
                    image.identity = jsonObject.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonObject.getString("url");
                        data.images.add(image);
                    }

                    data.cool = object.getInt("cool") == 0 ? false : true;
                    data.comment = object.getInt("comment") == 0 ? false : true;
                    data.coolcount = object.getInt("coolcount");
                    data.viewcount = object.getInt("viewcount");
                    data.commentcount = object.getInt("commentcount");

                    m_diaries.add(data);
                }


                m_isGetDiary = true;
                checkLoadEnd();
            }
            catch (Exception e) {
                didError(request, null);
            }
        }
        else if ("get_circuit_tag_list.asp".equals(request.url)) {
            // Tags arrive as objects with a "tag" string and are stored as plain strings in order.
            m_circuit.tags = new ArrayList<String>();
            try {


                JSONArray jsonarray = json.getJSONArray("tags");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject object = jsonarray.getJSONObject(i);
                    String tag = object.getString("tag");
                    m_circuit.tags.add(tag);
                }


                m_isGetTags = true;
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }
        else if ("get_circuit_comment_list_offset.asp".equals(request.url)) {

            try {

                // A NEW page replaces the list, while an ADD page appends to the comments already
                // loaded.
                if ("NEW".equals(request.userInfo)) {
                    m_circuit.comments = new ArrayList<CDLCommentCircuit>();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonarray = json.getJSONArray("comments");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject object = jsonarray.getJSONObject(i);
                    CDLCommentCircuit data = new CDLCommentCircuit();
                    data.identity = object.getInt("id");
                    data.text = object.getString("text");
                    String strDate = object.isNull("regist") ? null : object.getString("regist");
                    if (strDate != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new java.util.Date(sdf.parse(strDate).getTime()));
                        data.date = cal.getTime();
                    }
                    JSONObject jsonRacer = object.getJSONObject("racer");
                    data.racer = new CDLRacer();
                    data.racer.identity = jsonRacer.getInt("id");
                    data.racer.name = jsonRacer.getString("name");
                    JSONObject jsonImage = jsonRacer.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = jsonImage.getInt("id");
                    if (image.identity != 0) {
                        image.url = jsonImage.getString("url");
                        data.racer.imageIcon = image;
                    }

                    data.racer.premium = jsonRacer.getInt("premium") == 1 ? true : false;

                    m_circuit.comments.add(data);
                }


                // A page shorter than COMMENT_LOAD_NUM ends paging. With 45 comments the pages
                // hold 20, 20 and 5, and the third sets m_isAddLoadEnd.
                m_isAddLoading = false;
                if (jsonarray.length() < COMMENT_LOAD_NUM) {
                    m_isAddLoadEnd = true;
                }
                // The first page takes part in the five-way load check; appended pages rebuild the
                // list at once, because the other flags are already set.
                if ("NEW".equals(request.userInfo)) {
                    m_isGetComments = true;
                    checkLoadEnd();
                } else {
                    makeAdapter();
                }
            } catch (Exception e) {
                // Paging is unblocked on failure so a later scroll can try again.
                m_isAddLoading = false;
                didError(request, null);
            }

        }
        else if ("set_circuit_save.asp".equals(request.url)) {
            // Updates only if the state still differs, so a repeated success does not count twice;
            // for example a coolcount of 5 becomes 6.
            if (m_circuit.cool == false) {
                m_circuit.cool = true;
                m_circuit.coolcount++;
                m_adapter.notifyDataSetChanged();
            }
        }
        else if ("del_circuit_save.asp".equals(request.url)) {
            // Same guard in reverse, so the count drops by one only when cool was set.
            if (m_circuit.cool) {
                m_circuit.cool = false;
                m_circuit.coolcount--;
                m_adapter.notifyDataSetChanged();
            }
        }
        else if ("set_circuit_comment.asp".equals(request.url)) {
            // Reloads from the first page so the new comment shows; this also resets paging.
            getCircuitCommentList(true);
        }
        else if ("del_circuit.asp".equals(request.url)) {
            // Tells other screens the circuit is gone, then leaves this screen.
            CDLObserverCenter.observer().postNotify("DeleteSelfCircuit");
            CDLFragmentManager.popFragment(this);
        }
        else if ("get_translation.asp".equals(request.url)) {

            try {
                String translate = json.getString("translate");
                // Shows the translated text when the server reports "success"; any other value
                // shows a "translation unavailable" alert.
                if ("success".equals(translate)) {
                    String text = json.getString("text");
                    CDLAlertUtils.showOKAlert(this, getString(R.string.translation_result), text, "CDL_TRANSLATE_CIRCUIT_TEXT_SUCCESS");
                } else {
                    CDLAlertUtils.showOKAlert(this, getString(R.string.error), getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_CIRCUIT_TEXT_ERROR");
                }


            } catch (Exception e) {
                didError(request, null);
            }


        }
        else if ("del_circuit_comment.asp".equals(request.url)) {
            // Reloads comments from the first page so the deleted one disappears; this also resets
            // paging.
            getCircuitCommentList(true);
        }


    }

    /**
     * Network replies may arrive off the UI thread; replies for a fragment no longer attached to
     * an activity are dropped, and the rest are handled on the UI thread.
     */
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }

    /**
     * Comment requests release the paging lock before the maintenance alert, so paging can resume
     * afterwards.
     */
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        if ("get_circuit_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    /**
     * Same paging unlock as the other failure callbacks, then a connection error alert.
     */
    public void didConnectionError(CDLAPIRequest request, VolleyError voleyError) {
        if ("get_circuit_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    /**
     * Also called by the parsing catch blocks with a null error; it releases the paging lock for
     * comment requests and shows the server error alert.
     */
    public void didError(CDLAPIRequest request, VolleyError voleyError) {
        if ("get_circuit_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }
        CDLAlertUtils.showServerErrorAlert(this);
    }


}
