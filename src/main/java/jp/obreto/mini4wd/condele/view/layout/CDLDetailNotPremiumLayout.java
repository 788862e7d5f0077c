/*
 * Shows a notice made of an image and two lines of text. Tapping the image reports
 * detailNotPremium_onPremiumInfo to the listener, passing this layout. makeView runs once, guarded
 * by m_bFirst, adjusting the image's params with CDLLayoutUtils.baseScale and wiring that tap.
 * setTitleText and setSubText fill the two texts. An index can be stored and read back; the layout
 * never uses it itself, so a listener handling several notices can tell them apart through the
 * view it receives.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLDetailNotPremiumLayout extends RelativeLayout {

	private boolean m_bFirst = true;
	/**
	 * Defaults to 0 and is only held for callers through setIndex and getIndex.
	 */
	private int m_nIndex = 0;
	private CDLDetailNotPremiumLayoutListener m_listener = null;
	
	public CDLDetailNotPremiumLayout(Context context) {
		super(context);
	}
	public CDLDetailNotPremiumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CDLDetailNotPremiumLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setter, リスナー
	 * @param listener
	 */
	public void setListener(CDLDetailNotPremiumLayoutListener listener) {
		m_listener = listener;
	}
	/**
	 * setter, インデックス
	 * @param index
	 */
	public void setIndex(int index) {
		m_nIndex = index;
	}
	
	/**
	 * getter, インデックス
	 * @return
	 */
	public int getIndex() {
		return m_nIndex;
	}
	
	/**
	 * 画面を生成
	 */
	public void makeView() {
		// Returns at once after the first run, so the click handler is not attached twice.
		if (!m_bFirst) return;
		
		ImageView imageview;
		float scale = CDLLayoutUtils.baseScale;
		
		imageview = (ImageView)findViewById(R.id.detail_non_premium_image);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickPremiumInfo();
			}
		});
		
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		
		m_bFirst = false;
	}
	
	/**
	 * プレミアム案内タップ処理、リスナーへ通知
	 */
	public void onClickPremiumInfo() {
		// Passes this layout so the listener can call getIndex on it.
		if (m_listener != null) {
			m_listener.detailNotPremium_onPremiumInfo(this);
		}
	}
	/**
	 * タイトルテキストを設定
	 * @param text
	 */
	public void setTitleText(String text) {
		TextView textview;
		textview = (TextView)findViewById(R.id.detail_non_premium_text1);
		textview.setText(text);
	}
	/**
	 * サブテキストを設定
	 * @param text
	 */
	public void setSubText(String text) {
		TextView textview;
		textview = (TextView)findViewById(R.id.detail_non_premium_text2);
		textview.setText(text);
	}
	
	/**
	 * リスナー
	 */
	public interface CDLDetailNotPremiumLayoutListener {
		public abstract void detailNotPremium_onPremiumInfo(View v);
	}
}
