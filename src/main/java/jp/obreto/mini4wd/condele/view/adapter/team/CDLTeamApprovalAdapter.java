/*
 * Feeds a list view with two kinds of row: a header showing the pending-approval title with the
 * size of the team's waitmembers list, and one cell per waiting racer. Each list entry is cast to
 * CDLTypeAdapterData; its type picks header or cell, and its ln indexes into m_team.waitmembers.
 * Cells report icon, approval and reject taps back to this adapter. The adapter recovers the racer
 * from the cell's Integer tag and forwards it to the registered listener. setTeam must be given a
 * non-null team before any cell is drawn or tapped, because those paths dereference m_team
 * directly.
 */
package jp.obreto.mini4wd.condele.view.adapter.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTeamDetailApplyWaitCellLayout;

public class CDLTeamApprovalAdapter extends ArrayAdapter<CDLAdapterData> implements CDLTeamDetailApplyWaitCellLayout.CDLTeamDetailApplyWaitCellLayoutListener {
    /**
     * These values serve both as the entry's type field and as the view type returned to the list,
     * so they must stay in 0..getViewTypeCount()-1.
     */
    public static final int CDL_TYPE_HEADER   = 0;
    public static final int CDL_TYPE_ITEM     = 1;

    /**
     * Every callback receives this adapter and the racer resolved from the tapped cell's stored
     * index.
     */
    public interface CDLTeamApprovalAdapterListener {
        void teamApprovalAdapter_onRacer(ArrayAdapter<CDLAdapterData> adapter, CDLRacer racer);
        void teamApprovalAdapter_onApproval(ArrayAdapter<CDLAdapterData> adapter, CDLRacer racer);
        void teamApprovalAdapter_onReject(ArrayAdapter<CDLAdapterData> adapter, CDLRacer racer);
    }

    private LayoutInflater layoutInflater_;
    /**
     * Supplies both the header count and the racers for the cells. When it is null, the header
     * shows "0".
     */
    private CDLTeam m_team = null;
    private CDLTeamApprovalAdapterListener m_listener = null;

    public CDLTeamApprovalAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);

        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTeam(CDLTeam team) {
        m_team = team;
    }

    public void setListener(CDLTeamApprovalAdapterListener listener) {
        m_listener = listener;
    }

    @Override
    public int getItemViewType( int position ) {
        // Every entry in the backing list must be a CDLTypeAdapterData, or this cast throws
        // ClassCastException.
        CDLTypeAdapterData  type_data = (CDLTypeAdapterData)getItem(position);

        // Any type value other than 0 or 1 falls through and is reported as a header, which keeps
        // the result within the two declared view types.
        int result_type = CDL_TYPE_HEADER;
        switch (type_data.type) {
            case CDL_TYPE_HEADER:
                result_type = CDL_TYPE_HEADER;
                break;
            case CDL_TYPE_ITEM:
                result_type = CDL_TYPE_ITEM;
                break;
        }
        return result_type;
    }
    
    @Override
    public int getViewTypeCount(){
        // The list only hands back a recycled convertView of the same view type, so the casts in
        // getHeaderView and getItemView receive the matching layout class.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        CDLTypeAdapterData  type_data = (CDLTypeAdapterData)getItem(position);
        // A type other than 0 or 1 matches neither case, so convertView is returned unchanged.
        switch (type_data.type) {
            case CDL_TYPE_HEADER:
                v = getHeaderView(v, position);
                break;
            case CDL_TYPE_ITEM:
                v = getItemView(v, position);
                break;
        }

        return v;
    }

    public View getHeaderView(View v, int position) {
        if (v == null) {
            // Inflated with no parent. The root of common_sub_title must be a
            // CDLCommonSubTitleLayout for the cast below to succeed.
            v = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout) v;


        layout.setTextTitle( getContext().getString(R.string.approval_pending_list));
        if (null != m_team) {
            // The count comes from the team's waitmembers list, not from the adapter's entries;
            // for example, three waiting racers shows "3".
            layout.setTextNum("" + m_team.waitmembers.size());
        } else {
            layout.setTextNum("0");
        }
        layout.setIconImageIsShow(false);
        layout.makeView(1);

        return v;
    }

    public View getItemView( View v, int position ) {
        if (v == null) {
            v = layoutInflater_.inflate(R.layout.team_detail_apply_wait_cell, null);
        }

        CDLTypeAdapterData  type_data = (CDLTypeAdapterData)getItem(position);
        CDLTeamDetailApplyWaitCellLayout layout = (CDLTeamDetailApplyWaitCellLayout) v;

        {
            // ln is a zero-based index into waitmembers, so ln 2 selects the third waiting racer.
            // It is not range-checked here, so it must be below the list size.
            CDLRacer racer = m_team.waitmembers.get(type_data.ln);

            layout.setIcon( racer.imageIcon);
            // Stores the index so the tap handlers can look the racer up again. A recycled cell
            // has its tag overwritten on every bind, so the tag follows the row currently shown.
            layout.setTag(new Integer(type_data.ln));
            layout.setIsShowLine(true);
            layout.setName(racer.name);
            // Registers this adapter as the cell's listener, which routes the cell's taps to the
            // three onApplyWait handlers below.
            layout.setListener(this);

            layout.makeView();
        }

        return v;
    }

    ///////////////////////////////////////////////
    // CDLTeamDetailApplyWaitCellLayoutListener
    ///////////////////////////////////////////////
    @Override
    public void onApplyWaitIcon(CDLTeamDetailApplyWaitCellLayout view) {
        // Reads back the index that getItemView stored as the tag.
        Integer integer = (Integer)view.getTag();
        int index = integer.intValue();
        // If waitmembers has shrunk since the cell was bound, the stored index may now be out of
        // range; such a tap is ignored.
        if (index < m_team.waitmembers.size()) {
            CDLRacer racer = m_team.waitmembers.get(index);
            // With no listener set, the tap is dropped.
            if (null != m_listener) {
                m_listener.teamApprovalAdapter_onRacer(this, racer);
            }
        }
    }

    @Override
    public void onApplyWaitApproval(CDLTeamDetailApplyWaitCellLayout view) {
        // Same tag-to-racer lookup as onApplyWaitIcon, forwarded as an approval.
        Integer integer = (Integer)view.getTag();
        int index = integer.intValue();
        if (index < m_team.waitmembers.size()) {
            CDLRacer racer = m_team.waitmembers.get(index);
            if (null != m_listener) {
                m_listener.teamApprovalAdapter_onApproval(this, racer);
            }
        }
    }

    @Override
    public void onApplyWaitReject(CDLTeamDetailApplyWaitCellLayout view) {
        // Same tag-to-racer lookup as onApplyWaitIcon, forwarded as a rejection.
        Integer integer = (Integer)view.getTag();
        int index = integer.intValue();
        if (index < m_team.waitmembers.size()) {
            CDLRacer racer = m_team.waitmembers.get(index);
            if (null != m_listener) {
                m_listener.teamApprovalAdapter_onReject(this, racer);
            }
        }
    }
}
