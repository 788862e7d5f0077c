/*
 * Fills a list cell with an image, a name and three capped counts (views, cools, comments) for a
 * machine, a circuit or a diary. makeView resets the layout params of the fixed child views once
 * per instance. The three set...Data methods then follow one path: look up the same five views by
 * id, set the mood slot, load the URL of the first image, and write each count through
 * getStringWithNum. Only diaries give the mood slot width and an icon, while machines and circuits
 * collapse it.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPit3ValueCellLayout extends RelativeLayout {
	
	/**
	 * Cleared at the end of the first makeView, so later calls skip the resets and each child's
	 * params are reset once per instance.
	 */
	private boolean	m_bFirst = true;

	public CDLPit3ValueCellLayout(Context context) {
		super(context);
	}
	
	public CDLPit3ValueCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CDLPit3ValueCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void makeView() {
		// 初回処理
		if (m_bFirst) {
			View view;
			
			// ImageView
			view = findViewById(R.id.pit_3value_cell_image);
			// Each cast throws ClassCastException if the inflated layout gives that id a different
			// view type.
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);

			// 背景
			view = findViewById(R.id.pit_3value_cell_value_back);
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);
			
			// mood
			view = findViewById(R.id.pit_3value_cell_mood);
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);

			// 閲覧数
			view = findViewById(R.id.pit_3value_cell_view);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// クール数
			view = findViewById(R.id.pit_3value_cell_cool);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// コメント数
			view = findViewById(R.id.pit_3value_cell_comment);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// 名前
			view = findViewById(R.id.pit_3value_cell_name);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// 線
			view = findViewById(R.id.pit_3value_cell_line);
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);

			m_bFirst = false;
		}
	}
	
	public void setMachineData(CDLMachine machine) {
		// A null machine leaves every view with whatever it showed before. Only the first entry of
		// images is read, so the machine needs at least one image.
		if (null != machine) {
			CDLImageView pitImgView = (CDLImageView) findViewById(R.id.pit_3value_cell_image);
			TextView		pitView = (TextView) findViewById(R.id.pit_3value_cell_view);
			TextView		coolView = (TextView) findViewById(R.id.pit_3value_cell_cool);
			TextView		commentView = (TextView) findViewById(R.id.pit_3value_cell_comment);
			TextView		nameView = (TextView) findViewById(R.id.pit_3value_cell_name);
			
			// Clears any mood slot that an earlier setDiaryData left on this same cell.
			hideMood();
			pitImgView.setImageWithUrlDetailS(machine.images.get(0).url);
			pitView.setText(getStringWithNum(machine.viewcount));
			coolView.setText(getStringWithNum(machine.coolcount));
			commentView.setText(getStringWithNum(machine.commentcount));
			nameView.setText(machine.name);
		}
	}
	
	public void setCircuitData(CDLCircuit circuit) {
		if (null != circuit) {
			CDLImageView pitImgView = (CDLImageView) findViewById(R.id.pit_3value_cell_image);
			TextView		pitView = (TextView) findViewById(R.id.pit_3value_cell_view);
			TextView		coolView = (TextView) findViewById(R.id.pit_3value_cell_cool);
			TextView		commentView = (TextView) findViewById(R.id.pit_3value_cell_comment);
			TextView		nameView = (TextView) findViewById(R.id.pit_3value_cell_name);
			
			hideMood();
			pitImgView.setImageWithUrlDetailS(circuit.images.get(0).url);
			pitView.setText(getStringWithNum(circuit.viewcount));
			coolView.setText(getStringWithNum(circuit.coolcount));
			commentView.setText(getStringWithNum(circuit.commentcount));
			nameView.setText(circuit.name);
		}
	}

	public void setDiaryData(CDLDiary diary) {
		if (null != diary) {
			CDLImageView pitImgView = (CDLImageView) findViewById(R.id.pit_3value_cell_image);
			TextView		pitView = (TextView) findViewById(R.id.pit_3value_cell_view);
			TextView		coolView = (TextView) findViewById(R.id.pit_3value_cell_cool);
			TextView		commentView = (TextView) findViewById(R.id.pit_3value_cell_comment);
			TextView		nameView = (TextView) findViewById(R.id.pit_3value_cell_name);
			
			// Unlike the machine and circuit paths, the diary's mood value decides whether the
			// mood slot gets width and an icon; showMood lists the accepted values.
			showMood(diary.mood);
			pitImgView.setImageWithUrlDetailS(diary.images.get(0).url);
			pitView.setText(getStringWithNum(diary.viewcount));
			coolView.setText(getStringWithNum(diary.coolcount));
			commentView.setText(getStringWithNum(diary.commentcount));
			nameView.setText(diary.name);
		}
	}
	
	protected void hideMood() {
		ImageView moodView = (ImageView) findViewById(R.id.pit_3value_cell_mood);
		// The params object is changed in place. Width 0 collapses the slot sideways, while
		// INVISIBLE alone would still keep its space.
		LayoutParams lp = (LayoutParams) moodView.getLayoutParams();

		lp.width = 0;
		moodView.setVisibility(View.INVISIBLE);
	}
	
	protected void showMood(int mood) {
		ImageView moodView = (ImageView) findViewById(R.id.pit_3value_cell_mood);
		LayoutParams lp = (LayoutParams) moodView.getLayoutParams();
		
		// Width is set equal to height so the icon slot is square; a height of 40 gives 40 by 40.
		lp.width = lp.height;
		moodView.setVisibility(View.VISIBLE);
		switch (mood) {
		case 1:
			moodView.setImageResource(R.drawable.diary_ic_mood1);
			break;

		case 2:
			moodView.setImageResource(R.drawable.diary_ic_mood2);
			break;

		case 3:
			moodView.setImageResource(R.drawable.diary_ic_mood3);
			break;

		case 4:
			moodView.setImageResource(R.drawable.diary_ic_mood4);
			break;

		// Any value other than 1 to 4, such as 0 or 5, leaves the view VISIBLE but zero wide, and
		// the previous drawable stays in place.
		default:
			lp.width = 0;
			break;
		}
	}

	protected String getStringWithNum(int nNum) {
		// Counts above 999 show a capped label: 1000 and 25000 both display "+999", 999 displays
		// "999", and a negative count such as -3 prints as "-3".
		if (999 < nNum) {
			return "+999";
		} else {
			return "" + nNum;
		}
	}

}
