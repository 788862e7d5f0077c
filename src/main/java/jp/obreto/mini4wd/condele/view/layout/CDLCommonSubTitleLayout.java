/*
 * A sub-title bar styled by a type code on the first makeView call, which picks the background
 * drawable and title color. It then passes the background, icon, title and count views to
 * CDLLayoutUtils with the base scale and resets the count's padding. Later setters update the
 * icon, its visibility, the title and the count text without repeating that setup.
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

public class CDLCommonSubTitleLayout extends RelativeLayout {

	/**
	 * Type codes read by makeView. Gray maps to common_headline_gray, blue to pit_headline, green
	 * to pit_headline1 and gold to pit_headline2.
	 */
	public static final int CDLCommonSubTitleLayoutTypeGray = 0;
	public static final int CDLCommonSubTitleLayoutTypeBlue = 1;
	public static final int CDLCommonSubTitleLayoutTypeGreen = 2;
	public static final int CDLCommonSubTitleLayoutTypeGold = 3;

	private boolean m_bFirst = true;

	public CDLCommonSubTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonSubTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonSubTitleLayout(Context context) {
		super(context);
	}

	/**
	 * Only the first call's type takes effect. An unknown code keeps the inflated background and
	 * gives the title color_text.
	 */
	public void makeView(int type) {
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			ImageView image = (ImageView) findViewById(R.id.common_sub_title_image_back);
			if (type == CDLCommonSubTitleLayoutTypeGray) {
				image.setImageResource(R.drawable.common_headline_gray);
			} else if (type == CDLCommonSubTitleLayoutTypeGreen) {
				image.setImageResource(R.drawable.pit_headline1);
			} else if (type == CDLCommonSubTitleLayoutTypeBlue) {
				image.setImageResource(R.drawable.pit_headline);
			} else if (type == CDLCommonSubTitleLayoutTypeGold) {
				image.setImageResource(R.drawable.pit_headline2);
			}
			CDLLayoutUtils.resetRLLayoutParams(image, scale);
			ImageView icon = (ImageView) findViewById(R.id.common_sub_title_image_icon);
			CDLLayoutUtils.resetRLLayoutParams(icon, scale);

			TextView title = (TextView) findViewById(R.id.common_sub_title_text_title);
			// Example: type 1 or 3 gives color_title, while type 0, 2 or any other value gives
			// color_text.
			if (type == CDLCommonSubTitleLayoutTypeBlue || type == CDLCommonSubTitleLayoutTypeGold) {
				title.setTextColor(this.getContext().getResources().getColor(R.color.color_title));
			} else {
				title.setTextColor(this.getContext().getResources().getColor(R.color.color_text));
			}
			CDLLayoutUtils.resetRLLayoutParams(title, scale);
			TextView num = (TextView) findViewById(R.id.common_sub_title_text_num);
			CDLLayoutUtils.resetRLLayoutParams(num, scale);
			CDLLayoutUtils.resetPadding(num, scale);

			m_bFirst = false;
		}
	}

	public void setIconImage(int id) {
		ImageView icon = (ImageView) findViewById(R.id.common_sub_title_image_icon);
		icon.setImageResource(id);
	}

	/**
	 * Hiding uses INVISIBLE, so the icon still takes up its space in the RelativeLayout.
	 */
	public void setIconImageIsShow(boolean isShow) {
		ImageView icon = (ImageView) findViewById(R.id.common_sub_title_image_icon);
		if (isShow) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
	}

	public void setTextTitle(String title) {
		TextView text = (TextView) findViewById(R.id.common_sub_title_text_title);
		text.setText(title);
	}

	/**
	 * A null count empties the text and makes it INVISIBLE. A non-null count only sets the text
	 * and leaves visibility as it is, so a view hidden by an earlier null stays hidden unless it
	 * is made visible elsewhere.
	 */
	public void setTextNum(String num) {
		if (num != null) {
			TextView text = (TextView) findViewById(R.id.common_sub_title_text_num);
			text.setText(num);
		} else if (num == null) {
			TextView text = (TextView) findViewById(R.id.common_sub_title_text_num);
			text.setText("");
			text.setVisibility(View.INVISIBLE);
		}
	}

}
