/*
 * Backs the profile editing list, turning six row kinds into header, field and submit cells filled
 * from the racer set through setRacer. Name and description rows show a cell with the stored text,
 * or a prompt cell when that text is null or empty. getItemViewType repeats the same test so each
 * recycled view matches the layout its builder casts to. Taps on the icon and cover images and on
 * the submit button arrive through the two layout listener interfaces this class implements and go
 * on to the single adapter listener. The racer must be set before the head row is drawn, because
 * setHeadView reads its images with no null check.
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
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEditProfileHeadLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostTextLayout;

public class CDLEditProfileAdapter extends ArrayAdapter<CDLAdapterData> implements CDLEditProfileHeadLayout.CDLEditProfileHeadLayoutListener, CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener
{
	/**
	 * Receives requests raised by the head images and the submit button; with a null listener
	 * those taps are ignored.
	 */
	public interface CDLEditProfileAdapterListener
	{
		void onEditIcon();
		void onEditCover();
		void onPostProfile();
	};

	private LayoutInflater layoutInflater_;
	private CDLEditProfileAdapterListener m_listener = null;
	/**
	 * Racer whose name, text and images fill the rows; it is read on every getView call rather
	 * than copied in advance.
	 */
	private CDLRacer m_racer = null;

	/**
	 * Row kinds stored in CDLTypeAdapterData.type; getItemViewType maps them onto five view ids,
	 * so these values are not view ids themselves.
	 */
	public static final int CDL_TYPE_HEAD = 0;
	public static final int CDL_TYPE_NAME_HEADER = 1;
	public static final int CDL_TYPE_NAME = 2;
	public static final int CDL_TYPE_TEXT_HEADER = 3;
	public static final int CDL_TYPE_TEXT = 4;
	public static final int CDL_TYPE_EDIT = 5;
	
	// constructor
	public CDLEditProfileAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects)
	{
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setRacer(CDLRacer racer)
	{
		m_racer = racer;
	}
	public void setListener(CDLEditProfileAdapterListener listener)
	{
		m_listener = listener;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// override
	//
	public int getViewTypeCount()
	{
		// Five layouts: edit_profile_head, post_header, post_action, post_text and
		// common_button_cell.
		return 5;
	}
	// view types: 0 head, 1 header, 2 action, 3 text, 4 button
	public int getItemViewType(int position)
	{
		// The returned numbers reuse the type constants only as view ids. A filled name or text
		// returns 3 (post_text), an empty one returns 2 (post_action), both headers return 1
		// (post_header) and the submit row returns 4. For example, a racer named "abc" puts the
		// name row in bucket 3, next to a filled description row.
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		switch (data.type) {
		case CDL_TYPE_HEAD:
			return CDL_TYPE_HEAD;
		case CDL_TYPE_NAME_HEADER:
			return CDL_TYPE_NAME_HEADER;
		case CDL_TYPE_NAME:
			// This test must match the one in getView, or a recycled post_text view could reach
			// the action builder and fail its cast.
			if (m_racer != null && m_racer.name != null && m_racer.name.length() != 0) {
				return CDL_TYPE_TEXT_HEADER;
			}
			return CDL_TYPE_NAME;
		case CDL_TYPE_TEXT_HEADER:
			return CDL_TYPE_NAME_HEADER;
		case CDL_TYPE_TEXT:
			if (m_racer != null && m_racer.text != null && m_racer.text.length() != 0) {
				return CDL_TYPE_TEXT_HEADER;
			}
			return CDL_TYPE_NAME;
		case CDL_TYPE_EDIT:
			return 4;
		}
		// Types outside the six constants share the head bucket.
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Starts as convertView, so a type matching no case returns the recycled view as given.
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
			if (m_racer != null && m_racer.name != null && m_racer.name.length() != 0) {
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
			if (m_racer != null && m_racer.text != null && m_racer.text.length() != 0) {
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
		// m_racer must be non-null here; unlike the other builders, this one does not check for
		// null.
		l.setIconImage(m_racer.imageIcon);
		l.setCoverImage(m_racer.imageCover);
		// The head layout reports icon and cover taps back to onImageIcon and onImageCover below.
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
		l.setTitle(getContext().getString(R.string.name));
		l.setRequired(true);
		// The counter shows the current length against 30; for example, a 6-character name gives 6
		// and 30, and a missing name counts as 0.
		if (m_racer != null && m_racer.name != null) {
			l.setNum(m_racer.name.length(), 30);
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
		// With no racer, setText is skipped.
		if (m_racer != null) {
			l.setText(m_racer.name);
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
		
		// Prompt text stands in for the missing name, and the plus icon is hidden in this cell.
		textView.setText(getContext().getString(R.string.edit_profile_name_empty));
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
		l.setTitle(getContext().getString(R.string.description));
		l.setRequired(true);
		// Same counter as the name header but against 1000, so a 250-character description passes
		// 250 and 1000.
		if (m_racer != null && m_racer.text != null) {
			l.setNum(m_racer.text.length(), 1000);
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
		if (m_racer != null) {
			// Only reached when the text is non-empty, because getView routes empty text to
			// setTextActionView.
			l.setText(m_racer.text);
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
		// Each bind registers this adapter again, so the submit tap reaches
		// commonButtonCell_OnButton.
		l.setButtonImageWithResId(R.drawable.entry_submit3);
		l.setListener(this);
		
		return view;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// CDLEditProfileHeadLayoutListener
	//
	@Override
	public void onImageIcon()
	{
		// Turns the head layout's icon tap into the listener's onEditIcon; with no listener
		// nothing happens.
		if (m_listener != null) {
			m_listener.onEditIcon();
		}
	}
	@Override
	public void onImageCover()
	{
		// Cover tap, forwarded the same way as onEditCover.
		if (m_listener != null) {
			m_listener.onEditCover();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// CDLCommonButtonCellLayoutListener
	//
	@Override
	public void commonButtonCell_OnButton(View target)
	{
		// The submit cell's tap becomes onPostProfile; the tapped view is not passed on.
		if (m_listener != null) {
			m_listener.onPostProfile();
		}
	}
}
