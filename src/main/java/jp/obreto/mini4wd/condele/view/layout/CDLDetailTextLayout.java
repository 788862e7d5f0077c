/*
 * Shows a block of body text with a date line, share and translate buttons and a bottom image, all
 * found by id among this layout's children. makeView runs once: it wires the two button taps to
 * onClickShare and onClickTrans and resets each child's LinearLayout params with
 * CDLLayoutUtils.baseScale. Those handlers pass this layout to the registered listener. setText
 * turns on link detection and long-press copying only for a premium racer or when mylink is true.
 * setDate formats a date with a pattern from string resources, and the visibility setters show or
 * hide either button. makeView must run after the children with these ids exist.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.clipboard.CDLClipboardManager;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLDetailTextLayout extends LinearLayout {

	// 画面
	private boolean m_bFirst;
	
	// インターフェース
	private CDLDetailTextLayoutListener m_listener;
	
	public CDLDetailTextLayout(Context context) {
		super(context);
		
		// 初期化
		m_bFirst = true;
		m_listener = null;
	}
	
	public CDLDetailTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初期化
		m_bFirst = true;
		m_listener = null;
	}
	
	public CDLDetailTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初期化
		m_bFirst = true;
		m_listener = null;
	}
	
	public void setListener(CDLDetailTextLayoutListener listener) {
		m_listener = listener;
	}
	
	public void makeView() {

		// Lookups, listener wiring and scaling happen only on the first call, so later calls do
		// nothing and the buttons never get a second listener or a second params reset.
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			
			// 本文
			TextView text = (TextView)findViewById(R.id.detail_text_text);
			
			// ユーティリティー部分
			LinearLayout utils = (LinearLayout)findViewById(R.id.detail_text_utils);
			TextView date = (TextView)utils.findViewById(R.id.detail_text_date);
			
			ImageView share = (ImageView)utils.findViewById(R.id.detail_text_button_share);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickShare();
				}
			});
			ImageView trans = (ImageView)utils.findViewById(R.id.detail_text_button_trans);
			trans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickTrans();
				}
			});
			
			// 下部
			ImageView bottom = (ImageView)findViewById(R.id.detail_text_bottom);

			// Every child found above has its LinearLayout params reset with the static base
			// scale, so this view's sizing follows that one shared value.
			CDLLayoutUtils.resetLLLayoutParams(text, scale);
			CDLLayoutUtils.resetLLLayoutParams(date, scale);
			CDLLayoutUtils.resetLLLayoutParams(share, scale);
			CDLLayoutUtils.resetLLLayoutParams(trans, scale);
			CDLLayoutUtils.resetLLLayoutParams(bottom, scale);
			
			m_bFirst = false;
		}
	
	}
	
	public void setShareVisibility(int v) {
		LinearLayout utils = (LinearLayout)findViewById(R.id.detail_text_utils);
		ImageView share = (ImageView)utils.findViewById(R.id.detail_text_button_share);
		share.setVisibility(v);
	}
	
	public void setTransVisibility(int v) {
		LinearLayout utils = (LinearLayout)findViewById(R.id.detail_text_utils);
		ImageView trans = (ImageView)utils.findViewById(R.id.detail_text_button_trans);
		trans.setVisibility(v);
	}
	
	public void setText(String text, boolean mylink) {
		TextView t = (TextView)findViewById(R.id.detail_text_text);
		CDLAccountManager am = CDLAccountManager.accountManager();
		// Links and copy-on-long-press are turned on for a premium racer or when mylink is true.
		// The else branch only clears the mask, so a long-click listener attached by an earlier
		// call stays in place.
		if(am.getRacer().premium || mylink) {
			t.setAutoLinkMask(Linkify.ALL);
			t.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TextView tv = (TextView)v;
					CDLClipboardManager.setTextToClipboard(getContext(), tv.getText());
				    return true;
				}
			});
		}
		else {
			t.setAutoLinkMask(0);
		}
		// The text is set after the mask because TextView applies the auto-link mask when text is
		// assigned.
		t.setText(text);
	}
	
	public void setDate(Date date) {
		// A null date leaves whatever the date view already shows.
		if(date != null) {
			// The pattern comes from a string resource, so its format can differ per locale.
			SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.mmm_dd_yyyy_hh_mm_ss));
			LinearLayout utils = (LinearLayout)findViewById(R.id.detail_text_utils);
			TextView datetext = (TextView)utils.findViewById(R.id.detail_text_date);
			datetext.setText(sdf.format(date));
		}
	}
	
	// 翻訳ボタンを押した
	public void onClickTrans() {
		// Taps are dropped while no listener is set; passing this lets one listener tell instances
		// apart.
		if (m_listener != null) {
			m_listener.detailText_onClickTranslate(this);
		}
	}
	
	// シェアボタンを押した
	public void onClickShare() {
		if (m_listener != null) {
			m_listener.detailText_onClickShare(this);
		}
	}
	
	/**
	 * Listener
	 */
	public interface CDLDetailTextLayoutListener {
		public void detailText_onClickTranslate(View view);
		public void detailText_onClickShare(View view);
	}

}
