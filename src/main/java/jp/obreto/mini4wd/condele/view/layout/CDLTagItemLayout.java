/*
 * One tag chip with a delete icon. When the chip is attached to a window, its delete icon and its
 * own click are wired to onDelete and onTag, which report this item to the public listener field.
 * The owning list fills in index and listener so that callbacks identify which tag was hit.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;

public class CDLTagItemLayout extends LinearLayout {
	
	public interface CDLTagItemLayoutListener {
		void onClickDelete(CDLTagItemLayout layout);
		void onClickTag(CDLTagItemLayout layout);
	}

	/**
	 * This item's position, set by the owner when the item is created.
	 */
	public int index;
	public CDLTagItemLayoutListener listener = null;
	
	public CDLTagItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLTagItemLayout(Context context) {
		super(context);
	}
	
	public CDLTagItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Wiring happens on attach, after the inflated child views exist. Each attach installs
		// fresh click listeners that replace the earlier ones.
		setListener();
	}
	
	public void setListener() {
		ImageView iv = (ImageView)findViewById(R.id.tag_item_delete);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete();
			}
		});
		
		OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTag();
			}
		};
		setOnClickListener(l);
	}
	
	public void onTag() {
		if (listener != null) {
			listener.onClickTag(this);
		}
	}
	
	public void onDelete() {
		if (listener != null) {
			listener.onClickDelete(this);
		}
	}
}
