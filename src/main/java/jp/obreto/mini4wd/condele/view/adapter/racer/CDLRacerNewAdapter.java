/*
 * Feeds a list view with a header image, grid rows that each hold three items, and a loading row.
 * Each row's CDLTypeAdapterData gives its kind through type, and for grid rows its ln gives the
 * grid row number, so item rows count from ln rather than from list position. Each grid row pulls
 * three consecutive items from the list given to setItems and tells the grid layout each slot's
 * absolute index. A tap on a slot comes back through commonGrid3_onItem and reaches the listener
 * with that index unchanged.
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
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid3Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonHeaderLayout;

public class CDLRacerNewAdapter extends ArrayAdapter<CDLAdapterData>
    implements CDLCommonGrid3Layout.CDLCommonGrid3LayoutListener {

    /**
     * These type values also serve as view type ids, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public static final int CDL_TYPE_RACER_NEW_HEADER = 0;
    public static final int CDL_TYPE_RACER_NEW_ITEM = 1;
    public static final int CDL_TYPE_RACER_NEW_LOADING = 2;

    protected LayoutInflater layoutInflater_;

    /**
     * Items laid out three per grid row, in order; while null, every slot is cleared.
     */
    protected ArrayList<CDLItem> m_items = null;
    protected CDLRacerNewAdapterListener m_listener = null;

    public CDLRacerNewAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<CDLItem> items) {
        m_items = items;
    }

    public void setListener(CDLRacerNewAdapterListener listener) {
        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position)
    {
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);

        // An unknown type falls back to view type 0, the header's recycle pool.
        int nViewType = 0;
        switch (item.type) {
            case CDL_TYPE_RACER_NEW_HEADER:
                nViewType = CDL_TYPE_RACER_NEW_HEADER;
                break;
            case CDL_TYPE_RACER_NEW_ITEM:
                nViewType = CDL_TYPE_RACER_NEW_ITEM;
                break;
            case CDL_TYPE_RACER_NEW_LOADING:
                nViewType = CDL_TYPE_RACER_NEW_LOADING;
                break;
        }

        return nViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of view types getItemViewType can return, because ListView
        // recycles per type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a type no case handles, the recycled view (possibly null) is returned as is.
        View retView = convertView;

        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);

        switch (item.type) {
            case CDL_TYPE_RACER_NEW_HEADER:
                retView = setHeaderView(retView, position);
                break;
            case CDL_TYPE_RACER_NEW_ITEM:
                retView = setItemView(retView, position);
                break;
            case CDL_TYPE_RACER_NEW_LOADING:
                retView = setLoadingView(retView, position);
                break;
        }

        return retView;
    }

    public View setHeaderView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_header, null);
        }

        // The header needs no row data; it always shows the same drawable.
        CDLCommonHeaderLayout layout = (CDLCommonHeaderLayout)convertView;
        layout.setImageWithResId(R.drawable.profile_new);
        layout.makeView();

        return convertView;
    }

    public View setItemView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_grid3, null);
        }

        // Its ln is the grid row number; the header and loading rows are not counted in it.
        CDLTypeAdapterData nAdapterData = (CDLTypeAdapterData)getItem(nPosition);

        CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)convertView;
        // Setup and listener are applied on every bind, so recycled rows report to this adapter
        // too.
        layout.makeView();
        layout.setListener(this);

        if (m_items == null) {
            // With no list, each slot is given null and index 0, clearing what a recycled row
            // showed.
            layout.setItem(0, null, 0);
            layout.setItem(1, null, 0);
            layout.setItem(2, null, 0);
        }
        else {
            // three items per row: left, middle, right
            int nIndexL = nAdapterData.ln * 3;
            // Worked example: ln 2 gives indices 6, 7 and 8; with seven items, the middle and
            // right slots get null with indices 7 and 8.
            if (nIndexL < m_items.size()) {
                layout.setItem(0, m_items.get(nIndexL), nIndexL);
            }
            else {
                layout.setItem(0, null, nIndexL);
            }

            int nIndexM = nAdapterData.ln * 3 + 1;
            if (nIndexM < m_items.size()) {
                layout.setItem(1, m_items.get(nIndexM), nIndexM);
            }
            else {
                layout.setItem(1, null, nIndexM);
            }

            int nIndexR = nAdapterData.ln * 3 + 2;
            if (nIndexR < m_items.size()) {
                layout.setItem(2, m_items.get(nIndexR), nIndexR);
            }
            else {
                layout.setItem(2, null, nIndexR);
            }
        }

        return convertView;
    }

    public View setLoadingView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_loading, null);
        }

        return convertView;
    }

    @Override
    public void commonGrid3_onItem(View view, int nIndex) {
        if (m_listener != null) {
            // Forwards the index unchanged; setItemView gives each slot its absolute index into
            // m_items, not its slot number.
            m_listener.racerNewAdapter_onItem(CDLRacerNewAdapter.this, nIndex);
        }
    }

    /**
     * Receives the adapter and the index of the tapped item in the list given to setItems.
     */
    public interface CDLRacerNewAdapterListener {
        void racerNewAdapter_onItem(ArrayAdapter adapter, int nIndex);
    }
}
