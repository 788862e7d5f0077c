/*
 * Displays a CDLPickup as a header row followed by two-column rows. The header's title comes from
 * the pickup itself rather than a string resource, and its count is the size of the pickup's
 * pickups list. Row p, from 1, shows pickups (p-1)*2 and (p-1)*2+1 in an items2_value cell. Those
 * entries are already CDLItem objects and are handed over unwrapped. Cell taps come back through
 * items2Value_onClickItem and are mapped to a flat pickup index for the listener.
 */
package jp.obreto.mini4wd.condele.view.adapter.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.pickup.CDLPickup;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLTopFreeAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

    public interface CDLTopFreeAdapterListener {
        void onClickItem(int idx);
    }

    private LayoutInflater layoutInflater_;

    /**
     * Held by reference from setPickup. When it is non-null, its pickups list must also be
     * non-null, since both the header and the cells read its size.
     */
    private CDLPickup m_pickup = null;
    private CDLTopFreeAdapterListener m_listener = null;

    public CDLTopFreeAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);


        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(CDLTopFreeAdapterListener listener) {
        m_listener = listener;
    }

    public void setPickup(CDLPickup pickup) {
        m_pickup = pickup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is always the header, whatever entry the adapter holds there.
        if (0 == position) {
            return setSubTitleView(convertView, position);
        } else {
            return setItemView(convertView, position);
        }
    }

    public View setSubTitleView(View v, int position) {
        if (v == null) {
            v = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout) v;

        // A null pickup gives an empty title and a count of "0".
        if (null != m_pickup) {
            layout.setTextTitle( m_pickup.title );
            layout.setTextNum("" + m_pickup.pickups.size());
        } else {
            layout.setTextTitle( "" );
            layout.setTextNum("0");
        }
        layout.setIconImage(R.drawable.common_ic_pickup1);
        layout.makeView(1);

        return v;
    }

    public View setItemView(View v, int position) {
        if (v == null) {
            v = layoutInflater_.inflate(R.layout.items2_value, null);
        }
        CDLItems2ValueLayout layout = (CDLItems2ValueLayout) v;

        // Runs before the null check, so cells are built and wired even with no pickup set.
        layout.makeView();
        layout.setListener(this);

        CDLItem item0 = null;
        CDLItem item1 = null;
        if (null != m_pickup) {
            // Position 3 maps to pickups 4 and 5.
            int idx = (position - 1) * 2;

            // Unlike the sibling adapters, entries are passed through as stored, keeping whatever
            // type each CDLItem already carries.
            item0 = (idx < m_pickup.pickups.size()) ? m_pickup.pickups.get(idx) : null;
            // The pre-increment makes the second slot read idx+1. With 5 pickups, row 3 gets
            // pickup 4 and null.
            item1 = (++idx < m_pickup.pickups.size()) ? m_pickup.pickups.get(idx) : null;

            // Passes the row position along; items2Value_onClickItem treats the position it
            // receives as this row position.
            layout.setItemData(item0, item1, position);
        }

        return v;
    }

    ////////////////////////////////////////////////////
    // CDLItems2ValueLayoutListener
    ////////////////////////////////////////////////////
    @Override
    public void items2Value_onClickItem(View view, int position, int column) {
        if (null != m_listener) {
            // Inverts the row mapping: row 3, column 0 gives 4. The index is passed without a
            // range check against pickups.
            m_listener.onClickItem(((position - 1) * 2) + column);
        }
    }

    @Override
    public int getItemViewType( int position ) {
        // Must match the position-0 branch in getView so recycled views match their casts.
        return (0 == position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
