/*
 * Row of page indicator images built in code. The (Context, int) constructor adds one image per
 * page, the first shown on and the rest off. setPage moves the on image from the current page to
 * the requested one, and m_nSelectPage tracks which index is on.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPageControl extends LinearLayout {

    /**
     * Filled only by the (Context, int) constructor; setPage reads it.
     */
    protected ArrayList<ImageView> m_imageViews = null;
    private int m_nSelectPage = 0;

    public CDLPageControl(Context context) {
        super(context);
    }

    public CDLPageControl(Context context, int pageNum) {
        super(context);

        this.setOrientation(LinearLayout.HORIZONTAL);

        m_imageViews = new ArrayList<ImageView>();

        // A pageNum of 0 or less adds no images.
        for (int i = 0; i < pageNum; i++) {
            ImageView imageView = new ImageView(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);

            if (i == 0) {
                // On状態にする
                imageView.setImageResource(R.drawable.tutorial_on);
                CDLLayoutUtils.resetLLLayoutParams(imageView);
            } else {
                // Off状態にする
                imageView.setImageResource(R.drawable.tutorial_off);
                CDLLayoutUtils.resetLLLayoutParams(imageView);
            }
            this.addView(imageView);

            m_imageViews.add(imageView);
        }
    }

    public CDLPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLPageControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example with 3 pages and page 0 on: setPage(2) turns 0 off and 2 on and stores 2. setPage(5)
     * fails the size check and leaves everything as it was. setPage(0) while already on 0 returns
     * at once.
     */
    public void setPage(int page) {
        if (m_nSelectPage == page) {
            return;
        }

        if (m_imageViews.size() > page && m_imageViews.size() > m_nSelectPage) {
            ImageView beforeImage = m_imageViews.get(m_nSelectPage);
            ImageView afterImage = m_imageViews.get(page);
            beforeImage.setImageResource(R.drawable.tutorial_off);
            afterImage.setImageResource(R.drawable.tutorial_on);
            m_nSelectPage = page;
        }
    }
}
