/*
 * Lists racers under a header that shows how many there are, with one row per racer showing an
 * icon, a name and a follow control. Each entry's CDLTypeAdapterData type picks the row kind, and
 * its ln field picks the racer from the list given to setRacers. A tap on a row's follow control
 * goes through onFollowButton to the listener as that racer's index.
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
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerCellLayout;

public class CDLMachineCoolListAdapter extends ArrayAdapter<CDLAdapterData> {

    static public final int CDL_TYPE_MACHINE_COOL_LIST_HEADER       = 0;
    static public final int CDL_TYPE_MACHINE_COOL_LIST_ITEM         = 1;

    /**
     * This list is indexed by each entry's ln, and it is also the source of the header count.
     */
    protected ArrayList<CDLRacer> m_racers = null;
    protected LayoutInflater layoutInflater_;
    protected CDLMachineCoolListAdapterListener m_listener;
    
    // リスナ
    public interface CDLMachineCoolListAdapterListener {
        void machineCoolListAdapter_onFollow(ArrayAdapter adapter, int row);
    }
    
    public void setRacers(ArrayList<CDLRacer> racers) {
        m_racers = racers;
    }
    
    public void setListener(CDLMachineCoolListAdapterListener listener) {
    	m_listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Only two row kinds exist, so getItemViewType must return 0 or 1.
        return 2;
    }
    
    public CDLMachineCoolListAdapter(Context context, int textViewRecourseId, List<CDLAdapterData> objects) {
        super(context, textViewRecourseId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getItemViewType(int position) {
        CDLTypeAdapterData adpData = (CDLTypeAdapterData)getItem(position);
        
        switch (adpData.type) {
        case 0: return CDL_TYPE_MACHINE_COOL_LIST_HEADER;
        case 1: return CDL_TYPE_MACHINE_COOL_LIST_ITEM;
        }
        
        // Entries must be CDLTypeAdapterData. Any type other than 0 or 1 is reported as the header
        // kind, which keeps the result within getViewTypeCount.
        return CDL_TYPE_MACHINE_COOL_LIST_HEADER;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View                  view;
        CDLTypeAdapterData adpData = (CDLTypeAdapterData)getItem(position);
        
        switch (adpData.type) {
        case 0:
            view = setHeaderView(convertView, position);
            break;
        case 1:
            view = setRacerView(convertView, position);
            break;
        // An unknown type returns convertView as given, which may be null.
        default:
        	view = convertView;
        }
        
        return view;
    }
   
    public View setHeaderView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }
        CDLCommonSubTitleLayout view = (CDLCommonSubTitleLayout)convertView;
        
        view.setTextTitle(getContext().getString(R.string.cool_owner_list));
        
        // With no racer list set, the header reads 0.
        if (m_racers != null) {
            view.setTextNum("" + m_racers.size());
        } else {
            view.setTextNum("0");
        }
         
        view.setIconImage(R.drawable.common_ic_owner1);
        view.makeView(2);
        
        return convertView;
    }
    
    public View setRacerView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.racer_cell, null);
        }
        final CDLRacerCellLayout view = (CDLRacerCellLayout)convertView;
        
        final CDLTypeAdapterData adpData = (CDLTypeAdapterData)getItem(position);
        
        if (m_racers != null) {
            // An ln past the end of the list binds nothing, so only makeView runs.
            if (adpData.ln < m_racers.size()) {
                CDLRacer racer = m_racers.get(adpData.ln);
                view.setImage(racer.imageIcon);
                view.setName(racer.name);
                // The follow button is shown only for racers other than oneself
                boolean showLock = false;
                // The comparison is against the racer held by CDLAccountManager.accountManager().
                // When the identities match, setFollow receives false; otherwise it receives true,
                // along with the racer's own follow flag.
                if (racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
                    showLock = false;
                } else {
                    showLock = true;
                }
                view.setFollow(showLock, racer.follow);
                
                // The listener captures this entry, so a tap reports the ln bound at that time.
                // Each rebind of a recycled view replaces the listener.
                view.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
                    @Override
                    public void onFollow() {
                        onFollowButton(adpData);
                    }
                });
            }
        }
        
        view.makeView();
        
        return convertView;
    }
    
    /**
     * This sends the racer's index in m_racers, which the listener receives as its row argument.
     * Nothing happens while no listener is set.
     */
    protected void onFollowButton(CDLTypeAdapterData adpData) {
        if (m_listener != null) {
            m_listener.machineCoolListAdapter_onFollow(this, adpData.ln);
        }
    }
}
