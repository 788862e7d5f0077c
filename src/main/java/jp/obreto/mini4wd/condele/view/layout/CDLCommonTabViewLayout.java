/*
 * A tab indicator, built by inflating common_tab_view and filling in its icon and label, that
 * shows a count badge when asked.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;

public class CDLCommonTabViewLayout extends RelativeLayout {

	public CDLCommonTabViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonTabViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonTabViewLayout(Context context) {
		super(context);
	}

	/**
	 * Inflates with a null parent and casts the root, so the root of common_tab_view must be this
	 * class; the caller attaches the returned view.
	 */
	public static CDLCommonTabViewLayout layout(Activity activity, int resId, String text) {
		CDLCommonTabViewLayout view = (CDLCommonTabViewLayout) activity.getLayoutInflater().inflate(R.layout.common_tab_view, null);
		ImageView icon = (ImageView) view.findViewById(R.id.common_tab_view_icon);
		icon.setImageResource(resId);
		TextView tabText = (TextView) view.findViewById(R.id.common_tab_view_text);
		tabText.setText(text);
		return view;
	}

	public void setBadgeNum(int num) {
		TextView badge = (TextView) findViewById(R.id.common_tab_view_badge);
		// Example: 7 shows "7" and 100 or 150 show "99+"; 0 or a negative count hides the badge
		// with GONE, so it takes no space.
		if (num > 0) {
			badge.setVisibility(View.VISIBLE);
			String text = "";
			if (num < 100) {
				text += num;
			} else {
				text += "99+";
			}
			badge.setText(text);
		} else {
			badge.setVisibility(View.GONE);
		}
	}
}
