/*
 * A header strip whose one image child is handed to CDLLayoutUtils with the shared base scale on
 * the first makeView call, and whose picture callers can swap by resource id afterwards.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonHeaderLayout extends LinearLayout {
	/**
	 * Starts true and is cleared at the end of makeView, so the layout pass runs only on the first
	 * call and later calls do nothing.
	 */
	private boolean m_bFirst = true;

	public CDLCommonHeaderLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonHeaderLayout(Context context) {
		super(context);
	}

	/**
	 * The common_head_image child must already be inflated; if it is not, findViewById returns
	 * null and the call throws.
	 */
	public void makeView() {
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			ImageView image = (ImageView) findViewById(R.id.common_head_image);
			CDLLayoutUtils.resetLLLayoutParams(image, scale);
			m_bFirst = false;
		}
	}

	public void setImageWithResId(int imageId) {
		ImageView image = (ImageView) findViewById(R.id.common_head_image);
		image.setImageResource(imageId);
	}
}
