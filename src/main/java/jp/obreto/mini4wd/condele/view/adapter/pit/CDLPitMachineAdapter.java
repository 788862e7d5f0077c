/*
 * Supplies the rows of a machine list: a header, a post button, machine rows and a loading row,
 * chosen by each CDLTypeAdapterData's type. The header count comes from setCount rather than from
 * the items. Machine rows read m_machines at the item's ln. The adapter registers itself as the
 * post button's listener and passes each press on, through commonPostButton_onButton, to the
 * listener from setListener. The setters only store values; what they store is shown the next time
 * rows are drawn.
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
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonPostButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPit3ValueCellLayout;

public class CDLPitMachineAdapter extends ArrayAdapter<CDLAdapterData> implements CDLCommonPostButtonLayout.CDLCommonPostButtonLayoutListener {

    /**
     * These type codes double as view-type ids, so they must stay within 0..3 to match
     * getViewTypeCount.
     */
    public static final int CDL_TYPE_PIT_MACHINE_HEADER = 0;
    public static final int CDL_TYPE_PIT_MACHINE_NEW_BUTTON = 1;
    public static final int CDL_TYPE_PIT_MACHINE_ITEM = 2;
    public static final int CDL_TYPE_PIT_MACHINE_LOADING = 3;

    static public interface CDLPitMachineAdapterListener {
        void pitMachineAdapter_onNewMachine(ArrayAdapter adapter);
    }

    protected ArrayList<CDLMachine> m_machines = null;
    /**
     * This is the number shown in the header and is independent of m_machines; for example,
     * setCount(30) with 10 machines loaded shows 30.
     */
    protected int m_nCount = 0;
    protected CDLPitMachineAdapterListener m_listener;
    protected LayoutInflater layoutInflater_;

    public CDLPitMachineAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMachines( ArrayList<CDLMachine> machines) {
        m_machines = machines;
    }

    public void setListener( CDLPitMachineAdapterListener listener ) {
        m_listener = listener;
    }

    public void setCount( int nCount ) {
        m_nCount = nCount;
    }

    /**
     * Items must be CDLTypeAdapterData. Any other type value falls to the default and is treated
     * as a header (0) for recycling.
     */
    public int getItemViewType(int position) {
        int ret = CDL_TYPE_PIT_MACHINE_HEADER;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_MACHINE_HEADER:
                ret = CDL_TYPE_PIT_MACHINE_HEADER;
                break;
            case CDL_TYPE_PIT_MACHINE_NEW_BUTTON:
                ret = CDL_TYPE_PIT_MACHINE_NEW_BUTTON;
                break;
            case CDL_TYPE_PIT_MACHINE_ITEM:
                ret = CDL_TYPE_PIT_MACHINE_ITEM;
                break;
            case CDL_TYPE_PIT_MACHINE_LOADING:
                ret = CDL_TYPE_PIT_MACHINE_LOADING;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * For an unknown type, convertView is returned unfilled, and it may be null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_MACHINE_HEADER:
                view = setHeaderView( convertView, position );
                break;

            case CDL_TYPE_PIT_MACHINE_NEW_BUTTON:
                view = setNewButtonView( convertView, position );
                break;

            case CDL_TYPE_PIT_MACHINE_ITEM:
                view = setMachineView( convertView, position );
                break;

            case CDL_TYPE_PIT_MACHINE_LOADING:
                view = setLoadingView( convertView );
                break;

            default:
                break;
        }
        return view;
    }

    public View setHeaderView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_sub_title, null);
        }
        CDLCommonSubTitleLayout commonSubTitleLayout = (CDLCommonSubTitleLayout)view;
        commonSubTitleLayout.setTextTitle( getContext().getString( R.string.post_machine_list) );
        commonSubTitleLayout.setTextNum( "" + m_nCount );
        commonSubTitleLayout.setIconImage( R.drawable.common_ic_machine1 );
        commonSubTitleLayout.makeView( 1 );
        return view;
    }

    public View setNewButtonView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_post_button, null);
        }
        CDLCommonPostButtonLayout commonPostButtonLayout = (CDLCommonPostButtonLayout)view;
        // The listener is set again on every bind, so a recycled button always reports to this
        // adapter.
        commonPostButtonLayout.setListener( this );
        commonPostButtonLayout.makeView();
        return view;
    }

    /**
     * makeView runs before the machine data is set. When m_machines is null or ln is out of range,
     * setMachineData is skipped and a recycled cell keeps its earlier data.
     */
    public View setMachineView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.pit_3value_cell, null);
        }
        CDLPit3ValueCellLayout pit3ValueCellLayout = (CDLPit3ValueCellLayout)view;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(nPosition);
        pit3ValueCellLayout.makeView();
        if ( m_machines != null ) {
            if ( typeAdapterData.ln < m_machines.size() ) {
                CDLMachine machine = m_machines.get(typeAdapterData.ln);
                pit3ValueCellLayout.setMachineData(machine);
            }
        }
        return view;
    }

    public View setLoadingView( View view ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_loading, null );
        }
        return view;
    }


    /**
     * Only one post button exists, so no position is passed. Nothing happens if no listener is
     * set.
     */
    @Override
    public void commonPostButton_onButton(View view) {
        if ( m_listener != null ) {
            m_listener.pitMachineAdapter_onNewMachine(this);
        }
    }

    /**
     * This matches the four type codes 0..3 that getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }


}
