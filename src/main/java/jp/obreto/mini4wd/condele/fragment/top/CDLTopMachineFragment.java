/*
 * Shows picked-up machines and opens the machine detail screen on tap. getPickUpMachineList clears
 * m_machines and sends the request. didReceive posts the response to the UI thread, where
 * receiveSuccessAPIOnMainThread builds a fresh list and, only if every entry parses, stores it and
 * calls makeAdapter. onClickItem looks up the tapped machine by index in the same m_machines.
 * Machine parsing is written inline and follows the same field rules as the free pickup fragment's
 * machine parser, with added log lines.
 */
package jp.obreto.mini4wd.condele.fragment.top;

import android.os.Bundle;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopMachineAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * トップ画面のマシンフラグメント
 */
public class CDLTopMachineFragment extends CDLCommonListFragment
		implements CDLAPIRequest.RequestListener, CDLTopMachineAdapter.CDLTopMachineAdapterListener {

	/**
	 * Null before the first response and again while a request is pending, because
	 * getPickUpMachineList clears it.
	 */
	private ArrayList<CDLMachine> m_machines = null;

	private CDLTopMachineAdapter m_adapter = null;

	/**
	 * 更新処理
	 */
	@Override
	public void onPullToRefresh() {
		super.onPullToRefresh();

		getPickUpMachineList();
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// ナビゲーションとレイアウトのセット
		setTitle("PICKUP MACHINE");
		setPullToRefresh(true);

		// Requests only when no list is held. makeAdapter still runs, so the list shows the spacer
		// row until data arrives.
		if (m_machines == null) {
			// 一覧更新
			getPickUpMachineList();
		}

		// アダプタ部作成
		makeAdapter();
	}

	/**
	 * アダプタ部作成
	 */
	public void makeAdapter() {
		List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();

		// 先頭スペース
		list.add(new CDLCommonAdapterData());

		// 空リスト作成
		if (m_machines != null) {
			// One spacer row, then the machine count halved and rounded up: 3 machines give 2
			// rows, 3 in all.
			for (int i=0; i<(m_machines.size() + 1)/2; i++) {
				list.add(new CDLCommonAdapterData());
			}
		}

		m_adapter = new CDLTopMachineAdapter(getActivity(), 0, list);
		m_adapter.setMachines(m_machines);
		m_adapter.setListener(this);

		// アダプタ部をセット
		m_listView.setAdapter(m_adapter);
	}

	/**
	 * 背景イメージ作成
	 */
	public CDLBackImage makeBackImage() {
		CDLBackImage image = new CDLBackImage();
		image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		image.resId = R.drawable.common_ic_machine4;
		image.frame = false;
		return image;
	}

	/**
	 * セルクリック
	 */
	@Override
	public void onClickItem(int _index) {
		// クリック時
		if (m_machines == null) {
			return;
		}
		CDLMachine machine = m_machines.get(_index);

		// マシン詳細画面
		CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
		fragment.setMachine(machine);
		fragment.setBackImage(makeBackImage());
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

	/**
	 * ピックアップマシンリスト取得
	 */
	public void getPickUpMachineList() {
		// Cleared before sending. Until a response parses, taps are ignored and onActivityCreated
		// will request again. The current adapter is not rebuilt here.
		m_machines = null;

		CDLAPIRequest request = new CDLAPIRequest();
		request.url = "get_pickup_machine_list.asp";
		request.listener = this;
		request.values.put("count", "500");

		CDLAPI.apiManager().request(request);
	}

	/**
	 * [メインスレッド]APIリクエスト成功
	 * @param _req
	 * @param _json
	 */
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest _req, JSONObject _json) {
		if ("get_pickup_machine_list.asp".equals(_req.url)) {
			// ピックアップマシンリスト取得
			ArrayList<CDLMachine> machines = new ArrayList<CDLMachine>();
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				JSONArray json_machines = _json.getJSONArray("machines");
				for (int i=0; i<json_machines.length(); i++) {
					JSONObject json_machine = json_machines.getJSONObject(i);

					CDLMachine machine = new CDLMachine();
					machine.identity = json_machine.getInt("id");
					machine.name = json_machine.getString("name");

					CDLLogUtils.showLog("id : " + machine.identity + "   name : " + machine.name);

					// A JSON null skips the date. A string must match yyyy/MM/dd HH:mm:ss, read in
					// the default time zone, or parse throws and the whole response is rejected.
					String regist = json_machine.isNull("regist") ? null : json_machine.getString("regist");
					if (regist != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(new Date(format.parse(regist).getTime()));
						machine.dateregist = c.getTime();
					}

					CDLLogUtils.showLog("5");

					String modify = json_machine.isNull("modify") ? null : json_machine.getString("modify");
					if (modify != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(new Date(format.parse(modify).getTime()));
						machine.datemodify = c.getTime();
					}

					CDLLogUtils.showLog("4");

					JSONObject json_racer = json_machine.getJSONObject("racer");
					machine.racer = new CDLRacer();
					machine.racer.identity = json_racer.getInt("id");
					machine.racer.name = json_racer.getString("name");

					JSONObject json_image_icon = json_racer.getJSONObject("image");
					CDLImage image_icon = new CDLImage();
					image_icon.identity = json_image_icon.getInt("id");
					// An id of 0 means no image: no url is read and nothing is attached.
					if (image_icon.identity != 0) {
						image_icon.url = json_image_icon.getString("url");
						machine.racer.imageIcon = image_icon;
					}

					CDLLogUtils.showLog("3");

					JSONObject json_image = json_machine.getJSONObject("image");
					CDLImage image = new CDLImage();
					image.identity = json_image.getInt("id");
					if (image.identity != 0) {
						image.url = json_image.getString("url");
						machine.images.add(image);
					}

					CDLLogUtils.showLog("2");

					machine.coolcount = json_machine.getInt("coolcount");
					machine.viewcount = json_machine.getInt("viewcount");
					machine.commentcount = json_machine.getInt("commentcount");

					int cool = json_machine.getInt("cool");
					// Any nonzero value means true.
					machine.cool = (cool == 0 ? false : true);
					int comment = json_machine.getInt("comment");
					machine.comment = (comment == 0 ? false : true);

					CDLLogUtils.showLog("1");

					machines.add(machine);
				}
				// The adapter is rebuilt only after the whole array parsed. On failure m_machines
				// is left as it was.
				m_machines = machines;
				makeAdapter();

			} catch (Exception e) {
				// サーバーエラーアラート
				didError(_req, null);
			}
		}
	}

	/**
	 * APIリクエスト成功
	 * @param _req
	 * @param _json
	 */
	@Override
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
		// Responses that arrive after the fragment has detached are dropped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
					public void run() {
						receiveSuccessAPIOnMainThread(_req, _json);
					}
				});
	}

	/**
	 * APIリクエストエラー(サーバーメンテ中)
	 * @param _req
	 * @param _json
	 */
	@Override
	public void didMaintenance(CDLAPIRequest _req, JSONObject _json) {
		CDLAlertUtils.showMaintenanceAlert(this, _json);
	}

	/**
	 * APIリクエスト接続エラー
	 * @param _req
	 * @param _error
	 */
	@Override
	public void didConnectionError(CDLAPIRequest _req, VolleyError _error) {
		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	/**
	 * APIリクエストエラー
	 * @param _req
	 * @param _error
	 */
	@Override
	public void didError(CDLAPIRequest _req, VolleyError _error) {
		// サーバーエラーアラート
		CDLAlertUtils.showServerErrorAlert(this);
	}
}
