/*
 * Feeds a ListView that holds two event sections. The first covers events the user holds, with a
 * header, a premium notice, a new-post button, event cells, a more row and a loading row. The
 * second covers events the user has entered, with a header showing a count, event cells and a
 * loading row. The CDLTypeAdapterData type at each position picks the row kind in both
 * getItemViewType and getView, and its ln field indexes into whichever of the two event lists that
 * section uses. The lists, the entry count and the listener come in through setters, and taps on
 * the button and notice layouts are forwarded to that listener.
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
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonMoreLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonPostButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitle2Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailNotPremiumLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPit4ValueCellLayout;

public class CDLPitEventAdapter extends ArrayAdapter<CDLAdapterData>
	implements CDLCommonPostButtonLayout.CDLCommonPostButtonLayoutListener, 
			   CDLDetailNotPremiumLayout.CDLDetailNotPremiumLayoutListener
{
	// ===============================================
	// Definition
	// ===============================================
	public static final int CDL_TYPE_PIT_POST_EVENT_HEADER     = 0;
	/**
	 * These type values double as view type ids: the post section uses 0 to 5 and the entry
	 * section 6 to 8, all below getViewTypeCount.
	 */
	public static final int CDL_TYPE_PIT_POST_EVENT_NOT_PREMIUM = 1;
	public static final int CDL_TYPE_PIT_POST_EVENT_NEW_BUTTON  = 2;
	public static final int CDL_TYPE_PIT_POST_EVENT_ITEM        = 3;
	public static final int CDL_TYPE_PIT_POST_EVENT_MORE        = 4;
	public static final int CDL_TYPE_PIT_POST_EVENT_LOADING     = 5;
	public static final int CDL_TYPE_PIT_ENTRY_EVENT_HEADER     = 6;
	public static final int CDL_TYPE_PIT_ENTRY_EVENT_ITEM       = 7;
	public static final int CDL_TYPE_PIT_ENTRY_EVENT_LOADING    = 8;

	public interface CDLPitEventAdapterListener 
	{
		void pitEventAdapter_onNewEvent(ArrayAdapter adapter);
		void pitEventAdapter_onPremiumInfo(ArrayAdapter adapter);
	}

	// ===============================================
	// Member variable
	// ===============================================	
    // Inflater
    protected LayoutInflater layoutInflater_ = null;

    /**
     * Events shown by entry rows. This list also decides whether the entry header shows
     * m_entryCount or "0".
     */
    protected ArrayList<CDLEvent> m_entryEvents = null;
    /**
     * Events shown by the held-event rows of the post section, indexed by each row's ln.
     */
    protected ArrayList<CDLEvent> m_holdEvents = null;
    /**
     * Count shown in the entry header. It is set apart from m_entryEvents, so it need not equal
     * that list's size.
     */
    protected int m_entryCount = 0;
	protected CDLPitEventAdapterListener m_listener;
	
	// ===============================================
	// Public method
	// ===============================================
	public CDLPitEventAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) 
	{
		super(context, textViewResourceId, objects);
		
		// Inflater
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// ===============================================
	// Public method
	// ===============================================
	public void setEntryEvents(ArrayList<CDLEvent> entryEvents)
	{
		m_entryEvents = entryEvents;
	}

	public void setHoldEvents(ArrayList<CDLEvent> holdEvents)
	{
		m_holdEvents = holdEvents;
	}	
	
	public void setListener(CDLPitEventAdapterListener listener)
	{
		m_listener = listener;
	}
	
	public void setEntryCount(int count)
	{
		m_entryCount = count;
	}
	
	// ===============================================
	// Override method
	// ===============================================
	@Override
	public int getViewTypeCount() 
	{
		// View types are numbered 0 to 8
		return 9;
	}

	@Override
	public int getItemViewType(int position)
	{
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		// Any type outside the nine constants maps to 0, the post header view type.
		int result = CDL_TYPE_PIT_POST_EVENT_HEADER;
		switch (p.type) {
		case CDL_TYPE_PIT_POST_EVENT_HEADER:
        	result = CDL_TYPE_PIT_POST_EVENT_HEADER;
        	break;
		case CDL_TYPE_PIT_POST_EVENT_NOT_PREMIUM:
			result = CDL_TYPE_PIT_POST_EVENT_NOT_PREMIUM;
			break;
		case CDL_TYPE_PIT_POST_EVENT_NEW_BUTTON:
			result = CDL_TYPE_PIT_POST_EVENT_NEW_BUTTON;
			break;
		case CDL_TYPE_PIT_POST_EVENT_ITEM:
			result = CDL_TYPE_PIT_POST_EVENT_ITEM;
			break;
		case CDL_TYPE_PIT_POST_EVENT_MORE:
			result = CDL_TYPE_PIT_POST_EVENT_MORE;
			break;
		case CDL_TYPE_PIT_POST_EVENT_LOADING:
			result = CDL_TYPE_PIT_POST_EVENT_LOADING;
			break;
		case CDL_TYPE_PIT_ENTRY_EVENT_HEADER:
        	result = CDL_TYPE_PIT_ENTRY_EVENT_HEADER;
        	break;
		case CDL_TYPE_PIT_ENTRY_EVENT_ITEM:
			result = CDL_TYPE_PIT_ENTRY_EVENT_ITEM;
			break;
		case CDL_TYPE_PIT_ENTRY_EVENT_LOADING:
			result = CDL_TYPE_PIT_ENTRY_EVENT_LOADING;
			break;
        }
		return result;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// Each helper casts the recycled view to the layout its row type inflates, so this mapping
		// must agree with getItemViewType. Unknown types return convertView unchanged.
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		View v = convertView;
		switch (p.type) {
		case CDL_TYPE_PIT_POST_EVENT_HEADER:
			v = setPostHeaderView(convertView);
        	break;
		case CDL_TYPE_PIT_POST_EVENT_NOT_PREMIUM:
			v = setNotPremiumInfo(convertView);
			break;
		case CDL_TYPE_PIT_POST_EVENT_NEW_BUTTON:
			v = setNewButtonView(convertView);
			break;
		case CDL_TYPE_PIT_POST_EVENT_ITEM:
			v = setHoldEventView(convertView, position);
			break;
		case CDL_TYPE_PIT_POST_EVENT_MORE:
			v = setMore(convertView);
			break;
		case CDL_TYPE_PIT_POST_EVENT_LOADING:
			v = setPostLoading(convertView);
			break;
		case CDL_TYPE_PIT_ENTRY_EVENT_HEADER:
			v = setEntryHeaderView(convertView);
        	break;
		case CDL_TYPE_PIT_ENTRY_EVENT_ITEM:
			v = setEntryEventView(convertView, position);
			break;
		case CDL_TYPE_PIT_ENTRY_EVENT_LOADING:
			v = setEntryEventLoading(convertView);
			break;
        }
		return v;
    }
	
    
	public View setPostHeaderView(View convertView)
    {
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_sub_title2, null);
		}

		// 付属のviewへデータを設定します。
		CDLCommonSubTitle2Layout titleLayout = (CDLCommonSubTitle2Layout)v;		
		titleLayout.setTextTitle(getContext().getString(R.string.my_event_list));		
		// The post header passes null instead of a count, unlike the entry header.
		titleLayout.setTextNum(null);
		titleLayout.setIconImage(R.drawable.common_ic_event1);
		titleLayout.makeView(3);
		return v;
	}
	public View setEntryHeaderView(View convertView)
    {
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_sub_title, null);
		}

		// 付属のviewへデータを設定します。
		CDLCommonSubTitleLayout titleLayout = (CDLCommonSubTitleLayout)v;		
		titleLayout.setTextTitle(getContext().getString(R.string.entry_event_list));		
		// m_entryCount is shown only once the entry list is set; before that the header shows "0".
		if (m_entryEvents != null) {
			titleLayout.setTextNum("" + m_entryCount);
		} else {
		    titleLayout.setTextNum("0");
		}
		titleLayout.setIconImage(R.drawable.common_ic_event1);
		titleLayout.makeView(1);
		return v;
	}
	
	public View setNotPremiumInfo(View convertView)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.detail_non_premium, null);
		}
		
		// 付属のviewへデータを設定します。
		CDLDetailNotPremiumLayout notpremLayout = (CDLDetailNotPremiumLayout)v;
		// The listener is set on each bind because the view may be recycled from another row of
		// this type.
		notpremLayout.setListener(this);
		notpremLayout.setTitleText(getContext().getString(R.string.post_event_info));
		notpremLayout.setSubText(getContext().getString(R.string.postint_event_is_need_premium));
		notpremLayout.makeView();
		return v;
	}
	
	public View setNewButtonView(View convertView)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_post_button, null);
		}
		
		// 付属のviewへデータを設定します。
		CDLCommonPostButtonLayout buttonLayout = (CDLCommonPostButtonLayout)v;
		buttonLayout.setListener(this);
		buttonLayout.makeView();
		return v;
	}	
	
	public View setHoldEventView(View convertView, int position)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.pit_4value_cell, null);
		}
		CDLPit4ValueCellLayout pit4Layout = (CDLPit4ValueCellLayout)v;
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
	    // ln indexes m_holdEvents. When the list is unset or ln is past its end, makeView still
	    // runs but no event data is set on this bind.
	    if (m_holdEvents != null && p.ln < m_holdEvents.size()) {
	    	pit4Layout.setEventData(m_holdEvents.get(p.ln));
	    }
	    pit4Layout.makeView();
		return v;
	}
	
	public View setEntryEventView(View convertView, int position)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.pit_4value_cell, null);
		}
		CDLPit4ValueCellLayout pit4Layout = (CDLPit4ValueCellLayout)v;
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		// Works like held events but reads m_entryEvents. Both sections share the pit_4value_cell
		// layout yet keep separate view types, so a recycled cell only moves within its own
		// section.
		if (m_entryEvents != null && p.ln < m_entryEvents.size()) {
	    	pit4Layout.setEventData(m_entryEvents.get(p.ln));
	    }
		pit4Layout.makeView();
		return v;
	}

	/**
	 * The entry and post loading rows inflate the same layout but keep their own view types.
	 */
	public View setEntryEventLoading(View convertView)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		return v;
	}
	
	public View setMore(View convertView)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_more, null);
		}
		
		// The more row only gets makeView here; this adapter attaches no listener to it.
		CDLCommonMoreLayout moreLayout = (CDLCommonMoreLayout)v;
		moreLayout.makeView();
		return v;
	}
	
	public View setPostLoading(View convertView)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		return v;
	}
	
	// ===============================================
	// CDLCommonPostButtonLayoutListener
	// ===============================================
	@Override
	public void commonPostButton_onButton(View view)
	{
		if (m_listener != null) {
			// Passes the adapter itself, and drops the tap when no listener is set.
			m_listener.pitEventAdapter_onNewEvent(this);
		}
	}
	
	// ===============================================
	// CDLDetailNotPremiumLayoutListener
	// ===============================================
	@Override
	public void detailNotPremium_onPremiumInfo(View view)
	{
		if (m_listener != null) {
			// Same forwarding as the post button, for the premium notice.
			m_listener.pitEventAdapter_onPremiumInfo(this);
		}
	}
}
