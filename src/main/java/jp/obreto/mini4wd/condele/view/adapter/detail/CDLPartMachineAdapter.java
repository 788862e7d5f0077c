/*
 * Builds the list of machines that use a part: a subtitle row with a machine count, rows that each
 * show two machines side by side, and a loading row. getView picks the row kind from the entry's
 * type code (0, 1 or 2), and each set...View method reuses convertView or inflates its own layout.
 * Item rows work out which machines to show from their list position, treating position 1 as the
 * first pair. A tap in a row is turned back into a machine index for the listener set with
 * setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

/**
 * 部品＞マシンアダプタークラス
 */
public class CDLPartMachineAdapter extends ArrayAdapter<CDLAdapterData>
			implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

	// CDLPartMachineAdapter利用者に対するリスナ
	public interface CDLPartMachineAdapterListener {
		/**
		 * Receives the index of the tapped machine in the list given to setMachines, as computed
		 * by items2Value_onClickItem.
		 */
		public void onClickItem(int position);		// 選択された
	};
	
	private LayoutInflater layoutInflater_;
	private ArrayList<CDLMachine> m_machines = null;
	// リスナ
	private CDLPartMachineAdapterListener m_listener = null;
	String CC;
	
	public CDLPartMachineAdapter(Context context, int resource,
			List<CDLAdapterData> objects) {
		super(context, resource, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListener(CDLPartMachineAdapterListener listener) {
		m_listener = listener;
	}
	
	// 表示アイテムの種類数
	public int getViewTypeCount() {
		// Matches the three values getItemViewType returns, 0 to 2.
		return 3;
	}
	
	// アイテムの表示タイプを取得
	public int getItemViewType(int position) {
		int viewType = 0;
		
		CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
		// An unknown type falls to default and is grouped with the subtitle row, while getView
		// returns such a row as convertView unchanged.
		switch(typeAdapterData.type) {
			default:
			case 0:		// サブタイトル
				viewType = 0;
				break;
			case 1:		// アイテム
				viewType = 1;
				break;
			case 2:		// ローディング
				viewType = 2;
				break;
		}
		
		return viewType;
	}
	
	// View生成処理
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
		switch(adapterData.type) {
			case 0:
				view = setSubTitleView(convertView, position);
				break;
			case 1:
				view = setItemView(convertView, position);
				break;
			case 2:
				view = setLoadingView(convertView, position);
				break;
		}
		
		return view;
	}
	
	public void setMachines(ArrayList<CDLMachine> machines) {
		m_machines = machines;
	}
	
	/**
	 * The string is shown as the count in the subtitle row once a machine list has been set.
	 */
	public void setCC(String ss) {
		CC = ss;
	}

	/**
	 * サブタイトル表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setSubTitleView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if (linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.common_sub_title, null);
		}
		CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)linearLayoutView;
		layout.setTextTitle(getContext().getString(R.string.parts_machines));
		// Without a machine list the count reads 0; otherwise CC is shown as given, not the size
		// of m_machines.
		if(m_machines != null)
			layout.setTextNum(CC);
		else
		layout.setTextNum("0");
		
		layout.setIconImage(R.drawable.common_ic_machine1);
		layout.makeView(1);
		
		return linearLayoutView;
	}

	/**
	 * マシンの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setItemView(View convertView, int position) {
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.items2_value, null);
		}
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout)linearLayoutView;
		layout.makeView();
		layout.setListener(this);

		// データ
		if(m_machines != null) {
			CDLItem item1 = null;
			// Row position p shows machines (p-1)*2 and (p-1)*2+1, so position 1 shows indices 0
			// and 1 and position 3 shows 4 and 5. When the second index is past the end, item2
			// stays null.
			if((position-1)*2 < m_machines.size()) {
				item1 = new CDLItem();
				item1.type = 1;		// マシン
				item1.object = m_machines.get((position-1) * 2);
			}
			
			CDLItem item2 = null;
			if((position-1)*2+1 < m_machines.size()) {
				item2 = new CDLItem();
				item2.type = 1;		// マシン
				item2.object = m_machines.get((position-1) * 2 + 1);
			}
			// The row position is passed along and comes back as dataPos in
			// items2Value_onClickItem.
			layout.setItemData(item1, item2, position);
		}
		
		return linearLayoutView;
	}
	
	/**
	 * ローディング表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setLoadingView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		
		return linearLayoutView;
	}
	

	@Override
	public void items2Value_onClickItem(View view, int dataPos, int column) {
		if(m_listener != null) {
			// Reverses the mapping in setItemView: dataPos 3 with column 1 gives machine index 5.
			m_listener.onClickItem((dataPos-1) * 2 + column);
		}
	}
}
