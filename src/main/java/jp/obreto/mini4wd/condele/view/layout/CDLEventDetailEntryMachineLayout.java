/*
 * Shows an event's entry counts and a button that opens the used-machine list. The caller sets the
 * event and the viewing racer's id, then calls makeView. On its first call only, makeView scales
 * the image and button, builds the styled count text, wires the button to onClickEntryList, and
 * decides whether the button is visible. Because m_event is read without a null check,
 * setEntryMachine must come first. Values set after that first call are not reflected.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLEventDetailEntryMachineLayout extends RelativeLayout {

	// 画面
	private boolean m_bFirst;
	
	// レイアウト情報
	private CDLEvent m_event;
	/**
	 * This is compared with the event racer's identity in makeView; it stays 0 until setRacerId
	 * runs.
	 */
	private int m_racerId;
	private int m_nIndex;
	
	// インターフェース
	private CDLEventDetailEntryMachineLayoutListener m_listener;
	
	public CDLEventDetailEntryMachineLayout(Context context) {
		super(context);
		
		// 初期化
		m_bFirst = true;
		m_event = null;
		m_racerId = 0;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public CDLEventDetailEntryMachineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初期化
		m_bFirst = true;
		m_event = null;
		m_racerId = 0;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public CDLEventDetailEntryMachineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初期化
		m_bFirst = true;
		m_event = null;
		m_racerId = 0;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public void setListener(CDLEventDetailEntryMachineLayoutListener listener) {
		m_listener = listener;
	}

	public void setIndex(int index) {
		m_nIndex = index;
	}
	
	public void setEntryMachine(CDLEvent event) {
		m_event = event;
	}

	public void setRacerId(int racerId) {
		m_racerId = racerId;
	}
	
	public int getIndex() {
		return m_nIndex;
	}
	
	public void makeView() {

		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			
			ImageView image;
			image = (ImageView)findViewById(R.id.event_detail_entrymachine_image);
			CDLLayoutUtils.resetRLLayoutParams(image, scale);
			
			TextView text;
			text = (TextView)findViewById(R.id.event_detail_entrymachine_text);
			// The two counts are wrapped in teal font tags between localized strings; for example,
			// entryracercount 3 and entrycount 5 give a teal "3", then premium_entry_num1, then a
			// teal "5", then premium_entry_num2.
			Spanned spanned = Html.fromHtml("<font color=#00abbd>" + m_event.entryracercount + "</font>" + getContext().getString(R.string.premium_entry_num1) + "<font color=#00abbd>" + m_event.entrycount + "</font>" + getContext().getString(R.string.premium_entry_num2));
			text.setText(spanned);
			
			// 使用マシン一覧ボタン
			ImageView button = (ImageView)findViewById(R.id.event_detail_entrymachine_list);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickEntryList();
				}
			});
			CDLLayoutUtils.resetRLLayoutParams(button, scale);
			// エントリーフラグ、主催者フラグ
			if((m_event.dateHold != null && !m_event.endevent) && m_event.racer.identity != m_racerId) {
				button.setVisibility(View.GONE);
			}
			else {
				button.setVisibility(View.VISIBLE);
			}
			
			m_bFirst = false;
		}
	
	}
	
	// 使用マシン一覧ボタンを押した
	public void onClickEntryList() {
		if (m_listener != null) {
			m_listener.detailEvent_onEntryList(this);
		}
	}
	
	/**
	 * Listener
	 */
	public interface CDLEventDetailEntryMachineLayoutListener {
		public void detailEvent_onEntryList(View view);
	}

}
