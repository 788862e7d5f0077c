/*
 * Builds the list rows for a screen that moves an account to a new device: a red attention line, a
 * procedure description, then an "issue code" section and an "enter code" section, each with a
 * header, a button and a content row. getView reads the row kind from each CDLTypeAdapterData item
 * and hands off to one setter per kind. Each setter reuses the recycled view or inflates its
 * layout, casts it to the layout class, fills it and calls makeView. Taps on the enabled issue and
 * changeover buttons reach the registered listener through onIssueButton and onPostButton.
 */
package jp.obreto.mini4wd.condele.view.adapter.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLOtherChangeMobileDescriptionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLOtherChangeMobileIssueInfoLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;

public class CDLOtherChangeMobileAdapter extends ArrayAdapter<CDLAdapterData> {
	/**
	 * Row kinds stored in CDLTypeAdapterData.type. These are not view types: getItemViewType folds
	 * these ten values into six recycling buckets.
	 */
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_ATTENTION = 0;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_DESCRIPTION = 1;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_HEADER = 2;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_BUTTON_ENABLE = 3;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_BUTTON_DISABLE = 4;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_INFO = 5;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_HEADER = 6;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_ACTION = 7;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_BUTTON_ENABLE = 8;
	public static final int CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_BUTTON_DISABLE = 9;
	
	/**
	 * Each callback receives this adapter as its argument.
	 */
	public interface CDLOtherChangeMobileAdapterListener {
		void otherChangeMobileAdapter_onIssue(ArrayAdapter adapter);
		void otherChangeMobileAdapter_onPost(ArrayAdapter adapter);
	}
	
	/**
	 * Optional. While it is null, onIssueButton and onPostButton drop button taps without effect.
	 */
	private CDLOtherChangeMobileAdapterListener m_listener;

	private LayoutInflater layoutInflater_;
    /**
     * Every item must be a CDLTypeAdapterData, because getItemViewType, getView and the
     * data-reading setters all cast getItem's result to that class.
     */
    public CDLOtherChangeMobileAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	public void setListener(CDLOtherChangeMobileAdapterListener listener) {
		m_listener = listener;
	}

	/**
	 * Must be greater than the largest value getItemViewType returns, which is 5, so it can hold
	 * buckets 0 to 5.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemViewType = 0;
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		switch (data.type) {
		case CDL_TYPE_OTHER_CHANGE_MOBILE_ATTENTION:
			itemViewType = 0;
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_DESCRIPTION:
			itemViewType = 1;
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_HEADER:
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_HEADER:
			itemViewType = 2;
			break;
		// All four button kinds inflate common_button_cell and differ only in image and listener,
		// which the setters set again on every bind.
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_BUTTON_ENABLE:
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_BUTTON_DISABLE:
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_BUTTON_ENABLE:
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_BUTTON_DISABLE:
			itemViewType = 3;
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_INFO:
			itemViewType = 4;
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_ACTION:
			itemViewType = 5;
			break;
		}
		return itemViewType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData) getItem(position);
		View view = convertView;

		switch (data.type) {
		case CDL_TYPE_OTHER_CHANGE_MOBILE_ATTENTION:
			view = setAttentionView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_DESCRIPTION:
			view = setDescriptionView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_HEADER:
			view = setIssueHeaderView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_BUTTON_ENABLE:
			view = setIssueButtonView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_BUTTON_DISABLE:
			view = setIssueButtonDisableView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ISSUE_INFO:
			view = setIssueInfoView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_HEADER:
			view = setEntryHeaderView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_ACTION:
			view = setEntryActionView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_BUTTON_ENABLE:
			view = setEntryButtonView(view, position);
			break;
		case CDL_TYPE_OTHER_CHANGE_MOBILE_CODE_ENTRY_BUTTON_DISABLE:
			view = setEntryButtonDisableView(view, position);
			break;

		// For a type with no setter, the recycled view comes back as it is.
		default:
			break;
		}
		return view;
	}

	/**
	 * The position is not used. The text and its red color come from fixed resources.
	 */
	public View setAttentionView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_info_cell, null);
		}
		CDLCommonInfoCellLayout layout = (CDLCommonInfoCellLayout)view;
		layout.makeView();
		layout.setText(getContext().getString(R.string.attention_of_mobile_change));
		layout.setTextColor(getContext().getResources().getColor(R.color.color_red));
		
		return view;
	}
	
	public View setDescriptionView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.other_change_mobile_description, null);
		}
		CDLOtherChangeMobileDescriptionLayout layout = (CDLOtherChangeMobileDescriptionLayout)view;
		layout.makeView();
		layout.setTitle(getContext().getString(R.string.procedure_of_mobile_change));
		layout.setDescription(getContext().getString(R.string.procedure_detail_of_mobile_change));
		
		return view;
	}
	
	/**
	 * Uses the same post_header layout as setEntryHeaderView, with the old-device title and
	 * subtitle. Here makeView runs before the text is set.
	 */
	public View setIssueHeaderView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_header, null);
		}
		CDLPostHeaderLayout layout = (CDLPostHeaderLayout)view;
		layout.makeView();
		layout.setTitle(getContext().getString(R.string.account_code_issue));
		layout.setSubTitle(getContext().getString(R.string.in_the_old_mobile));
		
		return view;
	}
	
	/**
	 * The enabled issue button. A tap goes through the anonymous listener to onIssueButton and
	 * then to m_listener.
	 */
	public View setIssueButtonView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_button_cell, null);
		}
		CDLCommonButtonCellLayout layout = (CDLCommonButtonCellLayout)view;
		layout.setButtonImageWithResId(R.drawable.account_code);
		layout.setVisibleBackGround(false);
		// A new listener is set on each bind. This replaces any listener left on a recycled cell.
		layout.setListener(new CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener() {
			
			@Override
			public void commonButtonCell_OnButton(View view) {
				onIssueButton();
			}
		});
		layout.makeView();
		
		return view;
	}
	
	/**
	 * The greyed variant shows the _off image and has no tap handler.
	 */
	public View setIssueButtonDisableView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_button_cell, null);
		}
		CDLCommonButtonCellLayout layout = (CDLCommonButtonCellLayout)view;
		layout.setButtonImageWithResId(R.drawable.account_code_off);
		layout.setVisibleBackGround(false);
		// Clearing the listener is required: a cell recycled from an enabled button row in bucket
		// 3 would otherwise still call onIssueButton or onPostButton.
		layout.setListener(null);
		layout.makeView();
		
		return view;
	}
	
	/**
	 * Shows the issued code, which the row carries as data.object.
	 */
	public View setIssueInfoView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.other_change_mobile_issue_info, null);
		}
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLOtherChangeMobileIssueInfoLayout layout = (CDLOtherChangeMobileIssueInfoLayout)view;
		layout.setInfo(getContext().getString(R.string.account_code_info));
		// The cast expects data.object to be a String. A null object passes through the cast
		// unchanged.
		layout.setCode((String)data.object);
		layout.makeView();
		
		return view;
	}
	
	public View setEntryHeaderView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_header, null);
		}
		CDLPostHeaderLayout layout = (CDLPostHeaderLayout)view;
		layout.makeView();
		layout.setTitle(getContext().getString(R.string.account_code_input));
		layout.setSubTitle(getContext().getString(R.string.in_the_new_mobile));
		
		return view;
	}

	/**
	 * The row where the user enters the code in the new device.
	 */
	public View setEntryActionView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.post_action, null);
		}
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLPostActionLayout layout = (CDLPostActionLayout)view;
		// With no code yet, it shows the tap-to-enter prompt in the sub-text color. Otherwise it
		// shows the code in the normal text color. For example, an object of "ABC" is shown as ABC
		// in the normal text color.
		if (data.object == null) {
			layout.setText(getContext().getString(R.string.enter_the_account_code_by_tapping), getContext().getResources().getColor(R.color.color_sub_text));
		} else {
			layout.setText((String)data.object, getContext().getResources().getColor(R.color.color_text));
		}
		// The plus marker is hidden on every bind, so a recycled post_action view never keeps it.
		layout.setPlusVisible(false);
		layout.makeView();
		
		return view;
	}
	
	/**
	 * The changeover button. A tap goes to onPostButton, unlike the issue button, which goes to
	 * onIssueButton.
	 */
	public View setEntryButtonView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_button_cell, null);
		}
		CDLCommonButtonCellLayout layout = (CDLCommonButtonCellLayout)view;
		layout.setButtonImageWithResId(R.drawable.account_changeover);
		layout.setVisibleBackGround(false);
		layout.setListener(new CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener() {
			
			@Override
			public void commonButtonCell_OnButton(View view) {
				onPostButton();
			}
		});
		layout.makeView();
		
		return view;
	}
	
	public View setEntryButtonDisableView(View convertView, int position) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_button_cell, null);
		}
		CDLCommonButtonCellLayout layout = (CDLCommonButtonCellLayout)view;
		layout.setButtonImageWithResId(R.drawable.account_changeover_off);
		layout.setVisibleBackGround(false);
		layout.setListener(null);
		layout.makeView();
		
		return view;
	}
	
	/**
	 * Called from the issue button's cell listener. It forwards to the listener only when one is
	 * set.
	 */
	protected void onIssueButton() {
		if (m_listener != null) {
			m_listener.otherChangeMobileAdapter_onIssue(this);
		}
	}
	
	protected void onPostButton() {
		if (m_listener != null) {
			m_listener.otherChangeMobileAdapter_onPost(this);
		}
	}
}
