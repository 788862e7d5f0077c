/*
 * Shows an event's place next to a scaled icon. setPlace stores the event; makeView, on its first
 * call only, scales the icon and writes the place or a dash. setPlace must come before that call
 * because m_event is read without a null check. Later setPlace calls do not change the displayed
 * text.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLEventDetailPlaceLayout extends RelativeLayout {

	// 画面
	private boolean m_bFirst;
	
	// レイアウト情報
	private int m_nIndex;
	/**
	 * Read only by makeView.
	 */
	private CDLEvent m_event;
	
	// インターフェース
	private CDLEventDetailDateLayoutListener m_listener;
	
	public CDLEventDetailPlaceLayout(Context context) {
		super(context);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_event = null;
		m_listener = null;
	}
	
	public CDLEventDetailPlaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_event = null;
		m_listener = null;
	}
	
	public CDLEventDetailPlaceLayout(Context context, AttributeSet attrs, int defStyle) {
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

	/**
	 * This only stores the event; nothing is displayed until makeView runs with m_bFirst still
	 * true.
	 */
	public void setPlace(CDLEvent event) {
		m_event = event;
	}
	
	public int getIndex() {
		return m_nIndex;
	}
	
	public void makeView() {

		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			
			ImageView image;
			image = (ImageView)findViewById(R.id.event_detail_place_image);
			CDLLayoutUtils.resetRLLayoutParams(image, scale);
			
			TextView text;
			text = (TextView)findViewById(R.id.event_detail_place_text);
			// A null place shows "-"; an empty string is shown as it is.
			if (m_event.place != null) {
				text.setText(m_event.place);
			}
			else {
				text.setText("-");
			}
			
			m_bFirst = false;
		}
	
	}
	
	/**
	 * Listener
	 */
	public interface CDLEventDetailDateLayoutListener {
		
	}

}
