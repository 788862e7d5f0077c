/*
 * Shows the results of a circuit tag search as a header naming the tag, an info cell stating how
 * many circuits were found, and rows that each show two circuits. Each row descriptor's type
 * chooses its kind, while the tag text and circuit list are set separately and read at bind time.
 * Because the first two rows are the header and the info cell, both circuit rows and taps subtract
 * 2 from the row position before doubling it. Taps are then mapped back to a circuit index for the
 * listener set with setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagSearchHeaderLayout;

public class CDLSearchTagCircuitAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {	
	public final static int CDL_TYPE_HEADER = 0;
	public final static int CDL_TYPE_INFO = 1;
	public final static int CDL_TYPE_ITEM = 2;
	
	public interface CDLSearchTagCircuitAdapterListener {
		void searchTagCircuitAdapter_onItem(ArrayAdapter arrayAdapter, int nPosition);
	}
	
	protected LayoutInflater layoutInflater_;
	/**
	 * Circuits read two per item row; this list is also the source of the count in the info cell.
	 */
	protected ArrayList<CDLCircuit> m_circuits = null;
	/**
	 * Tag text shown in the search header, passed to it as is, including when it is null.
	 */
	protected String m_strTag = null;
	protected CDLSearchTagCircuitAdapterListener m_listener = null;

	public CDLSearchTagCircuitAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
		super(context, textViewResourceId, objects);
		
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	
	public void setCircuits(ArrayList<CDLCircuit> circuits) {
		m_circuits = circuits;
	}
	
	public void setTextTag(String strTag) {
		m_strTag = strTag;
	}
	
	public void setListener(CDLSearchTagCircuitAdapterListener listener) {
		m_listener = listener;
	}
	
	
	/**
	 * Returns the descriptor type for the three known kinds and 0 otherwise, matching
	 * getViewTypeCount of 3.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		int nViewType = 0;
		
		switch (data.type) {
		case CDL_TYPE_HEADER:
			nViewType = 0;
			break;
			
		case CDL_TYPE_INFO:
			nViewType = 1;
			break;
		
		case CDL_TYPE_ITEM:
			nViewType = 2;
			break;
		}
		
		return nViewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		View ret = view;
		
		switch (data.type) {
		case CDL_TYPE_HEADER:
			ret =  setSearchHeaderView(view, position);
			break;
			
		case CDL_TYPE_INFO:
			ret = setInfoView(view, position);
			break;
			
		case CDL_TYPE_ITEM:
			ret = setCircuitView(view, position);
			break;
		}
		
		// An unknown type returns the incoming view unchanged.
		return ret;
	}
	
	public View setSearchHeaderView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.tag_search_header, null);
		}
		
		CDLTagSearchHeaderLayout layout = (CDLTagSearchHeaderLayout)view;
		layout.setTextTag(m_strTag);
		layout.setIconWithResId(R.drawable.common_ic_circuit1);
		layout.makeView();
		
		return view;
	}
	
	public View setInfoView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.common_info_cell, null);
		}
		
		CDLCommonInfoCellLayout layout = (CDLCommonInfoCellLayout)view;
		layout.makeView();
		
		// Without a circuit list, no message is set on the cell.
		if (m_circuits == null) {
			return view;
		}
		
		// The count is wrapped in a font tag so Html.fromHtml renders it in colour between the two
		// string resources; for example, 12 circuits give the prefix, a coloured 12, then the
		// suffix.
		String strCount = "<font color=#0066BD>" + m_circuits.size() + "</font>";
		String strMsg = getContext().getString(R.string.circuit_that_contains_the_tag) + strCount + getContext().getString(R.string.results_found);
		
		layout.setText(Html.fromHtml(strMsg));
		
		return view;
	}	
	
	public View setCircuitView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.items2_value, null);
		}
		
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout)view;
		layout.makeView();
		// The listener is set on every bind so recycled rows report taps to this adapter.
		layout.setListener(this);
		
		if (m_circuits != null) {
			// rows 0 and 1 are the header and info cell, each following row holds two circuits
			int nTopIndex = (position - 2) * 2;
			CDLItem leftItem = null;
			CDLItem rightItem = null;
			
			// Example: row 4 gives index 4, so it shows circuits 4 and 5; with five circuits the
			// right slot stays null.
			if (nTopIndex < m_circuits.size()) {
				leftItem = new CDLItem();
				leftItem.type = 3;
				leftItem.object = m_circuits.get(nTopIndex);
			}
			++nTopIndex;
			if (nTopIndex < m_circuits.size()) {
				rightItem = new CDLItem();
				rightItem.type = 3;
				rightItem.object = m_circuits.get(nTopIndex);
			}
			
			layout.setItemData(leftItem, rightItem, position);
		}
		
		return view;
	}
	
	@Override
	public void items2Value_onClickItem(View view, int position, int index) {		
		if (m_listener != null) {
			// Mirrors the row mapping: row 2 with index 1 gives (2 - 2) * 2 + 1 = 1, the second
			// circuit; taps are dropped while no listener is set.
			int nIndex = ((position - 2) * 2) + index;
			
			m_listener.searchTagCircuitAdapter_onItem(this, nIndex);
		}
	}
}
