/*
 * Holds one image whose FrameLayout parameters are adjusted a single time, on the first makeView
 * call; after that m_bFirst is false and later calls do nothing. The image is found by id, so the
 * content must be inflated first.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPremiumStatusInfoLayout extends FrameLayout {

    private boolean m_bFirst;

    public CDLPremiumStatusInfoLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
    }

    public CDLPremiumStatusInfoLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
    }

    public CDLPremiumStatusInfoLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
    }

    public void makeView() {
        if (m_bFirst) {
            ImageView iv = findViewById(R.id.premium_status_info_image);
            // Uses the form of the adjustment that takes no scale argument.
            CDLLayoutUtils.resetFLLayoutParams(iv);

            m_bFirst = false;
        }
    }
}
