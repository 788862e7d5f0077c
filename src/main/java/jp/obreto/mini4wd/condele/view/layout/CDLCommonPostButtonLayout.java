/*
 * A post button built from a background image and a button image. The first makeView passes both
 * to CDLLayoutUtils with the base scale and connects the button's click to onButton, which
 * forwards the tap to an optional listener.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonPostButtonLayout extends RelativeLayout {

	/**
	 * Called when the button image is tapped; it receives this layout as the view.
	 */
	public interface CDLCommonPostButtonLayoutListener {
		public void commonPostButton_onButton(View view);
	}

	private CDLCommonPostButtonLayoutListener m_listener = null;

	private boolean m_bFirst = true;

	public CDLCommonPostButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonPostButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonPostButtonLayout(Context context) {
		super(context);
	}

	public void setListener(CDLCommonPostButtonLayoutListener listener) {
		m_listener = listener;
	}

	public void makeView() {
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			ImageView image = (ImageView) findViewById(R.id.common_post_button_back);
			CDLLayoutUtils.resetRLLayoutParams(image, scale);
			ImageView image2 = (ImageView) findViewById(R.id.common_post_button_button);
			CDLLayoutUtils.resetRLLayoutParams(image2, scale);
			// The click handler is attached here, so taps are not reported until makeView has been
			// called once.
			image2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onButton();
				}
			});
			m_bFirst = false;
		}
	}

	public void setButtonImageWithResId(int id) {
		ImageView image = (ImageView) findViewById(R.id.common_post_button_button);
		image.setImageResource(id);
	}

	/**
	 * Ignores the tap when no listener is set; because the method is protected, a subclass can
	 * override how a tap is handled.
	 */
	protected void onButton() {
		if (m_listener != null) {
			m_listener.commonPostButton_onButton(this);
		}
	}
}
