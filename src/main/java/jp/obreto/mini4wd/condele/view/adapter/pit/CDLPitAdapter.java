/*
 * Fills the rows of the user's pit page: a profile header, a premium status block, a button bar, a
 * notice section header, notices and a loading row. getView dispatches on each CDLTypeAdapterData
 * type to a setter that reuses or inflates the layout and binds it. The header and status rows
 * read the current racer from the CDLAccountManager singleton. The date and unread count are
 * pushed in through setters beforehand and applied only when rows are bound. The adapter registers
 * itself as listener on the header, button and notice layouts and relays their events to the
 * public listener field with a row position.
 */
package jp.obreto.mini4wd.condele.view.adapter.pit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.notice.CDLNotice;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSectionHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMyPitNotPremiumLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMyPitPremiumLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPitButtonsLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPitHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPitNoticeLayout;

public class CDLPitAdapter extends ArrayAdapter<CDLAdapterData>
		implements CDLPitHeaderLayout.CDLPitHeaderLayoutListener, 
				   CDLPitButtonsLayout.CDLPitButtonsLayoutListener, 
				   CDLPitNoticeLayout.CDLPitNoticeLayoutListener {

	/**
	 * Row kinds in CDLTypeAdapterData.type. Each maps to a view type of the same number.
	 */
	public static final int CDL_TYPE_PIT_HEADER = 0;
	public static final int CDL_TYPE_PIT_STATUS = 1;
	public static final int CDL_TYPE_PIT_BUTTONS = 2;
	public static final int CDL_TYPE_PIT_NOTICE_HEADER = 3;
	public static final int CDL_TYPE_PIT_NOTICE = 4;
	public static final int CDL_TYPE_PIT_NOTICE_LOAD = 5;
	
	/**
	 * Written by setMessageNotReadCount and shown on the button row only when that row is next
	 * bound, for example after notifyDataSetChanged.
	 */
	protected int m_messageNotReadCount = 0;
	
	public interface CDLPitAdapterListener {
		abstract public void pitAdapter_onEditProfile(ArrayAdapter adapter);
		abstract public void pitAdapter_onButton(ArrayAdapter adapter, int positon);
		abstract public void pitAdapter_onRacerIcon(ArrayAdapter adapter, int positon);
		abstract public void pitAdapter_onObjectImage(ArrayAdapter adapter, int positon);
	}
	
	/**
	 * Public and possibly null. Each relay method checks it and drops the event when it is unset.
	 */
	public CDLPitAdapterListener listener;
	/**
	 * Reference date handed to every notice layout together with its notice. It stays null until
	 * setDateNow is called.
	 */
	private Date m_dateNow;
	private LayoutInflater layoutInflater_;
	
    public CDLPitAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setDateNow(Date dateNow) {
    	m_dateNow = dateNow;
    }
    
	/**
	 * Stores the value only. Rows already on screen keep the old count until they are rebound.
	 */
	public void setMessageNotReadCount(int messageNotReadCount) {
		m_messageNotReadCount = messageNotReadCount;
	}
    
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemViewType = 0;
		CDLTypeAdapterData data = (CDLTypeAdapterData)this.getItem(position);
		switch (data.type) {
		case CDL_TYPE_PIT_HEADER:
			itemViewType = 0;
			break;
		case CDL_TYPE_PIT_STATUS:
			itemViewType = 1;
			break;
		case CDL_TYPE_PIT_BUTTONS:
			itemViewType = 2;
			break;
		case CDL_TYPE_PIT_NOTICE_HEADER:
			itemViewType = 3;
			break;
		case CDL_TYPE_PIT_NOTICE:
			itemViewType = 4;
			break;
		case CDL_TYPE_PIT_NOTICE_LOAD:
			itemViewType = 5;
			break;
		}
		return itemViewType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData) this.getItem(position);
		View view = convertView;
		
		switch (data.type) {
		case CDL_TYPE_PIT_HEADER:
			view = setHeaderView(view);
			break;
		case CDL_TYPE_PIT_STATUS:
			view = setStatusView(view);
			break;
		case CDL_TYPE_PIT_BUTTONS:
			view = setButtonsView(view);
			break;
		case CDL_TYPE_PIT_NOTICE_HEADER:
			view = setNoticeHeaderView(view);
			break;
		case CDL_TYPE_PIT_NOTICE:
			view = setNoticeView(view, position);
			break;
		case CDL_TYPE_PIT_NOTICE_LOAD:
			view = setLoadingView(view, position);
			break;
		}
		return view;
	}

	/**
	 * Registers this adapter so the header's edit-profile event reaches onEditProfile.
	 */
	public View setHeaderView(View convertView) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.pit_header, null);
		}
		CDLPitHeaderLayout layout = (CDLPitHeaderLayout)view;
		layout.setListener(this);
		// When no racer is loaded, none of the profile fields are set before makeView runs.
		if (CDLAccountManager.accountManager().getRacer() != null) {
			layout.setIconImage(CDLAccountManager.accountManager().getRacer().imageIcon);
			layout.setCoverImage(CDLAccountManager.accountManager().getRacer().imageCover);
			layout.setName(CDLAccountManager.accountManager().getRacer().name);
			layout.setText(CDLAccountManager.accountManager().getRacer().text);
			layout.setPremium(CDLAccountManager.accountManager().getRacer().premium);
			layout.setType(CDLAccountManager.accountManager().getRacer().officialType);
			
		}
		layout.makeView();
		
		return view;
	}

	/**
	 * Uses one bucket for two layouts, chosen by the racer's premium flag at bind time. getRacer
	 * is called without a null check, unlike in setHeaderView.
	 */
	public View setStatusView(View convertView) {
		if (CDLAccountManager.accountManager().getRacer().premium) {
			View view = convertView;
			if (view == null) {
				view = layoutInflater_.inflate(R.layout.mypit_premium, null);
			}
			CDLMyPitPremiumLayout layout = (CDLMyPitPremiumLayout)view;
			layout.makeView();
			return view;
		} else {
			View view = convertView;
			if (view == null) {
				view = layoutInflater_.inflate(R.layout.mypit_not_premium, null);
			}
			CDLMyPitNotPremiumLayout layout = (CDLMyPitNotPremiumLayout)view;
			layout.makeView();
			return view;
		}
	}
	
	/**
	 * The button bar's taps come back through pitButtons_onButton with the position the layout
	 * reports.
	 */
	public View setButtonsView(View convertView) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.pit_buttons, null);
		}
		CDLPitButtonsLayout layout = (CDLPitButtonsLayout)view;
		layout.setListener(this);
		layout.makeView();
		// The count is applied after makeView, on every bind of this row.
		layout.setMessageNotReadCount(m_messageNotReadCount);
		
		return view;
	}
	
	public View setNoticeHeaderView(View convertView) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_section_header, null);
		}
		CDLCommonSectionHeaderLayout layout = (CDLCommonSectionHeaderLayout)view;
		layout.setImageWithResId(R.drawable.pit_new);
		layout.makeView();
		
		return view;
	}
	
	/**
	 * data.object must be a CDLNotice. The row position is passed in so the notice layout can
	 * report it back through pitNotice_onRacerIcon and pitNotice_onObjectImage.
	 */
	public View setNoticeView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.pit_notice, null);
		}
		CDLTypeAdapterData data = (CDLTypeAdapterData)this.getItem(position);
		CDLNotice notice = (CDLNotice)data.object;
		CDLPitNoticeLayout layout = (CDLPitNoticeLayout)view;
		layout.setNotice(notice, m_dateNow, position);
		layout.setListener(this);
		layout.makeView();
		
		return view;
	}
	
	/**
	 * Only inflates common_loading. No data is bound, so position is not used.
	 */
	public View setLoadingView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		return view;
	}
	
	/**
	 * Relays the header's edit request. The layout reports no position for this event.
	 */
	@Override
	public void onEditProfile() {
		if (listener != null) {
			listener.pitAdapter_onEditProfile(this);
		}
	}

	@Override
	public void pitButtons_onButton(View view, int position) {
		if (listener != null) {
			listener.pitAdapter_onButton(this, position);
		}
	}

	@Override
	public void pitNotice_onRacerIcon(View view, int position) {
		if (listener != null) {
			listener.pitAdapter_onRacerIcon(this, position);
		}
	}

	@Override
	public void pitNotice_onObjectImage(View view, int position) {
		if (listener != null) {
			listener.pitAdapter_onObjectImage(this, position);
		}
	}
}
