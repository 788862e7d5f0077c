/*
 * Binds a list of row descriptors to three row kinds: a sub-title header showing a part count,
 * rows that each show two parts side by side, and a loading row. Each descriptor's type field
 * picks the row kind in both getItemViewType and getView. The parts themselves come from a
 * separate list set with setParts, so the caller must keep the descriptor list and the parts list
 * in step. A tap on either half of a row arrives through the two-value layout callback, is turned
 * back into an index into the parts list, and is passed to the listener set with setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.racer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLRacerPartAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {
	public final static int CDL_TYPE_RACER_PART_HEADER = 0;
	public final static int CDL_TYPE_RACER_PART_ITEM = 1;
	public final static int CDL_TYPE_RACER_PART_LOADING = 2;
	
	public interface CDLRacerPartAdapterListener {
		void racerPartAdapter_onPart(ArrayAdapter adapter, int nPosition);
	}	
	
	protected LayoutInflater layoutInflater_;
	/**
	 * Flat list read two entries per item row; only the reference is stored, so changes made to
	 * that list show on the next bind.
	 */
	protected ArrayList<CDLPart> m_parts = null;
	/**
	 * Number shown in the header; it is set on its own and not taken from m_parts.size(), so it
	 * can differ from the number of parts actually bound.
	 */
	protected int m_nCount = 0;
	protected CDLRacerPartAdapterListener m_listener = null;
	
	public CDLRacerPartAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
		super(context, textViewResourceId, objects);
		
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	public void setParts(ArrayList<CDLPart> parts) {
		m_parts = parts;
	}
	
	public void setListener(CDLRacerPartAdapterListener listener) {
		m_listener = listener;
	}
	
	public void setCount(int nCount) {
		m_nCount = nCount;
	}
	
	/**
	 * Returns the descriptor's type unchanged for the three known kinds and 0 for anything else;
	 * results must stay below getViewTypeCount so the list only recycles a view into a row of the
	 * same kind, which keeps the casts in the set*View methods valid.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		int type = 0;
		
		switch (data.type) {
		case CDL_TYPE_RACER_PART_HEADER:
			type = 0;
			break;
		
		case CDL_TYPE_RACER_PART_ITEM:
			type = 1;
			break;
			
		case CDL_TYPE_RACER_PART_LOADING:
			type = 2;
			break;
		}
		
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		View view = convertView;
		
		switch (data.type) {
		case CDL_TYPE_RACER_PART_HEADER:
			view = setHeaderView(view, position);
			break;
			
		case CDL_TYPE_RACER_PART_ITEM:
			view = setPartView(view, position);
			break;
			
		case CDL_TYPE_RACER_PART_LOADING:
			view = setLoadingView(view, position);
			break;
		}
		
		// A descriptor with an unknown type gets back convertView as it was passed in, which may
		// be null.
		return view;
	}
	
	
	
	public View setHeaderView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.common_sub_title, null);
		}
		
		CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)view;		
		layout.setTextTitle(getContext().getString(R.string.post_parts_list));
		layout.setTextNum("" + m_nCount);
		layout.setIconImage(R.drawable.common_ic_parts1);
		layout.makeView(2);
		
		return view;
	}
	
	public View setPartView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.items2_value, null);
		}
		
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout)view;
		layout.makeView();
		// The listener is attached on every bind, including recycled views, so taps always reach
		// this adapter.
		layout.setListener(this);
		
		if (m_parts != null) {
			// row 0 is the header, each following row holds two parts
			int nTopIndex = (position - 1) * 2;
			CDLItem leftItem = null;
			CDLItem rightItem = null;
			
			// Example: position 3 gives index 4, so with five parts the left slot gets part 4 and
			// the right stays null because index 5 is past the end, leaving the last row half
			// filled.
			if (nTopIndex < m_parts.size()) {
				leftItem = new CDLItem();
				leftItem.type = 2;
				leftItem.object = m_parts.get(nTopIndex);
			}
			++nTopIndex;
			if (nTopIndex < m_parts.size()) {
				rightItem = new CDLItem();
				rightItem.type = 2;
				rightItem.object = m_parts.get(nTopIndex);
			}
			
			layout.setItemData(leftItem, rightItem, position);
		}
		
		return view;
	}
	
	/**
	 * The loading row binds no data; a recycled view is returned as it is.
	 */
	public View setLoadingView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.common_loading, null);
		}
		
		return view;
	}	
	
	@Override
	public void items2Value_onClickItem(View view, int position, int index) {
		if (m_listener != null) {
			// Reverses the row mapping: position 3 with index 1 gives (3 - 1) * 2 + 1 = 5, the
			// part on the right of that row; taps are dropped while no listener is set.
			int nIndex = ((position - 1) * 2) + index;
			
			m_listener.racerPartAdapter_onPart(this, nIndex);
		}
	}	
}
