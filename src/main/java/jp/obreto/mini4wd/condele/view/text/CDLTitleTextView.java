/*
 * A TextView that picks its typeface from an asset font file named by a styled attribute, or a
 * bundled default when none is set; each constructor reads the name first, then applies it.
 */
package jp.obreto.mini4wd.condele.view.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;

public class CDLTitleTextView extends TextView {
	private String m_font = "cdl_font_diamante_extrabold.ttf";

	public CDLTitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.getFont(context, attrs);
		this.init();
	}

	public CDLTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.getFont(context, attrs);
		this.init();
	}
	
	public CDLTitleTextView(Context context) {
		this(context, null);
		init();
	}
	
	private void getFont(Context context, AttributeSet attrs) {

		// スタイル設定からFONTを取得する
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CDLTitleTextView);
		// Index 0 is the first attribute declared in the CDLTitleTextView styleable.
		String font = a.getString(0);
		if (font == null) {
			this.m_font = "cdl_font_diamante_extrabold.ttf";
		} else {
			this.m_font = font;
		}
		// The font name is copied into m_font before recycling, so nothing reads the array
		// afterwards.
		a.recycle();

	}
	
	private void init() {
		// Fontを指定フォントに切り替える
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				this.m_font));
	}
}
