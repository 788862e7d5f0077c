/*
 * A sub-title bar whose background drawable and title color are chosen by a type code on the first
 * makeView call. That call then passes the background, icon, title and count views to
 * CDLLayoutUtils with the base scale and resets the count's padding. The setters that follow
 * change the icon, title and count and their visibility without repeating the setup.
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

public class CDLCommonSubTitle2Layout extends RelativeLayout {

	/**
	 * Type codes for makeView. The background is common_headline_gray for gray, pit_headline for
	 * blue, pit_headline1 for green and pit_headline2 for gold.
	 */
	public static final int CDLCommonSubTitle2LayoutTypeGray = 0;
	public static final int CDLCommonSubTitle2LayoutTypeBlue = 1;
	public static final int CDLCommonSubTitle2LayoutTypeGreen = 2;
	public static final int CDLCommonSubTitleLayoutTypeGold = 3;

	private boolean m_bFirst = true;

	public CDLCommonSubTitle2Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonSubTitle2Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonSubTitle2Layout(Context context) {
		super(context);
	}

	/**
	 * The type is read only on the first call, so later calls change nothing even when given
	 * another type. A code outside 0 to 3 leaves the background as inflated and gives the title
	 * color_text.
	 */
	public void makeView(int type) {
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;
			ImageView image = (ImageView) findViewById(R.id.common_sub_title2_image_back);
			if (type == CDLCommonSubTitle2LayoutTypeGray) {
				image.setImageResource(R.drawable.common_headline_gray);
			} else if (type == CDLCommonSubTitle2LayoutTypeGreen) {
				image.setImageResource(R.drawable.pit_headline1);
			} else if (type == CDLCommonSubTitle2LayoutTypeBlue) {
				image.setImageResource(R.drawable.pit_headline);
			} else if (type == CDLCommonSubTitleLayoutTypeGold) {
				image.setImageResource(R.drawable.pit_headline2);
			}
			CDLLayoutUtils.resetRLLayoutParams(image, scale);
			ImageView icon = (ImageView) findViewById(R.id.common_sub_title2_image_icon);
			CDLLayoutUtils.resetRLLayoutParams(icon, scale);

			TextView title = (TextView) findViewById(R.id.common_sub_title2_text_title);
			// Blue (1) and gold (3) get color_title; gray (0), green (2) and any other code get
			// color_text.
			if (type == CDLCommonSubTitle2LayoutTypeBlue || type == CDLCommonSubTitleLayoutTypeGold) {
				title.setTextColor(this.getContext().getResources().getColor(R.color.color_title));
			} else {
				title.setTextColor(this.getContext().getResources().getColor(R.color.color_text));
			}
			CDLLayoutUtils.resetRLLayoutParams(title, scale);
			TextView num = (TextView) findViewById(R.id.common_sub_title2_text_num);
			CDLLayoutUtils.resetRLLayoutParams(num, scale);
			CDLLayoutUtils.resetPadding(num, scale);

			m_bFirst = false;
		}
	}

	public void setIconImage(int id) {
		ImageView icon = (ImageView) findViewById(R.id.common_sub_title2_image_icon);
		icon.setImageResource(id);
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space, so views placed relative to it keep their
	 * positions.
	 */
	public void setIconImageIsShow(boolean isShow) {
		ImageView icon = (ImageView) findViewById(R.id.common_sub_title2_image_icon);
		if (isShow) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
	}

	public void setTextTitle(String title) {
		TextView text = (TextView) findViewById(R.id.common_sub_title2_text_title);
		text.setText(title);
	}

	/**
	 * A null count clears the text and hides the view. A non-null count sets the text but leaves
	 * visibility unchanged, so after a null, setTextNumVisible must be called to show the count
	 * again.
	 */
	public void setTextNum(String num) {
		if (num != null) {
			TextView text = (TextView) findViewById(R.id.common_sub_title2_text_num);
			text.setText(num);
		} else {
			TextView text = (TextView) findViewById(R.id.common_sub_title2_text_num);
			text.setText("");
			text.setVisibility(View.INVISIBLE);
		}
	}

	public void setTextNumVisible(int visibility) {
		TextView text = (TextView) findViewById(R.id.common_sub_title2_text_num);
		text.setVisibility(visibility);
	}

}
