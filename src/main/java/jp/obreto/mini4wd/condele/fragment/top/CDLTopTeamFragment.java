/*
 * Shows a list of pickup teams fetched from the server, two teams per row, and opens a team detail
 * screen when one is tapped. On activity creation or pull-to-refresh, getPickUpTeamList clears
 * m_teams and sends a request. didReceive moves the response to the UI thread, where
 * receiveSuccessAPIOnMainThread parses it into teams, stores them and calls makeAdapter to rebuild
 * the list. Connection, server and maintenance failures are shown as alerts.
 */
package jp.obreto.mini4wd.condele.fragment.top;

import android.os.Bundle;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopTeamAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLTopTeamFragment extends CDLCommonListFragment implements
		CDLAPIRequest.RequestListener, CDLTopTeamAdapter.CDLTopTeamAdapterListener {

	/**
	 * Null while no list is held or while a fetch is in flight; it is replaced only after the
	 * whole response parses.
	 */
	private ArrayList<CDLTeam> m_teams = null;
	private CDLTopTeamAdapter m_adapter = null;

	@Override
	public void onPullToRefresh() {

		super.onPullToRefresh();

		this.getPickUpTeamList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		this.setTitle("PICKUP TEAMS");
		this.setPullToRefresh(true);

		// Fetches only when no teams are held, but the adapter is always built, with no team rows
		// if m_teams is still null.
		if (m_teams == null) {

			this.getPickUpTeamList();
		}
		this.makeAdapter();
	}

	public void makeAdapter() {

		List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
		// This leading entry is added even when there are no teams.
		data.add(new CDLCommonAdapterData());

		// With 5 teams, (5 + 1) / 2 = 3 team rows, the last holding one team, so the list has 4
		// entries.
		if (m_teams != null) {

			// one row holds two teams
			for (int i = 0; i < (m_teams.size() + 1) / 2; i++) {

				data.add(new CDLCommonAdapterData());
			}
		}

		m_adapter = new CDLTopTeamAdapter(this.getActivity(), 0, data);
		m_adapter.setTeams(m_teams);
		m_adapter.setListener(this);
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
	public void onClickItem(int position) {

		// position is used directly as an index into m_teams; taps during a reload, when m_teams
		// is null, are ignored.
		if (m_teams == null) {

			return;
		}

		CDLTeam team = m_teams.get(position);

		CDLTeamDetailFragment fragment = new CDLTeamDetailFragment();
		fragment.setTeam(team);
		fragment.setBackImage(this.makeBackImage());
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

	public void getPickUpTeamList() {

		// Clearing first makes taps do nothing until the new list arrives.
		m_teams = null;

		CDLAPIRequest request = new CDLAPIRequest();
		request.url = "get_pickup_team_list.asp";
		request.listener = this;

		request.values.put("count", "500");

		CDLAPI.apiManager().request(request);
	}

	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request,
			JSONObject response) {

		// The url identifies the request, so responses to any other url are ignored here.
		if ("get_pickup_team_list.asp".equals(request.url)) {

			ArrayList<CDLTeam> teams = new ArrayList<CDLTeam>();

			try {

				JSONArray teamArray = response.getJSONArray("teams");

				for (int i = 0; i < teamArray.length(); i++) {

					JSONObject teamObject = teamArray.getJSONObject(i);

					CDLTeam team = new CDLTeam();
					team.identity = teamObject.getInt("id");
					team.name = teamObject.getString("name");

					JSONObject imageObject = teamObject.getJSONObject("image");

					CDLImage image = new CDLImage();
					image.identity = imageObject.getInt("id");
					// An image id of 0 means no image: its url is not read and imageIcon is left
					// unset.
					if (image.identity != 0) {

						image.url = imageObject.getString("url");
						team.imageIcon = image;
					}

					team.membercount = teamObject.getInt("membercount");
					team.messagecount = teamObject.getInt("messagecount");
					team.status = teamObject.getInt("status");

					teams.add(team);
				}

				m_teams = teams;
				this.makeAdapter();

			} catch (Exception e1) {

				// Any parse failure is shown as a server error. m_teams is left as it was and the
				// adapter is not rebuilt.
				this.didError(request, null);
			}
		}
	}

	@Override
	public void didReceive(final CDLAPIRequest request,
			final JSONObject response) {

		// If the fragment is no longer attached to an activity, the response is dropped.
		if (getActivity() == null) {

			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				receiveSuccessAPIOnMainThread(request, response);
			}
		});
	}

	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject response) {

		CDLAlertUtils.showMaintenanceAlert(this, response);
	}

	@Override
	public void didConnectionError(CDLAPIRequest request,
			VolleyError volleyError) {

		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	@Override
	public void didError(CDLAPIRequest request, VolleyError volleyError) {

		CDLAlertUtils.showServerErrorAlert(this);
	}
}
