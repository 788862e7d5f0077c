/*
 * Sets up a row with an image on the left and a nested group that holds two more images. makeView
 * runs once: it adjusts the left image and the nested group with CDLLayoutUtils.baseScale, and the
 * two inner images through the overload that takes no scale.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTopMachineUpperLayout extends LinearLayout {
    private boolean m_bFirst = true;

    public CDLTopMachineUpperLayout(Context context) {
        super(context);
    }

    public CDLTopMachineUpperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTopMachineUpperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void makeView() {
        if (m_bFirst) {
            float baseScale = CDLLayoutUtils.baseScale;
            ImageView imageView = (ImageView) findViewById(R.id.top_machine_upper_left);
            CDLLayoutUtils.resetLLLayoutParams(imageView, baseScale);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.top_machine_upper_right);
            LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            // Hands the params of the nested group to the helper with 0, 0 and the scale, the same
            // call shape the tag search entry uses for its title row with the relative-layout
            // version.
            CDLLayoutUtils.resetLLLayoutParams(lLayoutParams, 0, 0, baseScale);
            // The inner images are looked up inside the nested group, so their ids only need to be
            // unique within it.
            imageView = (ImageView) linearLayout.findViewById(R.id.top_machine_upper_right_up);
            CDLLayoutUtils.resetLLLayoutParams(imageView);
            imageView = (ImageView) linearLayout.findViewById(R.id.top_machine_upper_right_down);
            CDLLayoutUtils.resetLLLayoutParams(imageView);
            m_bFirst = false;
        }
    }
}
