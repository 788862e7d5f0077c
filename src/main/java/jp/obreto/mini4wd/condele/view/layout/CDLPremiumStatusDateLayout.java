/*
 * Shows a racer's premium date. makeView adjusts the date label and icon once and switches the row
 * container to wrap its content. setRacer then fills the date label from a CDLRacer, formatting
 * the date with CDLDateTimeUtils and the view's context, or showing a placeholder when there is no
 * premium date.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.date.CDLDateTimeUtils;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLPremiumStatusDateLayout extends FrameLayout {

    private boolean m_bFirst;

    public CDLPremiumStatusDateLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
    }

    public CDLPremiumStatusDateLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
    }

    public CDLPremiumStatusDateLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
    }

    public void makeView() {
        if (m_bFirst) {
            CDLLayoutUtils.resetLLLayoutParams(
                    (TextView) findViewById(R.id.premium_status_date_date));
            CDLLayoutUtils.resetLLLayoutParams(
                    (ImageView) findViewById(R.id.premium_status_date_icon));

            LinearLayout ll = findViewById(R.id.premium_status_date_base);
            // The container's parent is this FrameLayout, so the LayoutParams name here resolves
            // to FrameLayout.LayoutParams. The cast would throw if the container were moved under
            // a different parent type.
            FrameLayout.LayoutParams lp = (LayoutParams) ll.getLayoutParams();
            CDLLayoutUtils.resetFLLayoutParams(
                    lp,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            m_bFirst = false;
        }
    }

    public void setRacer(CDLRacer racer) {
        // Both conditions must hold. A premium racer with no date, or a non-premium racer that
        // still has a date, shows "---" instead of a formatted date.
        if (racer.premium && racer.datePremium != null) {
            ((TextView) findViewById(R.id.premium_status_date_date)).setText(
                    CDLDateTimeUtils.getDefaultLocaleHoldDate(
                            racer.datePremium, getContext()));
        } else {
            ((TextView) findViewById(R.id.premium_status_date_date)).setText("---");
        }
    }
}
