/*
 * Feeds a ListView with a racer's posted diaries: a header row with a count, item rows each
 * holding two diaries, and an optional loading row. List elements are cast to CDLTypeAdapterData
 * and their type picks the setter in getView; those types are also the view type ids. Diaries from
 * setDiaries are wrapped in new CDLItem objects tagged with type 6 on each bind, while the header
 * number comes separately from setCount. A tap is turned back into an index into the diary list
 * and sent to the listener.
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
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLRacerDiaryAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

    /**
     * Row type codes 0 to 2, used directly as view type ids, so getViewTypeCount returns 3.
     */
    public final static int CDL_TYPE_RACER_DIARY_HEADER = 0;
    public final static int CDL_TYPE_RACER_DIARY_ITEM = CDL_TYPE_RACER_DIARY_HEADER + 1;
    public final static int CDL_TYPE_RACER_DIARY_LOADING = CDL_TYPE_RACER_DIARY_ITEM + 1;

    protected LayoutInflater layoutInflater_ = null;
    /**
     * Set by setDiaries; while null, item rows are still inflated and built but receive no diary
     * data.
     */
    protected ArrayList<CDLDiary> m_diaries = null;
    /**
     * Shown as the header number; stays 0 until setCount is called, and is not derived from
     * m_diaries.
     */
    protected int m_nCount = 0;
    protected CDLRacerDiaryAdapterListener m_listener = null;

    public CDLRacerDiaryAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDiaries(ArrayList<CDLDiary> diaries) {
        m_diaries = diaries;
    }

    public void setCount(int nCount) {
        m_nCount = nCount;
    }

    public void setListener(CDLRacerDiaryAdapterListener listener) {
        m_listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return CDL_TYPE_RACER_DIARY_LOADING + 1;
    }

    /**
     * Known types map to themselves; any other value falls back to the header id 0.
     */
    @Override
    public int getItemViewType(int position) {
        final CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        int ret = CDL_TYPE_RACER_DIARY_HEADER;
        switch (item.type) {
            case CDL_TYPE_RACER_DIARY_HEADER:
                ret = CDL_TYPE_RACER_DIARY_HEADER;
                break;
            case CDL_TYPE_RACER_DIARY_ITEM:
                ret = CDL_TYPE_RACER_DIARY_ITEM;
                break;
            case CDL_TYPE_RACER_DIARY_LOADING:
                ret = CDL_TYPE_RACER_DIARY_LOADING;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Recycled views come only from the same view type id, which lets each setter cast them to its
     * layout class. An unknown type returns the passed view unchanged.
     */
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        final CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(index);
        switch (item.type) {
            case CDL_TYPE_RACER_DIARY_HEADER:
                view = setHeaderView(view, index);
                break;
            case CDL_TYPE_RACER_DIARY_ITEM:
                view = setDiaryView(view, index);
                break;
            case CDL_TYPE_RACER_DIARY_LOADING:
                view = setLoadingView(view, index);
                break;
            default:
                break;
        }
        return view;
    }

    public View setHeaderView(View view, int position) {
        if(null == view) {
            view = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout)view;
        subTitleLayout.setTextTitle(getContext().getString(R.string.post_diaries_list));
        // Joining with an empty string turns the int into its decimal text, for example 7 becomes
        // "7".
        subTitleLayout.setTextNum("" + m_nCount);
        subTitleLayout.setIconImage(R.drawable.common_ic_diary1);
        subTitleLayout.makeView(2);

        return view;
    }

    public View setDiaryView(View view, int position) {
        if(null==view) {
            view = layoutInflater_.inflate(R.layout.items2_value, null);
        }
        
        CDLItems2ValueLayout itemsLayout = (CDLItems2ValueLayout)view;
        itemsLayout.makeView();
        itemsLayout.setListener(this);
        if(null != m_diaries) {
            // row 0 is the header; each following row shows two diaries
            CDLItem item1 = null;
            // Position 1 gives diaries 0 and 1, position 4 gives diaries 6 and 7.
            int index1 = (position-1)*2;
            if(index1 < m_diaries.size()) {
                // A fresh CDLItem is created on every bind, so nothing is kept between rebinds of
                // the same row.
                item1 = new CDLItem();
                item1.type = 6;
                item1.object = m_diaries.get(index1);
            }
            CDLItem item2 = null;
            int index2 = index1 + 1;
            // With 7 diaries, position 4 reaches index 7, which is past the end, so item2 stays
            // null for that last row.
            if(index2 < m_diaries.size()) {
                item2 = new CDLItem();
                item2.type = 6;
                item2.object = m_diaries.get(index2);
            }
            itemsLayout.setItemData(item1, item2, position);
        }

        return view;
    }

    /**
     * Loading rows have nothing to bind, so a recycled view is returned as it came.
     */
    public View setLoadingView(View view, int position) {
        if(null == view) {
            view = layoutInflater_.inflate(R.layout.common_loading, null);
        }

        return view;
    }

    /**
     * Reverses the mapping in setDiaryView, with offset picking the half of the row: position 2
     * with offset 1 gives diary index 3. The index is passed on without being checked against
     * m_diaries.
     */
    @Override
    public void items2Value_onClickItem(View inViewItems, int position, int offset) {
        if(null != m_listener) {
            int index = (position-1)*2 + offset;
            m_listener.racerDiaryAdapter_onDiary(this, index);
        }
    }

    /**
     * Callback receiving this adapter and the diary's index in the list given to setDiaries.
     */
    public interface CDLRacerDiaryAdapterListener {
        public void racerDiaryAdapter_onDiary(ArrayAdapter adapter, int index);
    }
}
