/*
 * Shows a header, one row per machine with its name and first image, and a loading row, choosing
 * the row kind from each entry's CDLTypeAdapterData type. Machine rows are matched to m_machines
 * by list position, with the header taken to sit at position 0. Only machine rows are enabled for
 * clicks. The header's number is not counted from the list; it is whatever string was last passed
 * to setCC.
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
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEventEntryMachineListLayout;

public class CDLEventEntryMachineListAdapter extends ArrayAdapter<CDLAdapterData> {

    private ArrayList<CDLMachine> m_machines = null;
    private LayoutInflater layoutInflater_;
    
    // リスナ
    public interface CDLEventEntryMachineListAdapterListener {
    }
    private CDLEventEntryMachineListAdapterListener m_listener = null;
    public void setListener(CDLEventEntryMachineListAdapterListener listener) {
        m_listener = listener;
    }
    
    public void setMachines(ArrayList<CDLMachine> machines) {
        m_machines = machines;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
    
    public CDLEventEntryMachineListAdapter(Context context, int textViewRecourseId, List<CDLAdapterData> objects) {
        super(context, textViewRecourseId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Entry types 0, 1 and 2 map straight to view types. Any other type is reported as 0.
        CDLTypeAdapterData adpData = (CDLTypeAdapterData)getItem(position);
        
        switch (adpData.type) {
        case 0: return 0;
        case 1: return 1;
        case 2: return 2;
        }
        
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View                  view;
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
        // An unknown type hands back the recycled view unchanged.
        default:
        	view = convertView;
        	break;
        }
        
        return view;
    }
    
    @Override
    public boolean isEnabled(int position) {
        CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);

        // Only machine rows are enabled, so the header and loading rows do not react to taps.
        if (data.type == 1) {
            return true;
        }

        return false;
    }
    
    String CC;
    /**
     * The header shows this string as its number, but only once setMachines has received a list.
     * Before that it shows 0.
     */
    public void setCC(String c) {
    	CC = c;
    }
    public View setSubTitleView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }
        CDLCommonSubTitleLayout view = (CDLCommonSubTitleLayout)convertView;
        
        view.setTextTitle(getContext().getString(R.string.event_machines));
        if (m_machines != null) {
        	view.setTextNum(CC);
        } else {
            view.setTextNum("0");
        }
         
        view.setIconImage(R.drawable.common_ic_machine1);
        view.makeView(2);
        
        return convertView;
    }
    
    public View setItemView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.event_entry_machine_list, null);
        }
        
        CDLEventEntryMachineListLayout view = (CDLEventEntryMachineListLayout)convertView;
        // makeView runs before the data is set, and it runs even when no machine is bound.
        view.makeView();
        
        if (m_machines != null) {
            // Position 1 is the first machine, since the header takes position 0. For example,
            // position 3 shows m_machines.get(2), and positions past the end of the list bind no
            // data.
            if (position-1 < m_machines.size()) {
                CDLItem item = new CDLItem();
                item.type   = 1;
                
                view.setName(m_machines.get(position-1).name);
                // This assumes each machine has at least one image, or get(0) throws.
                view.setImage(m_machines.get(position-1).images.get(0));
            }
        }
        
        return convertView;
    }
    
    public View setLoadingView(View convertView, int position) {
    	if (convertView == null) {
            // The loading row takes no data, so a recycled view is returned without changes.
            convertView = layoutInflater_.inflate(R.layout.common_loading, null);
        }
    	
        return convertView;
    }
}
