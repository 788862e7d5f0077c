/*
 * Feeds a ListView of followed racers made of a header with a count, an info row, one racer cell
 * per follow and a loading row. The CDLTypeAdapterData type at each position picks the row kind in
 * getItemViewType and getView. Its ln field is read two ways: as the count on the header row and
 * as an index into the follow list on racer rows. Racer cells get a new click listener on every
 * bind, which reports the racer's index through onFollowButton to the adapter's listener.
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
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerCellLayout;

public class CDLPitFollowAdapter extends ArrayAdapter<CDLAdapterData> 
{
	// ===============================================
	// Definition
	// ===============================================
	public static final int CDL_TYPE_PIT_FOLLOW_HEADER     = 0;
	/**
	 * These type values double as view type ids, so they must stay within 0 to 3 to match
	 * getViewTypeCount.
	 */
	public static final int CDL_TYPE_PIT_FOLLOW_INFO       = 1;
	public static final int CDL_TYPE_PIT_FOLLOW_ITEM       = 2;
	public static final int CDL_TYPE_PIT_FOLLOW_LOADING    = 3;
	
	public interface CDLPitFollowAdapterListener 
	{
		void pitFollowAdapter_onFollow(ArrayAdapter adapter, int position);
	}
	
	// ===============================================
	// Member variable
	// ===============================================	
    // Inflater
    protected LayoutInflater layoutInflater_ = null;

	/**
	 * Racers shown by racer rows, indexed by each row's ln. It is null until setFollows is called.
	 */
	protected ArrayList<CDLRacer> m_follows = null;
	/**
	 * This may stay null; follow taps are then dropped in onFollowButton.
	 */
	protected CDLPitFollowAdapterListener m_listener;
	
	// ===============================================
	// Public method
	// ===============================================
	public CDLPitFollowAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) 
	{
		super(context, textViewResourceId, objects);
		
		// Inflater
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// ===============================================
	// Public method
	// ===============================================
	public void setFollows(ArrayList<CDLRacer> follows)
	{
		m_follows = follows;
	}
	
	public void setListener(CDLPitFollowAdapterListener listener)
	{
		m_listener = listener;
	}
	
	// ===============================================
	// Override method
	// ===============================================
	@Override
	public int getViewTypeCount() 
	{
		// ビューの種類数を指定します。
		return 4;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		// Any type outside the four constants maps to 0, the header view type.
		int result = CDL_TYPE_PIT_FOLLOW_HEADER;
		switch (p.type) {
		case CDL_TYPE_PIT_FOLLOW_HEADER:
        	result = CDL_TYPE_PIT_FOLLOW_HEADER;
        	break;
		case CDL_TYPE_PIT_FOLLOW_INFO:
			result = CDL_TYPE_PIT_FOLLOW_INFO;
			break;
		case CDL_TYPE_PIT_FOLLOW_ITEM:
			result = CDL_TYPE_PIT_FOLLOW_ITEM;
			break;
		case CDL_TYPE_PIT_FOLLOW_LOADING:
        	result = CDL_TYPE_PIT_FOLLOW_LOADING;
        	break;
        }
		return result;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// Each helper casts the recycled view to the layout its row type inflates, so this mapping
		// must agree with getItemViewType. Unknown types return convertView unchanged.
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		View v = convertView;
		switch (p.type) {
		case CDL_TYPE_PIT_FOLLOW_HEADER:
			v = setHeaderView(convertView, position);
        	break;
		case CDL_TYPE_PIT_FOLLOW_INFO:
        	v = setInfoView(convertView, position);
        	break;
		case CDL_TYPE_PIT_FOLLOW_ITEM:
			v = setFollowView(convertView, position);
        	break;
		case CDL_TYPE_PIT_FOLLOW_LOADING:
        	v = setLoadingView(convertView, position);
        	break;
        }
		return v;
    }
    
    public View setHeaderView(View convertView, int position)
    {
        View v = convertView;
        if (v == null) {
        	v = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        // 付属のviewへデータを設定します。
        CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
        CDLCommonSubTitleLayout titleLayout = (CDLCommonSubTitleLayout)v;
        titleLayout.setTextTitle(getContext().getString(R.string.follow_owner_list));
        // On the header row, ln carries the count rather than an index, so ln 7 shows "7".
        titleLayout.setTextNum("" + p.ln);
        titleLayout.setIconImage(R.drawable.common_ic_follow1);
        titleLayout.makeView(1);
        return v;
    }
    
    public View setInfoView(View convertView, int position) 
    {
        View v = convertView;
        if (v == null) {
        	v = layoutInflater_.inflate(R.layout.common_info_cell, null);
        }

        // 付属のviewへデータを設定します。
        CDLCommonInfoCellLayout infoLayout = (CDLCommonInfoCellLayout)v;
        infoLayout.setText(getContext().getString(R.string.you_follow_owner));
        infoLayout.makeView();
        return v;
    }
	
	public View setFollowView(View convertView, int position) 
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.racer_cell, null);
		}
		
		// 付属のviewへデータを設定します。
		CDLRacerCellLayout racerCellLayout = (CDLRacerCellLayout)v;
		final CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		// When the list is unset or ln is past its end, the cell gets no racer data and no
		// listener on this bind, and only makeView runs.
		if (m_follows != null && p.ln < m_follows.size()) {
			CDLRacer racer = m_follows.get(p.ln);
			racerCellLayout.setImage(racer.imageIcon);
			racerCellLayout.setName(racer.name);
			// The first flag is true only when the racer's identity differs from that of the racer
			// held by the account manager, so the account's own racer gets false. The second flag
			// is the racer's current follow state.
			racerCellLayout.setFollow((racer.identity != CDLAccountManager.accountManager().getRacer().identity), racer.follow);
			// A new listener is attached on every bind so that a recycled cell reports the racer
			// it now shows. p is final so the anonymous class can capture it.
			racerCellLayout.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
				@Override
				public void onFollow() {
					onFollowButton(p);
				}
			});
		}
		racerCellLayout.makeView();
		return v;
	}
	
	public View setLoadingView(View convertView, int position)
	{
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.common_loading, null);
		}

		return v;
	}
	
    protected void onFollowButton(CDLTypeAdapterData p)
    {
    	if (m_listener != null) {
    		// Reports p.ln, the racer's index in m_follows, not the row's position in the list.
    		m_listener.pitFollowAdapter_onFollow(this, p.ln);
    	}
    }
    
}
