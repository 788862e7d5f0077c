/*
 * Two image slots, each filled from a CDLImage and each given its own caller-supplied click
 * listener. makeView rescales both slots once with the shared base scale, guarded by m_bFirst.
 * setImage1 and setImage2 share one private routine that prefers an in-memory bitmap over a URL.
 * There is no layout-level listener interface here, unlike the other grids.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLCommonGrid2Layout extends LinearLayout {
	
	//1回限り
	private boolean m_bFirst = true;
	
	//コンストラクタ
	public CDLCommonGrid2Layout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public CDLCommonGrid2Layout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CDLCommonGrid2Layout(Context context) {
		super(context);
	}
	
	/**
	 * firstViewを作成
	 */
	public void makeView() { 
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			//画像の貼り付けGrid
			ImageView iv = (ImageView)findViewById(R.id.cdlcommon_grid2_image1);
			CDLLayoutUtils.resetLLLayoutParams(iv, scale);
			ImageView iv2 = (ImageView)findViewById(R.id.cdlcommon_grid2_image2);
			CDLLayoutUtils.resetLLLayoutParams(iv2, scale);
			m_bFirst = false;
		}
	}
	
	/**
	 * 画像設定
	 * @param image
	 */
	public void setImage1(CDLImage image) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid2_image1);
		setImage(iv, image);
	}
	
	/**
	 * 画像設定
	 * @param image
	 */
	public void setImage2(CDLImage image) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid2_image2);
		setImage(iv, image);
	}
	
	/**
	 * 画像設定
	 * @param iv
	 * @param image
	 */
	private void setImage(CDLImageView iv, CDLImage image) {
		// A null image clears the slot's drawable through resource id 0, while the view itself
		// stays visible.
		if (image == null) { 
			iv.setImageResource(0);
		} else {
			// Bitmap wins over URL. When both are null nothing is changed, so the slot keeps
			// whatever it showed before.
			if (image.bitmap != null) {
				iv.setImageBitmap(image.bitmap);
			} else if (image.url != null) {
				iv.setImageWithUrlDetailM(image.url);
			}
		}
	}

	/**
	 * 画像へのクリックを設定
	 * @param listener
	 */
	public void setImage1ClickListener(OnClickListener listener) {
		// Passing null removes a listener set earlier.
		ImageView iv = (ImageView)findViewById(R.id.cdlcommon_grid2_image1);
		iv.setOnClickListener(listener);
	}
	
	/**
	 * 画像へのクリックを設定
	 * @param listener
	 */
	public void setImage2ClickListener(OnClickListener listener) {
		ImageView iv = (ImageView)findViewById(R.id.cdlcommon_grid2_image2);
		iv.setOnClickListener(listener);
	}
}
