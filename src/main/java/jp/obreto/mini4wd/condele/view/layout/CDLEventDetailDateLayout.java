/*
 * Shows an event's hold date and a marker for an ended event. setDate stores the event; makeView,
 * on its first call only, scales both images, writes the date or a dash, and shows or hides the
 * end image. setDate must come before the first makeView, because makeView reads m_event without a
 * null check. Later setDate calls do not refresh the view once m_bFirst is false.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.date.CDLDateTimeUtils;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLEventDetailDateLayout extends RelativeLayout {

	// 画面
	private boolean m_bFirst;
	
	// レイアウト情報
	private int m_nIndex;
	private CDLEvent m_event;
	
	// インターフェース
	private CDLEventDetailDateLayoutListener m_listener;
	
	public CDLEventDetailDateLayout(Context context) {
		super(context);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_event = null;
		m_listener = null;
	}
	
	public CDLEventDetailDateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_event = null;
		m_listener = null;
	}
	
	public CDLEventDetailDateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_event = null;
		m_listener = null;
	}
	
	public void setListener(CDLEventDetailDateLayoutListener listener) {
		m_listener = listener;
	}
	
	public void setIndex(int index) {
		m_nIndex = index;
	}
	
	public int getIndex() {
		return m_nIndex;
	}
	
	public void makeView() {

		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			
			ImageView image;
			image = (ImageView)findViewById(R.id.event_detail_date_dateimage);
			CDLLayoutUtils.resetRLLayoutParams(image, scale);
			
			TextView text;
			// A missing hold date displays "-"; otherwise CDLDateTimeUtils formats the date using
			// this view's context.
			if (m_event.dateHold != null) {
				text = (TextView)findViewById(R.id.event_detail_date_datetext);
				text.setText(CDLDateTimeUtils.getDefaultLocaleHoldDate(m_event.dateHold, getContext()));
			}
			else {
				text = (TextView)findViewById(R.id.event_detail_date_datetext);
				text.setText("-");
			}
			
			// 終了フラグ表示するか
			image = (ImageView)findViewById(R.id.event_detail_date_endimage);
			CDLLayoutUtils.resetRLLayoutParams(image, scale);
			// The end marker is VISIBLE for an ended event and GONE otherwise, so it takes no
			// space when hidden.
			if (m_event.endevent) {
				// 大会終了している場合
				image.setVisibility(View.VISIBLE);
			}
			else {
				image.setVisibility(View.GONE);
			}
			
			m_bFirst = false;
		}
	
	}
	
	/**
	 * This only stores the event; the view shows it on the next makeView that still has m_bFirst
	 * set.
	 */
	public void setDate(CDLEvent event) {
		m_event = event;
	}
	
	/**
	 * Listener
	 */
	public interface CDLEventDetailDateLayoutListener {
		
	}
}
