/*
 * Fills a list cell with an image, a name and four capped counts for either a part or an event.
 * makeView resets the layout params of the fixed child views once per instance. setPartData and
 * setEventData then look up the same views by id and write into them. The fourth count slot holds
 * the part's pit count or the event's entry count, and the backdrop drawable differs between the
 * two. For parts, the racer icon, the racer name and the name color depend on whether the part
 * belongs to the signed-in racer.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPit4ValueCellLayout extends RelativeLayout {
	
	/**
	 * Set false after the first makeView so later calls leave the params that were already reset
	 * alone.
	 */
	private boolean	m_bFirst = true;

	public CDLPit4ValueCellLayout(Context context) {
		super(context);
	}
	
	public CDLPit4ValueCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CDLPit4ValueCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void makeView() {
		// set layout
		if (m_bFirst) {
			View view;
			
			// ImageView
			view = findViewById(R.id.pit_4value_cell_image);
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);
			
			// 背景
			view = findViewById(R.id.pit_4value_cell_value_back);
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);
			
			// 閲覧数
			view = findViewById(R.id.pit_4value_cell_view);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// クール数
			view = findViewById(R.id.pit_4value_cell_cool);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// ピット数
			view = findViewById(R.id.pit_4value_cell_pit);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// コメント数
			view = findViewById(R.id.pit_4value_cell_comment);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// レーサーアイコン
			view = findViewById(R.id.pit_4value_cell_racer_ic);
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);
			
			// レーサー名
			view = findViewById(R.id.pit_4value_cell_racer_name);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// 名前
			view = findViewById(R.id.pit_4value_cell_name);
			CDLLayoutUtils.resetRLLayoutParams((TextView)view);
			
			// 線
			view = findViewById(R.id.pit_4value_cell_line);
			CDLLayoutUtils.resetRLLayoutParams((ImageView)view);
			
			m_bFirst = false;
		}
	}

	public void setPartData(CDLPart part) {
		if (null != part) {
			CDLImageView	pitImgView = (CDLImageView) findViewById(R.id.pit_4value_cell_image);
			ImageView		pitImgBackView = (ImageView) findViewById(R.id.pit_4value_cell_value_back);
			TextView		pitView = (TextView) findViewById(R.id.pit_4value_cell_view);
			TextView		coolView = (TextView) findViewById(R.id.pit_4value_cell_cool);
			TextView		pitPView = (TextView) findViewById(R.id.pit_4value_cell_pit);
			TextView		commentView = (TextView) findViewById(R.id.pit_4value_cell_comment);
			TextView		nameView = (TextView) findViewById(R.id.pit_4value_cell_name);
			
			// A part carries a single image rather than a list, so no index is read here.
			pitImgView.setImageWithUrlDetailS(part.image.url);
			pitView.setText(getStringWithNum(part.viewcount));
			coolView.setText(getStringWithNum(part.coolcount));
			pitPView.setText(getStringWithNum(part.pitcount));
			commentView.setText(getStringWithNum(part.commentcount));
			nameView.setText(part.name);
			
			// レーサーアイコン
			ImageView	racerIcView = (ImageView) findViewById(R.id.pit_4value_cell_racer_ic);
			TextView	racerNameView = (TextView) findViewById(R.id.pit_4value_cell_racer_name);
			
			// The backdrop is set on every call, so a cell that showed an event earlier gets the
			// part drawable back.
			pitImgBackView.setImageResource(R.drawable.pit_parts_status);
			// Compares the owner's identity with that of the signed-in racer from
			// CDLAccountManager, so both part.racer and getRacer() must be non-null. An own part
			// hides the racer icon and name and uses color_text; another racer's part shows them
			// and uses color_other_racer.
			if (part.racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
				racerIcView.setVisibility(View.GONE);
				racerNameView.setVisibility(View.GONE);

				nameView.setTextColor (getContext().getResources().getColor(R.color.color_text));
			} else {
				racerIcView.setVisibility(View.VISIBLE);
				racerNameView.setVisibility(View.VISIBLE);
				racerNameView.setText(part.racer.name);

				nameView.setTextColor (getContext().getResources().getColor(R.color.color_other_racer));
			}
		}
	}
	
	public void setEventData(CDLEvent event) {
		if (null != event) {
			CDLImageView	pitImgView = (CDLImageView) findViewById(R.id.pit_4value_cell_image);
			ImageView		pitImgBackView = (ImageView) findViewById(R.id.pit_4value_cell_value_back);
			ImageView		pitRacerIcView = (ImageView) findViewById(R.id.pit_4value_cell_racer_ic);
			TextView		pitView = (TextView) findViewById(R.id.pit_4value_cell_view);
			TextView		coolView = (TextView) findViewById(R.id.pit_4value_cell_cool);
			TextView		pitPView = (TextView) findViewById(R.id.pit_4value_cell_pit);
			TextView		commentView = (TextView) findViewById(R.id.pit_4value_cell_comment);
			TextView		nameView = (TextView) findViewById(R.id.pit_4value_cell_name);
			
			// Reads the first of the event's images, so the list needs at least one entry.
			pitImgView.setImageWithUrlDetailS(event.images.get(0).url);
			pitImgBackView.setImageResource(R.drawable.pit_parts_entry);
			// Only the racer icon is hidden here. The racer name's visibility and the name's text
			// color keep whatever an earlier setPartData left on this cell.
			pitRacerIcView.setVisibility(View.GONE);
			pitView.setText(getStringWithNum(event.viewcount));
			coolView.setText(getStringWithNum(event.coolcount));
			// For events the pit slot shows the entry count instead of a pit count.
			pitPView.setText(getStringWithNum(event.entrycount));
			commentView.setText(getStringWithNum(event.commentcount));
			nameView.setText(event.name);
		}
	}
	
	protected String getStringWithNum(int nNum) {
		// Uses the same cap as the three-value cell: 1000 and above show "+999", and values up to
		// 999 print as they are.
		if (999 < nNum) {
			return "+999";
		} else {
			return "" + nNum;
		}
	}

}
