/*
 * Renders one content record (a machine, part, circuit, event or diary) as a card with a photo, a
 * name, an optional mood or lock icon and a panel of counters. makeView must run once after the
 * children from the layout resource exist. It rescales them by CDLLayoutUtils.baseScale and wires
 * the photo tap, and m_bFirst stops later calls from repeating that. Each set*Data method then
 * looks up the same child views by id and fills them. Machines, circuits and diaries use the
 * three-counter value3 panel, parts and events use the four-counter value4 panel, and the unused
 * panel is hidden. Photo taps travel through onImage to the one registered listener.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

/**
 * Because one card can be rebound to different records, every setter writes each flag-driven
 * overlay both ways and hides the panel it does not use, so nothing from an earlier bind stays
 * visible.
 */
public class CDLItemValueLayout extends RelativeLayout
{
    /** リスナー */
    public interface CDLItemValueLayoutListener {
        /**
         * Passes the card itself so a parent holding several cards can tell which one was tapped
         * by comparing references, as CDLItems2ValueLayout does.
         */
        public void onImage(final CDLItemValueLayout view);		// 写真が押された
    }

    /** インスタンス変数宣言 */
	private boolean  m_bFirst;      // 初回か
    /**
     * May stay null; onImage checks it before calling.
     */
    private CDLItemValueLayoutListener m_listener; 	// イベントリスナ

    /** コンストラクタ */
    public CDLItemValueLayout(Context context, AttributeSet attrs, int defStyle ) {
        // All three constructors set the same starting state, so the card behaves alike whether it
        // is inflated from XML or built in code.
        super(context, attrs, defStyle);
        m_bFirst = true;
        m_listener    = null;
        
    }
    public CDLItemValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
        m_listener    = null;
        
    }
    public CDLItemValueLayout(Context context) {
        super(context);
        m_bFirst = true;
        m_listener    = null;
       
    }

	/** リスナー設定 */
    public void setListener(final CDLItemValueLayoutListener listener) {
    	// Replaces any earlier listener; passing null turns notifications off.
    	m_listener = listener;
    }

    /** クリックイベント-写真 */
    public void onImage() {
    	// Taps that arrive before setListener, or after the listener was set to null, are dropped.
    	if ( m_listener != null ) m_listener.onImage(this);	// リスナー通知
    }

    /** ビューの生成 */
    public void makeView() {

    	// Later calls do nothing. The first call needs the children from the layout resource
    	// already attached, since every step below finds them by id.
    	if ( m_bFirst ) {
	    	{
	    		// Read once so every child in this pass is scaled by the same factor.
	    		float baseScale = CDLLayoutUtils.baseScale;
		    	// 写真
		    	{
		    		ImageView view = (ImageView) findViewById(R.id.item_value_image);
		    	
		    		// Children placed directly in this RelativeLayout use resetRLLayoutParams; the
		    		// panel children further down use resetFLLayoutParams because their parents
		    		// are FrameLayouts.
		    		CDLLayoutUtils.resetRLLayoutParams(view, baseScale);
		    	
		    		// The tap goes through onImage so the null check on the listener lives in one
		    		// place.
		    		view.setOnClickListener(new View.OnClickListener() {
		    		    public void onClick(View v) {
		    		    	onImage();			// 写真押下
		    		    }
		    		});
		    	}
		    	// タイトル
		    	{
		    		TextView view = (TextView) findViewById(R.id.item_value_name);
		    		
		    		CDLLayoutUtils.resetRLLayoutParams(view, baseScale);
		    		// The title is the only child whose padding is rescaled as well.
		    		CDLLayoutUtils.resetPadding(view, baseScale);
		    	}
		    	// 気分アイコン
		    	{
		    		ImageView view = (ImageView) findViewById(R.id.item_value_mood_ic);

                    CDLLayoutUtils.resetRLLayoutParams(view, baseScale);
                    
                    // Hidden by default; only setDiaryData makes it visible.
                    view.setVisibility(View.GONE);
		    	}
		    	
		    	{
		    		// Both counter panels are rescaled even though a bind shows just one, because
		    		// the same card can later be rebound to a record that uses the other panel.
		    		FrameLayout layout3 = (FrameLayout) findViewById(R.id.item_value_value3);
		    		FrameLayout layout4 = (FrameLayout) findViewById(R.id.item_value_value4);

                    {
                        // Background plus the cool and comment overlays of the three-counter
                        // panel; the machine, circuit and diary setters toggle the overlays.
                        ImageView view = (ImageView) layout3.findViewById(R.id.item_value_value3_back);
                        CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
                    }
                    {
                        ImageView view = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_cool);
                        CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
                    }
                    {
                        ImageView view = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_comment);
                        CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
                    }
		    		{
		    			TextView view = (TextView) layout3.findViewById(R.id.item_value_value3_view);
		    			
		    			CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
		    		}
		    		{
		    			TextView view = (TextView) layout3.findViewById(R.id.item_value_value3_cool);
		    			
		    			CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
		    		}
		    		{
		    			TextView view = (TextView) layout3.findViewById(R.id.item_value_value3_comment);
		    			
		    			CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
		    		}

                    {
                        // The four-counter panel adds a pit overlay and label, which setEventData
                        // reuses for entries.
                        ImageView view = (ImageView) layout4.findViewById(R.id.item_value_value4_back);
                        CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
                    }
                    {
                        ImageView view = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_cool);
                        CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
                    }
                    {
                        ImageView view = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_pit);
                        CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
                    }
                    {
                        ImageView view = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_comment);
                        CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
                    }
		    		{
		    			TextView view = (TextView) layout4.findViewById(R.id.item_value_value4_view);

		    			CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
		    		}
		    		{
		    			TextView view = (TextView) layout4.findViewById(R.id.item_value_value4_cool);

		    			CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
		    		}
		    		{
		    			TextView view = (TextView) layout4.findViewById(R.id.item_value_value4_pit);

		    			CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
		    		}
		    		{
		    			TextView view = (TextView) layout4.findViewById(R.id.item_value_value4_comment);

		    			CDLLayoutUtils.resetFLLayoutParams(view, baseScale);
		    		}
		    	}
				
	    	}

	        // Cleared only after every child has been processed.
	        m_bFirst = false;
    	}
    }
    
    /** マシンセット */
    public void setMachineData(final CDLMachine data) {

    	// 画像とラベル取得
		CDLImageView image     = (CDLImageView) findViewById(R.id.item_value_image);
		// Views are looked up by id on every bind instead of being cached in fields.
		TextView nameLabel     = (TextView) findViewById(R.id.item_value_name);
		ImageView moodImage    = (ImageView) findViewById(R.id.item_value_mood_ic);
		FrameLayout layout3    = (FrameLayout) findViewById(R.id.item_value_value3);
		FrameLayout layout4    = (FrameLayout) findViewById(R.id.item_value_value4);
		ImageView coolImage3   = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_cool);
		ImageView commentImage3 = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_comment);
		TextView viewLabel3    = (TextView) layout3.findViewById(R.id.item_value_value3_view);
		TextView coolLabel3    = (TextView) layout3.findViewById(R.id.item_value_value3_cool);
		// The image step reads images.get(0), so a machine whose images list is empty throws
		// IndexOutOfBoundsException there.
		TextView commentLabel3 = (TextView) layout3.findViewById(R.id.item_value_value3_comment);
		
		
    	// 画像設定
    	image.setImageWithUrlDetailM(data.images.get(0).url);
		
		// 名称
		nameLabel.setText(data.name);
		
		// アイコン
		moodImage.setVisibility(View.GONE);
		
		// 各ステータスの数値をセットしていきます。
		layout3.setVisibility(View.VISIBLE);
		// Hides the four-counter panel, which an earlier part or event bind may have left visible.
		layout4.setVisibility(View.GONE);
		
		// Both branches set visibility, because a reused card keeps whatever the previous record
		// left.
		if ( data.cool ) {
			coolImage3.setVisibility(View.VISIBLE);
		} else {
			coolImage3.setVisibility(View.GONE);
		}
		if ( data.comment ) {
			commentImage3.setVisibility(View.VISIBLE);
		} else {
			commentImage3.setVisibility(View.GONE);
		}
		
		// viewcount
		viewLabel3.setText(getStringWithValue(data.viewcount));

		// cool
		coolLabel3.setText(getStringWithValue(data.coolcount));

        // comment
        commentLabel3.setText(getStringWithValue(data.commentcount));
    }

    /** パーツセット */
    public void setPartData(final CDLPart data) {

    	// 画像とラベル取得
		CDLImageView image     = (CDLImageView) findViewById(R.id.item_value_image);
		TextView nameLabel     = (TextView) findViewById(R.id.item_value_name);
		ImageView moodImage    = (ImageView) findViewById(R.id.item_value_mood_ic);
		FrameLayout layout3    = (FrameLayout) findViewById(R.id.item_value_value3);
		FrameLayout layout4    = (FrameLayout) findViewById(R.id.item_value_value4);
		// back4 is fetched only so that its image can be cleared below.
		ImageView back4        = (ImageView) layout4.findViewById(R.id.item_value_value4_back);
        ImageView coolImage4   = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_cool);
        ImageView pitImage4    = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_pit);
        ImageView commentImage4 = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_comment);
		TextView viewLabel4    = (TextView) layout4.findViewById(R.id.item_value_value4_view);
		TextView coolLabel4    = (TextView) layout4.findViewById(R.id.item_value_value4_cool);
		TextView pitLabel4     = (TextView) layout4.findViewById(R.id.item_value_value4_pit);
		TextView commentLabel4 = (TextView) layout4.findViewById(R.id.item_value_value4_comment);
    	// 画像設定
    	image.setImageWithUrlDetailM(data.image.url);
		
		// 名称
		nameLabel.setText(data.name);
		
		// アイコン
		moodImage.setVisibility(View.GONE);
		
		// 各ステータスの数値をセットしていきます。
		layout4.setVisibility(View.VISIBLE);
		layout3.setVisibility(View.GONE);
		// Drops the entry mark that setEventData puts into the pit view, along with the panel
		// background, so a card last used for an event shows neither.
		back4.setImageDrawable(null);
		pitImage4.setImageDrawable(null);
		
        if ( data.cool ) {
            coolImage4.setVisibility(View.VISIBLE);
        } else {
            coolImage4.setVisibility(View.GONE);
        }
        // The pit overlay follows the part's pit flag, and its label shows pitcount.
        if ( data.pit ) {
            pitImage4.setVisibility(View.VISIBLE);
        } else {
            pitImage4.setVisibility(View.GONE);
        }
        if ( data.comment ) {
            commentImage4.setVisibility(View.VISIBLE);
        } else {
            commentImage4.setVisibility(View.GONE);
        }
		
		// viewcount
		viewLabel4.setText(getStringWithValue(data.viewcount));

		// cool
		coolLabel4.setText(getStringWithValue(data.coolcount));

        // pit
        pitLabel4.setText(getStringWithValue(data.pitcount));

        // comment
        commentLabel4.setText(getStringWithValue(data.commentcount));
    }

    /** サーキットセット */
    public void setCircuitData(final CDLCircuit data) {
    	
    	// 画像とラベル取得
		CDLImageView image     = (CDLImageView) findViewById(R.id.item_value_image);
		TextView nameLabel     = (TextView) findViewById(R.id.item_value_name);
		ImageView moodImage    = (ImageView) findViewById(R.id.item_value_mood_ic);
		// Circuits bind exactly like machines: the same three-counter panel and the same two
		// overlays.
		FrameLayout layout3    = (FrameLayout) findViewById(R.id.item_value_value3);
		FrameLayout layout4    = (FrameLayout) findViewById(R.id.item_value_value4);
        ImageView coolImage3   = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_cool);
        ImageView commentImage3 = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_comment);
		TextView viewLabel3    = (TextView) layout3.findViewById(R.id.item_value_value3_view);
		TextView coolLabel3    = (TextView) layout3.findViewById(R.id.item_value_value3_cool);
		TextView commentLabel3 = (TextView) layout3.findViewById(R.id.item_value_value3_comment);
		
		
    	// 画像設定
    	image.setImageWithUrlDetailM(data.images.get(0).url);
		
		// 名称
		nameLabel.setText(data.name);
		
		// アイコン
		moodImage.setVisibility(View.GONE);
		
		// 各ステータスの数値をセットしていきます。
		layout3.setVisibility(View.VISIBLE);
		layout4.setVisibility(View.GONE);
		
        if ( data.cool ) {
            coolImage3.setVisibility(View.VISIBLE);
        } else {
            coolImage3.setVisibility(View.GONE);
        }
        if ( data.comment ) {
            commentImage3.setVisibility(View.VISIBLE);
        } else {
            commentImage3.setVisibility(View.GONE);
        }
		
		// viewcount
		viewLabel3.setText(getStringWithValue(data.viewcount));

		// cool
		coolLabel3.setText(getStringWithValue(data.coolcount));

        // comment
        commentLabel3.setText(getStringWithValue(data.commentcount));
    }

    /** イベントセット */
    public void setEventData(final CDLEvent data) {
    	
    	// 画像とラベル取得
		CDLImageView image     = (CDLImageView) findViewById(R.id.item_value_image);
		TextView nameLabel     = (TextView) findViewById(R.id.item_value_name);
		ImageView moodImage    = (ImageView) findViewById(R.id.item_value_mood_ic);
		FrameLayout layout3    = (FrameLayout) findViewById(R.id.item_value_value3);
		FrameLayout layout4    = (FrameLayout) findViewById(R.id.item_value_value4);
		// back4 and pitImage4 receive event-specific drawables below.
		ImageView back4        = (ImageView) layout4.findViewById(R.id.item_value_value4_back);
        ImageView coolImage4   = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_cool);
        ImageView pitImage4    = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_pit);
        ImageView commentImage4 = (ImageView) layout4.findViewById(R.id.item_value_value4_back_on_comment);
		TextView viewLabel4    = (TextView) layout4.findViewById(R.id.item_value_value4_view);
		TextView coolLabel4    = (TextView) layout4.findViewById(R.id.item_value_value4_cool);
		TextView pitLabel4     = (TextView) layout4.findViewById(R.id.item_value_value4_pit);
		TextView commentLabel4 = (TextView) layout4.findViewById(R.id.item_value_value4_comment);
		
		
    	// 画像設定
    	image.setImageWithUrlDetailM(data.images.get(0).url);
		
		// 名称
		nameLabel.setText(data.name);
		
		// アイコン
		moodImage.setVisibility(View.GONE);
		
		// 各ステータスの数値をセットしていきます。
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.VISIBLE);

        // Events set the panel's own background image here; setPartData clears it again.
        back4.setImageResource(R.drawable.common_photo_mark3);
		
        if ( data.cool ) {
            coolImage4.setVisibility(View.VISIBLE);
        } else {
            coolImage4.setVisibility(View.GONE);
        }
        {
            // The pit slot is reused for entries. Its drawable becomes the entry mark, shown only
            // when entrycountself is above 0 (0 hides it, 1 or more shows it), while the label
            // shows the total entrycount.
            pitImage4.setImageResource(R.drawable.common_photo_mark3_entry);
            if ( data.entrycountself > 0 ) {
                pitImage4.setVisibility(View.VISIBLE);
            } else {
                pitImage4.setVisibility(View.GONE);
            }
        }
        if ( data.comment ) {
            commentImage4.setVisibility(View.VISIBLE);
        } else {
            commentImage4.setVisibility(View.GONE);
        }
		
		// viewcount
		viewLabel4.setText(getStringWithValue(data.viewcount));
        // cool
        coolLabel4.setText(getStringWithValue(data.coolcount));
		// entry
		pitLabel4.setText(getStringWithValue(data.entrycount));
        // comment
        commentLabel4.setText(getStringWithValue(data.commentcount));
    }

    /** ダイアリーセット */
    public void setDiaryData(final CDLDiary data) {
    	
    	// 画像とラベル取得
		CDLImageView image     = (CDLImageView) findViewById(R.id.item_value_image);
		TextView nameLabel     = (TextView) findViewById(R.id.item_value_name);
		ImageView moodImage    = (ImageView) findViewById(R.id.item_value_mood_ic);
		FrameLayout layout3    = (FrameLayout) findViewById(R.id.item_value_value3);
		FrameLayout layout4    = (FrameLayout) findViewById(R.id.item_value_value4);
        ImageView coolImage3   = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_cool);
        ImageView commentImage3 = (ImageView) layout3.findViewById(R.id.item_value_value3_back_on_comment);
		TextView viewLabel3    = (TextView) layout3.findViewById(R.id.item_value_value3_view);
		TextView coolLabel3    = (TextView) layout3.findViewById(R.id.item_value_value3_cool);
		TextView commentLabel3 = (TextView) layout3.findViewById(R.id.item_value_value3_comment);

    	// 画像設定
    	image.setImageWithUrlDetailM(data.images.get(0).url);
		
		// 名称
		nameLabel.setText(data.name);
		
		// アイコン
        moodImage.setVisibility(View.VISIBLE);
        // A non-null dateLock takes precedence over mood: a locked diary shows the lock icon
        // whatever its mood value.
        if ( data.dateLock != null 	) {		// ロック
        	moodImage.setImageResource(R.drawable.diary_ic_lock);
        } else {
		// Moods 1 to 4 each pick an icon; any other value, such as 0 or 5, hides the icon that was
		// made visible above.
		switch ( data.mood ) {
			case 1:
				moodImage.setImageResource(R.drawable.diary_ic_mood1);
				break;
			case 2:
				moodImage.setImageResource(R.drawable.diary_ic_mood2);
				break;
			case 3:
				moodImage.setImageResource(R.drawable.diary_ic_mood3);
				break;
			case 4:
				moodImage.setImageResource(R.drawable.diary_ic_mood4);
				break;
	        default:
	        	moodImage.setVisibility(View.GONE);
	        	break;
		}
        }
		
		// 各ステータスの数値をセットしていきます。
		layout3.setVisibility(View.VISIBLE);
		// Diaries use the three-counter panel, as machines and circuits do.
		layout4.setVisibility(View.GONE);
		
        if ( data.cool ) {
            coolImage3.setVisibility(View.VISIBLE);
        } else {
            coolImage3.setVisibility(View.GONE);
        }
        if ( data.comment ) {
            commentImage3.setVisibility(View.VISIBLE);
        } else {
            commentImage3.setVisibility(View.GONE);
        }
		
		// viewcount
		viewLabel3.setText(getStringWithValue(data.viewcount));

		// cool
		coolLabel3.setText(getStringWithValue(data.coolcount));
		
		// comment
        commentLabel3.setText(getStringWithValue(data.commentcount));
    }
    
    /**
     * Caps counter text at three digits. Values below 1000 print as they are (999 gives "999"),
     * and 1000 or more all give "999+". Negative values are printed unchanged, for example "-3".
     */
    public String getStringWithValue(int value) {
    	if ( value < 1000 ) {
    		return "" + value;
    	} else {
    		return "999+";
    	}
    }
    
}
