/*
 * Message bubble for a message written by someone else. makeView wires the icon and translate taps
 * and resets the children once. setMessage then fills the text, sender name, relative time and
 * icon. It also sets link detection from the account's premium flag and the caller's enableLink,
 * and picks an unread or read background. Unread means an unset dateRead for messages with a
 * racerTarget, and for the rest a registration time after the last feed fetch stored in
 * preferences. Taps are reported to the listener together with the message last passed to
 * setMessage.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.message.CDLMessage;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;
import jp.obreto.mini4wd.condele.model.string.CDLStringUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLMessageOtherLayout extends RelativeLayout
{
    /**
     * One-time guard for makeView; once it is false, calls to makeView do nothing.
     */
    private boolean m_bFirst = true;
    
    /**
     * The message last given to setMessage. The click callbacks send it to the listener, and it
     * may be null.
     */
    private CDLMessage m_message = null;
    private CDLMessageOtherLayoutListener m_listener = null;
    
    public CDLMessageOtherLayout(Context context) {
        super(context);
    }
    
    public CDLMessageOtherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CDLMessageOtherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setListener(CDLMessageOtherLayoutListener listener) {
        m_listener = listener;
    }
    
    /**
     * The icon and translate image get click listeners that call onClickIcon and onClickTranslate.
     * All the children go through resetRLLayoutParams, and the text also goes through
     * resetPadding. Because of the m_bFirst guard, each click listener is attached only once.
     */
    public void makeView() {
        if (m_bFirst) {
            ImageView vIcon = (ImageView)findViewById(R.id.message_other_ic);
            vIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickIcon();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(vIcon);

            ImageView vFrame = (ImageView)findViewById(R.id.message_other_ic_frame);
            CDLLayoutUtils.resetRLLayoutParams(vFrame);

            TextView vText = (TextView)findViewById(R.id.message_other_text);
            CDLLayoutUtils.resetRLLayoutParams(vText);
            CDLLayoutUtils.resetPadding(vText);

            ImageView vTranslate = (ImageView)findViewById(R.id.message_other_trans);
            vTranslate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickTranslate();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(vTranslate);
            
            TextView vTime = (TextView)findViewById(R.id.message_other_time);
            CDLLayoutUtils.resetRLLayoutParams(vTime);
            
            ImageView vLine = (ImageView)findViewById(R.id.message_other_line);
            CDLLayoutUtils.resetRLLayoutParams(vLine);
            
            TextView vName = (TextView)findViewById(R.id.message_other_name);
            CDLLayoutUtils.resetRLLayoutParams(vName);

            m_bFirst = false;
        }
    }
    
    /**
     * Link detection and copy on long press are turned on when the signed-in racer is premium or
     * enableLink is true. Otherwise both are switched off again, so a mask or listener from an
     * earlier call does not carry over. The mask is set before setText, because TextView applies
     * auto-linking when the text is set.
     */
    public void setMessage(CDLMessage message, Date currentDate, boolean enableLink) {
        TextView vText = (TextView)findViewById(R.id.message_other_text);

        if (CDLAccountManager.accountManager().getRacer().premium || enableLink) {
            vText.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            vText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Copies the bubble's current text to the clipboard. Returning true consumes
                    // the long press, so no other long-press handling follows.
                    TextView targetText = ((TextView)v);
                    
                    CDLClipboardManager.setTextToClipboard(getContext(), targetText.getText());

                    return true;
                }
            });
        }
        else {
            vText.setAutoLinkMask(0);
            vText.setOnLongClickListener(null);
        }
        
        m_message = message;
        
        if (m_message != null) {
            CDLImageView vIcon = (CDLImageView)findViewById(R.id.message_other_ic);
            if (m_message.racer.imageIcon != null) {
                vIcon.setImageWithUrlIconS(m_message.racer.imageIcon.url);
            }
            else {
                vIcon.setImageResource(R.drawable.noimage);
            }
            
            // For premium accounts the mask is set again here, just before the text is set.
            if (CDLAccountManager.accountManager().getRacer().premium) {
                vText.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            }
            vText.setText(message.text);

            // Messages with a racerTarget use dateRead: null means unread and gets the unread
            // background. Other messages compare their registration time with the last feed fetch
            // time.
            if (m_message.racerTarget != null) {
                if (m_message.dateRead == null) {
                    setViewDrawable(vText, R.drawable.cdl_message_unread_back);
                }
                else {
                    setViewDrawable(vText, R.drawable.cdl_message_back);
                }
            }
            else {
                // If no feed has been fetched yet, the message is shown with the read background.
                if (CDLPreferencesManager.getManager().getLastGetFeedDate() == null) {
                    setViewDrawable(vText, R.drawable.cdl_message_back);
                }
                else {
                    // A positive interval means the message was registered after the last feed
                    // fetch. For example, registered at 10,000 ms with the last fetch at 9,000 ms
                    // gives 1,000, which counts as unread; an equal or earlier time counts as
                    // read.
                    long interval = m_message.dateRegist.getTime() - CDLPreferencesManager.getManager().getLastGetFeedDate().getTime(); 
                    if (interval > 0) {
                        setViewDrawable(vText, R.drawable.cdl_message_unread_back);
                    }
                    else {
                        setViewDrawable(vText, R.drawable.cdl_message_back);
                    }
                }
            }
            TextView vName = (TextView)findViewById(R.id.message_other_name);
            vName.setText(m_message.racer.name);
            
            TextView vTime = (TextView)findViewById(R.id.message_other_time);
            // The time label is relative to the currentDate the caller passes in, not to the
            // system clock read here.
            vTime.setText(CDLStringUtils.getRelativeTime(m_message.dateRegist, currentDate, getContext()));
        }
        else {
            CDLImageView vIcon = (CDLImageView)findViewById(R.id.message_other_ic);
            vIcon.setImageResource(0);
            
            vText.setText("");
            
            setViewDrawable(vText, R.drawable.cdl_message_back);
            
            TextView vName = (TextView)findViewById(R.id.message_other_name);
            vName.setText("");

            TextView vTime = (TextView)findViewById(R.id.message_other_time);
            vTime.setText("");
        }
    }
    
    /**
     * Tries View.setBackground first and falls back to setBackgroundDrawable if that throws an
     * Exception. Both use the same drawable resource.
     */
    public void setViewDrawable(View view, int nId) {
        try {
            view.setBackground(getResources().getDrawable(nId));
        }
        catch (Exception e) {
            view.setBackgroundDrawable(getResources().getDrawable(nId));
        }
    }
    
    /**
     * Reports an icon tap with this layout and m_message, which may be null if setMessage was last
     * given null.
     */
    protected void onClickIcon() {
        if (m_listener != null) {
            m_listener.messageOther_onClickRacer(this, m_message);
        }
    }
    
    /**
     * Same as onClickIcon, but for the translate image; nothing happens without a listener.
     */
    protected void onClickTranslate() {
        if (m_listener != null) {
            m_listener.messageOther_onClickTranslate(this, m_message);
        }
    }
    
    /**
     * Receives the two taps, each with the bubble view and the message it was showing.
     */
    public interface CDLMessageOtherLayoutListener {
        public void messageOther_onClickRacer(View v, CDLMessage message);
        public void messageOther_onClickTranslate(View v, CDLMessage message);
    }
}
