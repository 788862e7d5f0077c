/*
 * Shows one part in a list screen: its details, the machines that use it, its tags and a paged
 * list of comments, each fetched by its own API request. reloadPage starts the four fetches. Each
 * fetch clears its own flag when sent and sets it again once receiveSuccessAPIOnMainThread has
 * parsed its response. checkLoadEnd rebuilds the list adapter only when all four flags are set.
 * User actions arrive from the adapter listener, item clicks and action sheets; most either push
 * another fragment or send a request whose response updates m_part and refreshes the list. setPart
 * registers the part with CDLPartDetailManager and onDetach removes it, and its id is saved so the
 * part can be looked up again after the fragment is recreated.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPhotoActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostPartActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.fragment.search.CDLSearchTagPartFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentPart;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.part.CDLPartDetailManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostPartManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLPartDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the listener of every API request it sends, so all responses, maintenance
 * notices and errors come back to the did* methods below, where they are told apart by request
 * url.
 */
public class CDLPartDetailFragment extends CDLCommonListFragment implements
        CDLAPIRequest.RequestListener,
        CDLPartDetailAdapter.CDLPartDetailAdapterListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    // --------------------------------------------------------------------------------------------
    // Variables
    // --------------------------------------------------------------------------------------------
    private static int REQUEST_EDIT_PART = 20;
    /**
     * Request code passed when the photo viewer is started; onActivityResult handles no result for
     * it.
     */
    private static int REQUEST_VIEW_IMAGE = 30;
    /**
     * Serves as the page size of the machine request and as the test for the row that opens the
     * full machine list: that row is added only when the response fills exactly this count.
     */
    private static int CDL_PART_MACHINE_COUNT = 6;
    /**
     * Request code given to the comment editor fragment and checked again in onPopFragmentResult.
     */
    private static final int REQUEST_FRAGMENT_COMMENT = 1;
    /**
     * Comment page size; a page shorter than this marks the end of the comments.
     */
    private static final int COMMENT_LOAD_NUM = 20;

    /**
     * Bundle key under which the shown part's identity is saved, and read back in onCreate.
     */
    private static String SAVE_PART_ID = "save_part_id";

    /**
     * The part being shown. The adapter, every request and every action read it, so it must be set
     * through setPart, or restored in onCreate, before the activity is created.
     */
    private CDLPart m_part = null;
    /**
     * Machines from the latest machine response; the list is cleared before each parse and handed
     * to the adapter in makeAdapter.
     */
    ArrayList<CDLMachine> m_machines = new ArrayList<>();
    /**
     * True until checkLoadEnd first builds the list; while it is true, onActivityCreated starts a
     * full reload.
     */
    private boolean m_isLoadFirst = true;
    /**
     * This flag and the three below it are false while their fetch is outstanding and true once
     * its response has been parsed; checkLoadEnd waits for all four.
     */
    private boolean m_isGetDetail = false;
    private boolean m_isGetMachines = false;
    private boolean m_isGetTags = false;
    private boolean m_isGetComments = false;
    /**
     * True while a comment request is in flight, so scroll-triggered paging is not sent twice; the
     * success path and every error path for the comment request clear it.
     */
    private boolean m_isAddLoading = false;
    /**
     * Set when a comment page returns fewer than COMMENT_LOAD_NUM entries; it stops further paging
     * and drops the type 14 row from the list.
     */
    private boolean m_isAddLoadEnd = false;
    CDLPartDetailAdapter m_adapter = null;
    /**
     * Comment text returned by the editor fragment, held until checkData posts it.
     */
    String m_sComment = null;
    /**
     * Index into m_part.comments of the comment last long-pressed, or -1 before any; the action
     * sheet and the delete dialog act on it later.
     */
    int m_nLongSelectCommentLn = -1;
    // --------------------------------------------------------------------------------------------
    // Life Cycle
    // --------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a finished edit of this part with result code 100 is handled: other screens are
        // notified through the observer and the whole page is fetched again.
        CDLLogUtils.showLog("activity request : " + requestCode + ",  result : " + resultCode);
        if (requestCode == REQUEST_EDIT_PART && resultCode == 100) {
            CDLObserverCenter.observer().postNotify("EditSelfPart");
            reloadPage();
        }
    }


    @Override
    public void onDetach() {
        // Undoes the registration made in setPart, so the manager no longer holds this part.
        super.onDetach();
        if (m_part != null) {
            CDLPartDetailManager.sharedManager().popPart(m_part.identity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the identity is stored; onCreate fetches the part back from CDLPartDetailManager,
        // which works only while the manager still holds it.
        super.onSaveInstanceState(outState);
        if (m_part != null) {
            outState.putInt(SAVE_PART_ID, m_part.identity);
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
        // A part already set through setPart takes priority over saved state; when no id was
        // saved, the lookup uses 0.
        if (m_part == null && savedInstanceState != null) {
            m_part = CDLPartDetailManager.sharedManager().getPart(savedInstanceState.getInt(SAVE_PART_ID, 0));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getActivity().getString(R.string.parts_title));
        setPullToRefresh(true);

        // Only while no list has been built yet are the four fetches started; after that, this
        // method just rebuilds the list from the data already held.
        if (m_isLoadFirst) {
            reloadPage();
        }

        m_listView.setOnItemLongClickListener(this);
        m_listView.setOnItemClickListener(this);

        // The list is built at once from whatever m_part holds, before any response has returned,
        // so m_part.racer, tags and comments must already be non-null; checkLoadEnd rebuilds it
        // when loading completes.
        makeAdapter();

        //キーボード非表示
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);
        // Posts a comment that came back from the editor, if there is one, now that the fragment
        // is active again.
        checkData();
    }

    @Override
    public void onPopFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onPopFragmentResult(requestCode, resultCode, data);
        // Result code 1 from the comment editor carries the text under "text"; it is only stored
        // here and sent later by checkData.
        if (resultCode == 1 && requestCode == REQUEST_FRAGMENT_COMMENT) {
            if (data != null) {
                m_sComment = data.getStringExtra("text");
            }
        }
    }

    /**
     * An empty text is ignored and left in place. A non-empty one is sent once and then cleared,
     * so a later call does not post it again.
     */
    public void checkData() {
        if (m_sComment != null) {
            if (m_sComment.length() > 0) {
                setPartComment(m_sComment);
                m_sComment = null;
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // method
    // --------------------------------------------------------------------------------------------
    public void setPart(CDLPart _part) {
        // Must be called before the fragment is shown; the part is pushed to the shared manager so
        // that onCreate can find it by id after recreation and onDetach can pop it.
        m_part = _part;
        CDLPartDetailManager.sharedManager().pushPart(_part);
    }

    /**
     * Starts all four fetches together. Each get method clears its own flag as it sends, so the
     * list is rebuilt only after every response has arrived, in whatever order they come. Comments
     * restart from the first page.
     */
    public void reloadPage() {
        m_isGetDetail = true;
        m_isGetMachines = true;
        m_isGetTags = true;
        m_isGetComments = true;
        getPartDetail();
        getPartMachineList();
        getPartTagList();
        getPartCommentList(true);
    }

    @Override
    public void onScrollBottom() {
        // Asks for the next comment page; getPartCommentList ignores the call while a page is
        // loading or after the last page.
        super.onScrollBottom();
        getPartCommentList(false);
    }

    /**
     * Builds a fresh list of row descriptors in display order and a new adapter on every call.
     * Each row carries a type and, for machine and comment rows, an index ln; the adapter also
     * receives the part and the machine list.
     */
    public void makeAdapter() {
        setScrollPrice();
        List<CDLAdapterData> dataSource = new ArrayList<CDLAdapterData>();

        //　持ち主
        if (m_part.racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 0;
            dataSource.add(data);
        }

        //　パーツ名
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 1;
            dataSource.add(data);
        }

        //  パーツ詳細
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 2;
            dataSource.add(data);
        }

        // パーツ価格
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 3;
            dataSource.add(data);
        }

        //　使用マシン（1行に3台）
        for (int i = 0; i < (m_machines.size() + 2) / 3; i++) {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 4;
            data.ln = i;
            dataSource.add(data);
        }

        //　もっと見るボタン
        if (m_machines.size() == CDL_PART_MACHINE_COUNT) {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 5;
            dataSource.add(data);
        }
        // パーツ紹介
        {
            // タグ
            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 6;
                dataSource.add(data);
            }

            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 7;
                dataSource.add(data);
            }
            // The type 8 row is left out when the part has no tags.
            if(m_part.tags.size() > 0) {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 8;
                dataSource.add(data);
            }
            // パーツコメント
            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 9;
                dataSource.add(data);
            }

            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 10;
                dataSource.add(data);
            }

            {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 11;
                dataSource.add(data);
            }

            // One row per loaded comment. Its ln is the comment's index in m_part.comments, which
            // the long press and the action sheet use to find it.
            for (int i = 0; i < m_part.comments.size(); i++) {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 12;
                data.ln = i;
                dataSource.add(data);
            }

            // This row is kept while more comment pages may remain and is dropped once a short
            // page arrives.
            if (m_isAddLoadEnd == false) {
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 14;
                dataSource.add(data);
            }
        }
        {
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 13;
            dataSource.add(data);
        }
        m_adapter = new CDLPartDetailAdapter(getActivity(), 0, dataSource);

        m_adapter.setPart(m_part);
        m_adapter.setMachines(m_machines);

        m_adapter.setListener(this);

        // Replaces the list's adapter, so the list redraws from the new rows.
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();

    }

    /**
     * Gives each pushed fragment the part image as its background. Returns null when there is no
     * part or no image.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = null;
        if (m_part != null) {
            if (m_part.image != null) {
                backImage = new CDLBackImage();
                backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_DETAIL;
                backImage.image = m_part.image;
                backImage.frame = false;
            }
        }
        return backImage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the type 5 row reacts to a tap, opening the machine list for this part.
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);
        if (data.type == 5) {
            CDLPartMachineFragment fragment = new CDLPartMachineFragment();
            fragment.setBackImage(makeBackImage());
            fragment.setPart(m_part);
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only comment rows respond. A viewer who owns neither the part nor the comment gets no
        // menu: the text is copied straight to the clipboard if either the viewer or the comment's
        // author is premium, otherwise nothing happens, and the press is consumed either way.
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);
        if (data.type == 12) {
            CDLCommentPart comment = m_part.comments.get(data.ln);
            if (m_part.racer.identity != CDLAccountManager.accountManager().getRacer().identity) {
                if(comment.racer.identity != CDLAccountManager.accountManager().getRacer().identity) {

                    if(CDLAccountManager.accountManager().getRacer().premium || comment.racer.premium) {
                        CDLClipboardManager.setTextToClipboard(getActivity(), comment.text);
                    }

                    return true;
                }
            }
            // Stored for onActionSheet and delComment, which run only after the sheet and the
            // dialog return.
            m_nLongSelectCommentLn = data.ln;
            CharSequence[] items;
            // A premium viewer or premium author adds a copy item at index 1. Without it, index 1
            // is cancel, and onActionSheet's copy branch skips it because the same premium test
            // fails.
            if (CDLAccountManager.accountManager().getRacer().premium || comment.racer.premium) {
                items = new CharSequence[3];
                items[0] = getString(R.string.comment_delete);
                items[1] = getString(R.string.copy_to_the_clipboard);
                items[2] = getString(R.string.cancel);
            } else {
                items = new CharSequence[2];
                items[0] = getString(R.string.comment_delete);
                items[1] = getString(R.string.cancel);
            }
            CDLActionSheet.show(getActivity(), items, "part_comment_delete");
            return true;
        }
        // Returning false for other rows lets the list treat the press as unhandled.
        return false;
    }

    // ------------------------------------------------------------
    // CDLPartDetailAdapterListener
    // ------------------------------------------------------------
    @Override
    public void partDetailAdapter_onSave(ArrayAdapter sender) {
        // Sends the request that flips the current m_part.cool state; the flag and the count
        // change only when the response arrives.
        if (m_part.cool) {
            delSave();
        } else {
            setSave();
        }
    }

    @Override
    public void partDetailAdapter_onCoolNum(ArrayAdapter sender) {
        CDLPartCoolListFragment fragment = new CDLPartCoolListFragment();
        fragment.setPart(m_part);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void partDetailAdapter_onPit(ArrayAdapter sender) {
        // The owner cannot toggle pit on their own part; for anyone else, m_part.pit decides which
        // request is sent.
        if (m_part.racer.identity != CDLAccountManager.accountManager().getRacer().identity) {
            if (m_part.pit) {
                delPit();
            } else {
                setPit();
            }
        }
    }

    @Override
    public void partDetailAdapter_onRacer(ArrayAdapter sender, CDLRacer _racer) {
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(_racer);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void partDetailAdapter_onMachine(ArrayAdapter sender, CDLMachine _machine) {
        // A null machine is ignored.
        if (_machine == null) {
            return;
        }
        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
        fragment.setMachine(_machine);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void partDetailAdapter_onImage(ArrayAdapter sender) {
        // Opens CDLPhotoActivity with the image url and a fade transition; it reads
        // m_part.image.url, so the image must already be set.
        CDLImage image = m_part.image;

        Intent intent = new Intent(getActivity(), CDLPhotoActivity.class);
        intent.putExtra("ImageUrl", image.url);
        getActivity().startActivityForResult(intent, REQUEST_VIEW_IMAGE);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void partDetailAdapter_onCommentEntry(ArrayAdapter sender) {
        CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
        // The request code is what lets onPopFragmentResult recognise the text when the editor
        // returns it.
        fragment.setRequestCode(REQUEST_FRAGMENT_COMMENT);
        fragment.setData("", "PART COMMENT", getString(R.string.comment), "", 100);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void partDetailAdapter_onDelPart(ArrayAdapter sender) {
        // Deletion runs only from the OK button. delRacerPart marks its request with userInfo
        // true, so the response pops this screen.
        CDLDialogFragment fragment =
                CDLDialogFragment.newInstance(getString(R.string.del_parts_title),
                                              getString(R.string.del_parts_message),
                                              "Cancel",
                                              "OK",
                                              null,
                                              new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      delRacerPart();
                                                  }
                                              });
        fragment.show(getFragmentManager(), "dialog_delete_part");
    }

    @Override
    public void partDetailAdapter_onEditPart(ArrayAdapter sender) {
        // The edit screen works on a copy of m_part, placed in the shared CDLPostPartManager with
        // callType 1; REQUEST_EDIT_PART is the code onActivityResult checks.
        CDLPart craftingPart = new CDLPart();
        craftingPart.copyWithPart(m_part);
        CDLPostPartManager.sharedManager().part = craftingPart;
        CDLPostPartManager.sharedManager().callType = 1;

        Intent intent = new Intent(getActivity(), CDLPostPartActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_PART);
    }

    @Override
    public void partDetailAdapter_onTag(ArrayAdapter sender, int _tagLn) {
        // An index past the end of the tag list is ignored.
        if (m_part.tags.size() <= _tagLn) {
            return;
        }
        final String tagString = m_part.tags.get(_tagLn);

        CDLSearchTagPartFragment fragment = new CDLSearchTagPartFragment();
        fragment.setTag(tagString);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void partDetailAdapter_onCommentIcon(ArrayAdapter sender, int _commentLn) {
        // An index past the end of the loaded comments is ignored.
        if (m_part.comments.size() <= _commentLn) {
            return;
        }
        CDLCommentPart comment = m_part.comments.get(_commentLn);
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setRacer(comment.racer);
        fragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void partDetailAdapter_onShare(ArrayAdapter sender) {
        // The "share" tag routes the chosen index back to onActionSheet.
        CharSequence[] items = new CharSequence[2];
        items[0] = getString(R.string.do_share);
        items[1] = getString(R.string.copy_url);

        CDLActionSheet.show(getActivity(), items, "share");
    }

    @Override
    public void partDetailAdapter_onTranslateText(ArrayAdapter sender) {
        // The same endpoint serves comment translation with type 22; here the id is the part's,
        // and the language is the default locale string, e.g. ja_JP. receiveSuccessAPIOnMainThread
        // shows the reply.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "21");
        request.values.put("id", "" + m_part.identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    @Override
    public void partDetailAdapter_onTranslateComment(ArrayAdapter sender, int _index) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "22");
        request.values.put("id", "" + m_part.comments.get(_index).identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    // ------------------------------------------------------------
    // CDLActionSheetDelegate
    // ------------------------------------------------------------
    @Override
    public void onActionSheet(CDLActionSheetObserverCenter _observer, Object _result) {
        // Both sheets shown by this fragment come back here, told apart by tag, with the chosen
        // index under "which".
        Bundle result = (Bundle) _result;
        int ln = result.getInt("which");
        String tag = result.getString("tag");
        if ("share".equals(tag)) {
            // Index 0 sends the part name in 【】 brackets followed by its share URL to any app that
            // accepts plain text; index 1 copies only the URL.
            if (ln == 0) {
                Intent mailIntent = new Intent();
                mailIntent.setAction(Intent.ACTION_SEND);
                mailIntent.setType("text/plain");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "【" + m_part.name + "】" + "https://app-share.example/parts.html?id=" + m_part.identity);
                getActivity().startActivity(mailIntent);
            } else if (ln == 1) {
                // コピー
                ClipboardManager clipManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("url", "https://app-share.example/parts.html?id=" + m_part.identity);
                clipManager.setPrimaryClip(clipData);
            }
        } else if ("part_comment_delete".equals(tag)) {
            // The stored index may point past the list if comments were reloaded since the long
            // press, so it is checked before the comment is read.
            if (m_nLongSelectCommentLn < 0 ||
                    m_part.comments.size() <= m_nLongSelectCommentLn) {
                return;
            }
            CDLCommentPart comment = m_part.comments.get(m_nLongSelectCommentLn);
            // Index 0 asks for confirmation in a dialog before delComment sends the request.
            if (ln == 0) {
                CDLDialogFragment fragment =
                        CDLDialogFragment.newInstance(getString(R.string.del_comment_title),
                                getString(R.string.del_comment_message),
                                "Cancel",
                                "OK",
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delComment();
                                    }
                                });
                fragment.show(getFragmentManager(), "dialog_delete_part_comment");
            } else if (ln == 1) {
                // Re-checks the premium test, which also makes the cancel item at index 1 of the
                // two-item sheet do nothing.
                if (CDLAccountManager.accountManager().getRacer().premium || comment.racer.premium) {
                    CDLClipboardManager.setTextToClipboard(getActivity(), comment.text);
                }
            }
        }
    }

    // ------------------------------------------------------------
    // API / Socket Wrap
    // ------------------------------------------------------------

    public void getPartDetail() {
        // Clears its flag so that checkLoadEnd waits for this response.
        m_isGetDetail = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_part_detail.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getPartMachineList() {
        m_isGetMachines = false;
        CDLAPIRequest request = new CDLAPIRequest();
        // The offset is 1-based; only the first CDL_PART_MACHINE_COUNT machines are fetched here.
        request.url = "get_part_machine_list_offset.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        request.values.put("num", "" + CDL_PART_MACHINE_COUNT);
        request.values.put("offset", "" + 1);
        CDLAPI.apiManager().request(request);
    }

    public void getPartTagList() {
        m_isGetTags = false;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_part_tag_list.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * With isFirst, the list restarts at offset 1 with a loading indicator and the reply replaces
     * the comments. Otherwise the next page starts right after the loaded comments and is
     * appended. Paging calls are dropped while one is in flight or after the last page, but a
     * first-page call always goes out.
     */
    public void getPartCommentList(boolean isFirst) {
        if (isFirst == false) {
            if (m_isAddLoadEnd || m_isAddLoading) {
                return;
            }
        }

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_part_comment_list_offset.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        request.values.put("num", "" + COMMENT_LOAD_NUM);
        // Set for both kinds of call, so a scroll during the first load does not start a second
        // request.
        m_isAddLoading = true;
        if (isFirst) {
            m_isAddLoadEnd = false;
            m_isGetComments = false;
            request.userInfo = "NEW";
            request.isShowLoading = true;
            request.values.put("offset", "" + 1);
        } else {
            request.userInfo = "ADD";
            request.isShowLoading = false;
            // With 20 comments loaded, the next page starts at offset 21. With 45 comments in all,
            // the third page, at offset 41, returns 5, which ends paging.
            request.values.put("offset", "" + (m_part.comments.size() + 1));
        }
        CDLAPI.apiManager().request(request);
    }

    /**
     * Called after each of the four load responses. Only the call that finds all four flags true
     * builds the list and ends the first-load state.
     */
    public void checkLoadEnd() {
        if (m_isGetDetail &&
            m_isGetMachines &&
            m_isGetTags &&
            m_isGetComments
                ) {
            m_isLoadFirst = false;
            makeAdapter();
        }
    }

    //　登録
    public void setSave() {
        // No local state changes until the response arrives; the set_part_save.asp branch applies
        // it.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_part_save.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        CDLAPI.apiManager().request(request);
    }

    //　解除
    public void delSave() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_part_save.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        CDLAPI.apiManager().request(request);
    }

    //　登録
    public void setPit() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_racer_part.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        CDLAPI.apiManager().request(request);
    }

    //　解除
    public void delPit() {
        // userInfo false tells the shared del_racer_part.asp response branch to clear m_part.pit
        // rather than leave the screen.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_racer_part.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        request.userInfo = new Boolean(false);
        CDLAPI.apiManager().request(request);
    }

    //　削除
    public void delRacerPart() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_racer_part.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        // userInfo true makes the response pop this fragment.
        request.userInfo = new Boolean(true);
        CDLAPI.apiManager().request(request);
    }

    // コメント追加
    public void setPartComment(String text) {
        // On success the whole page is reloaded, so the new comment and the counts appear.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_part_comment.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        request.values.put("text", text);
        CDLAPI.apiManager().request(request);
    }

    // コメント消す
    public void delComment() {
        // Guards against the index going stale between the long press and the dialog's OK; on
        // success, only the comment list is reloaded.
        if (m_part == null) {
            return;
        }
        if (m_part.comments == null) {
          return;
        }
        if (m_nLongSelectCommentLn < 0 ||
                m_part.comments.size() <= m_nLongSelectCommentLn) {
            return;
        }

        CDLCommentPart comment = m_part.comments.get(m_nLongSelectCommentLn);

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_part_comment.asp";
        request.listener = this;
        request.values.put("commentid", "" + comment.identity);
        CDLAPI.apiManager().request(request);
    }

    // ------------------------------------------------------------
    // Responder
    // ------------------------------------------------------------
    //　完了
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest _req, JSONObject _json) {
        // Runs on the UI thread through didReceive and dispatches on the request url. A parse
        // failure in any load response goes to didError, which shows the server error alert.
        if ("get_part_detail.asp".equals(_req.url)) {
            try {
                // Dates are parsed as yyyy/MM/dd HH:mm:ss in the device's default time zone; an
                // unparseable value throws and ends up in didError.
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONObject part = _json.getJSONObject("part");
                // Fields of the existing m_part are overwritten in place, so screens holding the
                // same object see the new values.
                m_part.identity = part.getInt("id");
                m_part.name = 	part.isNull("name") ? "" : part.getString("name");
                m_part.description = part.isNull("text") ? "" : part.getString("text");

                {
                    JSONObject image = part.getJSONObject("image");
                    m_part.image = new CDLImage();
                    m_part.image.identity = image.getInt("id");
                    m_part.image.url = image.getString("url");
                }
                {
                    String dataValue = part.getString("date");
                    if(dataValue != null) {
                        Calendar cal = Calendar.getInstance();
                        // The Calendar step yields the same instant as the parsed date.
                        cal.setTime(new Date(formatDate.parse(dataValue).getTime()));
                        m_part.dateregist = cal.getTime();
                    }
                }

                /// 作った人
                {
                    JSONObject parts = part.getJSONObject("racer");
                    m_part.racer = new CDLRacer();
                    m_part.racer.identity = parts.getInt("id");
                    m_part.racer.name = parts.getString("name");

                    JSONObject image = parts.getJSONObject("image");
                    CDLImage partsImage = new CDLImage();
                    partsImage.identity = image.getInt("id");
                    // An image id of 0 means the racer has no icon: the url is not read and
                    // imageIcon stays unset.
                    if(partsImage.identity != 0) {
                        partsImage.url = image.getString("url");
                        m_part.racer.imageIcon = partsImage;
                    }
                    m_part.racer.premium = parts.getInt("premium") == 1;
                }

                //クール
                m_part.cool = part.getInt("cool") == 1;
                m_part.coolcount = part.getInt("coolcount");

                //コレクション
                m_part.pit = part.getInt("pit") == 1;
                m_part.pitcount = part.getInt("pitcount");
                m_part.viewcount = part.getInt("viewcount");
                m_part.commentcount = part.getInt("commentcount");

                // The flag is set only after every field has been parsed, so a failed parse keeps
                // checkLoadEnd from building the list.
                m_isGetDetail = true;
                checkLoadEnd();

            } catch (Exception e) {
                didError(_req, null);
            }
        } else if ("get_part_machine_list_offset.asp".equals(_req.url)) {
            try {
                // Cleared first so the list holds only this response; a failure midway leaves the
                // machines parsed so far.
                m_machines.clear();
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray machines = _json.getJSONArray("machines");
                for (int i = 0; i < machines.length(); i++) {
                    JSONObject machine = machines.getJSONObject(i);
                    int identity = machine.getInt("id");

                    CDLMachine setMachine = new CDLMachine();
                    setMachine.identity = identity;
                    setMachine.name = machine.isNull("name") ? "" : machine.getString("name");

                    {
                        String dataValue = machine.isNull("regist") ? null : machine.getString("regist");
                        if(dataValue != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date(formatDate.parse(dataValue).getTime()));
                            setMachine.dateregist = cal.getTime();
                        }
                    }

                    {
                        String dataValue = machine.isNull("modify") ? null : machine.getString("modify");
                        if(dataValue != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date(formatDate.parse(dataValue).getTime()));
                            setMachine.datemodify = cal.getTime();
                        }
                    }

                    JSONObject racers = machine.getJSONObject("racer");
                    setMachine.racer = new CDLRacer();
                    setMachine.racer.identity = racers.getInt("id");
                    setMachine.racer.name = racers.getString("name");

                    {
                        JSONObject image = racers.getJSONObject("image");
                        CDLImage racerImage = new CDLImage();
                        racerImage.identity = image.getInt("id");
                        if(racerImage.identity != 0) {
                            racerImage.url = image.getString("url");
                            setMachine.racer.imageIcon = racerImage;
                        }
                    }
                    {
                        JSONObject image = machine.getJSONObject("image");
                        CDLImage machineImage = new CDLImage();
                        machineImage.identity = image.getInt("id");
                        // Only images with a nonzero id are added, so a machine may end up with an
                        // empty image list.
                        if(machineImage.identity != 0) {
                            machineImage.url = image.getString("url");
                            setMachine.images.add(machineImage);
                        }
                    }

                    m_machines.add(setMachine);
                }

                m_isGetMachines = true;
                checkLoadEnd();

            } catch (Exception e) {
                didError(_req, null);
            }
        } else if ("get_part_tag_list.asp".equals(_req.url)) {
            // The tag list is replaced before parsing, so after a failure it holds only the tags
            // read before that point.
            m_part.tags = new ArrayList<String>();
            try {
                JSONArray tags = _json.getJSONArray("tags");
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject tag = tags.getJSONObject(i);
                    final String value = tag.getString("tag");
                    m_part.tags.add(value);
                }

                m_isGetTags = true;
                checkLoadEnd();

            } catch (Exception e) {
                didError(_req, null);
            }
        } else if ("get_part_comment_list_offset.asp".equals(_req.url)) {
            try {
                // A "NEW" request replaces the comment list; an "ADD" request appends to it.
                if ("NEW".equals(_req.userInfo)) {
                    m_part.comments = new ArrayList<>();
                }
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray comments = _json.getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject comment = comments.getJSONObject(i);
                    CDLCommentPart setComment = new CDLCommentPart();
                    setComment.identity= comment.getInt("id");
                    setComment.text = comment.getString("text");
                    {
                        String dataValue = comment.isNull("regist") ? null : comment.getString("regist");
                        if(dataValue != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date(formatDate.parse(dataValue).getTime()));
                            setComment.date = cal.getTime();
                        }
                    }
                    {
                        JSONObject racer = comment.getJSONObject("racer");
                        setComment.racer = new CDLRacer();
                        setComment.racer.identity = racer.getInt("id");
                        setComment.racer.name = racer.getString("name");

                        {
                            JSONObject image = racer.getJSONObject("image");
                            CDLImage racerImage = new CDLImage();
                            racerImage.identity = image.getInt("id");
                            if(racerImage.identity != 0) {
                                racerImage.url = image.getString("url");
                                setComment.racer.imageIcon = racerImage;
                            }
                        }

                        setComment.racer.premium = racer.getInt("premium") == 1;
                    }
                    m_part.comments.add(setComment);
                }
                m_isAddLoading = false;
                // A page shorter than COMMENT_LOAD_NUM, including an empty one, means there are no
                // more pages.
                if (comments.length() < COMMENT_LOAD_NUM) {
                    m_isAddLoadEnd = true;
                }

                // A first page counts toward checkLoadEnd; an added page rebuilds the list
                // directly.
                if ("NEW".equals(_req.userInfo)) {
                    m_isGetComments = true;
                    checkLoadEnd();
                } else {
                    makeAdapter();
                }
            } catch (Exception e) {
                // Cleared before the error is reported, so a later scroll can retry the page.
                m_isAddLoading = false;
                didError(_req, null);
            }
        } else if ("set_part_save.asp".equals(_req.url)) {
            // The guard keeps a repeated reply from counting twice: cool false with coolcount 5
            // becomes true and 6, and a second reply leaves it at 6.
            if (m_part.cool == false) {
                m_part.cool = true;
                m_part.coolcount++;
                m_adapter.notifyDataSetChanged();
            }
        } else if ("del_part_save.asp".equals(_req.url)) {
            if (m_part.cool) {
                m_part.cool = false;
                m_part.coolcount--;
                m_adapter.notifyDataSetChanged();
            }
        } else if ("set_racer_part.asp".equals(_req.url)) {
            if (m_part.pit == false) {
                m_part.pit = true;
                m_part.pitcount++;
                m_adapter.notifyDataSetChanged();
            }
        } else if ("del_racer_part.asp".equals(_req.url)) {
            // delPit and delRacerPart both use this endpoint, and the Boolean in userInfo tells
            // them apart; the notification is posted in both cases.
            CDLObserverCenter.observer().postNotify("DeleteSelfPart");
            if ((Boolean) _req.userInfo == true) {
                CDLFragmentManager.popFragment(this);
            } else {
                if (m_part.pit) {
                    m_part.pit = false;
                    m_part.pitcount--;
                    m_adapter.notifyDataSetChanged();
                }
            }
        } else if ("set_part_comment.asp".equals(_req.url)) {
            reloadPage();
        } else if ("get_translation.asp".equals(_req.url)) {
            try {
                // Any value of "translate" other than "success" shows the unavailable message
                // instead of the text.
                if("success".equals(_json.getString("translate"))) {
                    final String translatedText = _json.getString("text");
                    CDLAlertUtils.showOKAlert(this, getString(R.string.translation_result), translatedText, "CDL_TRANSLATE_PART_TEXT_SUCCESS");
                } else {
                    CDLAlertUtils.showOKAlert(this, getString(R.string.error), getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_PART_TEXT_ERROR");
                }
            } catch (Exception e) {
                didError(_req, null);
            }
        } else if ("del_part_comment.asp".equals(_req.url)) {
            // Deleting a comment reloads only the comments, starting from the first page.
            getPartCommentList(true);
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // Responses that arrive after the fragment is detached are dropped; otherwise parsing and
        // UI updates run on the UI thread via runOnUiThread.
        if (getActivity() == null) { return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(_req,_json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject result) {
        // Releases the paging lock so the next scroll can retry the comment page.
        if ("get_part_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }
        CDLAlertUtils.showMaintenanceAlert(this, result);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Same release for connection failures, so comment paging is not left blocked.
        if ("get_part_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // Also reached from receiveSuccessAPIOnMainThread with a null error when a response fails
        // to parse.
        if ("get_part_comment_list_offset.asp".equals(request.url)) {
            m_isAddLoading = false;
        }

        CDLAlertUtils.showServerErrorAlert(this);
    }

}
