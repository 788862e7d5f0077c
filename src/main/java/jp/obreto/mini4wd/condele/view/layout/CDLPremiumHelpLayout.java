/*
 * A help overlay. makeView adjusts its close label once and installs an empty click handler on the
 * whole layout, and callers can then attach a close handler and show or hide that label. m_bFirst
 * stops makeView from repeating this work. Each method finds the close label by id, so the content
 * must be inflated before any of them runs.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPremiumHelpLayout extends RelativeLayout {

    /**
     * Cleared after the first makeView, so later calls do nothing.
     */
    private boolean m_bFirst;
    private CDLPageControl m_pageControl;

    public CDLPremiumHelpLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
        m_pageControl = null;
    }

    public CDLPremiumHelpLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
        m_pageControl = null;
    }

    public CDLPremiumHelpLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
        m_pageControl = null;
    }

    public void makeView() {
        if (m_bFirst) {
            CDLLayoutUtils.resetRLLayoutParams(
                    (TextView)findViewById(R.id.premium_help_close));

            m_pageControl = new CDLPageControl(getContext(), 7);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            m_pageControl.setLayoutParams(layoutParams);

            // consume taps so they do not reach the views behind
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            m_bFirst = false;
        }
    }

    /**
     * Replaces any earlier listener on the close label, and passing null removes the handler. The
     * layout-wide empty handler set in makeView is separate and stays in place.
     */
    public void setOnClickCloseListener(View.OnClickListener l) {
        TextView textview = findViewById(R.id.premium_help_close);
        textview.setOnClickListener(l);
    }

    /**
     * Hides with GONE rather than INVISIBLE, so a hidden close label takes no space. Siblings
     * placed relative to it in this RelativeLayout may therefore move.
     */
    public void setCloseVisible(boolean b) {
        TextView textview = findViewById(R.id.premium_help_close);
        if (b) {
            textview.setVisibility(VISIBLE);
        } else {
            textview.setVisibility(GONE);
        }
    }
}
