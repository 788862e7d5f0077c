/*
 * Feeds a ListView for the diary section: a header with a diary count, a notice about posting
 * needing premium, a new-post button, one cell per diary and a loading row. getItemViewType and
 * getView both switch on the type of the CDLTypeAdapterData at each position. Diary rows use that
 * data's ln field as an index into the list passed to setDiaries. The header count comes from
 * setDiaryCount and is kept apart from the list. The adapter registers itself as listener on the
 * button and notice layouts and forwards their taps to its own listener, passing itself.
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
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonPostButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailNotPremiumLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPit3ValueCellLayout;

public class CDLPitDiaryAdapter extends ArrayAdapter<CDLAdapterData> 
	implements CDLCommonPostButtonLayout.CDLCommonPostButtonLayoutListener, 
			   CDLDetailNotPremiumLayout.CDLDetailNotPremiumLayoutListener
{
	// ===============================================
	// Definition
	// ===============================================
	public static final int CDL_TYPE_PIT_DIARY_HEADER     = 0;
	/**
	 * These type values double as view type ids, so they must stay within 0 to 4 to match
	 * getViewTypeCount.
	 */
	public static final int CDL_TYPE_PIT_DIARY_NOT_PREMIUM = 1;
	public static final int CDL_TYPE_PIT_DIARY_NEW_BUTTON  = 2;
	public static final int CDL_TYPE_PIT_DIARY_ITEM        = 3;
	public static final int CDL_TYPE_PIT_DIARY_LOADING     = 4;

	public interface CDLPitDiaryAdapterListener 
	{
		void pitDiaryAdapter_onNewDiary(ArrayAdapter adapter);
		void pitDiaryAdapter_onPremiumInfo(ArrayAdapter adapter);
	}

	// ===============================================
	// Member variable
	// ===============================================	
    // Inflater
    protected LayoutInflater layoutInflater_ = null;

	protected ArrayList<CDLDiary> m_diaries = null;
	/**
	 * Total shown in the header. It is set separately, so it need not equal the size of m_diaries.
	 */
	protected int m_diaryCount = 0;
	/**
	 * This may stay null; taps from the button or the notice are then dropped.
	 */
	protected CDLPitDiaryAdapterListener m_listener;
	
	// ===============================================
	// Public method
	// ===============================================
	public CDLPitDiaryAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) 
	{
		super(context, textViewResourceId, objects);
		
		// Inflater
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// ===============================================
	// Public method
	// ===============================================
	public void setDiaries(ArrayList<CDLDiary> diaries)
	{
		m_diaries = diaries;
	}
	
	public void setListener(CDLPitDiaryAdapterListener listener)
	{
		m_listener = listener;
	}
	
	public void setDiaryCount(int count)
	{
		m_diaryCount = count;
	}
	
	// ===============================================
	// Override method
	// ===============================================
	@Override
	public int getViewTypeCount() 
	{
		// ビューの種類数を指定します。
		return 5;
	}

	@Override
	public int getItemViewType(int position)
	{
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		// Any type outside the five constants maps to 0, the header view type.
		int result = CDL_TYPE_PIT_DIARY_HEADER;
		switch (p.type) {
		case CDL_TYPE_PIT_DIARY_HEADER: 
        	result = CDL_TYPE_PIT_DIARY_HEADER;
        	break;
		case CDL_TYPE_PIT_DIARY_NOT_PREMIUM:
			result = CDL_TYPE_PIT_DIARY_NOT_PREMIUM;
			break;
		case CDL_TYPE_PIT_DIARY_NEW_BUTTON:
			result = CDL_TYPE_PIT_DIARY_NEW_BUTTON;
			break;
		case CDL_TYPE_PIT_DIARY_ITEM:
			result = CDL_TYPE_PIT_DIARY_ITEM;
			break;
		case CDL_TYPE_PIT_DIARY_LOADING:
			result = CDL_TYPE_PIT_DIARY_LOADING;
			break;
        }
		return result;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// Each helper must inflate the layout for the same view type that getItemViewType reports,
		// because ListView hands back a recycled view of that type and the helpers cast it without
		// a check. Unknown types return convertView unchanged.
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		View v = convertView;
		switch (p.type) {
		case CDL_TYPE_PIT_DIARY_HEADER: 
			v = setPitHeaderView(convertView);
        	break;
		case CDL_TYPE_PIT_DIARY_NOT_PREMIUM:
			v = setNotPremiumInfo(convertView);
			break;
		case CDL_TYPE_PIT_DIARY_NEW_BUTTON:
			v = setNewButtonView(convertView);
			break;
		case CDL_TYPE_PIT_DIARY_ITEM:
			v = setDiaryView(convertView, position);
			break;
		case CDL_TYPE_PIT_DIARY_LOADING:
			v = setLoadingView(convertView);
			break;
        }
		return v;
    }
	
    
	public View setPitHeaderView(View convertView)
    {
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_sub_title, null);
		}

		// 付属のviewへデータを設定します。
		CDLCommonSubTitleLayout titleLayout = (CDLCommonSubTitleLayout)v;		
		titleLayout.setTextTitle(getContext().getString(R.string.post_diary_list));		
		// Concatenating with "" turns the int into its decimal text, so 12 becomes "12".
		titleLayout.setTextNum("" + m_diaryCount);
		titleLayout.setIconImage(R.drawable.common_ic_diary1);
		titleLayout.makeView(3);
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
		// The listener is set on each bind because the view may be recycled.
		notpremLayout.setListener(this);
		notpremLayout.setTitleText(getContext().getString(R.string.post_diary_info));
		notpremLayout.setSubText(getContext().getString(R.string.postint_diary_is_need_premium));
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
	
	
	public View setDiaryView(View convertView, int position)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.pit_3value_cell, null);
		}
		CDLPit3ValueCellLayout pit3Layout = (CDLPit3ValueCellLayout)v;
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		pit3Layout.makeView();
		// p.ln is the diary's index in m_diaries, not the list position. When the list is unset or
		// ln is past its end, no diary data is set on the cell and only makeView has run.
		if (m_diaries != null && p.ln < m_diaries.size()) {
			pit3Layout.setDiaryData(m_diaries.get(p.ln));
		}
		return v;
	}
	
	public View setLoadingView(View convertView)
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
			// Passes the adapter itself so a shared listener can tell which adapter raised the
			// tap.
			m_listener.pitDiaryAdapter_onNewDiary(this);
		}
	}
	
	// ===============================================
	// CDLDetailNotPremiumLayoutListener
	// ===============================================
	@Override
	public void detailNotPremium_onPremiumInfo(View view)
	{
		if (m_listener != null) {
			// Same pattern as the button: the adapter itself goes to the listener, and the tap is
			// dropped when no listener is set.
			m_listener.pitDiaryAdapter_onPremiumInfo(this);
		}
	}
}
