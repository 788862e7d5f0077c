/*
 * Shows a back-button icon with an optional frame image behind it, inside a layout inflated from
 * common_back_button. setBackImage picks one of three image setters from the type of a
 * CDLBackImage. Each setter loads the icon child and then calls setFrame, so the frame's
 * visibility follows the most recent image set. The child views are looked up by id on every call
 * rather than kept in fields.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLCommonBackButtonLayout extends RelativeLayout {
	
	/**
	 * コンストラクタ2
	 * @param context
	 * @param attrs
	 */
	public CDLCommonBackButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating into this view makes the icon and frame children reachable through
		// findViewById in the setters below; this two-argument form is the constructor Android
		// uses when the view is built from XML with attributes.
		LayoutInflater.from(context).inflate(
				R.layout.common_back_button, this);
	}

	/**
	 * コンストラクタ3
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CDLCommonBackButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/** 
	 * コンストラクタ1
	 * @param context
	 */
	public CDLCommonBackButtonLayout(Context context) {
		super(context);
	}
	
	/**
	 * 画像セット
	 * @param backImage
	 */
	public void setBackImage(CDLBackImage backImage) { 
		// Dispatch on type: the two URL types need a non-null image, and when it is null nothing
		// changes, not even the frame; the resource-id type is always applied; any other type is
		// ignored.
		if (backImage.type == CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_DETAIL) {
			if (backImage.image != null) {
				setImageDetail(backImage.image, backImage.frame);
			}
		} else if (backImage.type == CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_ICON) {
			if (backImage.image != null) {
				setImageIcon(backImage.image, backImage.frame);
			}
		} else if (backImage.type == CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID) {
			setImageWithResId(backImage.resId, backImage.frame);
		}
	}
	
	/**
	 * 画像セット(アイコン)
	 * @param image
	 */
    public void setImageIcon(CDLImage image, boolean frame) {
    	// The icon child comes from the layout inflated in the two-argument constructor; all three
    	// image setters write to this same child.
    	CDLImageView iv = (CDLImageView)findViewById(R.id.common_back_button_icon);
		iv.setImageWithUrlIconS(image.url);
		setFrame(frame);
    }
    
	/**
	 * 画像セット(詳細)
	 * @param image
	 */
    public void setImageDetail(CDLImage image, boolean frame) {
    	CDLImageView iv = (CDLImageView)findViewById(R.id.common_back_button_icon);
		iv.setImageWithUrlDetailSS(image.url);
		setFrame(frame);
    }

	/**
	 * 画像設定(リソースID)
	 * @param resId
	 */
    public void setImageWithResId(int resId, boolean frame) {
    	CDLImageView iv = (CDLImageView)findViewById(R.id.common_back_button_icon);
		iv.setImageResource(resId);
		setFrame(frame);
    }
	
	/**
	 * フレーム背景設定
	 * @param visible
	 */
	public void setFrame(boolean visible) {
		// GONE takes the frame out of layout so it uses no space, unlike INVISIBLE.
		ImageView iv = (ImageView)findViewById(R.id.common_back_button_frame);
		if (visible) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		
	}
}
