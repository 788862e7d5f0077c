/*
 * Fills one adapter row with two icon cells, each a CDLItemIconLayout inflated from
 * R.layout.item_icon, showing team records side by side. makeView must run before setItemData,
 * since the cells are null until makeView creates them. setItemData records the adapter position
 * and shows a cell only for a type 4 item, whose object is cast to CDLTeam. Taps on a cell come
 * back through onImage, which reports the stored position plus 0 for the left cell or 1 for the
 * right.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;

public class CDLItems2IconLayout extends LinearLayout implements CDLItemIconLayout.CDLItemIconLayoutListener
{
    /** リスナー */
    public interface CDLItems2IconLayoutListener {
        public void onClickItem(int position, int sub_pos);		// 写真が押された
    }

    /** インスタンス変数宣言 */
	private boolean  m_bFirst;      // 初回か
    private CDLItemIconLayout m_item1; 		// チームサムネイル左
    private CDLItemIconLayout m_item2; 		// チームサムネイル右
    /**
     * Set by setItemData and sent with every tap, so the listener learns which row was clicked.
     */
    private int       m_position;			// adapterのposition格納
    private CDLItems2IconLayoutListener m_listener; 	// イベントリスナ

    /** コンストラクタ */
    public CDLItems2IconLayout(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        m_bFirst = true;
        m_item1    = null;
        m_item2    = null;
        m_position = 0;
        m_listener = null;
        
    }
    public CDLItems2IconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
        m_item1    = null;
        m_item2    = null;
        m_position = 0;
        m_listener = null;
        
    }
    public CDLItems2IconLayout(Context context) {
        super(context);
        m_bFirst = true;
        m_item1    = null;
        m_item2    = null;
        m_position = 0;
        m_listener = null;
       
    }

	/** リスナー設定 */
    public void setListener(final CDLItems2IconLayoutListener listener) {
    	m_listener = listener;
    }

    /** ビューの生成 */
    public void makeView() {

    	if ( m_bFirst ) {
    		
	 		// inflaterの準備
	     	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     		     		
	     	// Each cell is inflated with no parent and attached by addView below; the row
	     	// registers itself as listener of both cells.
	     	m_item1 = (CDLItemIconLayout) inflater.inflate(R.layout.item_icon, null);
	    	m_item1.makeView();
	    	m_item1.setListener(this);
	    	
	     	m_item2 = (CDLItemIconLayout) inflater.inflate(R.layout.item_icon, null);
	    	m_item2.makeView();
	    	m_item2.setListener(this);
	    	
	    	addView(m_item1);
	    	addView(m_item2);
    		
	        m_bFirst = false;
    	}
    }

    /** セット */
    public void setItemData(final CDLItem obj1, final CDLItem obj2, int position) {
    	m_position = position;
    
    	// A null item or any type other than 4 makes the cell INVISIBLE rather than GONE, so the
    	// cell keeps its slot in the row.
    	if ( obj1 != null ) {
    		if ( obj1.type == 4 ) { 
    			CDLTeam data = (CDLTeam)obj1.object; 		// チーム情報
    			m_item1.setVisibility(View.VISIBLE);
    			m_item1.setTeamData(data); 
    		}
    		else m_item1.setVisibility(View.INVISIBLE);
    	}
    	else m_item1.setVisibility(View.INVISIBLE);

     	if ( obj2 != null ) {
    		if ( obj2.type == 4 ) { 
    			CDLTeam data = (CDLTeam)obj2.object; 		// チーム情報
    			m_item2.setVisibility(View.VISIBLE);
    			m_item2.setTeamData(data); 
    		}
    		else m_item2.setVisibility(View.INVISIBLE);
    	}
    	else m_item2.setVisibility(View.INVISIBLE);
    }

    // リスナー
	public void onImage(final CDLItemIconLayout view) {
    	if ( m_listener != null ) {			// リスナー通知
    		// Cells are told apart by reference, and anything that is not the left cell counts as
    		// the right one (sub_pos 1).
    		if ( view == m_item1 ) m_listener.onClickItem(m_position, 0);
    		else m_listener.onClickItem(m_position, 1);
    	}
    }

}
