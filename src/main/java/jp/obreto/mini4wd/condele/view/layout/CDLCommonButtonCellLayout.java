/*
 * A tappable image button drawn with an optional background image, with taps forwarded to a
 * listener along with this layout. makeView must run once after the children exist: it rescales
 * both images with the shared base scale and attaches the click handler, and the m_bFirst flag
 * makes later calls do nothing. The listener is read at tap time, so setListener may come before
 * or after makeView.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonButtonCellLayout extends FrameLayout {
	
	//listener
    public interface CDLCommonButtonCellLayoutListener {
    	//imageButton
    	public void commonButtonCell_OnButton(View view);
    } 
	
    //1回限り
	protected boolean m_bFirst = true;
	//リスナ
	protected CDLCommonButtonCellLayoutListener m_listener = null;
	
	//コンストラクタ
	public CDLCommonButtonCellLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public CDLCommonButtonCellLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CDLCommonButtonCellLayout(Context context) {
		super(context);
	}
	
	//リスナを設定
	public void setListener(CDLCommonButtonCellLayoutListener listener) {
		m_listener = listener;
	}
	
	/**
	 * firstViewを作成
	 */
	public void makeView() { 
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			ImageView iv = (ImageView)findViewById(R.id.common_button_cell_back);
			ImageView iv2 = (ImageView)findViewById(R.id.common_button_cell_button);
			CDLLayoutUtils.resetFLLayoutParams(iv, scale);
			CDLLayoutUtils.resetFLLayoutParams(iv2, scale);
			// Only the button image gets a click handler; taps on the background image are not
			// forwarded.
			iv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onImageButton();
				}
			});
			m_bFirst = false;
		}
	}
	
	/**
	 * 画像設定
	 * @param resId
	 */
	public void setButtonImageWithResId(int resId) {
		ImageView iv = (ImageView)findViewById(R.id.common_button_cell_button);
		iv.setImageResource(resId);
	}
	
	/**
	 * 背景画像の表示、非表示
	 */
	public void setVisibleBackGround(boolean visible) {
		ImageView iv = (ImageView)findViewById(R.id.common_button_cell_back);
		if (visible) {
			iv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the background but keeps its space in the frame, unlike GONE.
			iv.setVisibility(View.INVISIBLE);
		}
	}
	
	//押下
	protected void onImageButton() {
		// With no listener set the tap is dropped silently.
		if (m_listener != null) {
			m_listener.commonButtonCell_OnButton(this);
		}
	}
}
