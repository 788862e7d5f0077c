/*
 * Lays out and fills a post screen header made of a back image and three text views. makeView
 * passes each child to CDLLayoutUtils with the base scale once; the setters look their view up on
 * every call and only change its text.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPostHeaderLayout extends RelativeLayout {
	private boolean m_bFirst = true;
	
	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostHeaderLayout(Context context) {
		super(context);
	}
	
	public CDLPostHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CDLPostHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		if (m_bFirst) {
			float base_scale = CDLLayoutUtils.baseScale;
			CDLLayoutUtils.resetRLLayoutParams((ImageView) findViewById(R.id.post_header_back), base_scale);
			CDLLayoutUtils.resetRLLayoutParams((TextView) findViewById(R.id.post_header_title), base_scale);
			CDLLayoutUtils.resetRLLayoutParams((TextView) findViewById(R.id.post_header_required), base_scale);
			CDLLayoutUtils.resetRLLayoutParams((TextView) findViewById(R.id.post_header_num), base_scale);
			
			m_bFirst = false;
		}
	}
	
	/* *************************************************************************
	 * 表示更新 - d
	 **************************************************************************/
	public void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.post_header_title);
		titleView.setText(title);
	}
	
	public void setRequired(boolean required) {
		TextView requireView = (TextView) findViewById(R.id.post_header_required);
		if (required) {
			// Uses the string resource for the required label; passing false clears the text,
			// leaving an empty view in place.
			requireView.setText(getContext().getString(R.string.required));
		} else {
			requireView.setText("");
		}
	}
	
	/**
	 * Writes into the same view as setRequired, so whichever of the two is called last decides
	 * what it shows.
	 */
	public void setSubTitle(String subTitle) {
		TextView requireView = (TextView) findViewById(R.id.post_header_required);
		requireView.setText(subTitle);
	}
	
	public void setNum(int current, int total) {
		TextView numView = (TextView) findViewById(R.id.post_header_num);
		// With total 0 the counter is blank; otherwise the text is current/total, for example
		// current 2 and total 5 give 2/5, and current is shown as given without a range check.
		if (total != 0) {
			numView.setText((current) + "/" + total);
		} else {
			numView.setText("");
		}
	}
}
