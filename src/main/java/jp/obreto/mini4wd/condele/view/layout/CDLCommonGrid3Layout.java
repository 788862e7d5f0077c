/*
 * A row of three image slots, each paired with a small icon, filled either from plain CDLImage
 * values or from CDLItem values whose type decides where the image comes from. Item-based slots
 * get their own tap handler, which reports a caller-chosen index to a
 * CDLCommonGrid3LayoutListener. The setImageNClickListener methods let callers attach plain
 * listeners instead. Icons show a lock or a mood only for diary items; every other path hides the
 * icon. makeView resets the layout params of all six children once, guarded by m_bFirst.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

/**
 * 共通エリア(Grid3)
 * 
 */
public class CDLCommonGrid3Layout extends RelativeLayout {
	
	//listener
    public interface CDLCommonGrid3LayoutListener {
    	//item
    	public void commonGrid3_onItem(View view, int index);
    } 
	
    //1回限り
	private boolean m_bFirst = true;
	//リスナ
	private CDLCommonGrid3LayoutListener m_listener = null;
	
	//コンストラクタ
	public CDLCommonGrid3Layout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public CDLCommonGrid3Layout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CDLCommonGrid3Layout(Context context) {
		super(context);
	}
	
	//リスナを設定
	public void setListener(CDLCommonGrid3LayoutListener listener) {
		m_listener = listener;
	}
	
	/**
	 * firstViewを作成
	 */
	public void makeView() { 
		if (m_bFirst) {
			//画像の貼り付けGrid
			ImageView iv = (ImageView)findViewById(R.id.cdlcommon_grid3_image1);
			// These calls pass no scale argument, unlike the scaled variant used in Grid2 and
			// Grid4.
			CDLLayoutUtils.resetRLLayoutParams(iv);
			ImageView iv2 = (ImageView)findViewById(R.id.cdlcommon_grid3_image2);
			CDLLayoutUtils.resetRLLayoutParams(iv2);
			ImageView iv3 = (ImageView)findViewById(R.id.cdlcommon_grid3_image3);
			CDLLayoutUtils.resetRLLayoutParams(iv3);
			//アイコン
			ImageView icon1 = (ImageView)findViewById(R.id.cdlcommon_grid3_icon1);
			CDLLayoutUtils.resetRLLayoutParams(icon1);
			ImageView icon2 = (ImageView)findViewById(R.id.cdlcommon_grid3_icon2);
			CDLLayoutUtils.resetRLLayoutParams(icon2);
			ImageView icon3 = (ImageView)findViewById(R.id.cdlcommon_grid3_icon3);
			CDLLayoutUtils.resetRLLayoutParams(icon3);			
			m_bFirst = false;
		}
	}
	
	/**
	 * 画像設定あり
	 * @param image
	 */
	public void setImage1(CDLImage image) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image1);
		setImage(iv, image);
		// A plain image carries no item, so the icon of slot 0 is hidden; setImage2 and setImage3
		// do the same for slots 1 and 2.
		setIconAndLock(0, null);
	}
	
	/**
	 * 画像設定あり
	 * @param image
	 */
	public void setImage2(CDLImage image) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image2);
		setImage(iv, image);
		setIconAndLock(1, null);
	}
	
	/**
	 * 画像設定あり
	 * @param image
	 */
	public void setImage3(CDLImage image) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image3);
		setImage(iv, image);
		setIconAndLock(2, null);
	}
	
	/**
	 * 画像設定
	 * @param iv
	 * @param image
	 */
	private void setImage(CDLImageView iv, CDLImage image) {
		// INVISIBLE hides the slot but keeps its space in the layout.
		if (image == null) { 
			iv.setVisibility(View.INVISIBLE);
		} else {
			iv.setVisibility(View.VISIBLE);
			// The bitmap is preferred; otherwise the URL is passed on, even when it is null.
			if (image.bitmap != null) {
				iv.setImageBitmap(image.bitmap);
			} else {
				iv.setImageWithUrlDetailS(image.url);
			}
		}
	}

	/**
	 * 画像へのクリックを設定
	 * @param listener
	 */
	public void setImage1ClickListener(OnClickListener listener) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image1);
		iv.setOnClickListener(listener);
	}
	
	/**
	 * 画像へのクリックを設定
	 * @param listener
	 */
	public void setImage2ClickListener(OnClickListener listener) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image2);
		iv.setOnClickListener(listener);
	}
	
	/**
	 * 画像へのクリックを設定
	 * @param listener
	 */
	public void setImage3ClickListener(OnClickListener listener) {
		CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image3);
		iv.setOnClickListener(listener);
	}
	
	/**
	 * ITEM設定
	 * @param position 0,1,2
	 * @param item
	 * @param index 共有位置
	 */
	public void setItem(int position, CDLItem item, int index) {
		// The icon is updated before the image, and a position outside 0 to 2 changes nothing. For
		// example, setItem(1, item, 7) fills the second slot and a tap on it reports index 7,
		// since index is passed through unchanged and need not equal position.
		setIconAndLock(position, item);
		if (position == 0) {
			CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image1);
			setImage(iv, item, index);
		} else if (position == 1) {
			CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image2);
			setImage(iv, item, index);
		} else if (position == 2) {
			CDLImageView iv = (CDLImageView)findViewById(R.id.cdlcommon_grid3_image3);
			setImage(iv, item, index);
		} 
	}
	
	/**
	 * 画像設定
	 * @param iv
	 * @param item
	 * @param index
	 */
	protected void setImage(CDLImageView iv, CDLItem item, final int index) {
		if (item == null) {
			iv.setVisibility(View.INVISIBLE);
			// Clearing the listener keeps an emptied slot from still reporting the index it had
			// when it was last filled.
			iv.setOnClickListener(null);
			return;
		}
		CDLImage i = getCDLImageFromCDLItem(item);
		// getCDLImageFromCDLItem returns null for unhandled types; in that case the slot is hidden
		// and its tap handler removed, just as for a null item.
		if (i != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageWithUrlDetailS(i.url);
			//タップイベント
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onItem(index);
				}
			});
		} else {
			iv.setVisibility(View.INVISIBLE);
			iv.setOnClickListener(null);
		}
	}
	
	/**
	 * アイコン＆ロック設定
	 * @param item
	 */
	protected void setIconAndLock(int position, CDLItem item) {
		// Positions outside 0 to 2 leave every icon untouched.
		if (position == 0) {
			ImageView iv1 = (ImageView)findViewById(R.id.cdlcommon_grid3_icon1);
			setIconAndLock(iv1, item);
		} else if (position == 1) {
			ImageView iv1 = (ImageView)findViewById(R.id.cdlcommon_grid3_icon2);
			setIconAndLock(iv1, item);
		} else if (position == 2) {
			ImageView iv1 = (ImageView)findViewById(R.id.cdlcommon_grid3_icon3);
			setIconAndLock(iv1, item);
		} 
	}
	
	/**
	 * アイコン＆ロック設定
	 * @param iv
	 * @param item
	 */
	protected void setIconAndLock(ImageView iv, CDLItem item) {
		if (item == null) {
			iv.setVisibility(View.GONE);
			return;
		}
		CDLDiary diary = null;
		// Only item type 6 is treated as a diary, and the cast assumes such an item holds a
		// CDLDiary; any other type hides the icon.
		switch (item.type) {
			case 6:
				diary = (CDLDiary)item.object;
				break;
			default:
				iv.setVisibility(View.GONE);
				return;
		}
		// A lock date takes priority over mood: a locked diary with mood 2 still shows the lock
		// icon.
		if (diary.dateLock != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.diary_ic_lock);
		} else {
			// Moods 1 to 4 each map to their own icon; for example, mood 3 with no lock shows
			// diary_ic_mood3. Any other value hides the icon.
			switch (diary.mood) {
				case 1:
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.diary_ic_mood1);
					break;
				case 2:
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.diary_ic_mood2);
					break;
				case 3:
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.diary_ic_mood3);
					break;
				case 4:
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.diary_ic_mood4);
					break;
				default:
					iv.setVisibility(View.GONE);
					return;
			}
		}
	}
	
	/**
	 * CDLItemからCDLImageを取得
	 * @param item
	 * @return
	 */
	protected CDLImage getCDLImageFromCDLItem(CDLItem item) {
		CDLImage image = null;
		// Types 1, 3, 5 and 6 take the first entry of their images list and type 2 takes its
		// single image; any other type, such as 4, yields null.
		switch (item.type) {
			case 1:
				image = ((CDLMachine)item.object).images.get(0);
				break;
			case 2:
				image = ((CDLPart)item.object).image;
				break;
			case 3:
				image = ((CDLCircuit)item.object).images.get(0);
				break;
			case 5:
				image = ((CDLEvent)item.object).images.get(0);
				break;
			case 6:
				image = ((CDLDiary)item.object).images.get(0);
				break;
		}
		return image;
	}
	
	//押下
	public void onItem(int index) {
		// Tap handlers from setImage call this with their captured index; with no listener set
		// nothing happens.
		if (m_listener != null) {
			m_listener.commonGrid3_onItem(this, index);
		}
	}
}
