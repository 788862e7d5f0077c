/*
 * Builds a four-choice mood picker from child views that are already inflated into this
 * RelativeLayout, and reports each choice to a listener. makeView runs once: it wires a click
 * handler on each of the four base FrameLayouts and passes their layout params and child images to
 * CDLLayoutUtils. A tap calls onMood, which first updates the selection frames through setMood and
 * then notifies the listener. setMood finds its views each time, so it can be called before
 * makeView to show a stored mood without firing the listener.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPostDiaryMoodLayout extends RelativeLayout {
	/**
	 * Callback for a user-chosen mood; type is 1 (happy), 2 (normal), 3 (sad) or 4 (bad), matching
	 * the codes passed by the click handlers in makeView.
	 */
	public interface CDLPostDiaryMoodLayoutListener {
		public void postDiaryMood_onMood(View view, int type);
	}

	/**
	 * Stays null until setListener is called; onMood checks for null, so taps before that only
	 * change the frames.
	 */
	private CDLPostDiaryMoodLayoutListener m_listener = null;
	
	/**
	 * Guards makeView so repeated calls do not register click listeners twice or adjust the same
	 * layout params more than once.
	 */
	private boolean m_bFirst = true;

	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostDiaryMoodLayout(Context context) {
		super(context);
	}

	public CDLPostDiaryMoodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLPostDiaryMoodLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(CDLPostDiaryMoodLayoutListener listener) {
		m_listener = listener;
	}
	
	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		// The child views must exist in this layout before the first call, because each
		// findViewById result is cast and used without a null check.
		if (m_bFirst) {
			// 嬉しい
			FrameLayout happyBase = (FrameLayout) findViewById(R.id.post_diary_mood_happy_base);
			happyBase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each base passes a fixed code here: happy 1, normal 2, sad 3, bad 4; setMood
					// uses the same codes to pick the frame.
					onMood(1);
				}
			});
			RelativeLayout.LayoutParams happyParams = (RelativeLayout.LayoutParams) happyBase.getLayoutParams();
			// The params object is read and its own width and height are passed back, so the
			// helper works from the sizes set in the layout resource.
			CDLLayoutUtils.resetRLLayoutParams(happyParams, happyParams.width, happyParams.height);
			
			// 嬉しい - フレーム
			ImageView happyFrame = (ImageView) happyBase.findViewById(R.id.post_diary_mood_happy_frame);
			CDLLayoutUtils.resetFLLayoutParams(happyFrame);
			
			// 嬉しい - アイコン
			ImageView happyIcon = (ImageView) happyBase.findViewById(R.id.post_diary_mood_happy_icon);
			CDLLayoutUtils.resetFLLayoutParams(happyIcon);
			
			// 普通
			FrameLayout normalBase = (FrameLayout) findViewById(R.id.post_diary_mood_normal_base);
			normalBase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onMood(2);
				}
			});
			RelativeLayout.LayoutParams normalParams = (RelativeLayout.LayoutParams) normalBase.getLayoutParams();
			CDLLayoutUtils.resetRLLayoutParams(normalParams, normalParams.width, normalParams.height);
			
			// 普通 - フレーム
			ImageView normalFrame = (ImageView) normalBase.findViewById(R.id.post_diary_mood_normal_frame);
			CDLLayoutUtils.resetFLLayoutParams(normalFrame);
			
			// 普通 - アイコン
			ImageView normalIcon = (ImageView) normalBase.findViewById(R.id.post_diary_mood_normal_icon);
			CDLLayoutUtils.resetFLLayoutParams(normalIcon);
			
			// 悲しい
			FrameLayout sadBase = (FrameLayout) findViewById(R.id.post_diary_mood_sad_base);
			sadBase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onMood(3);
				}
			});
			RelativeLayout.LayoutParams sadParams = (RelativeLayout.LayoutParams) sadBase.getLayoutParams();
			CDLLayoutUtils.resetRLLayoutParams(sadParams, sadParams.width, sadParams.height);
			
			// 悲しい - フレーム
			ImageView sadFrame = (ImageView) sadBase.findViewById(R.id.post_diary_mood_sad_frame);
			CDLLayoutUtils.resetFLLayoutParams(sadFrame);
			
			// 悲しい - アイコン
			ImageView sadIcon = (ImageView) sadBase.findViewById(R.id.post_diary_mood_sad_icon);
			CDLLayoutUtils.resetFLLayoutParams(sadIcon);
			
			// 最悪
			FrameLayout badBase = (FrameLayout) findViewById(R.id.post_diary_mood_bad_base);
			badBase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onMood(4);
				}
			});
			RelativeLayout.LayoutParams badParams = (RelativeLayout.LayoutParams) badBase.getLayoutParams();
			CDLLayoutUtils.resetRLLayoutParams(badParams, badParams.width, badParams.height);
			
			// 最悪 - フレーム
			ImageView badFrame = (ImageView) badBase.findViewById(R.id.post_diary_mood_bad_frame);
			CDLLayoutUtils.resetFLLayoutParams(badFrame);
			
			// 最悪 - アイコン
			ImageView badIcon = (ImageView) badBase.findViewById(R.id.post_diary_mood_bad_icon);
			CDLLayoutUtils.resetFLLayoutParams(badIcon);
			
			// ダミー
			FrameLayout dummy = (FrameLayout) findViewById(R.id.post_diary_mood_dummy);
			RelativeLayout.LayoutParams dummyParams = (RelativeLayout.LayoutParams) dummy.getLayoutParams();
			CDLLayoutUtils.resetRLLayoutParams(dummyParams, dummyParams.width, dummyParams.height);
			
			// Cleared only after every view is set up, so a failure part-way leaves the flag set
			// and the next call retries the whole setup.
			m_bFirst = false;
		}
	}
	
	/**
	 * Shows the frame of exactly one mood and hides the other three; INVISIBLE rather than GONE
	 * keeps each frame's space, so the row does not shift when the selection changes.
	 */
	public void setMood(int type) {
		// フレーム
		ImageView happyFrame = (ImageView) ((FrameLayout) findViewById(R.id.post_diary_mood_happy_base)).findViewById(R.id.post_diary_mood_happy_frame);
		ImageView normalFrame = (ImageView) ((FrameLayout) findViewById(R.id.post_diary_mood_normal_base)).findViewById(R.id.post_diary_mood_normal_frame);
		ImageView sadFrame = (ImageView) ((FrameLayout) findViewById(R.id.post_diary_mood_sad_base)).findViewById(R.id.post_diary_mood_sad_frame);
		ImageView badFrame = (ImageView) ((FrameLayout) findViewById(R.id.post_diary_mood_bad_base)).findViewById(R.id.post_diary_mood_bad_frame);
		
		// 選択状態反映 (1:嬉しい 2:普通 3:悲しい 4:最悪)
		switch (type) {
			case 1:
				happyFrame.setVisibility(View.VISIBLE);
				normalFrame.setVisibility(View.INVISIBLE);
				sadFrame.setVisibility(View.INVISIBLE);
				badFrame.setVisibility(View.INVISIBLE);
				break;
				
			case 2:
				happyFrame.setVisibility(View.INVISIBLE);
				normalFrame.setVisibility(View.VISIBLE);
				sadFrame.setVisibility(View.INVISIBLE);
				badFrame.setVisibility(View.INVISIBLE);
				break;
				
			case 3:
				happyFrame.setVisibility(View.INVISIBLE);
				normalFrame.setVisibility(View.INVISIBLE);
				sadFrame.setVisibility(View.VISIBLE);
				badFrame.setVisibility(View.INVISIBLE);
				break;
				
			case 4:
				happyFrame.setVisibility(View.INVISIBLE);
				normalFrame.setVisibility(View.INVISIBLE);
				sadFrame.setVisibility(View.INVISIBLE);
				badFrame.setVisibility(View.VISIBLE);
				break;
				
			// Any code outside 1 to 4, for example 0 for no mood yet, hides all four frames.
			default:
				happyFrame.setVisibility(View.INVISIBLE);
				normalFrame.setVisibility(View.INVISIBLE);
				sadFrame.setVisibility(View.INVISIBLE);
				badFrame.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * The frames are updated before the listener runs, so the listener already sees the new
	 * selection on screen.
	 */
	public void onMood(int type) {
		setMood(type);
		
		if (m_listener != null) {
			m_listener.postDiaryMood_onMood(this, type);
		}
	}
	
}
