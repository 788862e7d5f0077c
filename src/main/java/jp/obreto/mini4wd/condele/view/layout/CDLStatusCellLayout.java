/*
 * One cell of a status list: the poster's icon and its frame, name, date, status text, a divider
 * line and an optional translate button. makeView scales each child's relative-layout params once
 * and starts with the translate button hidden. The setters have no guards and can be called
 * repeatedly to refill the cell. setTranslate shows or hides the translate button and adjusts the
 * status text's right margin to match.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLStatusCellLayout extends RelativeLayout {
	
	private boolean m_bFirst = true;
	
	public CDLStatusCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLStatusCellLayout(Context context) {
		super(context);
	}
	
	public CDLStatusCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void makeView() {
		if (m_bFirst) {
			final float baseScale = CDLLayoutUtils.baseScale;
			ImageView iv = (ImageView)findViewById(R.id.status_cell_icon);
			CDLLayoutUtils.resetRLLayoutParams(iv, baseScale);
			
			iv = (ImageView)findViewById(R.id.status_cell_icon_frame);
			CDLLayoutUtils.resetRLLayoutParams(iv, baseScale);
			
			TextView text = (TextView)findViewById(R.id.status_cell_text);
			CDLLayoutUtils.resetRLLayoutParams(text, baseScale);
			// Only the status text also has its padding scaled.
			CDLLayoutUtils.resetPadding(text, baseScale);
			
			text = (TextView)findViewById(R.id.status_cell_name);
			CDLLayoutUtils.resetRLLayoutParams(text, baseScale);
			
			text = (TextView)findViewById(R.id.status_cell_date);
			CDLLayoutUtils.resetRLLayoutParams(text, baseScale);
			
			iv = (ImageView)findViewById(R.id.status_cell_line);
			CDLLayoutUtils.resetRLLayoutParams(iv, baseScale);
			
			iv = (ImageView)findViewById(R.id.status_cell_translate);
			CDLLayoutUtils.resetRLLayoutParams(iv);
			// Hidden by default, so the button appears only after setTranslate receives a non-null
			// listener.
			iv.setVisibility(View.GONE);
			
			m_bFirst = false;
		}
	}
	
	public void setIcon(CDLImage image) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.status_cell_icon);
		// A null image shows the placeholder drawable. A decoded bitmap is used directly and takes
		// priority, and otherwise the icon is loaded from the image's url.
		if (image == null) {
			iv.setImageResource(R.drawable.noimage);
		} else if (image.bitmap != null) {
			iv.setImageBitmap(image.bitmap);
		} else {
			iv.setImageWithUrlIconM(image.url);
		}
		
	}
	
	public void setText(String str, boolean withLink) {
		TextView tv = (TextView)findViewById(R.id.status_cell_text);
		// Auto-links are on for premium racers or when the caller asks for them. The mask is set
		// before setText because linking is applied when the text is set.
		if (CDLAccountManager.accountManager().getRacer().premium || withLink) {
			tv.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
		} else {
			tv.setAutoLinkMask(0);
		}
		tv.setText(str);
	}
	
	public void setTextColor(int color) {
		TextView tv = (TextView)findViewById(R.id.status_cell_text);
		tv.setTextColor(color);
	}
	
	public void setName(String name) {
		TextView tv = (TextView)findViewById(R.id.status_cell_name);
		tv.setText(name);
	}
	
	public void setDate(Date date) {
		// The pattern is read from a string resource on every call, and SimpleDateFormat(String)
		// formats with the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat(getContext().getString(R.string.mmm_dd_yyyy_hh_mm_ss));
		String strDate = df.format(date);
		TextView tv = (TextView)findViewById(R.id.status_cell_date);
		tv.setText(strDate);
	}
	
	public void setOnIconListener(OnClickListener listener) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.status_cell_icon);
		iv.setOnClickListener(listener);
	}
	
	public void setTranslate(OnClickListener listener) {
		float baseScale = CDLLayoutUtils.baseScale;
		ImageView iv = (ImageView)findViewById(R.id.status_cell_translate);
		RelativeLayout.LayoutParams param;
		TextView tv = (TextView)findViewById(R.id.status_cell_text);
		param = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		// The text's right margin makes room for the button. At baseScale 1.5 it is 72 px without
		// a listener and 132 px with one, a difference of 60 px.
		if (listener == null) {
			iv.setVisibility(View.GONE);
			iv.setOnClickListener(null);
			param.rightMargin = (int)(48.0f * baseScale);
		} else {
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(listener);
			param.rightMargin = (int)(88.0f * baseScale);
		}
	}
}
