/*
 * Builds the help pager overlay, with left and right arrows, a close button and a frame that holds
 * a page indicator. makeView rescales the children once and creates the CDLPageControl inside the
 * frame. setPageControl forwards page numbers to that control and does nothing until makeView has
 * run. The other setters attach the close click listener and switch the arrows and close button on
 * or off, each looking up its child by id.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

/**
 * ヘルプページャーのレイアウトクラス
 *
 */
public class CDLHelpPagerLayout extends RelativeLayout {
    /**
     * Cleared at the end of makeView, so a second call does not add another page control to the
     * frame.
     */
    private boolean m_bFirst = true;
    private CDLPageControl m_pageControl = null; //!< ページコントローラ

    public CDLHelpPagerLayout(Context context) {
        super(context);
    }

    public CDLHelpPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLHelpPagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //! レイアウトを作成します。
    public void makeView() {
        if (m_bFirst) {
            ImageView iv;
            // 左矢印アイコン
            iv = (ImageView)findViewById(R.id.help_pager_arrow_left);
            CDLLayoutUtils.resetRLLayoutParams(iv);

            // 右矢印アイコン
            iv = (ImageView)findViewById(R.id.help_pager_arrow_right);
            CDLLayoutUtils.resetRLLayoutParams(iv);

            // 閉じるボタン
            TextView tv;
            tv = (TextView)findViewById(R.id.help_pager_close);
            CDLLayoutUtils.resetRLLayoutParams(tv);

            // ページコントロール
            FrameLayout fl;
            fl = (FrameLayout)findViewById(R.id.help_pager_control);
            // The frame's own current width and height are passed back in, so its declared size is
            // the input to the rescale.
            RelativeLayout.LayoutParams lprl = (RelativeLayout.LayoutParams)fl.getLayoutParams();
            CDLLayoutUtils.resetRLLayoutParams(lprl, lprl.width, lprl.height);

            // ページコントロールを追加
            m_pageControl = new CDLPageControl(getContext(), 7);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            m_pageControl.setLayoutParams(lp);
            fl.addView(m_pageControl);

            m_bFirst = false;
        }
    }

    //! 閉じるボタンのクリックリスナを設定します。
    public void setOnClickCloseListener(OnClickListener listener) {
        TextView tv;
        tv = (TextView)findViewById(R.id.help_pager_close);
        tv.setOnClickListener(listener);
    }

    //! 矢印ボタンの表示設定
    public void setArrowsVisible(boolean leftVisible, boolean rightVisible) {
        ImageView iv1, iv2;
        iv1 = (ImageView)findViewById(R.id.help_pager_arrow_left);
        iv2 = (ImageView)findViewById(R.id.help_pager_arrow_right);

        // Hidden arrows use INVISIBLE, which keeps their space in the layout so the other children
        // do not shift.
        if (leftVisible) {
            iv1.setVisibility(View.VISIBLE);
        } else {
            iv1.setVisibility(View.INVISIBLE);
        }
        if (rightVisible) {
            iv2.setVisibility(View.VISIBLE);
        } else {
            iv2.setVisibility(View.INVISIBLE);
        }
    }

    //! 閉じるボタンの表示設定
    public void setCloseVisible(boolean visible) {
        TextView tv;
        tv = (TextView)findViewById(R.id.help_pager_close);
        // Unlike the arrows, the close button uses GONE, so its space is released while it is
        // hidden.
        if (visible) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    //! ページを設定します。
    public void setPageControl(int page) {
        if (m_pageControl != null) {
            m_pageControl.setPage(page);
        }
    }
}
