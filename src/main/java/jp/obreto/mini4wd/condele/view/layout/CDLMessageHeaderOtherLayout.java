/*
 * Header bar for a message screen that shows another racer. makeView wires the child views once,
 * setRacer fills the title and icon from a CDLRacer, and a tap on the racer icon goes to the
 * registered listener. makeView looks the children up by id, so it must run after they exist.
 * setRacer may be called any number of times, and a null racer blanks the header.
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

public class CDLMessageHeaderOtherLayout extends RelativeLayout
{
    /**
     * Guards makeView so the layout reset and click wiring run only on the first call; any later
     * call does nothing.
     */
    private boolean m_bFirst = true;
    private CDLRacer m_racer = null;
    private CDLMessageHeaderOtherLayoutListener m_listener = null;
    
    public CDLMessageHeaderOtherLayout(Context context) {
        super(context);
    }
    
    public CDLMessageHeaderOtherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CDLMessageHeaderOtherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setListener(CDLMessageHeaderOtherLayoutListener listener) {
        m_listener = listener;
    }
    
    /**
     * Finds the back image, title, icon, racer icon and racer frame by id and passes each to
     * CDLLayoutUtils.resetRLLayoutParams. The racer icon also gets a click listener that calls
     * onClickRacer. If any of these ids is not among the children, findViewById returns null and
     * the next call on it throws.
     */
    public void makeView() {
        if (m_bFirst) {
            ImageView vBack = (ImageView)findViewById(R.id.message_header_other_back);
            CDLLayoutUtils.resetRLLayoutParams(vBack);
            
            TextView vTitle = (TextView)findViewById(R.id.message_header_other_title);
            CDLLayoutUtils.resetRLLayoutParams(vTitle);
            
            ImageView vIc = (ImageView)findViewById(R.id.message_header_other_ic);
            CDLLayoutUtils.resetRLLayoutParams(vIc);
            
            ImageView vRacerIcon = (ImageView)findViewById(R.id.message_header_other_racer_ic);
            vRacerIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRacer();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(vRacerIcon);
            
            ImageView vRacerFrame = (ImageView)findViewById(R.id.message_header_other_racer_ic_frame);
            CDLLayoutUtils.resetRLLayoutParams(vRacerFrame);
            
            m_bFirst = false;
        }
    }
    
    /**
     * Shows the racer's name and, through setImageWithUrlIconM, the icon at imageIcon.url. If the
     * racer has no imageIcon, the noimage drawable is shown instead. A null racer empties the
     * title and passes resource id 0 to the icon rather than the placeholder.
     */
    public void setRacer(CDLRacer racer) {
        m_racer = racer;
        
        if (m_racer != null) {
            TextView vTitle = (TextView)findViewById(R.id.message_header_other_title);
            CDLImageView vRacerIcon = (CDLImageView)findViewById(R.id.message_header_other_racer_ic);
            vTitle.setText(m_racer.name);
            
            if (m_racer.imageIcon != null) {
                vRacerIcon.setImageWithUrlIconM(m_racer.imageIcon.url);
            }
            else {
                vRacerIcon.setImageResource(R.drawable.noimage);
            }
        }
        else {
            TextView vTitle = (TextView)findViewById(R.id.message_header_other_title);
            CDLImageView vRacerIcon = (CDLImageView)findViewById(R.id.message_header_other_racer_ic);
            vTitle.setText("");
            vRacerIcon.setImageResource(0);
        }
    }

    /**
     * Does nothing until setListener has supplied a listener; after that it passes this layout,
     * not the tapped icon, as the view argument.
     */
    public void onClickRacer() {
        if (m_listener != null) {
            m_listener.messageHeaderOther_onClickRacer(this);
        }
    }
    
    public interface CDLMessageHeaderOtherLayoutListener {
        public void messageHeaderOther_onClickRacer(View v);
    }
}
