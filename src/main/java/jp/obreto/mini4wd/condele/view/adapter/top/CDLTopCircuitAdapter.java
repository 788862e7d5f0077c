/*
 * Lays out a list whose position 0 is a subtitle header (pickup-circuit title, circuit count,
 * circuit icon). Every later position shows two circuits side by side in an items2_value cell. Row
 * p, counting from 1, holds circuits (p-1)*2 and (p-1)*2+1, each wrapped in a CDLItem of type 3.
 * Cell taps come back through items2Value_onClickItem and are turned into a flat circuit index for
 * the listener. The list's row count comes from the ArrayAdapter's own objects list, so the caller
 * must size it to one header plus enough rows for the circuits.
 */
package jp.obreto.mini4wd.condele.view.adapter.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLTopCircuitAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

    public interface CDLTopCircuitAdapterListener {
        void onClickItem(int idx);
    }

    private LayoutInflater layoutInflater_;

    /**
     * Held by reference from setCircuits. When null, the header shows "0" and item cells get no
     * data.
     */
    private ArrayList<CDLCircuit> m_circuits = null;
    private CDLTopCircuitAdapterListener m_listener = null;

    public CDLTopCircuitAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);


        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(CDLTopCircuitAdapterListener listener) {
        m_listener = listener;
    }

    public void setCircuits( ArrayList<CDLCircuit> circuits ) {
        m_circuits = circuits;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is always the header, whatever CDLAdapterData sits at that position.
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

        layout.setTextTitle( getContext().getString( R.string.pickup_circuit ));
        if (null != m_circuits) {
            layout.setTextNum("" + m_circuits.size());
        } else {
            layout.setTextNum("0");
        }
        layout.setIconImage(R.drawable.common_ic_circuit1);
        layout.makeView(1);

        return v;
    }

    public View setItemView(View v, int position) {
        if (v == null) {
            v = layoutInflater_.inflate(R.layout.items2_value, null);
        }
        CDLItems2ValueLayout layout = (CDLItems2ValueLayout) v;

        // Runs before the null check, so a cell is still built and wired when no circuits are set.
        layout.makeView();
        layout.setListener(this);

        CDLItem item0 = null;
        CDLItem item1 = null;
        if (null != m_circuits) {
            // Two circuits per row after the header: position 3 maps to indices 4 and 5.
            int idx = (position - 1) * 2;
            // Each slot is bounds-checked on its own. With 5 circuits, row 3 gets circuit 4 in the
            // first slot and null in the second.
            if (idx < m_circuits.size()) {
                item0 = new CDLItem();
                // Every circuit slot is tagged with type 3; the sibling adapters here use 1, 5 and
                // 6 for machines, events and diaries.
                item0.type = 3;
                item0.object = m_circuits.get(idx);
            }

            idx++;
            if (idx < m_circuits.size()) {
                item1 = new CDLItem();
                item1.type = 3;
                item1.object = m_circuits.get(idx);
            }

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
            // Inverts the mapping in setItemView: row 3, column 1 gives index 5. The index is not
            // checked against m_circuits, so the listener must cope with an index at or past its
            // size.
            m_listener.onClickItem(((position - 1) * 2) + column);
        }
    }

    @Override
    public int getItemViewType( int position ) {
        // Must agree with the position-0 test in getView and stay below getViewTypeCount, so
        // recycled views have the layout class the casts expect.
        return (0 == position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
