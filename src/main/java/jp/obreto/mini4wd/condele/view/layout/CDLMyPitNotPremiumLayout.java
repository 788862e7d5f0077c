/*
 * Panel shown in the My Pit area for an account that is not premium. makeView sets up the arrow
 * and grid images at the shared base scale and fills the two text labels once. The index and event
 * setters only store values: getIndex reads the index back, and nothing in the code shown here
 * reads the event or the listener.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLMyPitNotPremiumLayout extends RelativeLayout
{
    /**
     * Guards makeView so the scaling and text setup happen only on the first call.
     */
    private boolean m_bFirst = true;
    /**
     * Position value kept for the caller; setIndex stores it and getIndex returns it, with 0 as
     * the default.
     */
    private int m_nIndex = 0;
    private CDLEvent m_event = null;
    private CDLMyPitNotPremiumLayoutLayoutListener m_listener = null;
    
    public CDLMyPitNotPremiumLayout(Context context) {
        super(context);
    }

    public CDLMyPitNotPremiumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLMyPitNotPremiumLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setListener(CDLMyPitNotPremiumLayoutLayoutListener listener) {
        m_listener = listener;
    }
    
    public void setIndex(int index) {
        m_nIndex = index;
    }
    
    public void setPlace(CDLEvent event) {
        m_event = event;
    }
    
    public int getIndex() {
        return m_nIndex;
    }
    
    /**
     * The arrow and grid images go through resetRLLayoutParams using CDLLayoutUtils.baseScale. The
     * user info label gets the normal_owner string, and the premium label gets styled text.
     */
    public void makeView() {
        if (m_bFirst) {
            float scale = CDLLayoutUtils.baseScale;
            
            ImageView vArrow = (ImageView)findViewById(R.id.mypit_not_premium_arrowImage);
            CDLLayoutUtils.resetRLLayoutParams(vArrow, scale);
            
            ImageView vGrid = (ImageView)findViewById(R.id.mypit_not_premium_gridImage);
            CDLLayoutUtils.resetRLLayoutParams(vGrid, scale);

            TextView vUserInfo = (TextView)findViewById(R.id.mypit_not_premium_userInfo);
            vUserInfo.setText(getContext().getString(R.string.normal_owner));
            
            TextView vPremium = (TextView)findViewById(R.id.mypit_not_premium_premium_text);
            // Html.fromHtml turns this fragment into styled text that wraps " PREMIUM " in a font
            // tag with a face attribute. Setting it on the TextView keeps that markup as spans
            // rather than showing the raw tags.
            String html = "<font face = cdl_font_diamante_extrabold> PREMIUM </font>";
            vPremium.setText(Html.fromHtml(html));
            
            m_bFirst = false;
        }
    }
    
    /**
     * Declares no methods.
     */
    public interface CDLMyPitNotPremiumLayoutLayoutListener {
    }
}
