/*
 * Feeds a list view of picked-up teams. Row 0 is a sub title with the team count, and every later
 * row shows two team icons side by side. The row count comes from the CDLAdapterData list handed
 * to ArrayAdapter, while setTeams supplies the teams, so the caller must keep both in step. Taps
 * come back from CDLItems2IconLayout through onClickItem, which maps row and column to a flat team
 * index for the listener from setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.top;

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
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2IconLayout;

public class CDLTopTeamAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2IconLayout.CDLItems2IconLayoutListener {
    private LayoutInflater layoutInflater_;
    /**
     * Held by reference and null until setTeams is called. While it is null the sub title shows 0
     * and item rows receive no item data.
     */
    private ArrayList<CDLTeam> m_teams = null;
    private CDLTopTeamAdapterListener m_listener = null;

    public static interface CDLTopTeamAdapterListener
    {
        void onClickItem(int index);
    }

    public void setListener(CDLTopTeamAdapterListener listener)
    {
        m_listener = listener;
    }

    public void setTeams(ArrayList<CDLTeam> teams)
    {
        m_teams = teams;
    }

    public CDLTopTeamAdapter(Context context, int textViewResourceId, List<CDLAdapterData> data)
    {
        super(context, textViewResourceId, data);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled sub title views apart from two-icon views, so
        // getItemViewType must only return 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        switch (position) {
            case 0:
                view = setSubTitleView(convertView, position);
                break;

            default:
                view = setItemView(convertView, position);
                break;
        }

        return view;
    }

    public View setSubTitleView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout)convertView;
        subTitleLayout.setTextTitle(getContext().getString(R.string.pickup_team));
        if (m_teams != null) {
            String strNum = "" + m_teams.size();
            subTitleLayout.setTextNum(strNum);
        }else {
            subTitleLayout.setTextNum("0");
        }
        subTitleLayout.setIconImage(R.drawable.common_ic_team1);
        subTitleLayout.makeView(1);

        return convertView;
    }

    public View setItemView(View convertView, int position) {
        if (convertView == null) {
            // A recycled view is cast to CDLItems2IconLayout without a check, which holds because
            // only view type 1 reaches this method.
            convertView = layoutInflater_.inflate(R.layout.items2_icon, null);
        }

        CDLItems2IconLayout items2IconLayout = (CDLItems2IconLayout)convertView;
        items2IconLayout.makeView();
        items2IconLayout.setListener(this);

        if (m_teams != null) {
            CDLItem item0 = null;
            CDLItem item1 = null;

            // each row after the sub title shows two teams
            int itemsIndex = (position - 1) * 2;
            int index = 0;
            // Position 2 gives itemsIndex 2, so the row shows teams 2 and 3. With only 3 teams the
            // second check fails and item1 stays null.
            if (itemsIndex + index < m_teams.size()) {
                item0 = new CDLItem();
                item0.type = 4;
                item0.object = m_teams.get(itemsIndex + index);
            }

            index++;
            if (itemsIndex + index < m_teams.size()) {
                item1 = new CDLItem();
                item1.type = 4;
                item1.object = m_teams.get(itemsIndex + index);
            }

            items2IconLayout.setItemData(item0, item1, position);
        }

        return convertView;
    }

    @Override
    public void onClickItem(int row, int columnIndex) {
        if (m_listener != null) {
            // Undoes the row mapping: row 3, column 0 gives (3 - 1) * 2 + 0 = 4, the fifth entry
            // in m_teams.
            int itemsIndex = (row - 1) * 2;
            int index = columnIndex;
            m_listener.onClickItem(itemsIndex + index);
        }
    }
}
