package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;

/**
 * 共通クロースボタンレイアウト
 * 
 */
public class CDLCommonCloseButtonLayout extends LinearLayout {
	
	/**
	 * コンストラクタ1
	 * @param context
	 * @param attrs
	 */
	public CDLCommonCloseButtonLayout(Context context, AttributeSet attrs) {
		// Only this constructor inflates common_close_button. LayoutInflater uses this (Context,
		// AttributeSet) form when the view comes from XML, so the other two start empty.
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_close_button, this);
	}

	/**
	 * コンストラクタ2
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CDLCommonCloseButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 
	 * コンストラクタ3
	 * @param context
	 */
	public CDLCommonCloseButtonLayout(Context context) {
		super(context);
	}
}
