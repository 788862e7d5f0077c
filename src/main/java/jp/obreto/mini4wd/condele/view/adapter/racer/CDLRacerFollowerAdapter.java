/*
 * Feeds a list view with a racer's followers, as a header row, one racer cell per row and a
 * loading row. Each row's CDLTypeAdapterData gives its kind through type and a number through ln.
 * For the header, ln is the count shown, and for a follower row it is the index into the list
 * given to setFollowers. getView hands each row to the builder for its type, reusing the recycled
 * view when there is one. Follow-button taps reach the listener with the row's ln, so the receiver
 * can look up the racer in its own copy of the followers list.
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
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerCellLayout;

public class CDLRacerFollowerAdapter extends ArrayAdapter<CDLAdapterData> {

    /**
     * These type values also serve as view type ids, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public static final int CDL_TYPE_RACER_FOLLOWER_HEADER = 0;
    public static final int CDL_TYPE_RACER_FOLLOWER_ITEM = 1;
    public static final int CDL_TYPE_RACER_FOLLOWER_LOADING = 2;

    protected LayoutInflater layoutInflater_;

    /**
     * Followers indexed by each row's ln; while null, follower rows only run makeView.
     */
    protected ArrayList<CDLRacer> m_followers = null;
    protected CDLRacerFollowerAdapterListener m_listener;

    public CDLRacerFollowerAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFollowers(ArrayList<CDLRacer> followers) {
        this.m_followers = followers;
    }

    public void setListener(CDLRacerFollowerAdapterListener listener)
    {
        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The cast requires every backing object to be a CDLTypeAdapterData, or ClassCastException
        // is thrown.
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);

        // An unknown type falls back to view type 0, the header's recycle pool.
        int nViewType = 0;
        switch (item.type) {
            case CDL_TYPE_RACER_FOLLOWER_HEADER:
                nViewType = CDL_TYPE_RACER_FOLLOWER_HEADER;
                break;
            case CDL_TYPE_RACER_FOLLOWER_ITEM:
                nViewType = CDL_TYPE_RACER_FOLLOWER_ITEM;
                break;
            case CDL_TYPE_RACER_FOLLOWER_LOADING:
                nViewType = CDL_TYPE_RACER_FOLLOWER_LOADING;
                break;
        }

        return nViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType can return, because ListView keeps one
        // recycle pool per type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a type no case handles, the recycled view (possibly null) is returned as is.
        View retView = convertView;

        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);

        switch (item.type) {
            case CDL_TYPE_RACER_FOLLOWER_HEADER:
                retView = setHeaderView(retView, position);
                break;
            case CDL_TYPE_RACER_FOLLOWER_ITEM:
                retView = setFollowerView(retView, position);
                break;
            case CDL_TYPE_RACER_FOLLOWER_LOADING:
                retView = setLoadingView(retView, position);
                break;
        }

        return retView;
    }

    public View setHeaderView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        // Here the header row's ln holds the follower count shown beside the title.
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(nPosition);

        CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)convertView;
        layout.setTextTitle(getContext().getString(R.string.follower_owner_list));
        layout.setTextNum("" + item.ln);
        layout.setIconImage(R.drawable.common_ic_follower1);
        layout.makeView(2);

        return convertView;
    }

    /**
     * Builds a common_info_cell with a fixed string; a view passed in must already be a
     * CDLCommonInfoCellLayout for the cast to hold.
     */
    public View setInfoView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_info_cell, null);
        }

        CDLCommonInfoCellLayout layout = (CDLCommonInfoCellLayout)convertView;
        layout.setText(getContext().getString(R.string.owner_follow_you));
        layout.makeView();

        return convertView;
    }

    public View setFollowerView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.racer_cell, null);
        }

        // The cast holds because the pool for view type 1 only receives racer_cell views.
        CDLRacerCellLayout layout = (CDLRacerCellLayout)convertView;

        // Declared final so the anonymous listener can capture it, tying a tap to this row's ln.
        final CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(nPosition);
        if (m_followers != null) {
            // When ln is past the end of the list, the racer setters and the listener are skipped
            // and the cell only gets makeView.
            if (item.ln < m_followers.size()) {
                CDLRacer racer = m_followers.get(item.ln);
                layout.setImage(racer.imageIcon);
                layout.setName(racer.name);
                // no follow button on the signed-in racer's own cell
                layout.setFollow(racer.identity != CDLAccountManager.accountManager().getRacer().identity, racer.follow);
                // Replaced on every bind so that a recycled cell reports the follower now shown,
                // not the one from its earlier row.
                layout.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
                    @Override
                    public void onFollow() {
                        CDLRacerFollowerAdapter.this.onFollowButton(item);
                    }
                });
            }
        }

        // Runs after the setters on every bind.
        layout.makeView();

        return convertView;
    }

    public View setLoadingView(View convertView, int nPosition) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_loading, null);
        }

        return convertView;
    }

    protected void onFollowButton(CDLTypeAdapterData item)
    {
        if (m_listener != null) {
            // Passes ln, the follower's index in m_followers, rather than the list position.
            m_listener.racerFollowerAdapter_onFollow(CDLRacerFollowerAdapter.this, item.ln);
        }
    }

    /**
     * Receives the adapter and the index in m_followers of the racer whose follow button was
     * tapped.
     */
    public interface CDLRacerFollowerAdapterListener {
        void racerFollowerAdapter_onFollow(ArrayAdapter adapter, int nIndex);
    }
}
