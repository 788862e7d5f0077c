/*
 * An info cell with one text view and one line image. Its first makeView call passes both views to
 * CDLLayoutUtils.resetFLLayoutParams, and the remaining methods set plain or styled text and the
 * text color on the same view.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonInfoCellLayout extends FrameLayout {
	/**
	 * Cleared once makeView has run, so the two reset calls happen only once per instance, however
	 * often makeView is called.
	 */
	private boolean m_bFirst = true;

	public CDLCommonInfoCellLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonInfoCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonInfoCellLayout(Context context) {
		super(context);
	}

	public void makeView() {
		if (m_bFirst) {
			TextView text = (TextView) findViewById(R.id.common_info_cell_text);
			CDLLayoutUtils.resetFLLayoutParams(text);
			ImageView line = (ImageView) findViewById(R.id.common_info_cell_line);
			CDLLayoutUtils.resetFLLayoutParams(line);
			m_bFirst = false;
		}
	}

	public void setText(String text) {
		TextView textView = (TextView) findViewById(R.id.common_info_cell_text);
		textView.setText(text);
	}

	/**
	 * Taking a Spanned keeps any spans in the text, while the String overload above sets plain
	 * text on the same view.
	 */
	public void setText(Spanned binding) {
		TextView textView = (TextView) findViewById(R.id.common_info_cell_text);
		textView.setText(binding);
	}

	public void setTextColor(int color) {
		TextView textView = (TextView) findViewById(R.id.common_info_cell_text);
		textView.setTextColor(color);
	}
}
