/*
 * Prepares a tag search header made of a back image and a tag row that holds a layered icon (a
 * background image under the icon) and a tag label. makeView adjusts these children once, passing
 * CDLLayoutUtils.baseScale to most of the helpers. setIconWithResId and setTextTag then fill the
 * icon and the label, walking the same row and frame on each call. Call makeView after the
 * children exist, so the lookups find them.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTagSearchHeaderLayout extends RelativeLayout {
    /**
     * Guards the one-time adjustment in makeView.
     */
    private boolean m_bFirst = true;

    public CDLTagSearchHeaderLayout(Context context) {
        super(context);
    }

    public CDLTagSearchHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTagSearchHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void makeView() {
        if (m_bFirst) {
            float baseScale = CDLLayoutUtils.baseScale;
            ImageView imageView = (ImageView) findViewById(R.id.tag_search_header_back);
            CDLLayoutUtils.resetRLLayoutParams(imageView, baseScale);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tag_search_header_tag);
            FrameLayout frameLayout = (FrameLayout) linearLayout.findViewById(R.id.tag_search_header_icon_base);
            ImageView imageViewBack = (ImageView) frameLayout.findViewById(R.id.tag_search_header_icon_back);
            CDLLayoutUtils.resetFLLayoutParams(imageViewBack, baseScale);
            ImageView imageViewIcon = (ImageView) frameLayout.findViewById(R.id.tag_search_header_icon);
            // No scale is passed here, unlike for the background image above, so the two layered
            // images go through different helper overloads.
            CDLLayoutUtils.resetFLLayoutParams(imageViewIcon);
            TextView textView = (TextView) linearLayout.findViewById(R.id.tag_search_header_text);
            // The label gets its padding adjusted rather than its layout params.
            CDLLayoutUtils.resetPadding(textView, baseScale);
            m_bFirst = false;
        }
    }

    /**
     * Swaps only the icon drawable; the background image under it in the same frame is left
     * unchanged.
     */
    public void setIconWithResId(int resId) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tag_search_header_tag);
        FrameLayout frameLayout = (FrameLayout) linearLayout.findViewById(R.id.tag_search_header_icon_base);
        ImageView imageViewIcon = (ImageView) frameLayout.findViewById(R.id.tag_search_header_icon);
        imageViewIcon.setImageResource(resId);
    }

    /**
     * Sets the label text as given; null or empty text leaves the label blank.
     */
    public void setTextTag(String stringTag) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tag_search_header_tag);
        TextView textView = (TextView) linearLayout.findViewById(R.id.tag_search_header_text);
        textView.setText(stringTag);
    }
}
