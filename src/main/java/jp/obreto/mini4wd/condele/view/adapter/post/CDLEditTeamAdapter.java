/*
 * Drives the team editing list with the same six row kinds and five recycle buckets used for
 * profile editing, filled from the team set through setTeam. Name and description rows show the
 * stored value when it is non-empty and a prompt cell otherwise. getItemViewType repeats that
 * choice so recycled views match their layouts. The head and submit layouts report taps to this
 * class, which passes each one to the listener along with this adapter. The team must be set
 * before the head row is drawn, because setHeadView reads its images directly.
 */
package jp.obreto.mini4wd.condele.view.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEditProfileHeadLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostTextLayout;

public class CDLEditTeamAdapter extends ArrayAdapter<CDLAdapterData> implements CDLEditProfileHeadLayout.CDLEditProfileHeadLayoutListener, CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener
{
	/**
	 * Each callback receives the adapter that raised it; all three are skipped when no listener is
	 * set.
	 */
	public interface CDLEditTeamAdapterListener
	{
		void editTeamAdapter_onEditIcon(ArrayAdapter adapter);
		void editTeamAdapter_onEditCover(ArrayAdapter adapter);
		void editTeamAdapter_onPost(ArrayAdapter adapter);
	};

	private LayoutInflater layoutInflater_;
	private CDLEditTeamAdapterListener m_listener = null;
	/**
	 * Team read on every bind for name, description, icon and cover; every builder except
	 * setHeadView allows it to be null.
	 */
	private CDLTeam m_team = null;

	/**
	 * Data row kinds, not view ids; getItemViewType translates them into the range 0 to 4.
	 */
	public static final int CDL_TYPE_HEAD = 0;
	public static final int CDL_TYPE_NAME_HEADER = 1;
	public static final int CDL_TYPE_NAME = 2;
	public static final int CDL_TYPE_TEXT_HEADER = 3;
	public static final int CDL_TYPE_TEXT = 4;
	public static final int CDL_TYPE_EDIT = 5;
	
	// constructor
	public CDLEditTeamAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects)
	{
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTeam(CDLTeam team)
	{
		m_team = team;
	}
	public void setListener(CDLEditTeamAdapterListener listener)
	{
		m_listener = listener;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// override
	//
	public int getViewTypeCount()
	{
		// Must be greater than the largest id getItemViewType returns, which is 4.
		return 5;
	}
	// view types: 0 head, 1 header, 2 action, 3 text, 4 button
	public int getItemViewType(int position)
	{
		// Empty and filled fields land in different buckets. A team named "abc" maps its name row
		// to 3, shared with post_text cells, while a null or empty name maps to 2 for post_action
		// cells; both header rows map to 1.
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		switch (data.type) {
		case CDL_TYPE_HEAD:
			return CDL_TYPE_HEAD;
		case CDL_TYPE_NAME_HEADER:
			return CDL_TYPE_NAME_HEADER;
		case CDL_TYPE_NAME:
			// Kept in step with the check in getView, so each bucket holds one layout class.
			if (m_team != null && m_team.name != null && m_team.name.length() != 0) {
				return CDL_TYPE_TEXT_HEADER;
			}
			return CDL_TYPE_NAME;
		case CDL_TYPE_TEXT_HEADER:
			return CDL_TYPE_NAME_HEADER;
		case CDL_TYPE_TEXT:
			if (m_team != null && m_team.description != null && m_team.description.length() != 0) {
				return CDL_TYPE_TEXT_HEADER;
			}
			return CDL_TYPE_NAME;
		case CDL_TYPE_EDIT:
			return 4;
		}
		// Types outside the six constants count as the head bucket.
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Left as convertView when the type matches none of the cases.
		View view = convertView;
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		switch (data.type) {
		case CDL_TYPE_HEAD:
			view = setHeadView(convertView, position);
			break;
		case CDL_TYPE_NAME_HEADER:
			view = setNameHeaderView(convertView, position);
			break;
		case CDL_TYPE_NAME:
			if (m_team != null && m_team.name != null && m_team.name.length() != 0) {
				view = setNameView(convertView, position);
			}
			else {
				view = setNameActionView(convertView, position);
			}
			break;
		case CDL_TYPE_TEXT_HEADER:
			view = setTextHeaderView(convertView, position);
			break;
		case CDL_TYPE_TEXT:
			if (m_team != null && m_team.description != null && m_team.description.length() != 0) {
				view = setTextView(convertView, position);
			}
			else {
				view = setTextActionView(convertView, position);
			}
			break;
			
		case CDL_TYPE_EDIT:
			view = setButtonView(convertView, position);
			break;
		}
		
		return view;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// head
	//
	public View setHeadView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.edit_profile_head, null);
		}
		CDLEditProfileHeadLayout l = (CDLEditProfileHeadLayout)view;
		
		l.makeView();
		// Uses the team form of the icon setter; m_team is dereferenced with no null check.
		l.setTeamIconImage(m_team.imageIcon);
		l.setCoverImage(m_team.imageCover);
		l.setListener(this);
		
		return view;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// name
	// 
	public View setNameHeaderView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_header, null);
		}
		CDLPostHeaderLayout l = (CDLPostHeaderLayout)view;
		
		l.makeView();
		l.setTitle(getContext().getString(R.string.team_name));
		l.setRequired(true);
		// Counter against 30; for example, a 12-character team name passes 12 and 30, and a null
		// name passes 0.
		if (m_team != null && m_team.name != null) {
			l.setNum(m_team.name.length(), 30);
		}
		else {
			l.setNum(0, 30);
		}
		
		return view;
	}
	public View setNameView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_text, null);
		}
		CDLPostTextLayout l = (CDLPostTextLayout)view;
		
		l.makeView();
		// setText is skipped when there is no team.
		if (m_team != null) {
			l.setText(m_team.name);
		}
		
		return view;
	}
	public View setNameActionView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_action, null);
		}
		CDLPostActionLayout l = (CDLPostActionLayout)view;
		l.makeView();

		TextView textView = (TextView)l.findViewById(R.id.post_action_text);
		ImageView imageView = (ImageView)l.findViewById(R.id.post_action_plus);
		
		// Prompt asking for a team name, with the plus icon hidden.
		textView.setText(getContext().getString(R.string.enter_the_team_name_by_tapping));
		imageView.setVisibility(View.GONE);
		
		return view;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// text
	// 
	public View setTextHeaderView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_header, null);
		}
		CDLPostHeaderLayout l = (CDLPostHeaderLayout)view;
		
		l.makeView();
		l.setTitle(getContext().getString(R.string.team_description));
		l.setRequired(true);
		// Description counter against 1000; it passes 0 when the team or its description is null.
		if (m_team != null && m_team.description != null) {
			l.setNum(m_team.description.length(), 1000);
		}
		else {
			l.setNum(0, 1000);
		}
		
		return view;
	}
	public View setTextView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_text, null);
		}
		CDLPostTextLayout l = (CDLPostTextLayout)view;
		
		l.makeView();
		if (m_team != null) {
			// Only reached for a non-empty description, as chosen in getView.
			l.setText(m_team.description);
		}
		
		return view;
	}
	public View setTextActionView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_action, null);
		}
		CDLPostActionLayout l = (CDLPostActionLayout)view;
		l.makeView();

		TextView textView = (TextView)l.findViewById(R.id.post_action_text);
		ImageView imageView = (ImageView)l.findViewById(R.id.post_action_plus);
		
		// The empty-description prompt uses the same string resource that the profile adapter
		// shows.
		textView.setText(getContext().getString(R.string.edit_profile_description_empty));
		imageView.setVisibility(View.GONE);
		
		return view;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// button
	//
	public View setButtonView(View orgView, int position)
	{
		View view = orgView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_button_cell, null);
		}
		CDLCommonButtonCellLayout l = (CDLCommonButtonCellLayout)view;
		
		l.makeView();
		l.setButtonImageWithResId(R.drawable.entry_submit3);
		// Registered on every bind so the post tap reaches commonButtonCell_OnButton.
		l.setListener(this);
		
		return view;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// CDLEditProfileHeadLayoutListener
	//
	@Override
	public void onImageIcon()
	{
		if (m_listener != null) {
			// Icon tap from the head layout, forwarded with this adapter.
			m_listener.editTeamAdapter_onEditIcon(this);
		}
	}
	@Override
	public void onImageCover()
	{
		if (m_listener != null) {
			// Cover tap, forwarded the same way.
			m_listener.editTeamAdapter_onEditCover(this);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// CDLCommonButtonCellLayoutListener
	//
	@Override
	public void commonButtonCell_OnButton(View target)
	{
		if (m_listener != null) {
			// Submit tap; the tapped view itself is not forwarded.
			m_listener.editTeamAdapter_onPost(this);
		}
	}
}
