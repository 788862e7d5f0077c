/*
 * Shows the edit-profile header: a cover image, an icon, their backing images, an edit badge for
 * each, and a bottom filler frame. makeView runs once and resets the RelativeLayout params of each
 * of these children. It also routes taps on the cover or its badge to onImageCover, and taps on
 * the icon or its badge to onImageIcon. The three image setters each choose a source in the same
 * order: an in-memory bitmap first, then a URL, then a placeholder drawable. setIconImage and
 * setTeamIconImage both write into the single icon view.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLEditProfileHeadLayout extends RelativeLayout {

	// 画面
	private boolean m_bFirst;
	
	// インターフェース
	private CDLEditProfileHeadLayoutListener m_listener;
	
	public CDLEditProfileHeadLayout(Context context) {
		super(context);
		
		// 初期化
		m_bFirst = true;
		m_listener = null;
	}
	
	public CDLEditProfileHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初期化
		m_bFirst = true;
		m_listener = null;
	}
	
	public CDLEditProfileHeadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初期化
		m_bFirst = true;
		m_listener = null;
	}
	
	public void setListener(CDLEditProfileHeadLayoutListener listener) {
		m_listener = listener;
	}
	
	public void makeView() {

		// One-time setup: params are reset and click handlers attached only on the first call.
		if (m_bFirst) {
			ImageView imageView = (ImageView)findViewById(R.id.edit_profile_head_cover_back);
			CDLLayoutUtils.resetRLLayoutParams(imageView);
			
			imageView = (ImageView)findViewById(R.id.edit_profile_head_cover);
			CDLLayoutUtils.resetRLLayoutParams(imageView);
			// The cover image and its edit badge both call onImageCover, so a tap on either one
			// reaches the same callback.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (m_listener != null) {
						m_listener.onImageCover();
					}
				}
			});
			
			imageView = (ImageView)findViewById(R.id.edit_profile_head_cover_edit);
			CDLLayoutUtils.resetRLLayoutParams(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (m_listener != null) {
						m_listener.onImageCover();
					}
				}
			});
			
			imageView = (ImageView)findViewById(R.id.edit_profile_head_icon);
			CDLLayoutUtils.resetRLLayoutParams(imageView);
			// The icon and its edit badge both call onImageIcon, while the two backing images only
			// have their params reset and get no handler.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (m_listener != null) {
						m_listener.onImageIcon();
					}
				}
			});
			
			imageView = (ImageView)findViewById(R.id.edit_profile_head_icon_back);
			CDLLayoutUtils.resetRLLayoutParams(imageView);
			
			imageView = (ImageView)findViewById(R.id.edit_profile_head_icon_edit);
			CDLLayoutUtils.resetRLLayoutParams(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (m_listener != null) {
						m_listener.onImageIcon();
					}
				}
			});
			
			FrameLayout layout = (FrameLayout)findViewById(R.id.edit_profile_head_bottom_dummy);
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams)layout.getLayoutParams();
			
			// The bottom filler's params are reset from their own current width and height, not
			// from a scale value.
			CDLLayoutUtils.resetRLLayoutParams(parms, parms.width, parms.height);
			
			m_bFirst = false;
		}
	
	}
	
	// アイコン画像設定
	public void setIconImage(CDLImage iconImage) {
		CDLImageView iconImageView = (CDLImageView)findViewById(R.id.edit_profile_head_icon);
		// Bitmap wins over URL, and noimage is used when the image is null or has neither field;
		// for example, an image holding both a bitmap and a URL shows the bitmap and never loads
		// the URL.
		if(iconImage == null) {
			iconImageView.setImageResource(R.drawable.noimage);
		}
		else if(iconImage.bitmap != null) {
			iconImageView.setImageBitmap(iconImage.bitmap);
		}
		else if(iconImage.url != null) {
			iconImageView.setImageWithUrlIconL(iconImage.url);
		}
		else {
			iconImageView.setImageResource(R.drawable.noimage);
		}
	}
	
	// チームアイコン画像設定
	public void setTeamIconImage(CDLImage teamIconImage) {
		// This writes into the same icon view as setIconImage and differs only in the noimage1
		// placeholder, so whichever setter runs last decides what the icon shows.
		CDLImageView iconImageView = (CDLImageView)findViewById(R.id.edit_profile_head_icon);
		if(teamIconImage == null) {
			iconImageView.setImageResource(R.drawable.noimage1);
		}
		else if(teamIconImage.bitmap != null) {
			iconImageView.setImageBitmap(teamIconImage.bitmap);
		}
		else if(teamIconImage.url != null) {
			iconImageView.setImageWithUrlIconL(teamIconImage.url);
		}
		else {
			iconImageView.setImageResource(R.drawable.noimage1);
		}
	}
	
	// カバー画像設定
	public void setCoverImage(CDLImage coverImage) {
		CDLImageView coverImageView = (CDLImageView)findViewById(R.id.edit_profile_head_cover);
		if(coverImage == null) {
			coverImageView.setImageResource(R.drawable.profile_mainphoto);
		}
		else if(coverImage.bitmap != null) {
			coverImageView.setImageBitmap(coverImage.bitmap);
		}
		else if(coverImage.url != null) {
			// The cover loads through setImageWithUrl, while both icon setters use
			// setImageWithUrlIconL.
			coverImageView.setImageWithUrl(coverImage.url);
		}
		else {
			coverImageView.setImageResource(R.drawable.profile_mainphoto);
		}
	}
	
	/**
	 * Listener
	 */
	public interface CDLEditProfileHeadLayoutListener {
		public void onImageCover();
		public void onImageIcon();
	}

}
