/*
 * Message bubble for a message the user sent. makeView wires the sender icon's tap and resets the
 * children's layout once. setMessage fills the icon, text, sender name and a time label relative
 * to a caller-supplied date, and a null message blanks all four. Auto-linking is switched on only
 * when the signed-in racer is premium, and icon taps go to a CDLMessageSelfLayoutListener.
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
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.message.CDLMessage;
import jp.obreto.mini4wd.condele.model.string.CDLStringUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLMessageSelfLayout extends RelativeLayout
{
    /**
     * Set false after the first makeView, so the setup and click wiring are not repeated.
     */
    private boolean m_bFirst = true;
    
    /**
     * Remembers the message last passed to setMessage; it is null after a null call.
     */
    private CDLMessage m_message = null;
    private CDLMessageSelfLayoutListener m_listener = null;
    
    public CDLMessageSelfLayout(Context context) {
        super(context);
    }
    
    public CDLMessageSelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CDLMessageSelfLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setListener(CDLMessageSelfLayoutListener listener) {
        m_listener = listener;
    }

    /**
     * The sender icon gets a click listener that calls onClickRacerIcon. Every child is passed to
     * resetRLLayoutParams, and the text also to resetPadding, so their layout is done once here.
     * The views must already be inflated.
     */
    public void makeView() {
        if (m_bFirst) {
            ImageView vIcon = (ImageView)findViewById(R.id.message_self_ic);
            vIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRacerIcon();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(vIcon);

            ImageView vFrame = (ImageView)findViewById(R.id.message_self_ic_frame);
            CDLLayoutUtils.resetRLLayoutParams(vFrame);

            TextView vText = (TextView)findViewById(R.id.message_self_text);
            CDLLayoutUtils.resetRLLayoutParams(vText);
            CDLLayoutUtils.resetPadding(vText);
            
            TextView vTime = (TextView)findViewById(R.id.message_self_time);
            CDLLayoutUtils.resetRLLayoutParams(vTime);
            
            ImageView vLine = (ImageView)findViewById(R.id.message_self_line);
            CDLLayoutUtils.resetRLLayoutParams(vLine);

            TextView vName = (TextView)findViewById(R.id.message_self_name);
            CDLLayoutUtils.resetRLLayoutParams(vName);

            m_bFirst = false;
        }
    }
    
    /**
     * The icon comes from the racer's small icon URL, or the noimage drawable if there is none.
     * The name and text are copied from the message. The time is formatted by
     * CDLStringUtils.getRelativeTime from dateRegist against currentDate.
     */
    public void setMessage(CDLMessage message, Date currentDate) {
        m_message = message;

        if (m_message != null) {
            CDLImageView vIcon = (CDLImageView)findViewById(R.id.message_self_ic);
            if (m_message.racer.imageIcon != null) {
                vIcon.setImageWithUrlIconS(m_message.racer.imageIcon.url);
            }
            else {
                vIcon.setImageResource(R.drawable.noimage);
            }

            TextView vText = (TextView)findViewById(R.id.message_self_text);

            // The link mask is applied before setText so the new text is linkified. Unlike the
            // bubble for other senders, nothing here sets the mask back to 0 for non-premium
            // accounts.
            if (CDLAccountManager.accountManager().getRacer().premium) {
                vText.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            }
            vText.setText(message.text);

            TextView vName = (TextView)findViewById(R.id.message_self_name);
            vName.setText(m_message.racer.name);

            TextView vTime = (TextView)findViewById(R.id.message_self_time);
            vTime.setText(CDLStringUtils.getRelativeTime(m_message.dateRegist, currentDate, getContext()));
        }
        else {
            CDLImageView vIcon = (CDLImageView)findViewById(R.id.message_self_ic);
            vIcon.setImageResource(0);
            
            TextView vText = (TextView)findViewById(R.id.message_self_text);
            vText.setText("");
            
            TextView vName = (TextView)findViewById(R.id.message_self_name);
            vName.setText("");

            TextView vTime = (TextView)findViewById(R.id.message_self_time);
            vTime.setText("");
        }
    }
    
    /**
     * Forwards an icon tap with this layout as the view, but only once setListener has supplied a
     * listener.
     */
    protected void onClickRacerIcon() {
        if (m_listener != null) {
            m_listener.messageSelf_onClickRacer(this);
        }
    }
    
    public interface CDLMessageSelfLayoutListener {
        public void messageSelf_onClickRacer(View v);
    }
}
