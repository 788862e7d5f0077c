/*
 * Draws a dialog list of machines, circuits or events to pick from, with a header row, item rows
 * and a loading row. The shared CDLPostDiaryManager's getType() decides, for both the header and
 * the items, which list is read: 1 uses the machines, 2 the circuits and 3 the events. Item rows
 * use the ln field of their CDLTypeAdapterData as an index into that list, and the header shows
 * the number given to setCount. The setters only store values, so a change appears when rows are
 * next drawn.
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
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;

/**
 * 投稿選択ダイアログ用
 */
public class CDLPostDiaryPitItemAdapter extends ArrayAdapter<CDLAdapterData> {
	/**
	 * タイトル
	 */
	public static final int CDL_TYPE_TITLE = 0;	
	/**
	 * アイテム
	 */
	public static final int CDL_TYPE_ITEMS = 1;	
	/**
	 * 読み込み中
	 */
	public static final int CDL_TYPE_LOADING = 2;
	/**
	 * レイアウトインフレータ
	 */
	private LayoutInflater		layoutInflater_;
	/**
	 * 機体
	 */
	private ArrayList<CDLMachine> m_arrMachines;
	/**
	 * サーキット
	 */
	private ArrayList<CDLCircuit> m_arrCircuits;
	/**
	 * イベント
	 */
	private ArrayList<CDLEvent> m_arrEvents;
	/**
	 * ヘッダ部分で使う個数
	 */
	private int m_count;
	/**
	 * コンストラクタ
	 * @param context		Context
	 * @param textViewResId	not use
	 * @param objects		CDLTypeAdapterData
	 */
	public CDLPostDiaryPitItemAdapter(Context context, int textViewResId, List<CDLAdapterData> objects) {		
		// The resource id only reaches ArrayAdapter; rows are built by the overridden getView.
		super(context, textViewResId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 設定機体
	 * @param machines
	 */
	public void setMachines(ArrayList<CDLMachine> machines) {
		// Only the list matching the manager type is read, so the other two may stay null.
		m_arrMachines = machines;
	}
	
	/**
	 * 設定サーキット
	 * @param circuits
	 */
	public void setCircuit(ArrayList<CDLCircuit> circuits) {
		m_arrCircuits = circuits;
	}
	/**
	 * 設定イベント
	 * @param events
	 */
	public void setEvents(ArrayList<CDLEvent> events) {
		m_arrEvents = events;
	}
	
	/**
	 * 個数を設定
	 */
	public void setCount(int n) {
		m_count = n;
	}
	
	/**
	 * Titles map to 0, loading to 2 and every other type to 1, the same fallback getView uses for
	 * its default case.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		//種別の判断
		if(data.type == CDLPostDiaryPitItemAdapter.CDL_TYPE_TITLE) {
			//タイトル
			return 0;
		}
		else if(data.type == CDLPostDiaryPitItemAdapter.CDL_TYPE_LOADING) {
			//読み込み中
			return 2;
		}
		else {
			//アイテム
			return 1;
		}
	}	
	
	@Override
	public int getViewTypeCount() {
        return 3;
    }	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		View item = convertView;
		//種別の判断
		switch(data.type) {
		case CDLPostDiaryPitItemAdapter.CDL_TYPE_TITLE:
			{
				item = setSubTitleView(convertView, position);
			}
			break;
		case CDLPostDiaryPitItemAdapter.CDL_TYPE_ITEMS:
		default:
			{
				item = setItemView(convertView, position);
			}
			break;				
		case CDLPostDiaryPitItemAdapter.CDL_TYPE_LOADING:
			{
				item = setLoadingView(convertView, position);
			}
			break;		
		}
		return item;
	}

	/**
	 * ラベルを表示
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setSubTitleView(View convertView, int position) {
		View item = convertView;
		if( item == null ){
			item = layoutInflater_.inflate( R.layout.common_sub_title, null );
        }
		CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)item;
		// The number comes from setCount, not from the list sizes, e.g. 12 is shown as "12".
		layout.setTextNum(""+m_count);
		// With a type other than 1 to 3, no title or icon is set here before makeView.
		if(CDLPostDiaryManager.sharedManager().getType() == 1) {	
			layout.setTextTitle(this.getContext().getString(R.string.post_machine_list));
			layout.setIconImage(R.drawable.common_ic_machine3); 
		}
		else if(CDLPostDiaryManager.sharedManager().getType() == 2) {
			layout.setTextTitle(this.getContext().getString(R.string.post_circuit_list));
			layout.setIconImage(R.drawable.common_ic_circuit3);
		}
		else if(CDLPostDiaryManager.sharedManager().getType() == 3) {
			layout.setTextTitle(this.getContext().getString(R.string.my_event_list));
			layout.setIconImage(R.drawable.common_ic_event3); 
		}
		// makeView(0) runs only after the number, title and icon are set.
		layout.makeView(0);
		return item;		
	}

	/**
	 * アイテムを表示
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setItemView(View convertView, int position) {		
		View item = convertView;
		if( item == null ){
			item = layoutInflater_.inflate( R.layout.post_related_item, null );
        }
		//位置判断
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)item;
    	// makeView runs before the type-specific image and name are set.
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
    	else if(CDLPostDiaryManager.sharedManager().getType() == 3) {
    		if(m_arrEvents != null && data.ln < m_arrEvents.size()) {
	    		CDLEvent event = m_arrEvents.get(data.ln);
	        	layout.setImage(event.images.get(0));
	        	layout.setName(event.name);        	
    		}
    	}
		return item;
	}
	
	/**
	 * ローディングを出す
	 */
	public View setLoadingView(View convertView, int position) {	
		View item = convertView;
		if( item == null ){
			// The loading row takes no data, so a recycled view is returned as it is.
			item = layoutInflater_.inflate( R.layout.common_loading, null );
        }
		return item;
	}

}
