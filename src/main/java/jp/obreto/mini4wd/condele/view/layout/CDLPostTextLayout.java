/*
 * Holds one text child. makeView scales that child's layout parameters and padding once by
 * CDLLayoutUtils.baseScale, and setText can replace its text at any time. Both methods find the
 * child by id, so the content must be inflated first.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPostTextLayout extends RelativeLayout {

    private boolean m_bFirst;

    public CDLPostTextLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
    }

    public CDLPostTextLayout(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
    }

    public CDLPostTextLayout(@NonNull Context context,
                             @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
    }

    public void makeView() {
        if (m_bFirst) {
            float scale = CDLLayoutUtils.baseScale;

            // The layout parameters and the padding are both adjusted from the same scale value
            // read above.
            TextView textview = findViewById(R.id.post_text_text);

            CDLLayoutUtils.resetRLLayoutParams(textview,scale);
            CDLLayoutUtils.resetPadding(textview, scale);

            m_bFirst = false;
        }
    }

    /**
     * The child is looked up on each call rather than cached, so this works whether it runs before
     * or after makeView.
     */
    public void setText(String text) {
        TextView textview = findViewById(R.id.post_text_text);
        textview.setText(text);
    }
}
