/*
 * A text-and-images cell whose four children (text, image, icon and a footer image) are rescaled
 * once by makeView with the shared base scale. The m_bFirst guard makes repeat calls do nothing.
 * The setters look up a child by id on each call and replace its text or drawable; they do not
 * read m_bFirst.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

/**
 * 共通インターフェース(セルレイアウト)
 * 
 */
public class CDLCommonCellLayout extends RelativeLayout {

	//1回限り
	private boolean m_bFirst = true;
	
	//コンストラクタ
	public CDLCommonCellLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public CDLCommonCellLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CDLCommonCellLayout(Context context) {
		super(context);
	}
	
	/**
	 * firstViewを作成
	 */
	public void makeView() { 
		// Later calls skip this block, so layout params are reset only once per instance.
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			TextView tv = (TextView)findViewById(R.id.common_cell_text);
			CDLLayoutUtils.resetRLLayoutParams(tv, scale);
			ImageView iv = (ImageView)findViewById(R.id.common_cell_image);
			CDLLayoutUtils.resetRLLayoutParams(iv, scale);
			ImageView iv2 = (ImageView)findViewById(R.id.common_cell_icon);
			CDLLayoutUtils.resetRLLayoutParams(iv2, scale);
			ImageView iv3 = (ImageView)findViewById(R.id.common_footer_more);
			CDLLayoutUtils.resetRLLayoutParams(iv3, scale);
			m_bFirst = false;
		}
	}
	
	/**
	 * テキストセット
	 * @param text
	 */
	public void setText(String text) {
		TextView tv = (TextView)findViewById(R.id.common_cell_text);
		tv.setText(text);
	}

	/**
	 * 画像設定(リソースID)
	 * @param resId
	 */
    public void setImageWithResId(int resId) {
    	// Sets the main image; setIconWithResId below writes to the separate icon child.
    	ImageView iv = (ImageView)findViewById(R.id.common_cell_image);
		iv.setImageResource(resId);
    }
    
	/**
	 * アイコン設定(リソースID)
	 * @param resId
	 */
    public void setIconWithResId(int resId) {
    	ImageView iv = (ImageView)findViewById(R.id.common_cell_icon);
		iv.setImageResource(resId);
    }
}
