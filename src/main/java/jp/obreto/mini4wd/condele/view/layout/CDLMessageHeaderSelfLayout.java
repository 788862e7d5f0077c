/*
 * Header bar for a message screen that shows the user's own racer, built the same way as its
 * counterpart for other racers. makeView runs a one-time setup of the children looked up by id and
 * hooks the racer icon's click. setRacer fills the name and icon from a CDLRacer, or clears them
 * for null. Racer icon taps go to a CDLMessageHeaderSelfLayoutListener, if one is set.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLMessageHeaderSelfLayout extends RelativeLayout
{
    /**
     * Becomes false once makeView has done its setup, so repeated calls don't add a second click
     * listener or reset the children again.
     */
    private boolean m_bFirst = true;
    private CDLRacer m_racer = null;
    private CDLMessageHeaderSelfLayoutListener m_listener = null;
    
    public CDLMessageHeaderSelfLayout(Context context) {
        super(context);
    }
    
    public CDLMessageHeaderSelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CDLMessageHeaderSelfLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setListener(CDLMessageHeaderSelfLayoutListener listener) {
        m_listener = listener;
    }
    
    /**
     * Each child (back image, title, icon, racer icon, racer icon frame) is handed to
     * CDLLayoutUtils.resetRLLayoutParams. Only the racer icon is made clickable, and its clicks
     * are routed to onClickRacerIcon. The children must already be in this layout when this runs.
     */
    public void makeView() {
        if (m_bFirst) {
            ImageView vBack = (ImageView)findViewById(R.id.message_header_self_back);
            CDLLayoutUtils.resetRLLayoutParams(vBack);
            
            TextView vTitle = (TextView)findViewById(R.id.message_header_self_title);
            CDLLayoutUtils.resetRLLayoutParams(vTitle);
            
            ImageView vIc = (ImageView)findViewById(R.id.message_header_self_ic);
            CDLLayoutUtils.resetRLLayoutParams(vIc);
            
            ImageView vRacerIcon = (ImageView)findViewById(R.id.message_header_self_racer_ic);
            vRacerIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRacerIcon();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(vRacerIcon);

            ImageView vRacerFrame = (ImageView)findViewById(R.id.message_header_self_racer_ic_frame);
            CDLLayoutUtils.resetRLLayoutParams(vRacerFrame);

            m_bFirst = false;
        }
    }
    
    /**
     * Any non-null racer shows its name. It also shows its medium icon when imageIcon is set, and
     * otherwise the noimage drawable. For null, the title becomes empty and the icon gets resource
     * id 0, so nothing from an earlier racer stays on screen.
     */
    public void setRacer(CDLRacer racer) {
        m_racer = racer;
        
        if (m_racer != null) {
            TextView vTitle = (TextView)findViewById(R.id.message_header_self_title);
            CDLImageView vRacerIcon = (CDLImageView)findViewById(R.id.message_header_self_racer_ic);
            vTitle.setText(m_racer.name);

            if (m_racer.imageIcon != null) {
                vRacerIcon.setImageWithUrlIconM(m_racer.imageIcon.url);
            }
            else {
                vRacerIcon.setImageResource(R.drawable.noimage);
            }
        }
        else {
            TextView vTitle = (TextView)findViewById(R.id.message_header_self_title);
            CDLImageView vRacerIcon = (CDLImageView)findViewById(R.id.message_header_self_racer_ic);
            vTitle.setText("");
            vRacerIcon.setImageResource(0);
        }
    }
    
    /**
     * Protected, so a subclass can override it. With no listener set, the tap is dropped.
     */
    protected void onClickRacerIcon() {
        if (m_listener != null) {
            m_listener.messageHeaderSelf_onClickRacer(this);
        }
    }
    
    public interface CDLMessageHeaderSelfLayoutListener {
        public void messageHeaderSelf_onClickRacer(View v);
    }
}
