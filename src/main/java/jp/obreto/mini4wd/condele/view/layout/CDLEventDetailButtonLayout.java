/*
 * Hosts one entry button image. makeView, on its first call only, scales the button with
 * CDLLayoutUtils.baseScale and wires its tap to onClickEntryButton, which hands this layout to the
 * listener. The caller can attach an index through setIndex so the listener can map a tap back to
 * a position it assigned.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLEventDetailButtonLayout extends RelativeLayout {

	// 画面
	private boolean m_bFirst;
	
	// レイアウト情報
	private int m_nIndex;
	
	// インターフェース
	private CDLEventDetailButtonLayoutListener m_listener;
	
	public CDLEventDetailButtonLayout(Context context) {
		super(context);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public CDLEventDetailButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public CDLEventDetailButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public void setListener(CDLEventDetailButtonLayoutListener listener) {
		m_listener = listener;
	}
	
	/**
	 * The index is stored only for callers; nothing in this class reads it except getIndex.
	 */
	public void setIndex(int index) {
		m_nIndex = index;
	}
	
	public int getIndex() {
		return m_nIndex;
	}
	
	public void makeView() {

		// m_bFirst keeps the listener from being attached, and the params from being reset, more
		// than once.
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			
			// エントリーボタン
			ImageView button = (ImageView)findViewById(R.id.event_detail_button_image);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickEntryButton();
				}
			});

			CDLLayoutUtils.resetRLLayoutParams(button, scale);
			
			m_bFirst = false;
		}
	
	}
	
	// エントリーボタンを押した
	public void onClickEntryButton() {
		// Without a listener the tap is ignored.
		if (m_listener != null) {
			m_listener.detailEventEntry_onEntryButton(this);
		}
	}
	
	/**
	 * Listener
	 */
	public interface CDLEventDetailButtonLayoutListener {
		public void detailEventEntry_onEntryButton(View view);
	}

}
