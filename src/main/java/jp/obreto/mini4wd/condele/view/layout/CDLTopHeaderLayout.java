/*
 * Sets up a top header with a background image, a title and a search image. makeView adjusts the
 * children and sets the title size once. setText changes the title, and setOnSearchListener wires
 * the search image and shows it only when a listener is given.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTopHeaderLayout extends FrameLayout {
    private boolean m_bFirst = true;

    public CDLTopHeaderLayout(Context context) {
        super(context);
    }

    public CDLTopHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTopHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void makeView() {
        if (m_bFirst) {
            float baseScale = CDLLayoutUtils.baseScale;
            ImageView imageView = (ImageView) findViewById(R.id.cdltop_header_back);
            CDLLayoutUtils.resetFLLayoutParams(imageView, baseScale);
            TextView textView = (TextView) findViewById(R.id.cdltop_header_title);
            CDLLayoutUtils.resetFLLayoutParams(textView, baseScale);
            // The size is in raw pixels, so it follows the layout scale rather than the font scale
            // of the device; at a baseScale of 1.5 the title is 45px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * CDLLayoutUtils.baseScale);
            ImageView imageViewSearch = (ImageView) findViewById(R.id.cdltop_header_search);
            // No scale is passed for the search image, unlike for the other two children.
            CDLLayoutUtils.resetFLLayoutParams(imageViewSearch);
            m_bFirst = false;
        }
    }

    public void setText(String str) {
        TextView textView = (TextView) findViewById(R.id.cdltop_header_title);
        textView.setText(str);
    }

    /**
     * Passing null clears the click handler and hides the image with GONE, so it takes no room;
     * any other listener shows the image.
     */
    public void setOnSearchListener(OnClickListener listener) {
        ImageView imageView = (ImageView) findViewById(R.id.cdltop_header_search);
        imageView.setOnClickListener(listener);
        if (listener == null) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
        }
    }
}
