/*
 * Draws the tag-search results in the dialog for choosing an item related to a post: a header row
 * showing the search tag, followed by result rows. Result rows read the manager's getType(): 1
 * indexes the machine list and 2 the circuit list with each entry's ln, and any other type sets no
 * image or name. The lists and the tag are only stored by their setters and read when rows are
 * drawn.
 */
package jp.obreto.mini4wd.condele.view.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagSearchHeaderLayout;

/**
 * 投稿の関連アイテムを選ぶダイアログのタグ検索用
 */
public class CDLPostDiaryTagItemAdapter extends ArrayAdapter<CDLAdapterData> {
	/**
	 * ヘッダ
	 */
	public static final int CDL_TYPE_HEADER = 0;
	
	/**
	 * アイテム一覧
	 */
	public static final int CDL_TYPE_ITEM = 1;

	/**
	 * ピットイン機体一覧
	 */
	private ArrayList<CDLMachine> m_arrMachines = null;

	/**
	 * ピットインサーキット一覧
	 */
	private ArrayList<CDLCircuit> m_arrCircuits = null;
	
	/**
	 * 検索タグ
	 */
	private String                m_strTag = null;
	
	/**
	 * レイアウトインフレータ
	 */
	private LayoutInflater		layoutInflater_;
	
	/**
	 * コンストラクタ
	 * @param context		Context
	 * @param textViewResId	not use
	 * @param objects		CDLTypeAdapterData
	 */
	public CDLPostDiaryTagItemAdapter(Context context, int textViewResId, List<CDLAdapterData> objects) {
		// The resource id only reaches ArrayAdapter; rows are built by the overridden getView.
		super(context, textViewResId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	/**
	 * 設定機体
	 * @param machines
	 */
	public void setMachines(ArrayList<CDLMachine> machines) {
		// Read only when the manager type is 1.
		m_arrMachines = machines;
	}
	
	/**
	 * 設定サーキット
	 * @param Circuits
	 */
	public void setCircuits(ArrayList<CDLCircuit>Circuits) {
		// Read only when the manager type is 2.
		m_arrCircuits = Circuits;
	}
	
	/**
	 * 検索タグを設定
	 * @param strTag
	 */
	public void setTextTag(String strTag) {
		// Read by the header row each time it is drawn; null until set.
		m_strTag = strTag;
	}
	
	/**
	 * Anything other than the header counts as a result row, so the two values returned fit the
	 * count of 2 below.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		//種別の判断
		if(data.type != CDLPostDiaryTagItemAdapter.CDL_TYPE_HEADER) {
			//パーツ一覧
			return 1;
		}
		else {
			//ヘッダ
			return 0;
		}
	}	
	
	@Override
	public int getViewTypeCount() {
		//ヘッダとパーツ一覧で2個あつかい
        return 2;
    }	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		View item = convertView;
		//種別の判断
		switch(data.type) {
		case CDLPostDiaryTagItemAdapter.CDL_TYPE_HEADER:
			item = setSearchHeaderView(convertView, position);
			break;
		case CDLPostDiaryTagItemAdapter.CDL_TYPE_ITEM:
			//パーツ一覧
			item = setPartView(convertView, position);
			break;
		}
		return item;
	}
	
	/**
	 * 検索ヘッダを表示
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setSearchHeaderView(View convertView, int position) {
		View item = convertView;
		if( item == null ){
			item = layoutInflater_.inflate( R.layout.tag_search_header, null );
        }
		CDLTagSearchHeaderLayout layout = (CDLTagSearchHeaderLayout)item;
		layout.setTextTag(m_strTag);
		// The header icon is the parts icon whatever the manager type.
		layout.setIconWithResId(R.drawable.common_ic_parts1);
		layout.makeView();		
		return item;
	}		
	
	
	/**
	 * パーツを表示
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setPartView(View convertView, int position) {	
		View item = convertView;
		if( item == null ){
			item = layoutInflater_.inflate( R.layout.post_related_item, null );
        }
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)item;
    	// makeView runs before the image and name are set.
    	layout.makeView();
    	//種別毎にテキスト設定
    	if(CDLPostDiaryManager.sharedManager().getType() == 1) {
    		if(m_arrMachines != null && data.ln < m_arrMachines.size()) {
    			CDLMachine machine = m_arrMachines.get(data.ln);
            	layout.setImage(machine.images.get(0));			
            	layout.setName(machine.name);
    		}
    	}
    	else if(CDLPostDiaryManager.sharedManager().getType() == 2) {
    		if(m_arrCircuits != null && data.ln < m_arrCircuits.size()) {
    			CDLCircuit circuit = m_arrCircuits.get(data.ln);
            	layout.setImage(circuit.images.get(0));			
            	layout.setName(circuit.name);			
    		}
    	}
		
		return item;
	}
}
