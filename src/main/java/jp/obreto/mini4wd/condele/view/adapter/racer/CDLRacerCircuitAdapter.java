/*
 * Feeds a ListView with a racer's posted circuits as one header row followed by item rows that
 * each show two circuits side by side, plus an optional loading row. Each list element is cast to
 * CDLTypeAdapterData, whose type selects one setter in getView; the row types double as view type
 * ids. The circuit list and the header number come separately from setCircuits and setCount, so
 * the number shown need not match the list size. A tap on either half of a row is turned back into
 * a circuit index and passed to the listener.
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
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLRacerCircuitAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

    /**
     * Row type codes 0 to 2, used directly as view type ids, so getViewTypeCount returns 3.
     */
    public final static int CDL_TYPE_RACER_CIRCUIT_HEADER = 0;
    public final static int CDL_TYPE_RACER_CIRCUIT_ITEM = CDL_TYPE_RACER_CIRCUIT_HEADER + 1;
    public final static int CDL_TYPE_RACER_CIRCUIT_LOADING = CDL_TYPE_RACER_CIRCUIT_ITEM + 1;

    protected LayoutInflater layoutInflater_ = null;
    /**
     * Set by setCircuits; while null, item rows are still inflated and built but receive no
     * circuit data.
     */
    protected ArrayList<CDLCircuit> m_circuits = null;
    /**
     * Shown as the header number; stays 0 until setCount is called.
     */
    protected int m_nCount = 0;
    protected CDLRacerCircuitAdapterListener m_listener = null;

    public CDLRacerCircuitAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCircuits(ArrayList<CDLCircuit> circuits) {
        m_circuits = circuits;
    }

    public void setListener(CDLRacerCircuitAdapterListener listener) {
        m_listener = listener;
    }

    public void setCount(int nCount) {
        m_nCount = nCount;
    }

    @Override
    public int getViewTypeCount() {
        return CDL_TYPE_RACER_CIRCUIT_LOADING + 1;
    }

    /**
     * Known types map to themselves; any other value falls back to the header id 0.
     */
    @Override
    public int getItemViewType(int position) {
        final CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        int ret = CDL_TYPE_RACER_CIRCUIT_HEADER;
        switch (item.type) {
            case CDL_TYPE_RACER_CIRCUIT_HEADER:
                ret = CDL_TYPE_RACER_CIRCUIT_HEADER;
                break;
            case CDL_TYPE_RACER_CIRCUIT_ITEM:
                ret = CDL_TYPE_RACER_CIRCUIT_ITEM;
                break;
            case CDL_TYPE_RACER_CIRCUIT_LOADING:
                ret = CDL_TYPE_RACER_CIRCUIT_LOADING;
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
            case CDL_TYPE_RACER_CIRCUIT_HEADER:
                view = setHeaderView(view, index);
                break;
            case CDL_TYPE_RACER_CIRCUIT_ITEM:
                view = setCircuitView(view, index);
                break;
            case CDL_TYPE_RACER_CIRCUIT_LOADING:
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
        subTitleLayout.setTextTitle(getContext().getString(R.string.post_circuit_list));
        // Joining with an empty string turns the int into its decimal text, for example 12 becomes
        // "12".
        subTitleLayout.setTextNum("" + m_nCount);
        subTitleLayout.setIconImage(R.drawable.common_ic_circuit1);
        subTitleLayout.makeView(2);

        return view;
    }

    public View setCircuitView(View view, int position) {
        if(null==view) {
            view = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        CDLItems2ValueLayout itemsLayout = (CDLItems2ValueLayout)view;
        itemsLayout.makeView();
        itemsLayout.setListener(this);
        if(null != m_circuits) {
            // row 0 is the header; each following row shows two circuits
            CDLItem item1 = null;
            // Position 1 gives circuits 0 and 1, position 3 gives circuits 4 and 5.
            int index1 = (position-1)*2;
            if(index1 < m_circuits.size()) {
                item1 = new CDLItem();
                item1.type = 3;
                item1.object = m_circuits.get(index1);
            }
            CDLItem item2 = null;
            int index2 = index1 + 1;
            // With 5 circuits, position 3 reaches index 5, which is past the end, so item2 stays
            // null for that last row.
            if(index2 < m_circuits.size()) {
                item2 = new CDLItem();
                item2.type = 3;
                item2.object = m_circuits.get(index2);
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
     * Reverses the mapping in setCircuitView, with offset picking the half of the row: position 2
     * with offset 1 gives circuit index 3. The index is passed on without being checked against
     * m_circuits.
     */
    @Override
    public void items2Value_onClickItem(View inViewItems, int position, int offset) {
        if(null != m_listener) {
            int index = (position-1)*2 + offset;
            m_listener.racerCircuitAdapter_onCircuit(this, index);
        }
    }

    /**
     * Callback receiving this adapter and the circuit's index in the list given to setCircuits.
     */
    public interface CDLRacerCircuitAdapterListener {
        public void racerCircuitAdapter_onCircuit(ArrayAdapter adapter, int index);
    }
}
