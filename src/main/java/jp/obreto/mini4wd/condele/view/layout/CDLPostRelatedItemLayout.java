/*
 * Shows one related item as an image, a name and a separator line inside this LinearLayout.
 * makeView runs once to size the image at 200 by 150 and pass the name and line views to
 * CDLLayoutUtils with the base scale; setImage and setName then fill the views on each call.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPostRelatedItemLayout extends LinearLayout {
	private boolean m_bFirst = true;

	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostRelatedItemLayout(Context context) {
		super(context);
	}

	public CDLPostRelatedItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLPostRelatedItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		if (m_bFirst) {
			float base_scale = CDLLayoutUtils.baseScale;
			
			// 画像
			CDLImageView imageContent = (CDLImageView) findViewById(R.id.post_part_image);
			LayoutParams params = (LayoutParams) imageContent.getLayoutParams();
			// The fixed 200 by 150 size is handed to the helper together with baseScale instead of
			// reusing the sizes from the layout resource.
			CDLLayoutUtils.resetLLLayoutParams(params, 200, 150, base_scale);
			
			// 名前
			TextView partsNameView = (TextView) findViewById(R.id.post_part_name);
			CDLLayoutUtils.resetLLLayoutParams(partsNameView, base_scale);
			
			// ライン
			ImageView lineView = (ImageView) findViewById(R.id.post_part_line);
			CDLLayoutUtils.resetLLLayoutParams(lineView, base_scale);
			
			m_bFirst = false;
		}
	}
	
	/* *************************************************************************
	 * 表示更新 - d
	 **************************************************************************/
	public void setImage(CDLImage image) {
		CDLImageView imageContent = (CDLImageView) findViewById(R.id.post_part_image);
		// A null image hides the view with INVISIBLE, so its space stays and the name does not
		// move.
		if (image != null) {
			imageContent.setVisibility(View.VISIBLE);
			// A bitmap is used before a URL; if the image has neither, the view is made visible
			// but keeps whatever it showed before.
			if (image.bitmap != null) {
				imageContent.setImageBitmap(image.bitmap);
			} else if (image.url != null) {
				imageContent.setImageWithUrl(image.url);
			}
		} else {
			imageContent.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setName(String name) {
		TextView partsNameView = (TextView) findViewById(R.id.post_part_name);
		partsNameView.setText(name);
	}
	
}
