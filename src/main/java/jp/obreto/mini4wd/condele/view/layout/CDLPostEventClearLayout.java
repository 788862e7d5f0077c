/*
 * Turns a clear button image in this FrameLayout into a callback. makeView runs once to pass the
 * button to CDLLayoutUtils and attach a click handler, and each tap goes through onClear to the
 * listener set with setListener, passing this layout so a listener shared by several of them can
 * tell which was tapped.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPostEventClearLayout extends FrameLayout {
	public interface CDLPostEventClearLayoutListener {
		public void postEventClear_onClear(View view);
	}

	private CDLPostEventClearLayoutListener m_listener = null;

	/**
	 * Keeps makeView from adding a second click listener or adjusting the button's layout twice.
	 */
	private boolean m_bFirst = true;

	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostEventClearLayout(Context context) {
		super(context);
	}

	public CDLPostEventClearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLPostEventClearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* *************************************************************************
	 * リスナー登録
	 **************************************************************************/
	public void setListener(CDLPostEventClearLayoutListener listener) {
		m_listener = listener;
	}
	
	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		if (m_bFirst) {
			ImageView button = (ImageView) findViewById(R.id.post_event_clear_button);
			CDLLayoutUtils.resetFLLayoutParams(button);
			
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClear();
				}
			});
			
			m_bFirst = false;
		}
	}
	
	/* *************************************************************************
	 * イベントハンドラ
	 **************************************************************************/
	protected void onClear() {
		if (m_listener != null) {
			m_listener.postEventClear_onClear(this);
		}
	}
	
}
