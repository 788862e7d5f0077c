/*
 * Holds one pickup image in a frame. makeView, meant to be called after inflation, rescales that
 * image's frame-layout params through CDLLayoutUtils, and m_bFirst makes later calls do nothing.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLSearchPickupLayout extends FrameLayout {
	
	boolean m_bFirst = true;
	
	public CDLSearchPickupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLSearchPickupLayout(Context context) {
		super(context);
	}
	
	public CDLSearchPickupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void makeView() {
		if (m_bFirst) {
			// The flag is cleared before the lookup, so even a failed first call is not retried.
			m_bFirst = false;
			ImageView iv = (ImageView)findViewById(R.id.search_pickup_pickup);
			CDLLayoutUtils.resetFLLayoutParams(iv);
		}
	}
}
