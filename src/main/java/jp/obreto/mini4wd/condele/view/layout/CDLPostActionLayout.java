/*
 * A post action row made of a background, an optional plus mark and a label. makeView rescales the
 * background and plus once with CDLLayoutUtils.baseScale. setText and setPlusVisible can then
 * change the label and the plus mark at any time.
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

public class CDLPostActionLayout extends RelativeLayout {

    // member
    private boolean m_bFirst = true;

    // constructor
    public CDLPostActionLayout(Context context) {
        super(context);
    }
    public CDLPostActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CDLPostActionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 初回resetLayoutParams！
    public void makeView() {
        // m_bFirst keeps the rescale to one run per instance. Repeat calls do nothing.
        if (m_bFirst == true) {
            float baseScale = CDLLayoutUtils.baseScale;
            // 背景・＋プラス
            ImageView backView = (ImageView) this.findViewById(R.id.post_action_back);
            ImageView plus = (ImageView) this.findViewById(R.id.post_action_plus);
            CDLLayoutUtils.resetRLLayoutParams(backView, baseScale);
            CDLLayoutUtils.resetRLLayoutParams(plus, baseScale);
            // FLAGを落として通常に戻す
            m_bFirst = false;
        }
    }

    // setText
    public void setText(String text, int color) {
        // Text and colour are set together, so each call replaces both. The color argument is a
        // colour value, not a resource id.
        TextView textView = (TextView) this.findViewById(R.id.post_action_text);
        textView.setText(text);
        textView.setTextColor(color);
    }

    // setPlusVisible
    public void setPlusVisible(boolean visible) {
        ImageView plus = (ImageView) this.findViewById(R.id.post_action_plus);
        if (visible) {
            plus.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden plus mark takes no space and the views
            // positioned against it in the RelativeLayout can shift.
            plus.setVisibility(View.GONE);
        }
    }
}
