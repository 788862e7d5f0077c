/*
 * A single text row. makeView scales its TextView's relative-layout params by
 * CDLLayoutUtils.baseScale once after inflation, and setText replaces the displayed text at any
 * time.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLSelectEntryTextLayout extends RelativeLayout {

	boolean m_bFirst = true;
	
	public CDLSelectEntryTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLSelectEntryTextLayout(Context context) {
		super(context);
	}
	
	public CDLSelectEntryTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void makeView() {
		if (m_bFirst) {
			m_bFirst = false;
			float baseScale = CDLLayoutUtils.baseScale;
			TextView tv = (TextView)findViewById(R.id.select_entry_text);
			CDLLayoutUtils.resetRLLayoutParams(tv, baseScale);
		}
	}
	
	public void setText(String text) {
		// The view is looked up on every call, so setText does not depend on makeView having run.
		TextView tv = (TextView)findViewById(R.id.select_entry_text);
		tv.setText(text);
	}
	
}
