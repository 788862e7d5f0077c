/*
 * Drives a footer image: the first makeView hands common_footer_more and the base scale to
 * CDLLayoutUtils.resetFLLayoutParams, and changeResourceWithId swaps its picture.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonMoreNonspaceLayout extends FrameLayout {
	private boolean m_bFirst = true;

	public CDLCommonMoreNonspaceLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonMoreNonspaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonMoreNonspaceLayout(Context context) {
		super(context);
	}

	/**
	 * Later calls do nothing, because m_bFirst is cleared at the end of the first one.
	 */
	public void makeView() {
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			ImageView image = (ImageView) findViewById(R.id.common_footer_more);
			CDLLayoutUtils.resetFLLayoutParams(image, scale);
			m_bFirst = false;
		}
	}

	/**
	 * Works before or after makeView, since it only looks up the child and sets its drawable.
	 */
	public void changeResourceWithId(int id) {
		ImageView image = (ImageView) findViewById(R.id.common_footer_more);
		image.setImageResource(id);
	}

}
