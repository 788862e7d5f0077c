/*
 * A footer "more" image whose layout is reset once with the shared base scale and whose picture
 * can be changed by resource id.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonMoreLayout extends FrameLayout {
	private boolean m_bFirst = true;

	public CDLCommonMoreLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonMoreLayout(Context context) {
		super(context);
	}

	/**
	 * Only the first call does any work, because m_bFirst stops later calls from resetting the
	 * image again.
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
	 * Loads the new drawable into the same common_footer_more child that makeView sized.
	 */
	public void changeResourceWithId(int id) {
		ImageView image = (ImageView) findViewById(R.id.common_footer_more);
		image.setImageResource(id);
	}

}
