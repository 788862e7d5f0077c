/*
 * Lists the teams the server returns for the signed-in racer under two fixed header rows, opens a
 * team's detail on tap and starts creating a new team. getTeamList fetches the whole list in one
 * request, with no paging. The reply comes through didReceive, moves to the UI thread, is parsed
 * into a fresh list that replaces m_teams, and the adapter is rebuilt from it. m_teams stays null
 * until the first successful reply, and onActivityCreated uses that to decide whether to load.
 * Events for an edited or left team or a changed apply status set m_bIsUpdate so the list reloads
 * the next time the view is created, while pull-to-refresh and a successful team edit reload it at
 * once.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLEditTeamActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.post.CDLEditTeamManager;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitTeamAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPitTeamFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLPitTeamAdapter.CDLPitTeamAdapterListener,
        AdapterView.OnItemClickListener, Observer {

    /**
     * Request code for the team edit activity, matched in onActivityResult.
     */
    protected static final int CDL_RESULT_TEAM_POST = 1;

    /**
     * Null means no list has loaded yet; each successful reply replaces the whole list object.
     */
    protected ArrayList<CDLTeam> m_teams = null;
    protected CDLPitTeamAdapter m_adapter = null;
    /**
     * Set by the observer and used up in onActivityCreated, which reloads the list.
     */
    protected boolean m_bIsUpdate = false;

    @Override
    public void update(Observable observable, Object data) {
        CDLObserverEvent event = (CDLObserverEvent) data;

        // Any of these three events marks the list stale; other event names are ignored.
        if ("EditSelfTeam".equals(event.name) || "LeaveSelfTeam".equals(event.name) || "ChangeApplyStatusTeam".equals(event.name))
            m_bIsUpdate = true;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registered only while attached and removed in onDetach, so events arriving while
        // detached are missed.
        super.onAttach(activity);

        // Observer Set
        CDLObserverCenter.observer().addObserver(this);
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Observer Remove
        CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        // The whole list is fetched again; there is no paging or offset.
        getTeamList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("PIT TEAM");
        setPullToRefresh(true);

        // A first creation (m_teams null) or a flagged event loads the list; returning from a team
        // detail otherwise keeps the current list without a request.
        if (m_teams == null || m_bIsUpdate) {
            getTeamList();
            m_bIsUpdate = false;
        }

        m_listView.setOnItemClickListener(this);

        // Built at once, with only the two header rows while m_teams is null, and rebuilt when the
        // reply arrives.
        makeAdapter();
    }

    /**
     * Rows are header (type 0), wide item (type 1) and one type 2 row per team with ln as its
     * index; there is no loading row. With 5 teams that makes 7 rows, team i at position i + 2.
     */
    public void makeAdapter() {
        List<CDLAdapterData> list = new ArrayList<>();

        // header
        CDLTypeAdapterData head1 = new CDLTypeAdapterData();
        head1.type = 0;
        list.add(head1);

        // wide item
        CDLTypeAdapterData wideItem = new CDLTypeAdapterData();
        wideItem.type = 1;
        list.add(wideItem);

        // item
        if (m_teams != null) {
            for (int i = 0; i < m_teams.size(); i++) {
                CDLTypeAdapterData item = new CDLTypeAdapterData();
                item.type = 2;
                item.ln = i;
                list.add(item);
            }
        }

        // adapter
        m_adapter = new CDLPitTeamAdapter(getActivity(), 0, list);
        m_adapter.setListener(this);
        // The adapter gets m_teams as is, which is null before the first load.
        m_adapter.setTeams(m_teams);

        m_listView.setAdapter(m_adapter);
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_team4;
        backImage.frame = false;
        return backImage;
    }

    @Override
    public void pitTeamAdapter_onNewTeam(ArrayAdapter adapter) {
        // Post
        CDLTeam team = new CDLTeam();

        CDLEditTeamManager.sharedManager().setTeam(team);

        Intent intent = new Intent(getActivity(), CDLEditTeamActivity.class);
        // Started from the host activity with request code 1.
        getActivity().startActivityForResult(intent, CDL_RESULT_TEAM_POST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 from the edit activity reloads; other results leave the list
        // unchanged.
        if (requestCode == CDL_RESULT_TEAM_POST && resultCode == 100) {
            // Success OK
            getTeamList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only team rows open a detail screen; taps on the two header rows do nothing.
        CDLTypeAdapterData typeData = (CDLTypeAdapterData) m_adapter.getItem(position);

        if (typeData.type == 2) {
            CDLTeam team = m_teams.get(typeData.ln);

            CDLTeamDetailFragment teamDetailFragment = new CDLTeamDetailFragment();
            teamDetailFragment.setTeam(team);
            teamDetailFragment.setBackImage(makeBackImage());

            CDLFragmentManager.pushRootFragment(this, teamDetailFragment);
        }
    }

    public void getTeamList() {
        CDLAPIRequest api = new CDLAPIRequest();
        api.url = "get_team_list.asp";
        api.listener = this;
        // The list is asked for the logged-in racer's id.
        api.values.put("racerid", CDLAccountManager.accountManager().getRacer().identity + "");
        CDLAPI.apiManager().request(api);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest api, JSONObject response) {
        if ("get_team_list.asp".equals(api.url)) {
            try {
                // Parsed into a new list, not cleared. m_teams is replaced only once parsing
                // completes.
                ArrayList<CDLTeam> teamList = new ArrayList<>();

                JSONArray teams = response.getJSONArray("teams");

                for (int i = 0; i < teams.length(); i++) {
                    JSONObject team = teams.getJSONObject(i);

                    CDLTeam teamBox = new CDLTeam();
                    teamBox.identity = team.getInt("id");
                    teamBox.name = team.getString("name");

                    // image
                    JSONObject image = team.getJSONObject("image");
                    CDLImage imageBox = new CDLImage();
                    imageBox.identity = image.getInt("id");
                    // An id of 0 means the team has no image, so imageIcon stays unset and no url
                    // is read.
                    if (imageBox.identity != 0) {
                        imageBox.url = image.getString("url");
                        teamBox.imageIcon = imageBox;
                    }

                    teamBox.membercount = team.getInt("membercount");
                    teamBox.messagecount = team.getInt("messagecount");
                    teamBox.status = team.getInt("status");

                    teamList.add(teamBox);
                }
                m_teams = teamList;
                makeAdapter();

            } catch (Exception e) {
                // A parse failure shows a server error alert and keeps the previous m_teams, since
                // the new list is never assigned.
                didError(api, null);
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest api, final JSONObject response) {
        // Once detached there is no activity to post to, so the reply is dropped.
        if (getActivity() == null) return;

        // Parsing rebuilds the list view, so it is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(api, response);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest api, JSONObject response) {
        // Only an alert is shown here; no loading state needs resetting because nothing pages.
        CDLAlertUtils.showMaintenanceAlert(this, response);
    }

    @Override
    public void didConnectionError(CDLAPIRequest api, VolleyError error) {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest api, VolleyError error) {
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
