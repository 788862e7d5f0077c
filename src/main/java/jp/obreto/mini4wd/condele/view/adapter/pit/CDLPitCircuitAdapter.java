/*
 * Builds the rows of the pit's circuit list: a title header with a count, a button to post a new
 * circuit, one cell per circuit and a loading row. getView dispatches on each CDLTypeAdapterData
 * type to a setter that reuses or inflates the layout and binds it. Circuit rows do not carry
 * their circuit. Each holds an index (ln) into a separate list supplied with setCircuits, and the
 * header number comes from setCount. Both are read only when rows are bound. A tap on the post
 * button is relayed to the listener set with setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.pit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonPostButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPit3ValueCellLayout;

public class CDLPitCircuitAdapter extends ArrayAdapter<CDLAdapterData>
		implements CDLCommonPostButtonLayout.CDLCommonPostButtonLayoutListener {

	/**
	 * Row kinds in CDLTypeAdapterData.type. Each maps to a view type of the same number, and
	 * getViewTypeCount returns 4 to cover them.
	 */
	public static final int CDL_TYPE_PIT_CIRCUIT_HEADER = 0;
	public static final int CDL_TYPE_PIT_CIRCUIT_NEW_BUTTON = 1;
	public static final int CDL_TYPE_PIT_CIRCUIT_ITEM = 2;
	public static final int CDL_TYPE_PIT_CIRCUIT_LOADING = 3;

	public interface CDLPitCircuitAdapterListener {
		public void pitCircuitAdapter_onNewCircuit(ArrayAdapter adapter);
	}
	private CDLPitCircuitAdapterListener m_listener;
	
	/**
	 * Stores the caller's list reference, not a copy. Circuit cells index into it with data.ln.
	 */
	private ArrayList<CDLCircuit> m_circuits = null;
	/**
	 * The number shown in the header row. It is set independently of the list size.
	 */
	private int m_nCount = 0;
	
	private LayoutInflater layoutInflater_;
	
    public CDLPitCircuitAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setCircuits(ArrayList<CDLCircuit> circuits) {
    	m_circuits = circuits;
    }
    
    public void setListener(CDLPitCircuitAdapterListener listener) {
    	m_listener = listener;
    }
    
    public void setCount(int nCount) {
    	m_nCount = nCount;
    }

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemViewType = 0;
		CDLTypeAdapterData data = (CDLTypeAdapterData)this.getItem(position);
		switch (data.type) {
		case CDL_TYPE_PIT_CIRCUIT_HEADER:
			itemViewType = 0;
			break;
		case CDL_TYPE_PIT_CIRCUIT_NEW_BUTTON:
			itemViewType = 1;
			break;
		case CDL_TYPE_PIT_CIRCUIT_ITEM:
			itemViewType = 2;
			break;
		case CDL_TYPE_PIT_CIRCUIT_LOADING:
			itemViewType = 3;
			break;
		}
		return itemViewType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData) this.getItem(position);
		View view = convertView;
		
		switch (data.type) {
		case CDL_TYPE_PIT_CIRCUIT_HEADER:
			view = setHeaderView(view, position);
			break;
		case CDL_TYPE_PIT_CIRCUIT_NEW_BUTTON:
			view = setNewButtonView(view, position);
			break;
		case CDL_TYPE_PIT_CIRCUIT_ITEM:
			view = setCircuitView(view, position);
			break;
		case CDL_TYPE_PIT_CIRCUIT_LOADING:
			view = setLoadingView(view);
			break;
		}
		return view;
	}

	/**
	 * The position is not used. The title, icon and count are the same for every header row.
	 */
	public View setHeaderView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_sub_title, null);
		}
		CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)view;
		layout.setTextTitle(getContext().getString(R.string.post_circuit_list));
		// Concatenating with an empty string turns the int into text, so a count of 12 is shown as
		// "12".
		layout.setTextNum("" + m_nCount);
		layout.setIconImage(R.drawable.common_ic_circuit1);
		layout.makeView(1);
		
		return view;
	}
	
	/**
	 * Registers this adapter so the post button's tap reaches commonPostButton_onButton.
	 */
	public View setNewButtonView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_post_button, null);
		}
		CDLCommonPostButtonLayout layout = (CDLCommonPostButtonLayout)view;
		layout.setListener(this);
		layout.makeView();
		
		return view;
	}
	
	/**
	 * data.ln selects the circuit from m_circuits, not the list position.
	 */
	public View setCircuitView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.pit_3value_cell, null);
		}
		CDLPit3ValueCellLayout layout = (CDLPit3ValueCellLayout)view;
		CDLTypeAdapterData data = (CDLTypeAdapterData)this.getItem(position);
		layout.makeView();
		// The bounds check stops a missing or short list from throwing. For example, with 3
		// circuits, ln values 0 to 2 bind data and ln 3 leaves the cell with only makeView
		// applied.
		if (m_circuits != null && data.ln < m_circuits.size()) {
			layout.setCircuitData(m_circuits.get(data.ln));	
		}

		return view;
	}
	
	/**
	 * Only inflates common_loading. Nothing is bound.
	 */
	public View setLoadingView(View convertView) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		return view;
	}

	/**
	 * Relays a tap on the new-circuit button, or does nothing when no listener is set.
	 */
	@Override
	public void commonPostButton_onButton(View view) {
		if (m_listener != null) {
			m_listener.pitCircuitAdapter_onNewCircuit(this);
		}
	}
}
