/*
 * Turns a fixed set of pit menu buttons into typed callbacks and shows an unread badge. makeView
 * runs once per instance: it scales the child images, resets the badge and attaches one click
 * handler per button, each mapped to a CDL_BUTTON_TYPE value. Clicks go through onClickItem to the
 * listener given to setListener. That listener is read at click time, so it may be set before or
 * after makeView. setMessageNotReadCount can be called at any time to show or hide the badge.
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

public class CDLPitButtonsLayout extends RelativeLayout {
	
	public interface CDLPitButtonsLayoutListener {
		public abstract void pitButtons_onButton(View v, int nButtonType);
	}
	
	/**
	 * Values passed as nButtonType to pitButtons_onButton; each button wired in makeView maps to
	 * exactly one of these ten.
	 */
	public static final int CDL_BUTTON_TYPE_MACHINE = 0;
	public static final int CDL_BUTTON_TYPE_PART = 1;
	public static final int CDL_BUTTON_TYPE_COOL = 2;
	public static final int CDL_BUTTON_TYPE_TEAM = 3;
	public static final int CDL_BUTTON_TYPE_FOLLOW = 4;
	public static final int CDL_BUTTON_TYPE_FOLLOWER = 5;
	public static final int CDL_BUTTON_TYPE_CIRCUIT = 6;
	public static final int CDL_BUTTON_TYPE_MESSAGE = 7;
	public static final int CDL_BUTTON_TYPE_EVENT = 8;
	public static final int CDL_BUTTON_TYPE_DIARY = 9;
	
	private CDLPitButtonsLayoutListener		m_listener = null;
	private boolean	m_bFirst = true;

	public CDLPitButtonsLayout(Context context) {
		super(context);
	}
	
	public CDLPitButtonsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CDLPitButtonsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(CDLPitButtonsLayoutListener listener) {
		m_listener = listener;
	}
	
	public void makeView() {
		// 初回処理
		if (m_bFirst) {
			// サイズ調整
			float fBaseScale = CDLLayoutUtils.baseScale;
			
			// サイズ調整
			for (int nLoop = 0; nLoop < this.getChildCount(); nLoop++) {
				// Each direct child is passed as an ImageView together with the shared base scale.
				// A child of any other type fails the cast and the empty catch skips it, and the
				// catch also drops any exception thrown inside the reset.
				try {
					CDLLayoutUtils.resetRLLayoutParams((ImageView) getChildAt(nLoop), fBaseScale);
				} catch (Exception e) {
				}
			}
			
			// お知らせのバッジ
			TextView badge = (TextView) findViewById(R.id.pit_buttons_badge_tweet);
			// If the badge is a direct child, the ImageView cast in the loop rejects it, so it is
			// reset here on its own.
			CDLLayoutUtils.resetRLLayoutParams(badge);
			
			// マシン
			findViewById(R.id.pit_buttons_machine).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_MACHINE);
				}
			});
			
			// パーツ
			findViewById(R.id.pit_buttons_part).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_PART);
				}
			});
			
			// Cool
			findViewById(R.id.pit_buttons_cool).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_COOL);
				}
			});
			
			// Team
			findViewById(R.id.pit_buttons_team).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_TEAM);
				}
			});
			
			// Follow
			findViewById(R.id.pit_buttons_follow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_FOLLOW);
				}
			});
			
			// Follower
			findViewById(R.id.pit_buttons_follower).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_FOLLOWER);
				}
			});
			
			// サーキット
			findViewById(R.id.pit_buttons_circuit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_CIRCUIT);
				}
			});
			
			// お知らせ
			findViewById(R.id.pit_buttons_tweet).setOnClickListener(new View.OnClickListener() {
				// The tweet button reports CDL_BUTTON_TYPE_MESSAGE rather than a type of its own.
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_MESSAGE);
				}
			});
			
			// イベント
			findViewById(R.id.pit_buttons_event).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_EVENT);
				}
			});
			
			// 日記
			findViewById(R.id.pit_buttons_diary).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(CDL_BUTTON_TYPE_DIARY);
				}
			});
			
			m_bFirst = false;
		}
	}
	
	// ボタンイベント処理
	protected void onClickItem(int nButtonType) {
		// With no listener set, the click is dropped. The view passed on is this layout, not the
		// pressed button, so the listener must tell the buttons apart by nButtonType.
		if (null != m_listener) {
			m_listener.pitButtons_onButton(this, nButtonType);
		}
	}
	
	// 未読数
	public void setMessageNotReadCount(int nCount) {
		// 未読
		TextView notRead = (TextView) findViewById(R.id.pit_buttons_badge_tweet);
		
		// Zero or a negative count removes the badge from the layout with GONE.
		if (nCount < 1) {
			notRead.setVisibility(View.GONE);
			return;
		}
		
		notRead.setVisibility(View.VISIBLE);
		// Counts from 1 to 99 print as they are, and 100 or more show "99+", so 150 displays
		// "99+".
		if (99 < nCount) {
			notRead.setText("99+");
		} else {
			notRead.setText("" + nCount);
		}
	}
}
