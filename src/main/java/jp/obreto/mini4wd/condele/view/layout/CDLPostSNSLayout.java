/*
 * Adjusts the layout parameters of two image children by the shared CDLLayoutUtils.baseScale, and
 * does so once per instance. makeView finds the children by id, so the content must already be
 * inflated when it runs. Once m_bFirst is false, later calls return without touching the children
 * again.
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

public class CDLPostSNSLayout extends FrameLayout {

    /**
     * True until makeView has done its adjustment. Every constructor sets it, so each way of
     * creating the view starts in the same state.
     */
    private boolean m_bFirst;

    public CDLPostSNSLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
    }

    public CDLPostSNSLayout(@NonNull Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
    }

    public CDLPostSNSLayout(@NonNull Context context,
                            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
    }

    public void makeView() {
        if (m_bFirst) {
            // The scale is read when makeView is called, so the value in force at the first call
            // is the one applied.
            float scale = CDLLayoutUtils.baseScale;

            CDLLayoutUtils.resetFLLayoutParams(
                    (ImageView)findViewById(R.id.post_sns_tw),
                    scale);
            CDLLayoutUtils.resetFLLayoutParams(
                    (ImageView)findViewById(R.id.post_sns_fb),
                    scale);

            m_bFirst = false;
        }
    }
}
