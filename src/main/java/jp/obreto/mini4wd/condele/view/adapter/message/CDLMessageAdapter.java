/*
 * Feeds a message-thread ListView in which every row is a CDLTypeAdapterData whose type picks one
 * of six cell layouts. Message rows carry an index, ln, into the separate list given to
 * setMessages, so that list, the other racer and the reference date should be set before the list
 * draws. Taps from the cell layouts come back through the four listener interfaces this class
 * implements and go on to one CDLMessageAdapterListener. Self cells pass the signed-in racer from
 * CDLAccountManager, and the other party's header passes m_racer.
 */
package jp.obreto.mini4wd.condele.view.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.message.CDLMessage;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLMessageHeaderOtherLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMessageHeaderSelfLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMessageOtherLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMessageSelfLayout;

/**
 メッセージ一覧のアダプター
 */
public class CDLMessageAdapter extends ArrayAdapter<CDLAdapterData> implements
  CDLMessageOtherLayout.CDLMessageOtherLayoutListener,
  CDLMessageSelfLayout.CDLMessageSelfLayoutListener,
  CDLMessageHeaderOtherLayout.CDLMessageHeaderOtherLayoutListener,
  CDLMessageHeaderSelfLayout.CDLMessageHeaderSelfLayoutListener {

    // セルタイプのリスト
    /*
        header_other	0
        header_self		1
        message_other	2
        message_self	3
        loading_cell	4
        info_cell		5
     */
    public static final int CDL_TYPE_MESSAGE_HEADER_OTHER = 0;
    public static final int CDL_TYPE_MESSAGE_HEADER_SELF = 1;
    public static final int CDL_TYPE_MESSAGE_OTHER = 2;
    public static final int CDL_TYPE_MESSAGE_SELF = 3;
    public static final int CDL_TYPE_MESSAGE_LOADING = 4;
    /**
     * The six type values run 0 to 5 and are returned unchanged as view types, so getViewTypeCount
     * must stay at 6. A new type needs both this list and that count raised.
     */
    public static final int CDL_TYPE_MESSAGE_INFO = 5;

    // イベントリスナ
     public interface CDLMessageAdapterListener {
         /**
          * Receives the racer whose name was tapped: the author of a message from the other side,
          * the signed-in racer for self cells, or m_racer for the other header, which is null if
          * setRacer was never called.
          */
         public void messageAdapter_onRacer(ArrayAdapter adapter, CDLRacer m_racer);
         /**
          * Raised only from the other racer's message cells, with the tapped message.
          */
         public void messageAdapter_onTranslate(ArrayAdapter adapter, CDLMessage message);
     }

    // レイアウトインフレーター
    protected LayoutInflater layoutInflater_;

    // メッセージリスト
    protected ArrayList<CDLMessage> m_messages = null;
    /**
     * The other party of the thread, shown in the other header and named in the info cell; the
     * info cell falls back to the follower text when this is null.
     */
    protected CDLRacer m_racer = null;
    /**
     * Reference time handed to every message cell along with its message.
     */
    protected Date m_dNow = null;
    protected CDLMessageAdapterListener m_listener = null;

    /**
     * Every row in objects must be a CDLTypeAdapterData, since getItemViewType and getView cast
     * each item to it.
     */
    public CDLMessageAdapter(Context context, int resourceId, List<CDLAdapterData> objects) {
        super(context, resourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Kept by reference, not copied, so later changes to the caller's list show on the next
     * redraw, and each message row's ln must index into it.
     */
    public void setMessages(ArrayList<CDLMessage> m_messages) {
        this.m_messages = m_messages;
    }

    public void setRacer(CDLRacer racer) {
        m_racer = racer;
    }

    public void setDate(Date dNow) { m_dNow = dNow; }

    public void setListener(CDLMessageAdapterListener m_listener) {
        this.m_listener = m_listener;
    }

    @Override
    public int getViewTypeCount() {
        // One slot per type constant. ListView only hands back a convertView inflated for the same
        // view type, which is what lets each builder cast it to its layout class.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        int viewType = 0;

        // A type outside 0 to 5 falls through and is reported as view type 0, the other header.
        switch (item.type) {
            case CDL_TYPE_MESSAGE_HEADER_OTHER:
                viewType = 0;
                break;

            case CDL_TYPE_MESSAGE_HEADER_SELF:
                viewType = 1;
                break;

            case CDL_TYPE_MESSAGE_OTHER:
                viewType = 2;
                break;

            case CDL_TYPE_MESSAGE_SELF:
                viewType = 3;
                break;

            case CDL_TYPE_MESSAGE_LOADING:
                viewType = 4;
                break;

            case CDL_TYPE_MESSAGE_INFO:
                viewType = 5;
                break;
        }

        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        View retView = convertView;

        // An unknown type matches no case, so the convertView passed in is returned as is, which
        // is null for a fresh row.
        switch (item.type) {
            // 他人のヘッダー部分
            case CDL_TYPE_MESSAGE_HEADER_OTHER:
                retView = setHeaderOthersView(convertView, position);
                break;

            // 自分のヘッダー部分
            case CDL_TYPE_MESSAGE_HEADER_SELF:
                retView = setHeaderSelfView(convertView, position);
                break;

            // 他人のメッセージ
            case CDL_TYPE_MESSAGE_OTHER:
                retView = setMessageOthersView(convertView, position);
                break;

            // 自分のメッセージ
            case CDL_TYPE_MESSAGE_SELF:
                retView = setMessageSelfView(convertView, position);
                break;

            // ロード中
            case CDL_TYPE_MESSAGE_LOADING:
                retView = setMessageLoadingView(convertView, position);
                break;

            // メッセージインフォ
            case CDL_TYPE_MESSAGE_INFO:
                retView = setMessageInfo(convertView, position);
                break;
        }

        return retView;
    }

    //--------------------------------------------------------------------------
    //! @name セルビルダー
    //@{

    // 他人のヘッダー
    public View setHeaderOthersView(View convertView, int position) {
        // ヘッダー（他人）
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.message_header_other, null);
        }
        CDLMessageHeaderOtherLayout headerOthersLayout = (CDLMessageHeaderOtherLayout)convertView;
        // Header rows are bound again on every call, whether the view was just inflated or
        // recycled.
        headerOthersLayout.setRacer(m_racer);
        headerOthersLayout.makeView();
        headerOthersLayout.setListener(this);

        return convertView;
    }

    // 自分のヘッダー
    public View setHeaderSelfView(View convertView, int position) {
        // ヘッダー（自分）
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.message_header_self, null);
        }
        CDLMessageHeaderSelfLayout headerSelfLayout = (CDLMessageHeaderSelfLayout)convertView;
        // Unlike the other header, this shows the signed-in racer from CDLAccountManager, not
        // m_racer.
        headerSelfLayout.setRacer(CDLAccountManager.accountManager().getRacer());
        headerSelfLayout.makeView();
        headerSelfLayout.setListener(this);

        return convertView;
    }

    // 他人のメッセージ
    public View setMessageOthersView(View convertView, int position) {
        // メッセージ（他人）
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.message_other, null);
        }
        CDLMessageOtherLayout othersLayout = (CDLMessageOtherLayout)convertView;
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        // item.ln is the index into m_messages, so a null list or an index past its end throws
        // here. For example, a row with ln 2 shows the third message.
        CDLMessage message = m_messages.get(item.ln);
        // The author's premium flag is passed only to the other-racer cell; self cells take just
        // the message and the date.
        othersLayout.setMessage(message, m_dNow, message.racer.premium);
        othersLayout.setListener(this);
        othersLayout.makeView();

        return convertView;
    }

    // 自分のメッセージ
    public View setMessageSelfView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.message_self, null);
        }
        CDLMessageSelfLayout selfLayout = (CDLMessageSelfLayout)convertView;
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        CDLMessage message = m_messages.get(item.ln);
        selfLayout.setMessage(message, m_dNow);
        selfLayout.setListener(this);
        selfLayout.makeView();

        return convertView;
    }

    // ロード中
    public View setMessageLoadingView(View convertView, int position) {
        // ローディング
        if (convertView == null) {
            // The loading row binds no data, so a recycled view is returned untouched.
            convertView = layoutInflater_.inflate(R.layout.common_loading, null);
        }

        return convertView;
    }

    // インフォ
    public View setMessageInfo(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_multi_info_cell, null);
        }
        TextView textView = (TextView)convertView.findViewById(R.id.common_multi_info_cell_text);
        // With m_racer set, the text is info1, name, info2, name and info3 joined with no
        // separators. For a racer named A it reads info1 + A + info2 + A + info3.
        if (m_racer != null) {
            // 相手のメッセージが空
            textView.setText(getContext().getString(R.string.message_to_owner_info1)+m_racer.name+getContext().getString(R.string.message_to_owner_info2)+m_racer.name+getContext().getString(R.string.message_to_owner_info3));
        } else {
            // フォロワー
            textView.setText(getContext().getString(R.string.message_to_follow_info));
        }

        return convertView;
    }

    //@}

    //--------------------------------------------------------------------------
    //! @name CDLMessageOthersLayoutListener
    //@{

    // 選手名
    @Override
    public void messageOther_onClickRacer(View view, CDLMessage message) {
        if (m_listener != null) {
            // Passes the author of the tapped message.
            m_listener.messageAdapter_onRacer(this, message.racer);
        }
    }

    // 翻訳
    @Override
    public void messageOther_onClickTranslate(View view, CDLMessage message) {
        if (m_listener != null) {
            m_listener.messageAdapter_onTranslate(this, message);
        }
    }

    //@}

    //--------------------------------------------------------------------------
    //! @name CDLMessageSelfLayoutListener
    //@{

    // 選手名
    @Override
    public void messageSelf_onClickRacer(View view) {
        if (m_listener != null) {
            // A self message belongs to the signed-in racer, so the account's racer is sent rather
            // than anything read from the message.
            m_listener.messageAdapter_onRacer(this, CDLAccountManager.accountManager().getRacer());
        }
    }

    //@}

    //--------------------------------------------------------------------------
    //! @name CDLMessageHeaderOtherLayoutListener
    //@{

    // 選手名
    @Override
    public void messageHeaderOther_onClickRacer(View view) {
        if (m_listener != null) {
            // Sends m_racer, which is null when setRacer was not called.
            m_listener.messageAdapter_onRacer(this, m_racer);
        }
    }

    //@}

    //--------------------------------------------------------------------------
    //! @name CDLMessageHeaderSelfLayoutListener
    //@{

    @Override
    public void messageHeaderSelf_onClickRacer(View view) {
        if (m_listener != null) {
            // Same racer as the self message cell, read from CDLAccountManager on each tap.
            m_listener.messageAdapter_onRacer(this, CDLAccountManager.accountManager().getRacer());
        }
    }

    //@}
}
