/*
 * Fills one adapter row with two value cards, each a CDLItemValueLayout inflated from
 * R.layout.item_value. makeView must run first, because setItemData calls into the cards it
 * creates. setItemData stores the adapter position and binds each slot by item type (1 machine, 2
 * part, 3 circuit, 5 event, 6 diary). When a reference date is given, it tints a card with the
 * unread colour if the card's record was modified after that date. Card photo taps return through
 * onImage, which reports this row, the stored position, and 0 or 1 for left or right.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;

public class CDLItems2ValueLayout extends LinearLayout implements CDLItemValueLayout.CDLItemValueLayoutListener
{
    /** リスナー */
    public interface CDLItems2ValueLayoutListener {
        public void items2Value_onClickItem(final View view, int position, int sub_pos);		// 写真が押された
    }

    /** インスタンス変数宣言 */
	private boolean  m_bFirst;      // 初回か
    private CDLItemValueLayout m_item1; 		// サムネイル左
    private CDLItemValueLayout m_item2; 		// サムネイル右
    /**
     * Kept from the last setItemData and passed with each tap.
     */
    private int       m_position;			// adapterのposition格納
    private CDLItems2ValueLayoutListener m_listener; 	// イベントリスナ

    /** コンストラクタ */
    public CDLItems2ValueLayout(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        m_bFirst = true;
        m_item1    = null;
        m_item2    = null;
        m_position = 0;
        m_listener = null;
        
    }
    public CDLItems2ValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
        m_item1    = null;
        m_item2    = null;
        m_position = 0;
        m_listener = null;
        
    }
    public CDLItems2ValueLayout(Context context) {
        super(context);
        m_bFirst = true;
        m_item1    = null;
        m_item2    = null;
        m_position = 0;
        m_listener = null;
       
    }

	/** リスナー設定 */
    public void setListener(final CDLItems2ValueLayoutListener listener) {
    	m_listener = listener;
    }

    /** ビューの生成 */
    public void makeView() {

    	if ( m_bFirst ) {
    		
	 		// inflaterの準備
	     	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     		     		
	     	// The row listens to both cards so it can add the slot index before forwarding a tap.
	     	m_item1 = (CDLItemValueLayout) inflater.inflate(R.layout.item_value, null);
	    	m_item1.makeView();
	    	m_item1.setListener(this);
	    	
	     	m_item2 = (CDLItemValueLayout) inflater.inflate(R.layout.item_value, null);
	    	m_item2.makeView();
	    	m_item2.setListener(this);
	    	
	    	addView(m_item1);
	    	addView(m_item2);
    		
	        m_bFirst = false;
    	}
    }

    /** セット */
    public void setItemData(final CDLItem obj1, final CDLItem obj2, int position) {
    	// Passing a null date means no card is tinted unread; both get the default colour.
    	setItemData(obj1, obj2, position, null);
    }
    public void setItemData(final CDLItem obj1, final CDLItem obj2, int position, Date date) {
    	m_position = position;
    
    	// Holds the bound record's datemodify. It stays null for an unknown type, which then gets
    	// the default colour.
    	Date time = null;
    	// A null item only hides the card; its background colour is left as the previous bind set
    	// it.
    	if ( obj1 != null ) {
    		if ( obj1.type == 1 ) {
    			CDLMachine data = (CDLMachine)obj1.object; 		// マシン情報
    			m_item1.setVisibility(View.VISIBLE);
    			m_item1.setMachineData(data);
    			time = data.datemodify;
    		}
    		else if ( obj1.type == 2 ) {
    			CDLPart data = (CDLPart)obj1.object; 		// パーツ情報
    			m_item1.setVisibility(View.VISIBLE);
    			m_item1.setPartData(data);
    			time = data.datemodify;
    		}
    		else if ( obj1.type == 3 ) {
    			CDLCircuit data = (CDLCircuit)obj1.object; 		// サーキット情報
    			m_item1.setVisibility(View.VISIBLE);
    			m_item1.setCircuitData(data);
    			time = data.datemodify;
    		}
    		else if ( obj1.type == 5 ) {
    			CDLEvent data = (CDLEvent)obj1.object; 		// イベント情報
    			m_item1.setVisibility(View.VISIBLE);
    			m_item1.setEventData(data);
    			time = data.datemodify;
    		}
    		else if ( obj1.type == 6 ) {
    			CDLDiary data = (CDLDiary)obj1.object; 		// ダイアリー情報
    			m_item1.setVisibility(View.VISIBLE);
    			m_item1.setDiaryData(data);
    			time = data.datemodify;
    		}
    		else m_item1.setVisibility(View.INVISIBLE);
    		
    		// A card is marked unread only when its record is strictly newer. With date at 1000
    		// ms, a datemodify of 1001 ms tints the card, while 1000 ms or earlier gives the
    		// default colour. Either value being null also gives the default.
    		if( time != null && date != null ){
    			if(( time.getTime() - date.getTime()) > 0 ) {
    				m_item1.setBackgroundColor(getResources().getColor(R.color.color_unread));
    			} else {
    				m_item1.setBackgroundColor(getResources().getColor(R.color.color_default));
    			}
    		} else {
    			m_item1.setBackgroundColor(getResources().getColor(R.color.color_default));
    		}
    	}
    	else m_item1.setVisibility(View.INVISIBLE);

    	// Reset so the right card never inherits the left card's timestamp, which would otherwise
    	// happen when the right-hand type is unknown.
    	time = null;
     	if ( obj2 != null ) {
     		if ( obj2.type == 1 ) {
    			CDLMachine data = (CDLMachine)obj2.object; 		// マシン情報
    			m_item2.setVisibility(View.VISIBLE);
    			m_item2.setMachineData(data);
    			time = data.datemodify;
    		}
    		else if ( obj2.type == 2 ) {
    			CDLPart data = (CDLPart)obj2.object; 		// パーツ情報
    			m_item2.setVisibility(View.VISIBLE);
    			m_item2.setPartData(data);
    			time = data.datemodify;
    		}
    		else if ( obj2.type == 3 ) {
    			CDLCircuit data = (CDLCircuit)obj2.object; 		// サーキット情報
    			m_item2.setVisibility(View.VISIBLE);
    			m_item2.setCircuitData(data);
    			time = data.datemodify;
    		}
    		else if ( obj2.type == 5 ) {
    			CDLEvent data = (CDLEvent)obj2.object; 		// イベント情報
    			m_item2.setVisibility(View.VISIBLE);
    			m_item2.setEventData(data);
    			time = data.datemodify;
    		}
    		else if ( obj2.type == 6 ) {
    			CDLDiary data = (CDLDiary)obj2.object; 		// ダイアリー情報
    			m_item2.setVisibility(View.VISIBLE);
    			m_item2.setDiaryData(data);
    			time = data.datemodify;
    		}
    		else m_item2.setVisibility(View.INVISIBLE);
     		
    		if( time != null && date != null ){
    			if(( time.getTime() - date.getTime()) > 0 ) {
    				m_item2.setBackgroundColor(getResources().getColor(R.color.color_unread));
    			} else {
    				m_item2.setBackgroundColor(getResources().getColor(R.color.color_default));
    			}
    		} else {
    			m_item2.setBackgroundColor(getResources().getColor(R.color.color_default));
    		}
    	}
    	else m_item2.setVisibility(View.INVISIBLE);
    }

    // リスナー
	public void onImage(final CDLItemValueLayout view) {
    	if ( m_listener != null ) {			// リスナー通知
    		// The row passes itself as the view so a listener serving several rows can tell them
    		// apart; sub_pos is 0 for the left card and 1 for anything else.
    		if ( view == m_item1 ) m_listener.items2Value_onClickItem(this, m_position, 0);
    		else m_listener.items2Value_onClickItem(this, m_position, 1);
    	}
    }

}
