/*
 * A limit notice shown over other content. The first makeView makes the covering frame swallow
 * touches, hands the background, message text and premium image to CDLLayoutUtils, and sends taps
 * on the premium image to onPremium, which passes them to an optional listener. setText finds the
 * message through the frame and common_limit_text_baes containers, so those nested ids must exist.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLCommonLimitLayout extends FrameLayout {

	/**
	 * The owner implements this to react to a tap on the premium image; the view it receives is
	 * this layout.
	 */
	public interface CDLCommonLimitLayoutListener {
		public void commonLimit_onPremium(View view);
	}

	private CDLCommonLimitLayoutListener m_listener = null;

	private boolean m_bFirst = true;

	public CDLCommonLimitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLCommonLimitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLCommonLimitLayout(Context context) {
		super(context);
	}

	public void setListener(CDLCommonLimitLayoutListener listener) {
		m_listener = listener;
	}

	public void makeView() {
		if (m_bFirst) {
			FrameLayout over = (FrameLayout) findViewById(R.id.common_limit_over);
			// Returning true consumes every touch on the over frame, so those touches are not
			// passed on to views behind it.
			over.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			RelativeLayout frame = (RelativeLayout) findViewById(R.id.common_limit_frame);
			ImageView backImg = (ImageView) frame.findViewById(R.id.common_limit_back);
			CDLLayoutUtils.resetRLLayoutParams(backImg);

			LinearLayout baseLayout = (LinearLayout) frame.findViewById(R.id.common_limit_text_baes);

			TextView text = (TextView) baseLayout.findViewById(R.id.common_limit_text);
			CDLLayoutUtils.resetLLLayoutParams(text);

			ImageView premium = (ImageView) baseLayout.findViewById(R.id.common_limit_premium);
			// The listener is attached only inside the first makeView, so premium taps do nothing
			// until makeView has run.
			premium.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPremium();
				}
			});
			CDLLayoutUtils.resetLLLayoutParams(premium);
			m_bFirst = false;
		}
	}

	public void setText(CharSequence text) {
		RelativeLayout frame = (RelativeLayout) findViewById(R.id.common_limit_frame);
		LinearLayout baseLayout = (LinearLayout) frame.findViewById(R.id.common_limit_text_baes);

		TextView textText = (TextView) baseLayout.findViewById(R.id.common_limit_text);
		textText.setText(text);
	}

	/**
	 * Does nothing when no listener is set; calling it directly has the same effect as tapping the
	 * premium image.
	 */
	public void onPremium() {
		if (m_listener != null) {
			m_listener.commonLimit_onPremium(this);
		}
	}
}
