/*
 * Binds row descriptors to a header that counts the teams and to rows that each show two teams,
 * choosing the row kind from each descriptor's type field. Teams come from a separate list set
 * with setTeams, and the header count is read from that list, showing 0 when none is set. A tap on
 * a team comes back through the two-icon layout callback, is mapped from row position and side to
 * an index in the team list, and is handed to the listener if one is set.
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
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2IconLayout;

public class CDLRacerTeamAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2IconLayout.CDLItems2IconLayoutListener {
	public final static int CDL_TYPE_RACER_TEAM_HEADER = 0;
	public final static int CDL_TYPE_RACER_TEAM_ITEM = 1;
		
	private LayoutInflater layoutInflater_;
	private ArrayList<CDLTeam> m_teams = null;
	private CDLRacerTeamAdapterListener m_listener = null;
	
	public interface CDLRacerTeamAdapterListener {
		void racerTeamAdapter_onItem(ArrayAdapter adapter, int nPosition);
	}	
	
	public CDLRacerTeamAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
		super(context, textViewResourceId, objects);
		
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListener(CDLRacerTeamAdapterListener listener) {
		m_listener = listener;
	}
	
	public void setTeams(ArrayList<CDLTeam> teams) {
		m_teams = teams;
	}	
	
	/**
	 * Unknown descriptor types map to 0, the header kind, so every result stays within the two
	 * kinds declared by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		int nViewType = 0;
		
		switch (data.type) {
		case CDL_TYPE_RACER_TEAM_HEADER:
			nViewType = 0;
			break;
			
		case CDL_TYPE_RACER_TEAM_ITEM:
			nViewType = 1;
			break;
		}
		
		return nViewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		View ret = view;
		
		switch (data.type) {
		case CDL_TYPE_RACER_TEAM_HEADER:
			ret = setSubTitleView(view, position);
			break;
			
		case CDL_TYPE_RACER_TEAM_ITEM:
			ret = setTeamView(view, position);
			break;
		}
		
		// An unknown type returns the incoming view unchanged.
		return ret;
	}
	
	public View setSubTitleView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.common_sub_title, null);
		}		
		
		CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)view;
		
		layout.setTextTitle(getContext().getString(R.string.own_team_list));
		
		// The count is read from the bound team list itself, so there is no separate count setter
		// as in the part adapter.
		if (m_teams != null) {
			layout.setTextNum("" + m_teams.size());	
		}
		else {
			layout.setTextNum("0");
		}
						
		layout.setIconImage(R.drawable.common_ic_team1);
		layout.makeView(2);
		
		return view;
	}
	
	public View setTeamView(View view, int position) {
		if (view == null) {
			view = (View)layoutInflater_.inflate(R.layout.items2_icon, null);
		}
		
		CDLItems2IconLayout layout = (CDLItems2IconLayout)view;
		layout.makeView();
		// The listener is reattached on every bind so recycled views still report taps here.
		layout.setListener(this);
		
		if (m_teams != null) {
			// Row 0 is the header, and row n shows teams (n - 1) * 2 and the one after; for
			// example, row 2 shows teams 2 and 3, and a missing second team leaves the right slot
			// null.
			int nTopIndex = (position - 1) * 2;
			CDLItem leftItem = null;
			CDLItem rightItem = null;
			
			if (nTopIndex < m_teams.size()) {
				leftItem = new CDLItem();
				leftItem.type = 4;
				leftItem.object = m_teams.get(nTopIndex);
			}
			++nTopIndex;
			if (nTopIndex < m_teams.size()) {
				rightItem = new CDLItem();
				rightItem.type = 4;
				rightItem.object = m_teams.get(nTopIndex);
			}
			
			layout.setItemData(leftItem, rightItem, position);
		}
		
		return view;
	}
	
	/**
	 * Turns the tapped row and side into a team index, for example row 2 with index 1 gives 3;
	 * taps are dropped while no listener is set.
	 */
	@Override
	public void onClickItem(int position, int index) {	
		if (m_listener != null) {
			int nIndex = ((position - 1) * 2) + index;
			
			m_listener.racerTeamAdapter_onItem(this, nIndex);
		}
	}	
}
