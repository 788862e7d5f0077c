/*
 * Builds a tag search screen from row descriptors of four kinds: a header whose title depends on
 * the search target and whose number is the tag count, a text entry row, a pickup row, and one row
 * listing all tags at once. The setters for tags, target type, top-tag mode and listener only
 * store state, which is read when rows are bound. They should therefore be called before the list
 * is drawn, or be followed by notifyDataSetChanged. Tag taps and deletes from the tag list, and
 * submitted text from the entry field, are relayed to the listener with no null check, so
 * setListener must be called before any of those rows can fire.
 */
package jp.obreto.mini4wd.condele.view.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLSearchEntryLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLSearchPickupLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

public class CDLSearchTagAdapter extends ArrayAdapter<CDLAdapterData> implements CDLTagListLayout.CDLTagListLayoutListener, CDLSearchEntryLayout.CDLSearchEntryLayoutListener {
	public final static int CDL_SEARCH_TAG_VIEW_TYPE_HEADER = 0;
	public final static int CDL_SEARCH_TAG_VIEW_TYPE_ENTERY = 1;	
	public final static int CDL_SEARCH_TAG_VIEW_TYPE_PICKUP = 2;
	public final static int CDL_SEARCH_TAG_VIEW_TYPE_TAGS = 3;
	
	public interface CDLSearchTagAdapterListener {
		void searchTag_onTag(ArrayAdapter<CDLAdapterData> adapter, int nPosition);
		void searchTag_onTagDelete(ArrayAdapter<CDLAdapterData> adapter, int nPosition);
		void searchTag_onEnterTag(ArrayAdapter<CDLAdapterData> adapter, String strText);
	}
	
	protected LayoutInflater layoutInflater_;
	/**
	 * Shared by the header count and the tag list row; while it is null the count shows 0 and the
	 * tag list is not given any tags.
	 */
	protected ArrayList<String> m_tags;
	/**
	 * Search target that selects the header title; any value other than 1, 2 or 3 leaves the title
	 * empty.
	 */
	protected int m_type = 0;
	protected boolean m_bTopTags = false;
	protected CDLSearchTagAdapterListener m_listener = null;

	public CDLSearchTagAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
		super(context, textViewResourceId, objects);
		
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTags(ArrayList<String> words) {
		m_tags = words;
	}
	
	public void setType(int nType) {
		m_type = nType;
	}
	
	/** Popular tags: the first three highlighted and none deletable; else a deletable history. */
	public void setTopTags(boolean bTopTags) {
		m_bTopTags = bTopTags;
	}
	
	public void setListener(CDLSearchTagAdapterListener listener) {
		m_listener = listener;
	}
	
	/**
	 * Passes the four known descriptor types through and maps unknown ones to 0, keeping results
	 * within the four kinds from getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		int nViewType = 0;
		
		switch (data.type) {
		case CDL_SEARCH_TAG_VIEW_TYPE_HEADER:
			nViewType = 0;
			break;
			
		case CDL_SEARCH_TAG_VIEW_TYPE_ENTERY:
			nViewType = 1;
			break;
			
		case CDL_SEARCH_TAG_VIEW_TYPE_PICKUP:
			nViewType = 2;
			break;
			
		case CDL_SEARCH_TAG_VIEW_TYPE_TAGS:
			nViewType = 3;
			break;			
		}
		
		return nViewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		View ret = view;
		
		switch (data.type) {
		case CDL_SEARCH_TAG_VIEW_TYPE_HEADER:
			ret = setSubTitleView(view, position);
			break;
			
		case CDL_SEARCH_TAG_VIEW_TYPE_ENTERY:
			ret = setEntryView(view, position);
			break;
			
		case CDL_SEARCH_TAG_VIEW_TYPE_PICKUP:
			ret = setPickupView(view, position);
			break;
			
		case CDL_SEARCH_TAG_VIEW_TYPE_TAGS:
			ret = setTagListView(view, position);
			break;			
		}
		
		// An unknown type returns the incoming view unchanged.
		return ret;		
	}
	
	public View setSubTitleView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.common_sub_title, null);
		}
		
		CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)view;
		
		// 1: machines, 2: parts, 3: circuits
		if (m_type == 1) {
			layout.setTextTitle(getContext().getString(R.string.search_machine_by_tag));
		}
		else if (m_type == 2) {
			layout.setTextTitle(getContext().getString(R.string.search_part_by_tag));
		}
		else if (m_type == 3) {
			layout.setTextTitle(getContext().getString(R.string.search_circuit_by_tag));
		}
		else {
			layout.setTextTitle("");
		}
		
		// The number shown is the tag count, or 0 until setTags has supplied a list.
		if (m_tags != null) {
			layout.setTextNum("" + m_tags.size());	
		}
		else {
			layout.setTextNum("0");
		}
						
		layout.setIconImage(R.drawable.common_ic_tag1);
		layout.makeView(1);
		
		return view;
	}
	
	/**
	 * The pickup row takes no adapter state; it is inflated once and rebuilt with makeView on each
	 * bind.
	 */
	public View setPickupView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.search_pickup, null);
		}
		
		CDLSearchPickupLayout layout = (CDLSearchPickupLayout)view;
		layout.makeView();
				
		return view;
	}	
	
	public View setTagListView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.tag_list, null);
		}
		
		CDLTagListLayout layout = (CDLTagListLayout)view;
		
		if (m_tags != null) {
			// All tags go into this single row; the second argument is the inverse of the top-tag
			// flag and the third is the flag itself, so either mode turns on exactly one of the
			// two behaviours.
			layout.setTagList(m_tags, !m_bTopTags, m_bTopTags);
		}

		layout.setListener(this);
		
		return view;
	}
	
	public View setEntryView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.search_entry, null);
		}
		
		CDLSearchEntryLayout layout = (CDLSearchEntryLayout)view;
		layout.makeView();
		// The entry row reports submitted text back through searchEntry_onEnter.
		layout.setListener(this);
		
		return view;
	}

	/**
	 * The position comes from the tag list layout and is passed on without the row offset
	 * arithmetic the other adapters use, since all tags share one row.
	 */
	@Override
	public void tagList_onTagDelete(View view, int nPosition) {
		m_listener.searchTag_onTagDelete(this, nPosition);
	}

	@Override
	public void tagList_onTag(View view, int nPosition) {
		m_listener.searchTag_onTag(this, nPosition);
	}

	/**
	 * Forwards the entered text without checking it here.
	 */
	@Override
	public void searchEntry_onEnter(View view, String strText) {
		m_listener.searchTag_onEnterTag(this, strText);
	}	
}
