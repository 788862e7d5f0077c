/*
 * An adapter that draws a team's detail screen as a list of rows. Each list entry is cast to
 * CDLTypeAdapterData, whose type picks the layout for the row and whose ln is an index into one of
 * the team's lists: pending applicants, messages, or members in groups of four. setTeam must
 * supply the CDLTeam before any row that reads it is drawn. The row layouts report clicks back to
 * this adapter through their listener interfaces. The adapter then maps each click to a racer or
 * an action and forwards it to the CDLTeamDetailAdapterListener, if one is set.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.comment.CDLMessageTeam;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCommentPostLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid4Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonMoreLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonMoreNonspaceLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSectionFooterLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLStatusCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTeamDetailApplyCancelLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTeamDetailApplyLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTeamDetailApplyWaitCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTeamDetailApplyWaitMessageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTeamDetailEditLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTeamDetailImagesLayout;

public class CDLTeamDetailAdapter
extends ArrayAdapter<CDLAdapterData> 
implements CDLTeamDetailEditLayout.CDLTeamDetailEditLayoutListener,
		   CDLTeamDetailApplyLayout.CDLTeamDetailApplyLayoutListener,
		   CDLTeamDetailApplyCancelLayout.CDLTeamDetailApplyCancelLayoutListener,
		   CDLTeamDetailApplyWaitCellLayout.CDLTeamDetailApplyWaitCellLayoutListener,
		   CDLCommonCommentPostLayout.CDLCommonCommentPostLayoutListener,
		   CDLCommonGrid4Layout.CDLCommonGrid4LayoutListener,
		   CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener,
		   CDLDetailTextLayout.CDLDetailTextLayoutListener
{
	/**
	 * Obtained once in the constructor and used by every set*View method to inflate a row when no
	 * recycled view is given.
	 */
	private LayoutInflater layoutInflater_;
	/**
	 * Stays null until setTeam is called. Rows that read the team's images, name, text or lists
	 * would throw a NullPointerException before then.
	 */
	private CDLTeam m_team = null;
	
	/**
	 * Row kinds stored in CDLTypeAdapterData.type. These are 18 values (0 to 17), but
	 * getItemViewType folds them into the 16 view types, because the two header kinds and the two
	 * footer kinds share a layout.
	 */
	public static final int CDL_TYPE_EDIT = 0;
	public static final int CDL_TYPE_PHOTO_AND_STATUS = 1;
	public static final int CDL_TYPE_APPLY_BUTTON = 2;
	public static final int CDL_TYPE_APPLY_CANCEL_BUTTON = 3;
	public static final int CDL_TYPE_APPLY_WAIT_MESSAGE = 4;
	public static final int CDL_TYPE_APPLY_WAIT_ITEM = 5;
	public static final int CDL_TYPE_APPLY_WAIT_MORE = 6;
	public static final int CDL_TYPE_TEAM_TEXT = 7;
	public static final int CDL_TYPE_MESSAGE_HEADER = 8;
	public static final int CDL_TYPE_MESSAGE_POST = 9;
	public static final int CDL_TYPE_MESSAGE_ITEM = 10;
	public static final int CDL_TYPE_MESSAGE_MORE = 11;
	public static final int CDL_TYPE_MESSAGE_LOADING = 12;
	public static final int CDL_TYPE_MESSAGE_FOOTER = 13;
	public static final int CDL_TYPE_MEMBER_HEADER = 14;
	public static final int CDL_TYPE_MEMBER_ITEM = 15;
	public static final int CDL_TYPE_MEMBER_FOOTER = 16;
	public static final int CDL_TYPE_LEAVE_BUTTON = 17;

    @Override
    public int getViewTypeCount() {
    	// ListView requires every value from getItemViewType to lie in 0 to 15 here. Adding a row
    	// kind with its own layout means raising this count and giving the kind the next free
    	// number.
    	return 16;
    }
    
    /**
     * Callbacks to the screen that hosts the list. The adapter only calls them when a listener has
     * been set. For message translation, the int is an index into the team's messages, not a list
     * position.
     */
    public interface CDLTeamDetailAdapterListener 
    {
    	public abstract void onTeamRacer(CDLRacer racer);
    	public abstract void onTeamEdit();
    	public abstract void onTeamApplyCancel();
    	public abstract void onTeamApply();
    	public abstract void onTeamPostMessage();
    	public abstract void onTeamApproval(CDLRacer racer);
    	public abstract void onTeamReject(CDLRacer racer);
    	public abstract void onTeamLeave();
    	public abstract void eventDetailAdapter_onTranslateComment(ArrayAdapter adapter, int position);
    	public abstract void onTeamTextTranslate(ArrayAdapter adapter);
    }
    /**
     * When null, every click forwarded by this adapter is silently dropped.
     */
    private CDLTeamDetailAdapterListener m_listener = null;
    
    /**
     * textViewResourceId goes to ArrayAdapter but is never used for drawing, because getView is
     * overridden and each row inflates its own layout.
     */
    public CDLTeamDetailAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) 
    {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/**
	 * Only stores the reference. Rows already on screen keep their old content until the list asks
	 * for views again, for example after notifyDataSetChanged.
	 */
	public void setTeam(CDLTeam team)
	{
		this.m_team = team;
	}
	
	/**
	 * Replaces any earlier listener. Passing null turns the forwarding off.
	 */
	public void setListener(CDLTeamDetailAdapterListener listener)
	{
		this.m_listener = listener;
	}
	
	// Maps item types onto the 16 view types reported by getViewTypeCount()
	public int getItemViewType(int position)
	{
		// Stays 0 (the edit row's type) if item.type matches none of the cases.
		int type = 0;
		// Every entry in the list must be a CDLTypeAdapterData, or this cast throws
		// ClassCastException.
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
		switch(item.type)
		{
		case CDLTeamDetailAdapter.CDL_TYPE_EDIT:
			type = CDLTeamDetailAdapter.CDL_TYPE_EDIT;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_PHOTO_AND_STATUS:
			type = CDLTeamDetailAdapter.CDL_TYPE_PHOTO_AND_STATUS;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_BUTTON:
			type = CDLTeamDetailAdapter.CDL_TYPE_APPLY_BUTTON;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_CANCEL_BUTTON:
			type = CDLTeamDetailAdapter.CDL_TYPE_APPLY_CANCEL_BUTTON;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_MESSAGE:
			type = CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_MESSAGE;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_ITEM:
			type = CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_ITEM;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_MORE:
			type = CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_MORE;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_TEAM_TEXT:
			type = CDLTeamDetailAdapter.CDL_TYPE_TEAM_TEXT;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_HEADER:
		// Both headers inflate common_header. Sharing view type 8 lets a recycled message header
		// be reused for the member header; setHeaderView then swaps the image.
		case CDLTeamDetailAdapter.CDL_TYPE_MEMBER_HEADER:
			type = CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_HEADER;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_POST:
			type = CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_POST;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_ITEM:
			type = CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_ITEM;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_MORE:
			type = CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_MORE;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_LOADING:
			type = CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_LOADING;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_FOOTER:
		// Both footers use common_section_footer, so they share view type 13 in the same way.
		case CDLTeamDetailAdapter.CDL_TYPE_MEMBER_FOOTER:
			type = CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_FOOTER;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MEMBER_ITEM:
			// The kind number 15 is above the range, so member rows take the free slot 14 left by
			// folding the member header.
			type = 14;
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_LEAVE_BUTTON:
			// Likewise, the leave button's kind number 17 is moved down to 15, the last valid view
			// type.
			type = 15;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
		// Dispatches on the raw item.type rather than the view type, so the header and footer
		// methods can still tell message sections from member sections.
		switch(item.type)
		{
		// The casts inside each set*View method match because ListView only passes back a
		// convertView that came from the same view type.
		case CDLTeamDetailAdapter.CDL_TYPE_EDIT:
			view = this.setEditView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_PHOTO_AND_STATUS:
			view = this.setPhotoAndStatusView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_BUTTON:
			view = this.setApplyButtonView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_CANCEL_BUTTON:
			view = this.setApplyCancelButtonView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_MESSAGE:
			view = this.setApplyWaitMessageView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_ITEM:
			view = this.setApplyWaitCellView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_APPLY_WAIT_MORE:
			view = this.setApplyWaitMoreView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_TEAM_TEXT:
			view = this.setTextView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_HEADER:
		case CDLTeamDetailAdapter.CDL_TYPE_MEMBER_HEADER:
			view = this.setHeaderView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_POST:
			view = this.setMessagePostView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_ITEM:
			view = this.setMessageView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_MORE:
			view = this.setMessageWaitMoreView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_LOADING:
			view = this.setMessageLoadingView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_FOOTER:
		case CDLTeamDetailAdapter.CDL_TYPE_MEMBER_FOOTER:
			view = this.setFooterView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_MEMBER_ITEM:
			view = this.setMemberView(view, position);
			break;
		case CDLTeamDetailAdapter.CDL_TYPE_LEAVE_BUTTON:
			view = this.setLeaveView(view, position);
			break;
		}
		
		// If item.type matches no case, the convertView is returned as given, which can be null.
		return view;
	}

	public View setEditView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        // Inflated with no parent. The layout_ attributes on the XML root are therefore not
	        // applied, and the list supplies default layout parameters.
	        view = layoutInflater_.inflate(R.layout.team_detail_edit, null);
		}

		CDLTeamDetailEditLayout layout = (CDLTeamDetailEditLayout)view;
		// Clicks on this layout come back as onEdit.
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}
	
	public View setPhotoAndStatusView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
			view = layoutInflater_.inflate(R.layout.team_detail_images, null);
        }

		CDLTeamDetailImagesLayout layout = (CDLTeamDetailImagesLayout)view;
		// Reads m_team, so setTeam must have been called first.
		layout.setCover(m_team.imageCover);
		layout.setIcon(m_team.imageIcon);
		layout.setName(m_team.name);
		layout.makeView();
		
        return view;
	}
	
	public View setApplyButtonView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.team_detail_apply, null);
		}

		CDLTeamDetailApplyLayout layout = (CDLTeamDetailApplyLayout)view;
		// Clicks come back as onApply.
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}

	public View setApplyCancelButtonView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.team_detail_apply_cancel, null);
		}

		CDLTeamDetailApplyCancelLayout layout = (CDLTeamDetailApplyCancelLayout)view;
		// Clicks come back as onApplyCancel.
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}
	
	public View setApplyWaitMessageView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.team_detail_apply_wait_message, null);
		}

		CDLTeamDetailApplyWaitMessageLayout layout = (CDLTeamDetailApplyWaitMessageLayout)view;
		// Shows the number of pending applicants. For example, three entries in waitmembers
		// produce setTextWithNum(3).
		layout.setTextWithNum(m_team.waitmembers.size());
		layout.makeView();
		
        return view;
	}
	
	public View setApplyWaitCellView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.team_detail_apply_wait_cell, null);
		}

		CDLTypeAdapterData tmp = (CDLTypeAdapterData)getItem(position);
		CDLTeamDetailApplyWaitCellLayout layout = (CDLTeamDetailApplyWaitCellLayout)view;
		// tmp.ln is used directly as an index into waitmembers, so the row's ln must be smaller
		// than that list's size when the row is drawn.
		CDLRacer racer = m_team.waitmembers.get(tmp.ln);
		layout.setIcon(racer.imageIcon);
		// Keeps the applicant index on the view. onApplyWaitIcon, onApplyWaitApproval and
		// onApplyWaitReject read it back to find the racer.
		layout.setTag(new Integer(tmp.ln));
		layout.setIsShowLine(false);
		layout.setName(racer.name);
		// Icon, approval and rejection taps come back through the three onApplyWait* methods.
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}
	
	public View setApplyWaitMoreView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
			view = layoutInflater_.inflate(R.layout.common_more, null);
		}

		CDLCommonMoreLayout layout = (CDLCommonMoreLayout)view;
		// Both "more" rows, for applicants and for messages, use the same drawable. They differ
		// only in layout class and resource.
		layout.changeResourceWithId(R.drawable.team_news_more);
		layout.makeView();
		
        return view;
	}
	
	public View setMessageWaitMoreView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
			view = layoutInflater_.inflate(R.layout.common_more_nonspace, null);
		}

		CDLCommonMoreNonspaceLayout layout = (CDLCommonMoreNonspaceLayout)view;
		layout.changeResourceWithId(R.drawable.team_news_more);
		layout.makeView();
		
        return view;
	}
	
	public View setMessageLoadingView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
			// The loading row is only inflated. Nothing in it is bound to data.
			view = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		
        return view;
	}

	public View setTextView(View convertView, int position)
	{
		// The share control is hidden with INVISIBLE, which keeps its space in the layout, while
		// the translate control is shown. detailText_onClickShare is empty to match.
		int visibility = View.INVISIBLE;
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.detail_text, null);
		}

		CDLDetailTextLayout layout = (CDLDetailTextLayout)view;
		layout.setText(m_team.description, false);
		layout.setDate(m_team.date);
		layout.setShareVisibility(visibility);
		layout.setTransVisibility(View.VISIBLE);
		// Translate taps come back as detailText_onClickTranslate.
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}
	
	public View setHeaderView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.common_header, null);
		}

		// Header rows for messages and members share one view type, so the image is chosen again
		// on every bind. Otherwise a recycled view would keep the other section's image.
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
		CDLCommonHeaderLayout layout = (CDLCommonHeaderLayout)view;
		if(item.type == CDLTeamDetailAdapter.CDL_TYPE_MEMBER_HEADER)
		{
			layout.setImageWithResId(R.drawable.team_member);
		}
		else if(item.type == CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_HEADER)
		{
			layout.setImageWithResId(R.drawable.team_message);
		}
		layout.makeView();
		
        return view;
	}
	
	public View setFooterView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.common_section_footer, null);
		}

		// Chosen again on each bind for the same reason as the header: both footer kinds share one
		// recycled view type.
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
		CDLCommonSectionFooterLayout layout = (CDLCommonSectionFooterLayout)view;
		if(item.type == CDLTeamDetailAdapter.CDL_TYPE_MEMBER_FOOTER)
		{
			layout.setImageWithResId(R.drawable.team_member_none);
		}
		else if(item.type == CDLTeamDetailAdapter.CDL_TYPE_MESSAGE_FOOTER)
		{
			layout.setImageWithResId(R.drawable.team_message_none);
		}
		layout.makeView();
		
        return view;
	}
	
	public View setMessagePostView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.common_comment_post, null);
		}

		CDLCommonCommentPostLayout layout = (CDLCommonCommentPostLayout)view;
		layout.setImageWithResId(R.drawable.detail_message_post);
		// Taps on the post button come back as commonCommentPost_OnButton.
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}
	
	public View setMessageView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.status_cell, null);
		}

		CDLStatusCellLayout layout = (CDLStatusCellLayout)view;
		CDLTypeAdapterData temp = (CDLTypeAdapterData)getItem(position);
		// Captured as final so the two click listeners below see this row's message. A recycled
		// view gets new listeners on each bind, which replace the ones for the earlier row.
		final CDLMessageTeam comment = m_team.messages.get(temp.ln);
		final int idx = temp.ln;
		layout.setIcon(comment.racer.imageIcon);
		layout.setText(comment.text, comment.racer.premium);
		layout.setName(comment.racer.name);
		layout.setDate(comment.date);
		layout.setOnIconListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onStatusRacer(comment.racer);
			}
		});
		// Messages with isAuto set are drawn in red and the rest in the normal text color. Both
		// branches set a color, so a recycled cell never keeps the red from another row.
		if(comment.isAuto == true)
			layout.setTextColor(this.getContext().getResources().getColor(R.color.color_red));
		else
			layout.setTextColor(this.getContext().getResources().getColor(R.color.color_text));
		layout.makeView();
		// The translate handler passes idx, the message index, to the host, not the list position.
		layout.setTranslate(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onTranslateComment(idx);
			}
		});
		
        return view;
	}

	/**
	 * Forwards to the host together with this adapter, so the host can update the message and
	 * refresh the list.
	 */
	protected void onTranslateComment(int item)
	{
		if(m_listener != null)
			m_listener.eventDetailAdapter_onTranslateComment(this, item);
	}
	
	public View setMemberView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.common_grid4, null);
		}

		// Each member row shows four members: row ln covers member indices ln*4 to ln*4+3. For
		// example, with 10 members, row ln=2 shows indices 8 and 9 and hides slots 2 and 3.
		CDLCommonGrid4Layout layout = (CDLCommonGrid4Layout)view;
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
		int max = 4;
		// The whole item is stored as the tag so commonGrid4_OnImage can rebuild the member index
		// from ln and the tapped slot.
		layout.setTag(item);
		for(int i=0; i<max; i++)
		{
			int ln = item.ln * max + i;
			if(ln < m_team.members.size())
			{
				CDLRacer racer = m_team.members.get(ln);
				layout.setImage(i, racer.imageIcon, R.drawable.noimage);
			}
			else
				layout.setImageInvisible(i);
		}
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}
	
	public View setLeaveView(View convertView, int position)
	{
		View view = convertView;
		if(view == null)
		{
	        view = layoutInflater_.inflate(R.layout.common_button_cell, null);
		}

		CDLCommonButtonCellLayout layout = (CDLCommonButtonCellLayout)view;
		layout.setButtonImageWithResId(R.drawable.team_withdraw);
		// Taps on the withdraw button come back as commonButtonCell_OnButton and become
		// onTeamLeave.
		layout.setListener(this);
		layout.makeView();
		
        return view;
	}
	
	/**
	 * Called from the icon click listener set on each message cell in setMessageView.
	 */
	public void onStatusRacer(CDLRacer racer)
	{
		if(this.m_listener != null)
			this.m_listener.onTeamRacer(racer);
	}

	public void onEdit() 
	{
		if(this.m_listener != null)
			this.m_listener.onTeamEdit();
	}

	public void onApply()
	{
		if(this.m_listener != null)
			this.m_listener.onTeamApply();
	}

	public void onApplyCancel() 
	{
		if(this.m_listener != null)
			this.m_listener.onTeamApplyCancel();
	}
	
	public void onApplyWaitIcon(CDLTeamDetailApplyWaitCellLayout layout) 
	{
		// The tag holds the applicant index set in setApplyWaitCellView. Comparing it with the
		// list's current size means a tap on a row drawn before waitmembers shrank does nothing.
		int position = (Integer)layout.getTag();
		if(position < m_team.waitmembers.size())
		{
			CDLRacer racer = m_team.waitmembers.get(position);
			if(this.m_listener != null)
				this.m_listener.onTeamRacer(racer);
		}
	}

	public void onApplyWaitApproval(
			CDLTeamDetailApplyWaitCellLayout layout) {
		// Same tag lookup and size check as onApplyWaitIcon, but the racer goes to onTeamApproval.
		int position = (Integer)layout.getTag();
		if(position < m_team.waitmembers.size())
		{
			CDLRacer racer = m_team.waitmembers.get(position);
			if(this.m_listener != null)
				this.m_listener.onTeamApproval(racer);
		}
	}

	public void onApplyWaitReject(CDLTeamDetailApplyWaitCellLayout layout) {
		// Same lookup again, forwarding the racer to onTeamReject.
		int position = (Integer)layout.getTag();
		if(position < m_team.waitmembers.size())
		{
			CDLRacer racer = m_team.waitmembers.get(position);
			if(this.m_listener != null)
				this.m_listener.onTeamReject(racer);
		}
	}
	
	@Override
	public void commonCommentPost_OnButton(View view) 
	{
		if(this.m_listener != null)
			this.m_listener.onTeamPostMessage();
	}
	
	@Override
	public void commonGrid4_OnImage(View view, int image) 
	{
		// The tag is the row's CDLTypeAdapterData, stored in setMemberView.
		CDLTypeAdapterData item = (CDLTypeAdapterData)view.getTag();
		if(item.type == CDLTeamDetailAdapter.CDL_TYPE_MEMBER_ITEM)
		{
			// Rebuilds the member index from the row and the slot. For example, row ln=1 with
			// image 2 gives 1*4+2 = 6.
			int index = item.ln * 4 + image;
			CDLRacer racer = m_team.members.get(index);
			if(this.m_listener != null)
				this.m_listener.onTeamRacer(racer);
		}
	}
	
	@Override
	public void commonButtonCell_OnButton(View view) 
	{
		if(this.m_listener != null)
			this.m_listener.onTeamLeave();
	}
	
	/**
	 * Empty. The share control is made invisible in setTextView.
	 */
	@Override
	public void detailText_onClickShare(View view) 
	{
	}
	
	@Override
	public void detailText_onClickTranslate(View view) 
	{
		// Passes this adapter so the host can change the team text and refresh the list.
		if(this.m_listener != null)
			this.m_listener.onTeamTextTranslate(this);
	}
}
