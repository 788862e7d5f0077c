/*
 * Turns a list of typed rows into a pit-screen team list made of a header, a new-team button and
 * team cells. Each row's CDLTypeAdapterData.type chooses both the builder in getView and the
 * recycle bucket in getItemViewType. A separate team list, set through setTeams, supplies the
 * count in the header and, through each item row's ln index, the team drawn in that cell. A tap on
 * the button comes back through commonPostButton_onButton and goes on to the registered listener.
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
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonPostButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPit2ValueCellLayout;

public class CDLPitTeamAdapter extends ArrayAdapter<CDLAdapterData> implements CDLCommonPostButtonLayout.CDLCommonPostButtonLayoutListener
{
	/**
	 * Callback for the hosting screen; it is handed the adapter that raised the new-team tap.
	 */
	public interface CDLPitTeamAdapterListener
	{
		void pitTeamAdapter_onNewTeam(ArrayAdapter adapter);
	};

	/**
	 * Row type values stored in CDLTypeAdapterData.type; they are also returned as view type ids,
	 * so they must stay within 0 to getViewTypeCount() - 1.
	 */
	public static final int CDL_TYPE_PIT_TEAM_HEADER = 0;
	public static final int CDL_TYPE_PIT_TEAM_NEW_BUTTON = 1;
	public static final int CDL_TYPE_PIT_TEAM_ITEM = 2;

	protected LayoutInflater layoutInflater_;
	/**
	 * Team list indexed by each item row's ln; it may stay null, and then the header shows 0 and
	 * item cells get no team assigned.
	 */
	protected ArrayList<CDLTeam> m_teams = null;
	
	protected CDLPitTeamAdapterListener m_listener;
	
	// constructor
	public CDLPitTeamAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects)
	{
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTeams(ArrayList<CDLTeam> teams)
	{
		m_teams = teams;
	}
	
	public void setListener(CDLPitTeamAdapterListener listener)
	{
		m_listener = listener;
	}

	// override
	// ヘッダと新規ボタンとチームを見分ける
	@Override
	public int getViewTypeCount()
	{
		// One bucket per row type constant, so a recycled view only goes back to a builder that
		// casts it to the same layout class.
		return 3;
	}
	@Override
	public int getItemViewType(int position)
	{
		// Every item in the list must be a CDLTypeAdapterData, or this cast throws
		// ClassCastException.
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		switch (data.type) {
		case CDL_TYPE_PIT_TEAM_HEADER:
		case CDL_TYPE_PIT_TEAM_NEW_BUTTON:
		case CDL_TYPE_PIT_TEAM_ITEM:
			return data.type;
		// A type outside the three constants falls into the header bucket.
		default:
			return 0;
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		switch (data.type) {
		case CDL_TYPE_PIT_TEAM_HEADER:
			convertView = setHeaderView(convertView, position);
			break;
		case CDL_TYPE_PIT_TEAM_NEW_BUTTON:
			convertView = setNewButtonView(convertView, position);
			break;
		case CDL_TYPE_PIT_TEAM_ITEM:
			convertView = setTeamView(convertView, position);
			break;
		}
		
		// A row whose type matches no case returns convertView unchanged, which may be null.
		return convertView;
	}

	// header
	public View setHeaderView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_sub_title, null);
		}
		CDLCommonSubTitleLayout l = (CDLCommonSubTitleLayout)view;
		
		l.setTextTitle(getContext().getString(R.string.own_team_list));

		// The count comes from m_teams, not from the number of item rows; for example, four teams
		// give "4".
		if (m_teams != null) {
			l.setTextNum("" + m_teams.size());
		}
		else {
			l.setTextNum("0");
		}
		l.setIconImage(R.drawable.common_ic_team1);
		l.makeView(1);
		
		return view;
	}
	public View setNewButtonView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_post_button, null);
		}
		CDLCommonPostButtonLayout l = (CDLCommonPostButtonLayout)view;
		
		// Set on every bind, including reused views, so the tap always reaches this adapter.
		l.setListener(this);
		l.setButtonImageWithResId(R.drawable.team_new);

		l.makeView();		
		
		return view;
	}
	public View setTeamView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.pit_2value_cell, null);
		}
		CDLPit2ValueCellLayout l = (CDLPit2ValueCellLayout)view;
		
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		// ln is the team's index in m_teams; a null list or an ln at or past the size skips
		// setTeam, and makeView runs without a new team.
		if (m_teams != null && data.ln < m_teams.size()) {
			l.setTeam(m_teams.get(data.ln));
		}
		
		l.makeView();
		
		return view;
	}

	@Override
	public void commonPostButton_onButton(View target)
	{
		// With no listener the tap is dropped.
		if (m_listener != null) {
			m_listener.pitTeamAdapter_onNewTeam(this);
		}
	}

}
