/*
 * Four image slots plus four cover images, where a tap on any slot reports its position, 0 to 3,
 * to a CDLCommonGrid4LayoutListener. makeView runs once, guarded by m_bFirst: it rescales all
 * eight children with the shared base scale and attaches one click handler per slot, each with a
 * fixed index. setImage fills a slot from a URL or a fallback resource and makes it visible, and
 * setImageInvisible hides it. This class only rescales the covers.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLCommonGrid4Layout extends RelativeLayout {
	
	//listener
    public interface CDLCommonGrid4LayoutListener {
    	//image
    	public void commonGrid4_OnImage(View view, int index);
    } 
	
    //1回限り
	protected boolean m_bFirst = true;
	//リスナ
	protected CDLCommonGrid4LayoutListener m_listener = null;
	
	//コンストラクタ
	public CDLCommonGrid4Layout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public CDLCommonGrid4Layout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CDLCommonGrid4Layout(Context context) {
		super(context);
	}
	
	//リスナを設定
	public void setListener(CDLCommonGrid4LayoutListener listener) {
		m_listener = listener;
	}
	
	/**
	 * firstViewを作成
	 */
	public void makeView() { 
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			//1
			ImageView iv = (ImageView)findViewById(R.id.cdlcommon_grid4_image1);
			CDLLayoutUtils.resetRLLayoutParams(iv, scale);
			// Indices are fixed per slot: image1 reports 0, image2 1, image3 2 and image4 3,
			// matching the position argument of setImage and setImageInvisible.
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onImage(0);
				}
			});
			//2
			ImageView iv2 = (ImageView)findViewById(R.id.cdlcommon_grid4_image2);
			CDLLayoutUtils.resetRLLayoutParams(iv2, scale);
			iv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onImage(1);
				}
			});
			//3
			ImageView iv3 = (ImageView)findViewById(R.id.cdlcommon_grid4_image3);
			CDLLayoutUtils.resetRLLayoutParams(iv3, scale);
			iv3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onImage(2);
				}
			});
			//4
			ImageView iv4 = (ImageView)findViewById(R.id.cdlcommon_grid4_image4);
			CDLLayoutUtils.resetRLLayoutParams(iv4, scale);
			iv4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onImage(3);
				}
			});			
			//カバー
			ImageView iv5 = (ImageView)findViewById(R.id.cdlcommon_grid4_cover1);
			CDLLayoutUtils.resetRLLayoutParams(iv5, scale);
			ImageView iv6 = (ImageView)findViewById(R.id.cdlcommon_grid4_cover2);
			CDLLayoutUtils.resetRLLayoutParams(iv6, scale);
			ImageView iv7 = (ImageView)findViewById(R.id.cdlcommon_grid4_cover3);
			CDLLayoutUtils.resetRLLayoutParams(iv7, scale);
			ImageView iv8 = (ImageView)findViewById(R.id.cdlcommon_grid4_cover4);
			CDLLayoutUtils.resetRLLayoutParams(iv8, scale);
			m_bFirst = false;
		}
	}
	
	/**
	 * 画像設定
	 * @param position
	 * @param image
	 * @param resId
	 */
	public void setImage(int position, CDLImage image, int resId) {
		// position must be 0 to 3, since no slot is looked up for any other value;
		// setImageInvisible has the same rule.
		CDLImageView iv = null;
		if (position == 0) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image1);
		} else if (position == 1) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image2);
		} else if (position == 2) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image3);
		} else if (position == 3) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image4);
		} 
		// Visibility is restored first, so a slot hidden by setImageInvisible shows again.
		iv.setVisibility(View.VISIBLE);
		// A non-null image takes the URL path and resId is ignored. With a null image the resource
		// is shown instead; for example, setImage(2, null, someResId) puts that drawable in the
		// third slot.
		if (image != null) {
			iv.setImageWithUrlIconL(image.url);
		} else {
			iv.setImageResource(resId);
		}
	}
	
	/**
	 * 画像非表示
	 * @param position 0,1,2,3
	 */
	public void setImageInvisible(int position) {
		CDLImageView iv = null;
		if (position == 0) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image1);
		} else if (position == 1) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image2);
		} else if (position == 2) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image3);
		} else if (position == 3) {
			iv = (CDLImageView)findViewById(R.id.cdlcommon_grid4_image4);
		} 
		// INVISIBLE keeps the slot's space in the layout, and its click handler from makeView
		// stays attached.
		iv.setVisibility(View.INVISIBLE);
	}
	
	//画像押下
	protected void onImage(int index) {
		// With no listener set the tap is ignored.
		if (m_listener != null) {
			m_listener.commonGrid4_OnImage(this, index);
		}
	}
}
