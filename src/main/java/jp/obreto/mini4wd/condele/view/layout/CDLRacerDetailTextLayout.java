/*
 * Shows a block of racer detail text with a translate button. After the view is inflated, makeView
 * must be called once: it rescales the text and the button through CDLLayoutUtils and routes
 * button clicks to onTranslate, which forwards them to the listener given to setListener. setText
 * works independently of makeView and decides on each call whether the text gets automatic links
 * and a copy-on-long-press handler.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLRacerDetailTextLayout extends LinearLayout {
	
	/**
	 * Cleared on the first makeView call so the rescaling and click wiring happen only once per
	 * instance.
	 */
	private boolean m_bFirst = true;
	
	private CDLRacerDetailTextLayoutListener m_listener = null;
	
	public CDLRacerDetailTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLRacerDetailTextLayout(Context context) {
		super(context);
	}
	
	public CDLRacerDetailTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(CDLRacerDetailTextLayoutListener listener) {
		m_listener = listener;
	}
	
	public void makeView() {
		if (m_bFirst) {
			m_bFirst = false;
			TextView text = (TextView)findViewById(R.id.racer_detail_text_text);
			CDLLayoutUtils.resetLLLayoutParams(text);
			
			ImageView iv = (ImageView)findViewById(R.id.racer_detail_text_translate);
			CDLLayoutUtils.resetLLLayoutParams(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTranslate();
				}
			});
		}
	}
	
	public void setText(String str, boolean bAutoLink) {
		TextView text = (TextView)findViewById(R.id.racer_detail_text_text);
		// Links are enabled when the current account's racer is premium or the caller asks for
		// them. The else branch only clears the mask, so a long-click copy handler installed by an
		// earlier linked call stays on the view.
		if (CDLAccountManager.accountManager().getRacer().premium || bAutoLink) {
			text.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
			text.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					TextView tv = (TextView)v;
					CDLClipboardManager.setTextToClipboard(getContext(), tv.getText());
					// Returning true marks the long press as handled once the text has been
					// copied.
					return true;
				}
			});
		} else {
			text.setAutoLinkMask(0);
		}
		// The mask is set before the text because TextView applies auto-linking when text is set.
		text.setText(str);
	}
	
	public void onTranslate() {
		// With no listener set, a tap on the translate button does nothing.
		if (m_listener != null) {
			m_listener.racerDetailText_onTranslate(this);
		}
	}
	
	public interface CDLRacerDetailTextLayoutListener {
		void racerDetailText_onTranslate(View view);
	}
}
