/*
 * Builds a profile header: a cover photo, an icon with a frame, a name, a text, an edit button, an
 * official-account mark and a premium badge over a profile background. makeView runs once per
 * instance: it rescales each child by CDLLayoutUtils.baseScale, sizes the background through
 * setProfBackLayoutParams and wires the edit button to the listener's onEditProfile. The content
 * setters only look up views by id, so they may run before or after makeView. setType both toggles
 * the official mark and stores the type that decides the background height.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPitHeaderLayout extends RelativeLayout {
	
	public interface CDLPitHeaderLayoutListener {
		public abstract void onEditProfile();
	}

	/**
	 * Stored by setType and read by the first makeView; 1 marks an official account and adds
	 * height to the profile background.
	 */
	private int officialType = 0;
	private CDLPitHeaderLayoutListener		m_listener = null;
	private boolean	m_bFirst = true;
	/**
	 * Unscaled background size from the first setProfBackLayoutParams call that found one; 0 means
	 * not yet known.
	 */
	private int	m_nProfBackW = 0;
	private int	m_nProfBackH = 0;

	public CDLPitHeaderLayout(Context context) {
		super(context);
	}
	
	public CDLPitHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CDLPitHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setListener(CDLPitHeaderLayoutListener listener) {
		m_listener = listener;
	}
	
	public void makeView() {
		// 初回処理
		if (m_bFirst) {
			// サイズ調整
			float fBaseScale = CDLLayoutUtils.baseScale;
			
			// カバー
			ImageView	coverView = (ImageView) findViewById(R.id.pit_header_cover);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
			// The cover's own width and height from its params are passed back as the base size to
			// scale.
			CDLLayoutUtils.resetRLLayoutParams(lp, lp.width, lp.height, fBaseScale);
			
			// アイコン
			ImageView	iconView = (ImageView) findViewById(R.id.pit_header_icon);
			CDLLayoutUtils.resetRLLayoutParams(iconView, fBaseScale);
			
			// プロフィール背景
			setProfBackLayoutParams(officialType);

			// アイコン枠
			ImageView	iconFrameView = (ImageView) findViewById(R.id.pit_header_icon_frame);
			CDLLayoutUtils.resetRLLayoutParams(iconFrameView, fBaseScale);
			
			// edit
			ImageView	editView = (ImageView) findViewById(R.id.pit_header_edit);
			// The listener is read at click time, so setListener may come after makeView; with no
			// listener the click does nothing.
			editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != m_listener) {
						m_listener.onEditProfile();
					}
				}
			});
			CDLLayoutUtils.resetRLLayoutParams(editView, fBaseScale);
			
			// 名前
			TextView	nameView = (TextView) findViewById(R.id.pit_header_name);
			CDLLayoutUtils.resetRLLayoutParams(nameView, fBaseScale);
			
			// テキスト
			TextView	textView = (TextView) findViewById(R.id.pit_header_text);
			CDLLayoutUtils.resetRLLayoutParams(textView, fBaseScale);
			
			// 公式アカウントマーク
			ImageView	officialView = (ImageView) findViewById(R.id.pit_header_official);
			CDLLayoutUtils.resetRLLayoutParams(officialView, fBaseScale);
			
			// プレミアムバッジ
			ImageView	badgeView = (ImageView) findViewById(R.id.pit_header_badge);
			CDLLayoutUtils.resetRLLayoutParams(badgeView, fBaseScale);

			m_bFirst = false;
		}
	}
	
	public void setProfBackLayoutParams(int officialType) {
		// サイズ調整
		float fBaseScale = CDLLayoutUtils.baseScale;
		
		// プロフィール背景
		ImageView profBackView = (ImageView) findViewById(R.id.pit_header_prof_back);
		LayoutParams lp = (LayoutParams) profBackView.getLayoutParams();
		
		int w = 0;
		int h = 0;
		// A repeat call finds the size kept by the first one, whose margins are already scaled.
		boolean bAgain = (0 < m_nProfBackW || 0 < m_nProfBackH);
		
		// Uses the unscaled size kept from an earlier call, else a positive width or height from
		// the params, which excludes 0, MATCH_PARENT and
		// WRAP_CONTENT. Otherwise it falls back to the bitmap size. The drawable must be a
		// BitmapDrawable, and with no drawable the size stays 0.
		if (0 < m_nProfBackW) {
			w = m_nProfBackW;
		} else if (0 < lp.width) {
			w = lp.width;
		} else if (null != profBackView.getDrawable()) {
			w = ((BitmapDrawable) profBackView.getDrawable()).getBitmap().getWidth();
		}
		m_nProfBackW = w;
		
		if (0 < m_nProfBackH) {
			h = m_nProfBackH;
		} else if (0 < lp.height) {
			h = lp.height;
		} else if (null != profBackView.getDrawable()) {
			h = ((BitmapDrawable) profBackView.getDrawable()).getBitmap().getHeight();
		}
		m_nProfBackH = h;
		
		// 公式アカウントは高さを広げる
		if (officialType == 1) {
			// The stored height is kept without this extra, so switching the official type on and
			// off never adds 12 twice.
			h += 12;
		}

		// Take a 200 by 100 background and a scale of 1.5. A first call with type 1 stores 200 and
		// 100 and hands 200 by 112 to resetRLLayoutParams. A later call sets 300 by 168 with type
		// 1, or 300 by 150 with type 0. If the first call found no size, both fields stay 0 and
		// the next call takes the first-call branch again.
		if (bAgain) {
			// A side of 0 leaves that dimension as it was instead of zeroing it.
			if (0 < w) lp.width = (int)((float)w * fBaseScale);
			if (0 < h) lp.height = (int)((float)h * fBaseScale);
			profBackView.setLayoutParams(lp);
		} else {
			CDLLayoutUtils.resetRLLayoutParams((RelativeLayout.LayoutParams) profBackView.getLayoutParams(), w, h, fBaseScale);
		}
	}

	public void setIconImage(CDLImage iconImage) {
		// アイコン
		CDLImageView	iconView = (CDLImageView) findViewById(R.id.pit_header_icon);
		
		// イメージ
		if (null != iconImage) {
			// A null image shows the bundled noimage drawable instead of loading a URL.
			iconView.setImageWithUrlIconM(iconImage.url);
		} else {
			iconView.setImageResource(R.drawable.noimage);
		}
	}

	public void setCoverImage(CDLImage coverImage) {
		// カバー
		CDLImageView	coverView = (CDLImageView) findViewById(R.id.pit_header_cover);
		
		// イメージ
		if (null != coverImage) {
			coverView.setImageWithUrl(coverImage.url);
		} else {
			// A null cover falls back to the bundled profile_mainphoto drawable.
			coverView.setImageResource(R.drawable.profile_mainphoto);
		}
	}

	public void setName(String strName) {
		TextView	nameView = (TextView) findViewById(R.id.pit_header_name);
		nameView.setText(strName);
	}

	public void setText(String strText) {
		TextView	textView = (TextView) findViewById(R.id.pit_header_text);
		textView.setText(strText);
	}

	public void setPremium(boolean bIsPremium) {
		ImageView	badgeView = (ImageView) findViewById(R.id.pit_header_badge);
		if (bIsPremium) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space, so the views around it keep their places for
			// premium and regular profiles alike.
			badgeView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setType(int nType) {
		officialType = nType;
		ImageView	typeView = (ImageView) findViewById(R.id.pit_header_official);
		// Only type 1 shows the mark, and any other value removes it with GONE. The new type
		// changes the background height only on a first makeView or a direct call to
		// setProfBackLayoutParams.
		if (nType == 1) {
			typeView.setVisibility(View.VISIBLE);
		} else {
			typeView.setVisibility(View.GONE);
		}
	}
}
