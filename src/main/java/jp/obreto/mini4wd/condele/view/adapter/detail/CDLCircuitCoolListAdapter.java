/*
 * Adapter for a list of racers with a header row. Each item is a CDLTypeAdapterData whose type
 * picks a header or racer row and whose ln indexes into a racer list passed in separately through
 * setRacers. A follow tap in a racer row is forwarded to the registered listener with that ln.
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

public class CDLCircuitCoolListAdapter  extends ArrayAdapter<CDLAdapterData> {
	//TYPE DEFINE
	public static final int CDL_TYPE_CIRCUIT_COOL_LIST_HEADER = 0;
	public static final int CDL_TYPE_CIRCUIT_COOL_LIST_ITEM = 1;
	
	//INTERFACE
	public interface CDLCircuitCoolListAdapterListener{
		/**
		 * Receives the adapter and the racer's index in the racer list, not the row position.
		 */
		public void circuitCoolListAdapter_onFollow(ArrayAdapter adapter, int position);
	}
	
    //PROPERTY
    protected LayoutInflater layoutInflater_;
    protected CDLCircuitCoolListAdapterListener m_listener;
    /**
     * Held by reference and null until setRacers is called. The header count and racer rows read
     * it each time a view is built.
     */
    protected ArrayList<CDLRacer> m_racers;
    
    //OVERRIDE METHOD PUBLIC
    public CDLCircuitCoolListAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        //INITIALIZE
        m_racers = null;
        
        //SYSTEM SERVICE SETTED
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setRacers(ArrayList<CDLRacer> racers){
        m_racers = racers;
    }
    public void setListener(CDLCircuitCoolListAdapterListener listener){
    	m_listener = listener;
    }
    @Override
    public int getViewTypeCount(){
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position){
    	// Any type other than the two constants is reported as a header type.
    	int type = CDL_TYPE_CIRCUIT_COOL_LIST_HEADER;
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	switch(data.type){
    	case CDL_TYPE_CIRCUIT_COOL_LIST_HEADER:
    		type = CDL_TYPE_CIRCUIT_COOL_LIST_HEADER;
    		break;
    	case CDL_TYPE_CIRCUIT_COOL_LIST_ITEM:
    		type = CDL_TYPE_CIRCUIT_COOL_LIST_ITEM;
    		break;
    	default:
    		break;
    	}
    	return type;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	//VIEW MAKE
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	// For any other type, the convertView passed in is returned unchanged.
    	switch(data.type){
    	case CDL_TYPE_CIRCUIT_COOL_LIST_HEADER:
    		convertView = setHeaderView(convertView, position);
    		break;
    	case CDL_TYPE_CIRCUIT_COOL_LIST_ITEM:
    		convertView = setRacerView(convertView, position);
    		break;
    	default:
    		break;
    	}
        
        //OUTPUT
        return convertView;
    }
    
    //METHOD PUBLIC
    public View setHeaderView(View convertView, int position){
        //VIEW MAKE
        if(convertView == null){
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }
        //CDLCommonSubTitleLayout CONTENTS
        CDLCommonSubTitleLayout cdlView = (CDLCommonSubTitleLayout)convertView;
        String title = getContext().getString(R.string.cool_owner_list);
        cdlView.setTextTitle(title);
        if(m_racers != null){
        	// Shows the racer list size, or "0" when no list has been set.
        	cdlView.setTextNum("" + m_racers.size());
        }else{
        	cdlView.setTextNum("0");
        }
        cdlView.setIconImage(R.drawable.common_ic_owner1);
        cdlView.makeView(2);
        //VIEW OUTPUT
        return convertView;
    }
    public View setRacerView(View convertView, int position){
		if(convertView == null){
            convertView = layoutInflater_.inflate(R.layout.racer_cell, null);
        }
		CDLRacerCellLayout cdlView = (CDLRacerCellLayout)convertView;
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		// If no list is set or ln is past its end, the cell's contents and listener stay as they
		// were, and makeView still runs.
		if(m_racers != null && data.ln < m_racers.size()){
			CDLRacer racer = m_racers.get(data.ln);
            cdlView.setImage(racer.imageIcon);
            cdlView.setName(racer.name);
            // The first argument is false only when this racer has the same identity as the
            // signed-in account's racer.
            cdlView.setFollow((racer.identity!=CDLAccountManager.accountManager().getRacer().identity),racer.follow);
            // A new listener is set on every bind, so a recycled cell reports the row it currently
            // shows. Capturing data in the anonymous class needs it to be effectively final.
            cdlView.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener(){
            	@Override
            	public void onFollow() {
            		onFollowButton(data);
            	}
            });
		}
		cdlView.makeView();

        return convertView;
    }
    //SELECTOR
    protected void onFollowButton(CDLTypeAdapterData data){
    	if(m_listener != null){
    		// Passes data.ln, the racer's index, not the list position. Example: with the header
    		// at position 0 and the first racer at position 1, the listener gets 0.
    		m_listener.circuitCoolListAdapter_onFollow(CDLCircuitCoolListAdapter.this, data.ln);
    	}
    }
}
