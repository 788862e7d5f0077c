/*
 * Adjusts, once, the layout of a background image, an edit image and a CDLImageView already inside
 * this FrameLayout by passing each to CDLLayoutUtils; the m_bFirst flag stops repeat calls from
 * adjusting them again.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPostImageLayout extends FrameLayout {
	private boolean m_bFirst = true;
	
	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostImageLayout(Context context) {
		super(context);
	}

	public CDLPostImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLPostImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		if (m_bFirst) {
			ImageView backView = (ImageView) findViewById(R.id.post_machine_photo_back);
			CDLLayoutUtils.resetFLLayoutParams(backView);
			
			ImageView editView = (ImageView) findViewById(R.id.post_machine_photo_edit);
			CDLLayoutUtils.resetFLLayoutParams(editView);
			
			CDLImageView imageView = (CDLImageView) findViewById(R.id.post_image_image);
			CDLLayoutUtils.resetFLLayoutParams(imageView);
			
			m_bFirst = false;
		}
	}
}
