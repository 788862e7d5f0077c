/*
 * Shows a paged message list, either for one racer when a racer has been set ("owner" mode) or for
 * followers when none has. onActivityCreated builds the adapter and then either fetches the
 * racer's details first or requests the first page. Each API response arrives in didReceive, is
 * moved to the UI thread, and is dispatched by request URL in receiveSuccessAPIOnMainThread, which
 * rebuilds the adapter from m_messages. Pull-to-refresh reloads page one and scrolling to the
 * bottom appends the next page, gated by m_isLoading, m_isLoadEnd and m_listRequest. Posting,
 * deleting, copying and translating each go through a child fragment, action sheet or dialog and
 * then an API call.
 */
package jp.obreto.mini4wd.condele.fragment.message;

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
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListAndBottomButtonFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.message.CDLMessage;
import jp.obreto.mini4wd.condele.model.message.CDLMessageDetailManager;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.message.CDLMessageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for every API request it sends, for long presses on list rows, and for the
 * adapter's racer-tap and translate callbacks.
 */
public class CDLMessageFragment
    extends CDLCommonListAndBottomButtonFragment
    implements CDLAPIRequest.RequestListener,
               AdapterView.OnItemLongClickListener,
               CDLMessageAdapter.CDLMessageAdapterListener {
    /**
     * Bundle key that stores only the racer identity; onCreate uses it to look the racer object up
     * again in CDLMessageDetailManager.
     */
    private static final String SAVE_MESSAGE_RACER_ID = "save_message_racer_id";
    /**
     * Page size for both list endpoints. A response whose count differs from this value is treated
     * as the last page and sets m_isLoadEnd.
     */
    private static final int CDL_MESSAGE_LOAD_COUNT = 20;
    /**
     * Request code given to the text edit fragment; onPopFragmentResult accepts a result only when
     * this code comes back.
     */
    private static final int REQUEST_FRAGMENT_MESSAGE = 1;

    /**
     * Racer whose messages are shown. Null selects follower mode everywhere: the title, the
     * endpoints, the header row type and the back image.
     */
    CDLRacer m_racer = null;

    /**
     * Replaced with a new instance on every makeAdapter call.
     */
    protected CDLMessageAdapter m_adapter = null;
    /**
     * Loaded messages in the order the server returns them; null until the first list response.
     * Adapter rows point into this list by index (ln), so the adapter must be rebuilt after any
     * change. Index 0 is the message sent as the read marker.
     */
    ArrayList<CDLMessage> m_messages = null;

    /**
     * Set when a list response's count is not CDL_MESSAGE_LOAD_COUNT; stops further appends and
     * hides the load-more row.
     */
    boolean m_isLoadEnd = false;
    /**
     * Set whenever a list request is sent, and cleared on success or by any error callback for a
     * list URL. getMessageAdd does nothing while it is set; getMessageNew ignores it.
     */
    boolean m_isLoading = false;
    /**
     * Most recent list request sent. List responses from any other request object are discarded,
     * so an older page cannot overwrite a newer reload.
     */
    CDLAPIRequest m_listRequest = null;

    /**
     * Server "now" time from the latest New response; handed to the adapter through setDate.
     */
    Date m_dNow = null;
    /**
     * In owner mode, the number of loaded messages from other racers that have no read date. It is
     * reset only when an owner-mode getMessageNew starts, so appended pages add to it. A non-zero
     * value forces a reload in onActivityCreated and a read-marker request in onPause.
     */
    int m_nNotReadCount = 0;
    /**
     * Index in m_messages of the own message that was long-pressed; -1 when none is selected or
     * after a delete completes.
     */
    int m_nLongSelectMessageLn = -1;

    /**
     * Text returned by the edit fragment that is waiting to be posted by checkData.
     */
    String m_sMessage = null;

    @Override
    public void onDetach() {
        // Releases the racer that setRacer pushed into CDLMessageDetailManager; the two calls are
        // paired by racer identity.
        super.onDetach();
        if (m_racer != null) {
            CDLMessageDetailManager.sharedManager().popRacer(m_racer.identity);
        }
    }

    // save instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_racer != null) {
            // In follower mode nothing is saved, so onCreate leaves m_racer null.
            outState.putInt(SAVE_MESSAGE_RACER_ID, m_racer.identity);
        }
    }

    // onPause
    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen sends the read marker for the newest message when there are unread
        // ones; see setMessageReadTop for the conditions.
        setMessageReadTop();
    }


    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (m_racer == null && savedInstanceState != null) {
            // Restores only when no racer was set directly. If the key is missing, identity 0 is
            // looked up.
            m_racer = CDLMessageDetailManager.sharedManager().getRacer(savedInstanceState.getInt(SAVE_MESSAGE_RACER_ID, 0));
        }
    }

    // create view
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        if (m_racer != null) {
            setTitle("MESSAGE FOR OWNER");
        } else {
            setTitle("MESSAGE FOR FOLLOWER");
        }
        // Enables pull-to-refresh, which ends up in onPullToRefresh and a full reload.
        setPullToRefresh(true);

        // keyboard 消す
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still attached to the list's window.
        imm.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);

        // adapter作る
        makeAdapter();

        // long click
        m_listView.setOnItemLongClickListener(this);

        // messagesのチェック
        if (m_messages == null || m_nNotReadCount != 0) {
            // Loads only when no list exists yet or there are unread messages; otherwise the kept
            // list is shown as it is. A racer without a name gets its details fetched first. The
            // get_racer_detail.asp response replaces m_racer and then calls getMessageNew, so the
            // list loads after the racer is complete.
            if (m_racer != null && m_racer.name == null) {
                getRacerDetail();
            } else {
                getMessageNew();
            }
        }
        // Posts any text left by the edit fragment after the adapter has been built.
        checkData();
    }

    // 子から返ってきた時のデータ受け取り
    @Override
    public void onPopFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onPopFragmentResult(requestCode, resultCode, data);

        // Only a result code of 1 with the matching request code and an intent counts. A missing
        // "text" extra leaves m_sMessage null, and checkData then skips it.
        if (resultCode == 1 && requestCode == REQUEST_FRAGMENT_MESSAGE && data != null) {
            m_sMessage = data.getStringExtra("text");
        }
    }

    public void checkData() {
        // Null or empty text is never sent. The field is cleared at once so a later
        // onActivityCreated does not post the same text again.
        if (m_sMessage != null && m_sMessage.length() > 0) {
            setMessage(m_sMessage);
            m_sMessage = null;
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    // method
    ///////////////////////////////////////////////////////////////////////////////

    // racerのセット
    public void setRacer(CDLRacer racer) {
        m_racer = racer;
        // Must be called before the fragment is shown for owner mode; the pushed racer is popped
        // again in onDetach.
        CDLMessageDetailManager.sharedManager().pushRacer(m_racer);
    }

    // adapter作る
    public void makeAdapter() {
        // setScrollPrice and resetScrollPrice bracket the adapter replacement below.
        setScrollPrice();

        // Row types: 0 owner header, 1 follower header, 2 another racer's message, 3 own message,
        // 4 load-more, 5 empty. For example, in owner mode with three messages where only the
        // first is own and more pages remain: [0, 3(ln 0), 2(ln 1), 2(ln 2), 4]. For a null list:
        // [0, 5].
        List<CDLAdapterData> datas =  new ArrayList<>();
        if (m_racer != null) {
            // owner header
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 0;
            datas.add(data);
        } else {
            // follower header
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 1;
            datas.add(data);
        }
        if (m_messages != null) {
            for (int i = 0; i < m_messages.size(); i++) {
                // Ownership is decided by comparing the sender's identity with the logged-in
                // account's racer identity.
                if (m_messages.get(i).racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
                    // own message
                    CDLTypeAdapterData data = new CDLTypeAdapterData();
                    data.type = 3;
                    data.ln = i;
                    datas.add(data);
                } else {
                    // other racer's message
                    CDLTypeAdapterData data = new CDLTypeAdapterData();
                    data.type = 2;
                    data.ln = i;
                    datas.add(data);
                }
            }
            // The load-more row appears only while more pages may exist. After an empty page
            // m_isLoadEnd is true, so an empty list shows only the header and the empty row.
            if (!m_isLoadEnd) {
                // load cell
                CDLTypeAdapterData data = new CDLTypeAdapterData();
                data.type = 4;
                datas.add(data);
            }
        }
        if (m_messages == null || m_messages.size() == 0) {
            // empty cell
            CDLTypeAdapterData data = new CDLTypeAdapterData();
            data.type = 5;
            datas.add(data);
        }

        // The adapter gets both the row descriptors and the message list; rows of types 2 and 3
        // index into m_messages through ln.
        m_adapter = new CDLMessageAdapter(getActivity(), 0, datas);
        m_adapter.setRacer(m_racer);
        m_adapter.setMessages(m_messages);
        m_adapter.setDate(m_dNow);
        m_adapter.setListener(this);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    // long click
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to CDLTypeAdapterData because makeAdapter puts only that type into the
        // adapter.
        CDLTypeAdapterData item = (CDLTypeAdapterData)m_adapter.getItem(position);
        // Only own messages react. Returning false for other rows leaves the long press
        // unconsumed.
        if (item.type == 3) {
            m_nLongSelectMessageLn = item.ln;

            // Premium accounts get a copy option between delete and cancel. Both sheets use the
            // tag "message_delete" with delete at index 0, so index 1 means copy only for premium
            // and cancel otherwise.
            if (CDLAccountManager.accountManager().getRacer().premium) {
                CharSequence[] items = {getString(R.string.message_delete), getString(R.string.copy_to_the_clipboard), getString(R.string.cancel)};
                CDLActionSheet.show(getActivity(), items, "message_delete");
            } else {
                CharSequence[] items = {getString(R.string.message_delete), getString(R.string.cancel)};
                CDLActionSheet.show(getActivity(), items, "message_delete");
            }
            return true;
        }
        return false;
    }
    // actionsheet の値を取得
    @Override
    public void onActionSheet(CDLActionSheetObserverCenter observerble, Object data) {
        Bundle bundle = (Bundle)data;
        int which = bundle.getInt("which");
        String tag = bundle.getString("tag");

        // Delete is confirmed with a dialog; the OK button runs delMessage on the index stored at
        // long press.
        if (tag != null && tag.equals("message_delete") && which == 0) {
            CDLDialogFragment dialog = CDLDialogFragment.newInstance(getString(R.string.del_message_title),
                    getString(R.string.del_message_message),
                    "Cancel",
                    "OK",
                    null,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            delMessage();
                        }
                    }
            );
            dialog.show(getFragmentManager(), "dialog_delete_message");
        } else if (tag != null && tag.equals("message_delete") && which == 1) {
            // Premium is checked again because index 1 is cancel for non-premium sheets.
            if (CDLAccountManager.accountManager().getRacer().premium) {
                // Copies the text of the message picked at long press, using the index stored in
                // m_nLongSelectMessageLn.
                CDLClipboardManager.setTextToClipboard(getActivity(), m_messages.get(m_nLongSelectMessageLn).text);
            }
        }
    }
    // messageadapter delegate
    @Override
    public void messageAdapter_onRacer(ArrayAdapter adapter, CDLRacer racer) {
        // Opens the tapped racer's detail screen with this screen's mode icon as its back image. A
        // null racer is ignored.
        if (racer != null) {
            CDLRacerDetailFragment rootFragment = new CDLRacerDetailFragment();
            rootFragment.setRacer(racer);
            rootFragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, rootFragment);
        }
    }

    @Override
    public void messageAdapter_onTranslate(ArrayAdapter adapter, CDLMessage target) {
        // Asks the server to translate one message into the device locale (Locale.toString, e.g.
        // "en_US"). The reply is shown as an alert in the get_translation.asp branch.
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "41");
        request.values.put("id", "" + target.identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    ///////////
    // listener
    ///////////
    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        // A refresh always sends a new first-page request, even while another is loading;
        // m_listRequest makes the newest one win.
        getMessageNew();
    }
    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // May be a no-op; getMessageAdd checks the loading, end and null-list guards.
        getMessageAdd();
    }
    @Override
    public void onBottomButton() {
        // Opens the text editor. Its result comes back through onPopFragmentResult with
        // REQUEST_FRAGMENT_MESSAGE and is posted by checkData.
        CDLPostMultiTextEditFragment rootFragment = new CDLPostMultiTextEditFragment();
        rootFragment.setRequestCode(REQUEST_FRAGMENT_MESSAGE);
        rootFragment.setData("", "MESSAGE FOR OWNER", getString(R.string.message), "", 200);
        rootFragment.setBackImage(makeBackImage());
        CDLFragmentManager.pushRootFragment(this, rootFragment);
    }

    ///////////////
    // common
    ///////////////

    // バックの画像作る
    public CDLBackImage makeBackImage() {
        // Picks the icon by mode: follower when m_racer is null, owner otherwise.
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        if (m_racer == null) {
            backImage.resId = R.drawable.common_ic_msg_follow4;
        } else {
            backImage.resId = R.drawable.common_ic_msg_owner4;
        }
        return backImage;
    }

    ///////////////
    // api method
    ///////////////

    // メッセージ取得 - 新しく取得
    public void getMessageNew() {
        // message_list.asp
        m_isLoading = true;
        // Offsets are 1-based, so page one is offset 1, num 20. userInfo "New" tells the response
        // handler to replace the list and read the server time.
        if (m_racer != null) {
            // Only owner-mode responses count unread messages, so only this branch resets the
            // counter.
            m_nNotReadCount = 0;

            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "get_message_list.asp";
            request.listener = this;
            // Full reloads show the loading indicator; appends in getMessageAdd do not.
            request.isShowLoading = true;
            request.values.put("offset", "1");
            request.values.put("num", "" + CDL_MESSAGE_LOAD_COUNT);
            request.values.put("racerid", "" + m_racer.identity);
            request.userInfo = "New";
            m_listRequest = request;
            CDLAPI.apiManager().request(request);
        } else {
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "get_message_follow_list.asp";
            request.listener = this;
            request.isShowLoading = true;
            request.values.put("offset", "1");
            request.values.put("num", "" + CDL_MESSAGE_LOAD_COUNT);
            request.userInfo = "New";
            m_listRequest = request;
            CDLAPI.apiManager().request(request);
        }
    }

    // メッセージ取得 - 追加取得
    public void getMessageAdd() {
        // message_list.asp
        if (!m_isLoading && !m_isLoadEnd && m_messages != null) {
            // Needs a loaded first page. The next offset follows the current count: with 20
            // messages loaded, this asks for offset 21, num 20. userInfo "Add" keeps the existing
            // list and appends to it.
            m_isLoading = true;
            if (m_racer != null) {
                CDLAPIRequest request = new CDLAPIRequest();
                request.url = "get_message_list.asp";
                request.listener = this;
                request.isShowLoading = false;
                request.values.put("offset", "" + (m_messages.size() + 1));
                request.values.put("num", "" + CDL_MESSAGE_LOAD_COUNT);
                request.values.put("racerid", "" + m_racer.identity);
                request.userInfo = "Add";
                m_listRequest = request;
                CDLAPI.apiManager().request(request);
            } else {
                CDLAPIRequest request = new CDLAPIRequest();
                request.url = "get_message_follow_list.asp";
                request.listener = this;
                request.isShowLoading = false;
                request.values.put("offset", "" + (m_messages.size() + 1));
                request.values.put("num", "" + CDL_MESSAGE_LOAD_COUNT);
                request.userInfo = "Add";
                m_listRequest = request;
                CDLAPI.apiManager().request(request);
            }
        }
    }

    // メッセージセット
    public void setMessage(String text) {
        // set_message.asp
        if (m_racer != null) {
            // A successful post triggers getMessageNew, so the new message appears after a full
            // reload.
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "set_message.asp";
            request.listener = this;
            request.values.put("racerid", "" + m_racer.identity);
            request.values.put("text", text);
            CDLAPI.apiManager().request(request);
        } else {
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "set_message_follow.asp";
            request.listener = this;
            request.values.put("text", text);
            CDLAPI.apiManager().request(request);
        }
    }

    // メッセージ削除
    public void delMessage() {
        // del_message.asp
        if (m_nLongSelectMessageLn >= 0 && m_nLongSelectMessageLn < m_messages.size()) {
            // The index is bounds-checked against the current list. The message object itself goes
            // into userInfo, so the response removes that same message even if the list was
            // reloaded in between.
            CDLMessage message = m_messages.get(m_nLongSelectMessageLn);
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "del_message.asp";
            request.listener = this;
            request.values.put("messageid", "" + message.identity);
            request.userInfo = message;
            CDLAPI.apiManager().request(request);
        }
    }

    // message read
    public void setMessageReadTop() {
        // set_message_read_top.asp
        if (m_racer == null) {
            // The read marker exists only for owner mode, needs at least one message and is
            // skipped when nothing is unread.
            return;
        }
        if (m_messages == null || m_messages.size() == 0) {
            return;
        }
        if (m_nNotReadCount == 0) {
            return;
        }

        // Index 0 is taken as the newest message; its identity is sent as the read position.
        CDLMessage message = m_messages.get(0);

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_message_read_top.asp";
        request.listener = this;
        request.isShowLoading = false;
        request.values.put("racerid", "" + m_racer.identity);
        request.values.put("messageid", "" + message.identity);
        CDLAPI.apiManager().request(request);
    }

    // racer取得
    public void getRacerDetail() {
        // get-racer-detail
        CDLAPIRequest request = new CDLAPIRequest();
        // Uses only the identity of the current racer; the response builds a fresh racer object.
        request.url = "get_racer_detail.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(request);
    }

    ///////////
    // get api
    ///////////
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject result) {
        // Only list responses are checked against m_listRequest; all other endpoints are always
        // handled.
        if (("get_message_list.asp".equals(request.url) || "get_message_follow_list.asp".equals(request.url)) && request != m_listRequest) {
            // A page asked for before the latest list request is dropped.
            return;
        }
        if ("get_message_list.asp".equals(request.url)) {
            try {
                // userInfo holds "New" or "Add", as set by getMessageNew or getMessageAdd.
                String type = (String) request.userInfo;
                if ("New".equals(type)) {
                    // New replaces the whole list; Add appends to the existing one.
                    m_messages = new ArrayList<>();
                }

                // For example, count 20 keeps paging open, while count 7 marks the end.
                if (result.getInt("count") != CDL_MESSAGE_LOAD_COUNT) {
                    m_isLoadEnd = true;
                } else {
                    m_isLoadEnd = false;
                }

                // Dates are parsed in the default time zone, in "yyyy/MM/dd HH:mm:ss" form. A
                // parse failure throws and is handled by the catch below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                if ("New".equals(type)) {
                    if (!result.isNull("now")) {
                        String dateString = result.getString("now");
                        Calendar calendar = Calendar.getInstance();
                        // The Calendar round trip yields the same instant as the parsed Date.
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        m_dNow = calendar.getTime();
                    }
                }

                JSONArray messages = result.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    CDLMessage target = new CDLMessage();

                    target.identity = message.getInt("id");

                    JSONObject racer = message.getJSONObject("racer");
                    target.racer = new CDLRacer();
                    target.racer.identity = racer.getInt("id");
                    target.racer.name = racer.getString("name");

                    JSONObject image = racer.getJSONObject("image");
                    CDLImage imageTemp = new CDLImage();
                    imageTemp.identity = image.getInt("id");
                    // An image id of 0 means no icon; imageIcon is then left unset.
                    if (imageTemp.identity != 0) {
                        imageTemp.url = image.getString("url");
                        target.racer.imageIcon = imageTemp;
                    }
                    // The server sends premium as an integer; only 1 means true.
                    target.racer.premium = (racer.getInt("premium") == 1) ? true : false;

                    JSONObject racertarget = message.getJSONObject("racertarget");
                    target.racerTarget = new CDLRacer();
                    target.racerTarget.identity = racertarget.getInt("id");
                    target.racerTarget.name = racertarget.getString("name");

                    JSONObject imageTarget = racertarget.getJSONObject("image");
                    CDLImage imageTargetTemp = new CDLImage();
                    imageTargetTemp.identity = imageTarget.getInt("id");
                    if (imageTargetTemp.identity != 0) {
                        imageTargetTemp.url = imageTarget.getString("url");
                        target.racerTarget.imageIcon = imageTargetTemp;
                    }
                    target.racerTarget.premium = (racertarget.getInt("premium") == 1) ? true : false;

                    target.text = message.getString("text");

                    if (!message.isNull("regist")) {
                        String dateString = message.getString("regist");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        target.dateRegist = calendar.getTime();
                    }

                    if (!message.isNull("modify")) {
                        String dateString = message.getString("modify");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        target.dateModify = calendar.getTime();
                    }

                    // A null read date means unread. It counts only when the sender is not the
                    // logged-in racer, so three unread messages from others on a page add 3.
                    if (!message.isNull("read")) {
                        String dateString = message.getString("read");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        target.dateRead = calendar.getTime();
                    } else {
                        if (target.racer.identity != CDLAccountManager.accountManager().getRacer().identity) {
                            m_nNotReadCount++;
                        }
                    }

                    m_messages.add(target);
                }
                CDLLogUtils.showLog("message count : " + m_messages.size());
            } catch (Exception e) {
                // Any JSON or date error shows the server error alert and clears m_isLoading
                // through didError. Messages parsed before the error stay in the list, and the
                // adapter is still rebuilt below.
                didError(request, null);
            }

            // Rebuilds rows on success or failure. m_isLoading is cleared last, which reopens
            // scroll-bottom appends.
            makeAdapter();
            m_isLoading = false;
        } else if ("get_message_follow_list.asp".equals(request.url)) {
            try {
                String type = (String) request.userInfo;
                // Parsed like the owner list, except there is no racertarget, no premium flag and
                // no unread counting.
                if ("New".equals(type)) {
                    m_messages = new ArrayList<>();
                }

                if (result.getInt("count") != CDL_MESSAGE_LOAD_COUNT) {
                    m_isLoadEnd = true;
                } else {
                    m_isLoadEnd = false;
                }

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                if ("New".equals(type)) {
                    if (!result.isNull("now")) {
                        String dateString = result.getString("now");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        m_dNow = calendar.getTime();
                    }
                }

                JSONArray messages = result.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    CDLMessage target = new CDLMessage();

                    target.identity = message.getInt("id");

                    JSONObject racer = message.getJSONObject("racer");
                    target.racer = new CDLRacer();
                    target.racer.identity = racer.getInt("id");
                    target.racer.name = racer.getString("name");

                    JSONObject image = racer.getJSONObject("image");
                    CDLImage imageTemp = new CDLImage();
                    imageTemp.identity = image.getInt("id");
                    if (imageTemp.identity != 0) {
                        imageTemp.url = image.getString("url");
                        target.racer.imageIcon = imageTemp;
                    }

                    target.text = message.getString("text");

                    if (!message.isNull("regist")) {
                        String dateString = message.getString("regist");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        target.dateRegist = calendar.getTime();
                    }

                    if (!message.isNull("modify")) {
                        String dateString = message.getString("modify");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        target.dateModify = calendar.getTime();
                    }

                    if (!message.isNull("read")) {
                        String dateString = message.getString("read");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(formatter.parse(dateString).getTime()));
                        target.dateRead = calendar.getTime();
                    }

                    m_messages.add(target);
                }
                CDLLogUtils.showLog("message count : " + m_messages.size());
            } catch (Exception e) {
                didError(request, null);
            }

            makeAdapter();
            m_isLoading = false;
        } else if ("set_message.asp".equals(request.url)) {
            // Reloads after a successful post so the list includes the new message.
            getMessageNew();
        } else if ("set_message_follow.asp".equals(request.url)) {
            getMessageNew();
        } else if ("del_message.asp".equals(request.url)) {
            // Removes the message sent with the request locally instead of reloading from the
            // server.
            if (m_messages != null) {
                // Removes the element equal to the CDLMessage stored in userInfo; no reload is
                // done.
                m_messages.remove(request.userInfo);
            }
            // Clears the long-press selection so a stale index cannot be reused.
            m_nLongSelectMessageLn = -1;

            makeAdapter();
        } else if ("set_message_read_top.asp".equals(request.url)) {
            // On success, the racer's read counter is set equal to its received counter.
            m_racer.messageRead = m_racer.messageReceive;
        } else if ("get_translation.asp".equals(request.url)) {
            try {
                // Any "translate" value other than "success" shows the translation-unavailable
                // alert.
                if ("success".equals(result.getString("translate"))) {
                    String text = result.getString("text");

                    CDLAlertUtils.showOKAlert(this, getString(R.string.translation_result), text, "CDL_TRANSLATE_MESSAGE_TEXT_SUCCESS");
                } else {
                    CDLAlertUtils.showOKAlert(this, getString(R.string.error), getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_MESSAGE_TEXT_ERROR");
                }
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_racer_detail.asp".equals(request.url)) {
            try {
                // Replaces the racer object with one built from the response. The object pushed
                // into CDLMessageDetailManager is not updated here; onDetach pops by identity.
                m_racer = new CDLRacer();

                JSONObject racer = result.getJSONObject("racer");
                m_racer.identity = racer.getInt("id");
                m_racer.name = racer.getString("name");
                // The profile text is optional and is stored as null when absent.
                m_racer.text = (racer.isNull("text")) ? null : racer.getString("text");

                JSONObject image = racer.getJSONObject("image");
                CDLImage imageTemp = new CDLImage();
                imageTemp.identity = image.getInt("id");
                if (imageTemp.identity != 0) {
                    imageTemp.url = image.getString("url");
                    m_racer.imageIcon = imageTemp;
                }

                JSONObject coverImage = racer.getJSONObject("coverimage");
                // The cover image may have a null id. Both a null id and an id of 0 leave
                // imageCover unset.
                if (!coverImage.isNull("id")) {
                    CDLImage coverImageTemp = new CDLImage();
                    coverImageTemp.identity = coverImage.getInt("id");
                    if (coverImageTemp.identity != 0) {
                        coverImageTemp.url = coverImage.getString("url");
                        m_racer.imageCover = coverImageTemp;
                    }
                }

                m_racer.follow = (racer.getInt("follow") == 1) ? true : false;
                // The message list is loaded only after the racer parses without error.
                getMessageNew();
            } catch (Exception e) {
                didError(request, null);
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject result) {
        // A response that arrives after the fragment has lost its activity is discarded.
        if (getActivity() == null) return;
        // Parsing and adapter changes run on the UI thread because they touch the list view.
        getActivity().runOnUiThread(
            new Runnable() {
                public void run() {
                    receiveSuccessAPIOnMainThread(request, result);
                }
            });
    }

    // -------------
    // エラーの時の共通処理
    // -------------
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject result) {
        // Only list URLs clear m_isLoading here, so scroll appends can resume. Other requests
        // leave the loading state as it was.
        CDLAlertUtils.showMaintenanceAlert(this, result);

        // Only the list requests clear m_isLoading here.
        if ("get_message_list.asp".equals(request.url) || "get_message_follow_list.asp".equals(request.url)) {
            m_isLoading = false;
        }
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Clears the loading flag for list requests so a later scroll or refresh can retry.
        CDLAlertUtils.showConnectionErrorAlert(this);

        if ("get_message_list.asp".equals(request.url) || "get_message_follow_list.asp".equals(request.url)) {
            m_isLoading = false;
        }
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // Also called directly from the parse catch blocks with a null error, which shows the same
        // server alert.
        CDLAlertUtils.showServerErrorAlert(this);

        if ("get_message_list.asp".equals(request.url) || "get_message_follow_list.asp".equals(request.url)) {
            m_isLoading = false;
        }
    }
}
