/*
 * Presents diaries in a list: a header with a diary total, rows that each pair two diaries, and a
 * loading row. The row kind is taken from each CDLTypeAdapterData entry's type. The caller fills
 * the fields through setDiaries and setDiaryCount, and each bind reads them again. Pair rows send
 * clicks back to this adapter through CDLItems2ValueLayoutListener, where the row and cell are
 * mapped to a single diary index for machineDetailDiary_onClickItem.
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
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLMachineDetailDiaryAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {
    
    static public final int CDL_TYPE_MACHINE_DETAIL_DIARY_HEADER = 0;
    static public final int CDL_TYPE_MACHINE_DETAIL_DIARY_ITEM   = 1;
    /**
     * getViewTypeCount returns 3 to match these three kinds, so a new kind needs both changed.
     */
    static public final int CDL_TYPE_MACHINE_DETAIL_DIARY_LOADING = 2;

    private LayoutInflater layoutInflater_;
    private ArrayList<CDLDiary> m_diaries = null;
    /**
     * This header total is set apart from the loaded list, so it may exceed m_diaries.size().
     */
    private int  m_nDiaryCount = 0;
    
    // リスナ
    public interface CDLMachineDetailDiaryAdapterListener {
        void machineDetailDiary_onClickItem(int ln);
    }
    private CDLMachineDetailDiaryAdapterListener m_listener = null;
    
    public void setListener(CDLMachineDetailDiaryAdapterListener listener) {
        m_listener = listener;
    }
    
    @Override
    public int getViewTypeCount() {
        return 3;
    }
    
    public void setDiaries(ArrayList<CDLDiary> diaries) {
    	m_diaries = diaries;
    }
    
    public void setDiaryCount(int nCount) {
        m_nDiaryCount = nCount;
    }
    
    public CDLMachineDetailDiaryAdapter(Context context, int textViewRecourseId, List<CDLAdapterData> objects) {
        super(context, textViewRecourseId, objects);
        
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Each entry must cast to CDLTypeAdapterData. Unknown types map to the header kind.
        CDLTypeAdapterData adpData = (CDLTypeAdapterData)getItem(position);
        
        switch (adpData.type) {
        case 0: return CDL_TYPE_MACHINE_DETAIL_DIARY_HEADER;
        case 1: return CDL_TYPE_MACHINE_DETAIL_DIARY_ITEM;
        case 2: return CDL_TYPE_MACHINE_DETAIL_DIARY_LOADING;
        }
        
        return CDL_TYPE_MACHINE_DETAIL_DIARY_HEADER;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View           view;
        CDLTypeAdapterData adpData = (CDLTypeAdapterData)getItem(position);
        
        switch (adpData.type) {
        case 0:
            view = setSubTitleView(convertView, position);
            break;
        case 1:
            view = setItemView(convertView, position);
            break;
        case 2:
        	view = setLoadingView(convertView, position);
        	break;
        // An entry type with no case returns the recycled view untouched, or null if none was
        // given.
        default:
        	view = convertView;
        	break;
        }
        
        return view;
    }
    
    public View setSubTitleView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }
        CDLCommonSubTitleLayout view = (CDLCommonSubTitleLayout)convertView;
        
        view.setTextTitle(getContext().getString(R.string.diaies_title));
        
        // m_nDiaryCount is shown only after setDiaries has supplied a list. Otherwise the header
        // shows 0.
        if (m_diaries != null) {
            view.setTextNum("" + m_nDiaryCount);
        } else {
            view.setTextNum("0");
        }
         
        view.setIconImage(R.drawable.common_ic_diary1);
        view.makeView(1);
        
        return convertView;
    }
    
    public View setItemView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.items2_value, null);
        }
        CDLItems2ValueLayout view = (CDLItems2ValueLayout)convertView;
        
        view.makeView();
        // This adapter becomes the row's click listener on every bind.
        view.setListener(this);
        
        if (m_diaries != null) {
            CDLItem item_1 = null;
            CDLItem item_2 = null;
            // The header occupies position 0, so row p covers diaries 2(p-1) and 2(p-1)+1.
            // Position 1 shows indices 0 and 1; with 3 diaries, position 2 shows index 2 and
            // leaves the second cell null.
            if ((position-1)*2 < m_diaries.size()) {
                item_1 = new CDLItem();
                item_1.type   = 6;
                item_1.object = m_diaries.get((position-1)*2);
            }
            if ((position-1)*2+1 < m_diaries.size()) {
                item_2 = new CDLItem();
                item_2.type   = 6;
                item_2.object = m_diaries.get((position-1)*2+1);
            }
            view.setItemData(item_1, item_2, position);
        }
        
        return convertView;
    }
    
    public View setLoadingView(View convertView, int position) {
    	if (convertView == null) {
            // The loading row has no data to bind, so a reused view is returned as is.
            convertView = layoutInflater_.inflate(R.layout.common_loading, null);
        }
    	
        return convertView;
    }

    // items2_valueレイアウトリスナ
    @Override
    public void items2Value_onClickItem(View view, int row, int ln) {
        if (m_listener != null) {
            // This reverses the pairing used in setItemView: row 2 with ln 0 gives (2-1)*2+0 = 2.
            // With no listener set, the click is ignored.
            m_listener.machineDetailDiary_onClickItem((row-1)*2 + ln); 
        }
    }
}
