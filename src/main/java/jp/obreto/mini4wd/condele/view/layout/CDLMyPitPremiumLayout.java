/*
 * Sets up the premium panel of the pit screen once. On the first makeView call it resets the arrow
 * and grid images through CDLLayoutUtils with the shared base scale, and fills the date label from
 * the current racer's datePremium. The index is a plain stored value that callers set and read.
 * The listener interface declares no methods.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.date.CDLDateTimeUtils;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLMyPitPremiumLayout extends RelativeLayout {

    public interface CDLMyPitPremiumLayoutLayoutListener {

    }

    /**
     * Stays true until makeView has run once, so later calls skip the lookups and layout resets.
     */
    private boolean m_bFirst = true;
    private int m_nIndex = 0;
    private CDLMyPitPremiumLayoutLayoutListener m_listener = null;

    public CDLMyPitPremiumLayout(Context context) {
        super(context);
    }

    public CDLMyPitPremiumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLMyPitPremiumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(CDLMyPitPremiumLayoutLayoutListener listener) {
        m_listener = listener;
    }

    public void setIndex(int nIndex) {
        m_nIndex = nIndex;
    }

    public int getIndex() {
        return m_nIndex;
    }

    public void makeView() {
        if (m_bFirst) {
            // Read once and passed to both image resets, so the arrow and grid get the same scale
            // value.
            float fScale = CDLLayoutUtils.baseScale;

            ImageView arrowImage = (ImageView) findViewById(R.id.mypit_premium_arrowImage);
            CDLLayoutUtils.resetRLLayoutParams(arrowImage, fScale);
            ImageView grid = (ImageView) findViewById(R.id.mypit_premium_grid);
            CDLLayoutUtils.resetRLLayoutParams(grid, fScale);

            // With no premium date the label keeps the text the layout file gives it. The date is
            // read only on the first makeView, so a later change to the racer is not shown by this
            // instance.
            if (CDLAccountManager.accountManager().getRacer().datePremium != null) {
                TextView date = (TextView) findViewById(R.id.mypit_premium_date);
                date.setText(CDLDateTimeUtils.getDefaultLocaleHoldDate(CDLAccountManager.accountManager().getRacer().datePremium, this.getContext()));
            }

            m_bFirst = false;
        }
    }

}
