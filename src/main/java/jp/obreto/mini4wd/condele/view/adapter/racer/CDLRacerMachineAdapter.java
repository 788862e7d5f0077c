/*
 * Feeds a list view with a racer's posted machines, as a header row, rows that each hold two
 * machines, and a loading row. The type of each CDLTypeAdapterData in the backing list picks the
 * row kind, and getView hands the row to the builder for it, which reuses the recycled view when
 * there is one. The machines and the header count are kept apart from the row list and arrive
 * through setMachines and setCount. Taps on a two-machine row come back through
 * items2Value_onClickItem, which turns the row position and slot back into an index into the
 * machines list for the listener.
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
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLRacerMachineAdapter extends ArrayAdapter<CDLAdapterData>
        implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

    /**
     * These type values also serve as view type ids for recycling, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public static final int CDL_TYPE_RACER_MACHINE_HEADER = 0;
    public static final int CDL_TYPE_RACER_MACHINE_ITEM = 1;
    public static final int CDL_TYPE_RACER_MACHINE_LOADING = 2;

    protected LayoutInflater layoutInflater_;

    /**
     * Machines shown two per row; while null, machine rows are inflated but not given any items.
     */
    protected ArrayList<CDLMachine> m_machines = null;
    /**
     * Number shown in the header; it is set on its own and not taken from m_machines.size().
     */
    protected int m_nCount = 0;

    protected CDLRacerMachineAdapterListener m_listener = null;

    public CDLRacerMachineAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMachines(ArrayList<CDLMachine> machines) {
        m_machines = machines;
    }

    public void setListener(CDLRacerMachineAdapterListener listener) {
        m_listener = listener;
    }

    public void setCount(int nCount) {
        m_nCount = nCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);

        // An unknown type falls back to view type 0, the header's recycle pool.
        int nViewType = 0;
        switch (item.type) {
            case CDL_TYPE_RACER_MACHINE_HEADER:
                nViewType = CDL_TYPE_RACER_MACHINE_HEADER;
                break;
            case CDL_TYPE_RACER_MACHINE_ITEM:
                nViewType = CDL_TYPE_RACER_MACHINE_ITEM;
                break;
            case CDL_TYPE_RACER_MACHINE_LOADING:
                nViewType = CDL_TYPE_RACER_MACHINE_LOADING;
                break;
        }

        return nViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct view types, because ListView keeps one recycle pool
        // per type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a type no case handles, the recycled view (possibly null) is returned as is.
        View retView = convertView;

        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        switch (item.type) {
            case CDL_TYPE_RACER_MACHINE_HEADER:
                retView = setHeaderView(retView, position);
                break;
            case CDL_TYPE_RACER_MACHINE_ITEM:
                retView = setMachineView(retView, position);
                break;
            case CDL_TYPE_RACER_MACHINE_LOADING:
                retView = setLoadingView(retView, position);
                break;
        }

        return retView;
    }

    public View setHeaderView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        // The cast holds because the header's recycle pool only receives common_sub_title views.
        CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)convertView;
        layout.setTextTitle(getContext().getString(R.string.post_machine_list));
        layout.setTextNum("" + m_nCount);
        layout.setIconImage(R.drawable.common_ic_machine1);
        layout.makeView(2);

        return convertView;
    }

    public View setMachineView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        CDLItems2ValueLayout layout = (CDLItems2ValueLayout)convertView;
        // The layout setup and the listener are applied on every bind, recycled rows included.
        layout.makeView();
        layout.setListener(this);

        if (m_machines != null) {
            // two machines per row, the header takes position 0
            int nIndex = (nPosition - 1) * 2;

            // Worked example: position 2 gives nIndex 2, so the row shows machines 2 and 3; with
            // three machines, item2 stays null and the right slot is left empty.
            CDLItem item1 = null;
            if (nIndex < m_machines.size()) {
                item1 = new CDLItem();
                item1.type = 1;
                item1.object = m_machines.get(nIndex);
            }

            CDLItem item2 = null;
            if ((nIndex + 1) < m_machines.size()) {
                item2 = new CDLItem();
                item2.type = 1;
                item2.object = m_machines.get(nIndex + 1);
            }

            // The row position goes with the data so that the click callback can hand it back.
            layout.setItemData(item1, item2, nPosition);
        }

        return convertView;
    }

    public View setLoadingView(View convertView, int nPosition)
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_loading, null);
        }

        return convertView;
    }

    @Override
    public void items2Value_onClickItem(View view, int nPosition, int nIndex) {
        if (m_listener != null) {
            // Reverses the row mapping, with nIndex as the slot in the row: position 2, slot 0
            // gives (2 - 1) * 2 + 0 = 2.
            m_listener.racerMachineAdapter_onMachine(CDLRacerMachineAdapter.this, (nPosition - 1) * 2 + nIndex);
        }
    }

    /**
     * Receives the adapter and the index of the tapped machine in the list given to setMachines.
     */
    public interface CDLRacerMachineAdapterListener {
        void racerMachineAdapter_onMachine(ArrayAdapter adapter, int nIndex);
    }
}
