/*
 * A section header holding one image, which is passed to CDLLayoutUtils with the base scale on the
 * first makeView call and can later show a different resource.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonSectionHeaderLayout extends LinearLayout {
	private boolean m_bFirst = true;

	public CDLCommonSectionHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonSectionHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonSectionHeaderLayout(Context context) {
		super(context);
	}

	/**
	 * Needs common_section_header_image in the inflated children; m_bFirst makes every call after
	 * the first do nothing.
	 */
	public void makeView() {
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			ImageView image = (ImageView) findViewById(R.id.common_section_header_image);
			CDLLayoutUtils.resetLLLayoutParams(image, scale);
			m_bFirst = false;
		}
	}

	/**
	 * Only swaps the picture and leaves the layout work done by makeView as it was.
	 */
	public void setImageWithResId(int id) {
		ImageView image = (ImageView) findViewById(R.id.common_section_header_image);
		image.setImageResource(id);
	}
}
