/*
 * Builds the rows of a racer profile list from typed adapter entries, drawing one of eight row
 * kinds per entry: head, team strip, profile text, new-items header, three-cell item grid rows, a
 * more footer and a pit panel. Racer, team, item and pit data come in through setters and are only
 * read when rows are drawn, so callers set them before the list is refreshed; the setters do not
 * call notifyDataSetChanged themselves. The head and team rows are single views built in the
 * constructor and returned for every such position, while the other rows reuse convertView. Taps
 * from each row layout are forwarded to one registered listener, with this adapter passed as the
 * source.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerPit;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid3Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonMoreLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerDetailHeadLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerDetailPitLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerDetailTeamsLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerDetailTextLayout;

public class CDLRacerDetailAdapter extends ArrayAdapter<CDLAdapterData> implements CDLRacerDetailHeadLayout.CDLRacerDetailHeadLayoutListener, CDLRacerDetailPitLayout.CDLRacerDetailPitLayoutListener, CDLRacerDetailTeamsLayout.CDLRacerDetailTeamsLayoutListener, CDLRacerDetailTextLayout.CDLRacerDetailTextLayoutListener, CDLCommonGrid3Layout.CDLCommonGrid3LayoutListener {
    private LayoutInflater layoutInflater_;
    /**
     * These values are stored in CDLTypeAdapterData.type and also serve directly as the view-type
     * numbers 0 to 7.
     */
    public static final int CDL_TYPE_HEAD = 0;
    public static final int CDL_TYPE_TEAM_LIST = 1;
    public static final int CDL_TYPE_TEXT = 2;
    public static final int CDL_TYPE_NEW_HEADER = 3;
    public static final int CDL_TYPE_NEW = 4;
    public static final int CDL_TYPE_NEW_FOOTER = 5;
    public static final int CDL_TYPE_PIT = 6;
    public static final int CDL_TYPE_OWNER_CODE = 7;

    private CDLRacer m_racer = null;
    private CDLRacerPit m_racerPit = null;
    private ArrayList<CDLTeam> m_teamList = null;
    private ArrayList<CDLItem> m_newList = null;
    private CDLRacerDetailAdapterListener m_listener = null;

    /**
     * One head view and one teams view are shared by all positions of their type, so their state
     * survives between redraws instead of being rebuilt from convertView.
     */
    CDLRacerDetailHeadLayout m_head = null;
    CDLRacerDetailTeamsLayout m_teams = null;

    @Override
    public int getViewTypeCount() {
        // ListView uses this count to size its recycled-view pools, so it must stay above the
        // largest value getItemViewType returns, which is 7.
        return 8;
    }

    public CDLRacerDetailAdapter(Context context, int resource, List<CDLAdapterData> objects) {
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root layout parameters in the XML are not applied at
        // this point.
        m_head = (CDLRacerDetailHeadLayout)layoutInflater_.inflate(R.layout.racer_detail_head, null);
        m_head.setListener(this);
        m_teams = (CDLRacerDetailTeamsLayout)layoutInflater_.inflate(R.layout.racer_detail_teams, null);
        m_teams.setListener(this);
    }

    public void setListener(CDLRacerDetailAdapterListener listener){
        m_listener = listener;
    }

    public interface CDLRacerDetailAdapterListener{
        public void racerDetailAdapter_onFollow(ArrayAdapter adapter);
        public void racerDetailAdapter_onTranslateText(ArrayAdapter adapter);
        public void racerDetailAdapter_onPitButton(ArrayAdapter adapter, int index);
        public void racerDetailAdapter_onTeam(ArrayAdapter adapter, int index);
        public void racerDetailAdapter_onNewItem(ArrayAdapter adapter, int index);
    }

    public void setRacer(CDLRacer racer){
        m_racer = racer;
    }

    public void setTeamList(ArrayList<CDLTeam> teamList){
        m_teamList = teamList;
        // The list is also pushed straight into the shared teams view, so the next draw of that
        // row shows it without another lookup.
        m_teams.setTeams(m_teamList);
    }

    public void setNewList(ArrayList<CDLItem> newList){
        m_newList = newList;
    }

    public void setRacerPit(CDLRacerPit racerPit){
        m_racerPit = racerPit;
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry in the list must be a CDLTypeAdapterData, or this cast throws
        // ClassCastException.
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        // A type outside 0 to 7 falls back to 0 and shares recycled views with the head row.
        int type = 0;
        switch(item.type){
            case CDL_TYPE_HEAD: {
                type = 0;
            } break;
            case CDL_TYPE_TEAM_LIST: {
                type = 1;
            } break;
            case CDL_TYPE_TEXT: {
                type = 2;
            } break;
            case CDL_TYPE_NEW_HEADER: {
                type = 3;
            } break;
            case CDL_TYPE_NEW: {
                type = 4;
            } break;
            case CDL_TYPE_NEW_FOOTER: {
                type = 5;
            } break;
            case CDL_TYPE_PIT: {
                type = 6;
            } break;
            case CDL_TYPE_OWNER_CODE: {
                type = 7;
            } break;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (((CDLTypeAdapterData) getItem(position)).type) {
            case CDL_TYPE_HEAD:
                view = setHeadView(view, position);
                break;
            case CDL_TYPE_TEAM_LIST:
                view = setTeamListView(view, position);
                break;
            case CDL_TYPE_TEXT:
                view = setTextView(view, position);
                break;
            case CDL_TYPE_NEW_HEADER:
                view = setNewHeaderView(view, position);
                break;
            case CDL_TYPE_NEW:
                view = setNewsView(view, position);
                break;
            case CDL_TYPE_NEW_FOOTER:
                view = setNewFooterView(view, position);
                break;
            case CDL_TYPE_PIT:
                view = setPitView(view, position);
                break;
        }
        return view;
    }

    /**
     * Ignores view and position and always returns the shared m_head, so every head row is the
     * same view object.
     */
    public View setHeadView(View view, int position){
        m_head.makeView();
        if (m_racer != null) {
            m_head.setCover(m_racer.imageCover);
            m_head.setIcon(m_racer.imageIcon);
            m_head.setName(m_racer.name);
            m_head.setFollow(m_racer.follow);
            // The follow control is hidden when this racer has the same identity as the logged-in
            // account's racer, so the account manager must already hold a racer.
            m_head.showFollow(m_racer.identity != CDLAccountManager.accountManager().getRacer().identity);
            m_head.setPremium(m_racer.premium);
            m_head.setOfficial(m_racer.officialType);
        }
        return m_head;
    }

    public View setTeamListView(View view, int position){
        m_teams.makeView();
        return m_teams;
    }

    public View setTextView(View view, int position){
        if(view == null) {
            view = layoutInflater_.inflate(R.layout.racer_detail_text, null);
        }
        CDLRacerDetailTextLayout racerDetailTextLayout = (CDLRacerDetailTextLayout)view;
        // Unlike the head row, there is no null check here, so m_racer must be set before any text
        // row is drawn.
        racerDetailTextLayout.setText(m_racer.text, m_racer.premium);
        // The listener is set again on each draw because a recycled view may come from an earlier
        // binding.
        racerDetailTextLayout.setListener(this);
        racerDetailTextLayout.makeView();
        return view;
    }

    public View setNewHeaderView(View view, int position){
        if(view == null) {
            view = layoutInflater_.inflate(R.layout.common_header, null);
        }
        CDLCommonHeaderLayout commonHeaderLayout = (CDLCommonHeaderLayout)view;
        commonHeaderLayout.setImageWithResId(R.drawable.profile_new);
        commonHeaderLayout.makeView();
        return view;
    }

    public View setNewsView(View view, int position){
        if(view == null) {
            view = layoutInflater_.inflate(R.layout.common_grid3, null);
        }
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
        CDLCommonGrid3Layout commonGrid3Layout = (CDLCommonGrid3Layout)view;
        commonGrid3Layout.setListener(this);
        // Before any item list is set, all three cells are cleared and each is given index 0.
        if(m_newList == null){
            commonGrid3Layout.setItem(0, null, 0);
            commonGrid3Layout.setItem(1, null, 0);
            commonGrid3Layout.setItem(2, null, 0);
        } else {
            int idx = 0;

            // ln is the grid row number and each row holds three items, so the cell index is ln
            // times 3 plus the column. For example, ln 2 gives 6, 7 and 8; with 7 items, cell 0
            // shows item 6 and cells 1 and 2 stay empty but still receive indices 7 and 8.
            idx = adapterData.ln * 3;
            if (idx < m_newList.size())
                commonGrid3Layout.setItem(0, m_newList.get(idx), idx);
            else
                commonGrid3Layout.setItem(0, null, idx);

            idx = adapterData.ln * 3 + 1;
            if (idx < m_newList.size())
                commonGrid3Layout.setItem(1, m_newList.get(idx), idx);
            else
                commonGrid3Layout.setItem(1, null, idx);

            idx = adapterData.ln * 3 + 2;
            if (idx < m_newList.size())
                commonGrid3Layout.setItem(2, m_newList.get(idx), idx);
            else
                commonGrid3Layout.setItem(2, null, idx);
        }
        commonGrid3Layout.makeView();
        return view;
    }

    public View setNewFooterView(View view, int position){
        if(view == null) {
            view = layoutInflater_.inflate(R.layout.common_more, null);
        }
        CDLCommonMoreLayout commonMoreLayout = (CDLCommonMoreLayout)view;
        // Each draw sets the footer image again, because a recycled view may have been configured
        // elsewhere.
        commonMoreLayout.changeResourceWithId(R.drawable.profile_new_more);
        commonMoreLayout.makeView();
        return view;
    }

    public View setPitView(View view, int position){
        if(view == null) {
            view = layoutInflater_.inflate(R.layout.racer_detail_pit, null);
        }
        CDLRacerDetailPitLayout racerDetailPitLayout = (CDLRacerDetailPitLayout)view;
        racerDetailPitLayout.setListener(this);
        racerDetailPitLayout.makeView();
        // m_racerPit is passed on as it is, which is still null if setRacerPit was never called.
        racerDetailPitLayout.setRacerPit(m_racerPit);
        return view;
    }


    /**
     * Every callback checks for a listener first, so taps made before setListener are dropped
     * silently.
     */
    @Override
    public void onFollow() {
        if(m_listener != null){
            m_listener.racerDetailAdapter_onFollow(this);
        }
    }

    @Override
    public void racerDetailPit_onButton(View view, int which) {
        if(m_listener != null){
            m_listener.racerDetailAdapter_onPitButton(this, which);
        }
    }

    @Override
    public void racerDetailTeams_onTeam(View view, int which) {
        if(m_listener != null){
            m_listener.racerDetailAdapter_onTeam(this, which);
        }
    }

    @Override
    public void racerDetailText_onTranslate(View view) {
        if(m_listener != null){
            m_listener.racerDetailAdapter_onTranslateText(this);
        }
    }

    @Override
    public void commonGrid3_onItem(View view, int which) {
        if(m_listener != null){
            m_listener.racerDetailAdapter_onNewItem(this, which);
        }
    }
}
