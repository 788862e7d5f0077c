/*
 * Shows the teams a racer belongs to, two per row, loaded by a single request without paging.
 * m_teams stays null until the first successful response, and a null list makes onActivityCreated
 * send the request. When the viewed racer is the signed-in one, only teams with status 1 are kept.
 * Observer events about the signed-in racer's own team edits or leaving set a flag that forces a
 * reload the next time the activity is created, and server callbacks are moved onto the UI thread
 * before parsing.
 */
package jp.obreto.mini4wd.condele.fragment.racer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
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
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerTeamAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLRacerTeamFragment extends CDLCommonListFragment
		implements CDLAPIRequest.RequestListener,
		CDLRacerTeamAdapter.CDLRacerTeamAdapterListener,
		Observer {

	protected static String SAVE_RACER_ID = "save_racer_id";

	/**
	 * Null means not yet loaded; makeAdapter then shows the header alone.
	 */
	protected ArrayList<CDLTeam>		m_teams		= null;
	protected CDLRacer 					m_racer 	= null;
	protected CDLRacerTeamAdapter		m_adapter	= null;

	/**
	 * Set by update() and consumed in onActivityCreated to force a new request.
	 */
	protected boolean					m_bIsUpdate = false;

	/**
	 * Observerメッセージ受信
	 *
	 * @param observable
	 * @param data
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Assumes every notification from the observer center carries a CDLObserverEvent.
		CDLObserverEvent event = (CDLObserverEvent) data;
		if ("EditSelfTeam".equals(event.name)
				|| "LeaveSelfTeam".equals(event.name)) {
			// Only the signed-in racer's own team list is affected by these events.
			if (m_racer != null
					&& m_racer.identity == CDLAccountManager.accountManager().getRacer().identity) {

				m_bIsUpdate = true;
			}
		}
	}

	/**
	 * 状態保存時
	 *
	 * @param state
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {

		super.onSaveInstanceState(state);

		/*
		 * 大事な情報保存
		 */
		if (m_racer != null) {
			// Only the identity is saved; onCreate looks the racer object up again by this id.
			state.putInt(SAVE_RACER_ID, m_racer.identity);
		}
	}

	/**
	 * アタッチ時
	 *
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		/*
		 * Observer登録
		 */
		CDLObserverCenter.observer().addObserver(this);
	}

	/**
	 * デタッチ時
	 */
	@Override
	public void onDetach() {

		super.onDetach();

		/*
		 * Observer登録解除
		 */
		CDLObserverCenter.observer().deleteObserver(this);
	}

	/**
	 * 生成時
	 *
	 * @param state
	 */
	@Override
	public void onCreate(Bundle state) {

		super.onCreate(state);

		/*
		 * 大事な情報復帰
		 */
		if (m_racer == null && state != null) {
			// With no saved id the lookup is made with 0.
			m_racer = CDLRacerDetailManager.sharedManager().getRacer(state.getInt(SAVE_RACER_ID, 0));
		}
	}

	/**
	 * アクティビティ生成後
	 *
	 * @param state
	 */
	@Override
	public void onActivityCreated(Bundle state) {

		super.onActivityCreated(state);

		// タイトル表示
		setTitle("OWNER TEAM");

		/*
		 * 初期化
		 */
		if (m_teams == null || m_bIsUpdate == true) {
			// The request is asynchronous, so the adapter built below shows the current list until
			// the response rebuilds it.
			getTeamList();
			m_bIsUpdate = false;
		}

		/*
		 * アダプター作成
		 */
		makeAdapter();
	}

	/**
	 * レーサー設定
	 *
	 * @param racer
	 */
	public void setRacer(CDLRacer racer) {
		m_racer = racer;
	}

	/**
	 * アダプター生成
	 */
	public void makeAdapter() {

		List<CDLAdapterData> adapters = new ArrayList<CDLAdapterData>();

		// Header
		CDLTypeAdapterData typeHeaderData = new CDLTypeAdapterData();
		// Row type 0 is the header and 1 a row of teams, as the adapter reads them; this list has
		// no footer.
		typeHeaderData.type = 0;
		adapters.add(typeHeaderData);

		if (m_teams != null) {
			// Two teams per row, so the row count is size/2 rounded up: 3 teams give (3+1)/2 = 2
			// rows.
			for (int k = 0; k < (m_teams.size()+1)/2; k++) {
				CDLTypeAdapterData typePartData = new CDLTypeAdapterData();
				typePartData.type = 1;
				typePartData.ln = k;

				adapters.add(typePartData);
			}
		}

		// A new adapter is built on every change; setTeams can receive null before the first
		// response.
		m_adapter = new CDLRacerTeamAdapter(getActivity(), 0, adapters);
		m_adapter.setListener(this);
		m_adapter.setTeams(m_teams);

		m_listView.setAdapter(m_adapter);
	}

	/**
	 * 背景画像生成
	 *
	 * @return
	 */
	public CDLBackImage makeBackImage() {

		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_team4;
		backImage.frame = false;

		return backImage;
	}

	/**
	 * 選択
	 *
	 * @param adapterView
	 * @param no
	 */
	@Override
	public void racerTeamAdapter_onItem(ArrayAdapter adapterView, int no) {

		// no is an index into m_teams; an index past the end, such as the empty second cell of an
		// odd last row, is ignored.
		if (m_teams.size() <= no) {
			return;
		}

		CDLTeam team = m_teams.get(no);

		CDLTeamDetailFragment fragment = new CDLTeamDetailFragment();
		fragment.setTeam(team);
		fragment.setBackImage(makeBackImage());

		CDLFragmentManager.pushRootFragment(this, fragment);
	}

	/**
	 * チーム取得
	 */
	public void getTeamList() {

		if (m_racer == null) {
			return;
		}

		CDLAPIRequest apiRequest			= new CDLAPIRequest();
		apiRequest.url						= "get_team_list.asp";
		apiRequest.listener 				= this;
		// Only the racer id is sent; the whole list arrives in one response.
		apiRequest.values.put("racerid", 	"" + m_racer.identity);
		CDLAPI.apiManager().request(apiRequest);
	}

	/**
	 * 通信完了
	 *
	 * @param apiRequest
	 * @param jsonData
	 */
	public void receiveSuccessAPIOnMainThread(final CDLAPIRequest apiRequest, final JSONObject jsonData) {

		if ("get_team_list.asp".equals(apiRequest.url) == true) {

			try {
				// Each response replaces the previous list with a new one.
				m_teams = new ArrayList<CDLTeam>();

				JSONArray teamsArr = jsonData.getJSONArray("teams");
				for (int i=0; i<teamsArr.length(); i++) {

					JSONObject teamObj = teamsArr.getJSONObject(i);

					CDLTeam team = new CDLTeam();
					team.identity = teamObj.getInt("id");
					team.name     = teamObj.getString("name");

					JSONObject iconObj = teamObj.getJSONObject("image");
					CDLImage icon = new CDLImage();
					icon.identity = iconObj.getInt("id");
					// An image id of 0 means no icon: the url is not read and the icon is not
					// attached.
					if (icon.identity != 0) {
						icon.url = iconObj.getString("url");
						team.imageIcon = icon;
					}

					team.membercount = teamObj.getInt("membercount");
					team.messagecount = teamObj.getInt("messagecount");

					team.status = teamObj.getInt("status");

					// 自分のレーサーの場合は status が 1 のチームのみ表示
					if (m_racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
						if (team.status == 1) {
							m_teams.add(team);
						}
					} else {
						m_teams.add(team);
					}
				}

				// The adapter is rebuilt after the whole response has been parsed.
				makeAdapter();

			} catch (Exception e) {
				// A parsing failure shows a server error alert, and m_teams keeps the entries
				// added before the failure.
				didError(apiRequest, null);
			}

		}
	}

	/**
	 * 通信完了 (メインスレッドへ切り替え)
	 *
	 * @param _req
	 * @param _json
	 */
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {

		// A response arriving after the fragment has left its activity is dropped.
		if (getActivity() == null) {
			return;
		}

		// Parsing updates fields and views, so it runs on the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(_req, _json);
			}
		});
	}

	/**
	 * メンテナンス中
	 *
	 * @param apiRequest
	 * @param jsonMessage
	 */
	public void didMaintenance(CDLAPIRequest apiRequest, JSONObject jsonMessage) {

		// There is no loading flag to clear here; the alert is the only effect.
		CDLAlertUtils.showMaintenanceAlert(this, jsonMessage);
	}

	/**
	 * 接続エラー
	 *
	 * @param apiRequest
	 * @param volleyError
	 */
	public void didConnectionError(CDLAPIRequest apiRequest, VolleyError volleyError) {

		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	/**
	 * サーバーエラー
	 *
	 * @param apiRequest
	 * @param volleyError
	 */
	public void didError(CDLAPIRequest apiRequest, VolleyError volleyError) {

		CDLAlertUtils.showServerErrorAlert(this);
	}
}
