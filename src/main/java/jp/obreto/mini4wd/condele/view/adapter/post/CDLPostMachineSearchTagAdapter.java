/*
 * Backs a fixed three-row tag search screen. Row 0 is a search entry, row 1 is a section header
 * with a search image, and row 2 is a tag list built from the item's object. The view type is the
 * position itself, so each row recycles only into its own slot. The entry view is inflated once in
 * the constructor and handed back for row 0 on every call, so typed text stays across scrolling
 * and getEntryString can read it at any time. Tag taps arrive at tagList_onTag and are passed on
 * to the listener from setListener.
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
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSectionHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagSearchEntryLayout;

public class CDLPostMachineSearchTagAdapter extends ArrayAdapter<CDLAdapterData> implements CDLTagListLayout.CDLTagListLayoutListener {
	
	private LayoutInflater layoutInflater_;
	
	/**
	 * The adapter owns this single instance. convertView is ignored for row 0, so this same view
	 * is the one shown.
	 */
	private CDLTagSearchEntryLayout m_layoutEntry = null;
	private CDLPostMachineSearchTagAdapterListener m_listener = null;
	
	public CDLPostMachineSearchTagAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // makeView runs once here, not on each bind as it does for the other rows.
        m_layoutEntry = (CDLTagSearchEntryLayout)layoutInflater_.inflate(R.layout.tag_search_entry, null);
        m_layoutEntry.makeView();
    }
    
    public void setListener(CDLPostMachineSearchTagAdapterListener listener){
    	m_listener = listener;
    }
    
    public String getEntryString(){
    	return m_layoutEntry.getEntryString();
    }
    
    @Override
    public int getViewTypeCount(){
    	return 3;
    }
    
	@Override
	public int getItemViewType(int position){
    	// Positions 0, 1 and 2 map to view types 0, 1 and 2, matching the count of 3.
    	return position;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	switch (position) {
		case 0:
			// 検索エントリ
			convertView = setSearchEntryView(convertView, position);
			break;
		case 1:
			// セクションヘッダー
			convertView = setSectionHeaderView(convertView, position);
			break;
		case 2:
			// タグリスト
			convertView = setTagListView(convertView, position);
			break;

		// Positions past 2 get convertView back untouched.
		default:
			break;
		}
    	return convertView;
	}
	
    public View setSearchEntryView(View convertView, int position){
    	return m_layoutEntry;
    }
    
    public View setSectionHeaderView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.common_section_header, null);
    	}
    	CDLCommonSectionHeaderLayout layout = (CDLCommonSectionHeaderLayout)convertView;
    	layout.setImageWithResId(R.drawable.search_push);
    	layout.makeView();
    	return convertView;
    }
    
    public View setTagListView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.tag_list, null);
    	}
    	
    	CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
    	CDLTagListLayout layout = (CDLTagListLayout)convertView;
    	// The listener is set on every bind so that a recycled list still reports to this adapter.
    	layout.setListener(this);
    	
    	// A null object leaves the list as inflated or as last bound. The second argument is false
    	// here, while CDLPostPartAdapter, which handles tag deletion, passes true.
    	if(data.object != null){
    		layout.setTagList((ArrayList)data.object, false);
    	}
    	return convertView;
    }
    
    public interface CDLPostMachineSearchTagAdapterListener{
    	public void onTag(int index);
    }
    
	/**
	 * Only the tag index is forwarded and the view is dropped. Nothing happens when no listener is
	 * set.
	 */
	@Override
	public void tagList_onTag(View view, int index) {
		if(m_listener != null){
			m_listener.onTag(index);
		}
	}
    
	/**
	 * Deletion callbacks from the tag list are ignored on this screen.
	 */
	@Override
	public void tagList_onTagDelete(View view, int index) {
		
	}

}
