/*
 * A single image button whose taps are passed to a CDLCommonCommentPostLayoutListener, with this
 * layout as the view. makeView runs once through the m_bFirst guard: it resets the button's layout
 * params and attaches the click handler. setImageWithResId only swaps the drawable.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonCommentPostLayout extends FrameLayout {
	
	//listener
    public interface CDLCommonCommentPostLayoutListener {
    	//image
    	public void commonCommentPost_OnButton(View view);
    } 
	
    //1回限り
	protected boolean m_bFirst = true;
	//リスナ
	protected CDLCommonCommentPostLayoutListener m_listener = null;
	
	//コンストラクタ
	public CDLCommonCommentPostLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public CDLCommonCommentPostLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CDLCommonCommentPostLayout(Context context) {
		super(context);
	}
	
	//リスナを設定
	public void setListener(CDLCommonCommentPostLayoutListener listener) {
		m_listener = listener;
	}
	
	/**
	 * firstViewを作成
	 */
	public void makeView() { 
		if (m_bFirst) {
			ImageView iv2 = (ImageView)findViewById(R.id.common_comment_post_button);
			// This call passes no scale value, unlike the scaled variant used in the button cell
			// and the other grids.
			CDLLayoutUtils.resetFLLayoutParams(iv2);
			iv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onImage();
				}
			});
			m_bFirst = false;
		}
	}
	
	/**
	 * 画像設定
	 * @param resId
	 */
	public void setImageWithResId(int resId) {
		ImageView iv = (ImageView)findViewById(R.id.common_comment_post_button);
		iv.setImageResource(resId);
	}
	
	//押下
	protected void onImage() {
		// The listener is read at click time, so it can be set after makeView; with none set the
		// tap is ignored.
		if (m_listener != null) {
			m_listener.commonCommentPost_OnButton(this);
		}
	}
}
