/*
 * Feeds a ListView with a racer's COOL entries: a header row showing a number, item rows each
 * holding two entries, and an optional loading row. List elements are cast to CDLTypeAdapterData
 * and their type picks the setter in getView; those types are also the view type ids. Entries
 * arrive from setItems already as CDLItem objects and go to the two-value layout unchanged, while
 * the header number is the string given to setCC. A tap is turned back into an index into that
 * item list and sent to the listener.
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
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLRacerCoolAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

    /**
     * Row type codes 0 to 2, also used as view type ids, so getViewTypeCount returns 3.
     */
    public final static int CDL_TYPE_RACER_COOL_HEADER = 0;
    public final static int CDL_TYPE_RACER_COOL_ITEM = CDL_TYPE_RACER_COOL_HEADER + 1;
    public final static int CDL_TYPE_RACER_LOADING = CDL_TYPE_RACER_COOL_ITEM + 1;

    protected LayoutInflater layoutInflater_ = null;
    /**
     * Already CDLItem objects, so rows pass them on without wrapping; while null, item rows get no
     * data.
     */
    protected ArrayList<CDLItem> m_items = null;
    protected CDLRacerCoolAdapterListener m_listener = null;
    /**
     * Header number text; package-private, and null until setCC is called.
     */
    String CC;

    public CDLRacerCoolAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<CDLItem> cds) {
        m_items = cds;
    }

    public void setListener(CDLRacerCoolAdapterListener listener) {
        m_listener = listener;
    }

    public void setCC(String count) {
        CC = count;
    }


    @Override
    public int getViewTypeCount() {
        return CDL_TYPE_RACER_LOADING + 1;
    }

    /**
     * Known types map to themselves; any other value falls back to the header id 0.
     */
    @Override
    public int getItemViewType(int position) {
        final CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        int ret = CDL_TYPE_RACER_COOL_HEADER;
        switch (item.type) {
            case CDL_TYPE_RACER_COOL_HEADER:
                ret = CDL_TYPE_RACER_COOL_HEADER;
                break;
            case CDL_TYPE_RACER_COOL_ITEM:
                ret = CDL_TYPE_RACER_COOL_ITEM;
                break;
            case CDL_TYPE_RACER_LOADING:
                ret = CDL_TYPE_RACER_LOADING;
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
            case CDL_TYPE_RACER_COOL_HEADER:
                view = setHeaderView(view, index);
                break;
            case CDL_TYPE_RACER_COOL_ITEM:
                view = setItemView(view, index);
                break;
            case CDL_TYPE_RACER_LOADING:
                view = getLoadingView(view, index);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Called from getView like the other setters; loading rows have nothing to bind, so a recycled
     * view is returned as it came.
     */
    public View getLoadingView(View view, int index) {
        if(null == view) {
            view = layoutInflater_.inflate(R.layout.common_loading, null);
        }

        return view;
    }

    public View setHeaderView(View view, int position) {
        if(null == view) {
            view = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout)view;
        subTitleLayout.setTextTitle("COOL");
        // CC is shown only once an item list is set, and "0" before that; if setItems was called
        // but setCC was not, the value passed is null.
        if(null != m_items) {
            subTitleLayout.setTextNum(CC);
        }
        else {
            subTitleLayout.setTextNum("0");
        }
        subTitleLayout.setIconImage(R.drawable.common_ic_cool1);
        subTitleLayout.makeView(2);

        return view;
    }

    public View setItemView(View view, int position) {
        if(null==view) {
            view = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        CDLItems2ValueLayout itemsLayout = (CDLItems2ValueLayout)view;
        itemsLayout.makeView();
        itemsLayout.setListener(this);
        if(null != m_items) {
            // row 0 is the header; each following row shows two items
            CDLItem item1 = null;
            // Position 1 gives entries 0 and 1, position 2 gives entries 2 and 3.
            int index1 = (position-1)*2;
            if(index1 < m_items.size()) {
                item1 = m_items.get(index1);
            }
            CDLItem item2 = null;
            int index2 = index1 + 1;
            // With 3 entries, position 2 reaches index 3, which is past the end, so item2 stays
            // null for that row.
            if(index2 < m_items.size()) {
                item2 = m_items.get(index2);
            }
            itemsLayout.setItemData(item1, item2, position);
        }

        return view;
    }

    /**
     * Reverses the mapping in setItemView, with offset picking the half of the row: position 3
     * with offset 0 gives entry 4. The index is passed on without being checked against m_items.
     */
    @Override
    public void items2Value_onClickItem(View inViewItems, int position, int offset) {
        if(null != m_listener) {
            int index = (position-1)*2 + offset;
            m_listener.racerCoolAdapter_onItem(this, index);
        }
    }

    /**
     * Callback receiving this adapter and the entry's index in the list given to setItems.
     */
    public interface CDLRacerCoolAdapterListener {
        public void racerCoolAdapter_onItem(ArrayAdapter adapter, int index);
    }
}
