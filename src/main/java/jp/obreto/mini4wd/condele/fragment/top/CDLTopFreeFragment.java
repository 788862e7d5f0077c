/*
 * Shows a mixed list of picked-up machines, parts and circuits, and opens the matching detail
 * screen on tap. getPickUpFreeList sends a request with this fragment as listener. didReceive
 * moves the response to the UI thread, where receiveSuccessAPIOnMainThread parses it into m_pickup
 * and tags each entry 1, 2 or 3 by its "type" string; makeAdapter then rebuilds the list from that
 * data. onClickItem reads the same m_pickup by index and picks the detail fragment by the numeric
 * tag, so the tags set while parsing and the branches there must stay in step. Parse failures and
 * API errors end in an alert.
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
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.pickup.CDLPickup;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopFreeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * トップ画面のフリーフラグメント
 */
public class CDLTopFreeFragment extends CDLCommonListFragment
		implements CDLAPIRequest.RequestListener, CDLTopFreeAdapter.CDLTopFreeAdapterListener {

	/**
	 * Holds the last parsed response. It is null until the first successful parse, which is how
	 * onActivityCreated decides whether a request is still needed.
	 */
	private CDLPickup m_pickup = null;

	/**
	 * Recreated by each makeAdapter call, which hands it both m_pickup and this fragment as click
	 * listener.
	 */
	private CDLTopFreeAdapter m_adapter = null;

	/**
	 * 更新処理
	 */
	@Override
	public void onPullToRefresh() {
		// Base refresh handling runs first. The new request replaces m_pickup only if its response
		// parses.
		super.onPullToRefresh();

		getPickUpFreeList();
	}

	/**
	 * Requests data only when none is held, so a recreated view reuses earlier results. The
	 * adapter is built straight away either way: with m_pickup null it holds only the spacer row,
	 * and it is rebuilt when the response arrives.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// ナビゲーションとレイアウトのセット
		setTitle("PICKUP");
		setPullToRefresh(true);

		if (m_pickup == null) {
			// 一覧更新
			getPickUpFreeList();
		}

		// アダプタ部作成
		makeAdapter();
	}

	/**
	 * アダプタ部作成
	 */
	public void makeAdapter() {
		// One leading spacer row, then the entry count halved and rounded up: 5 entries give
		// (5+1)/2 = 3 rows, 4 rows in all, and null data gives the spacer alone. The rows carry no
		// data themselves; the pickup object is passed to the adapter separately.
		List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();

		// 先頭スペース
		list.add(new CDLCommonAdapterData());

		// 空リスト作成
		if (m_pickup != null) {
			for (int i=0; i<(m_pickup.pickups.size() + 1)/2; i++) {
				list.add(new CDLCommonAdapterData());
			}
		}

		m_adapter = new CDLTopFreeAdapter(getActivity(), 0, list);
		m_adapter.setPickup(m_pickup);
		m_adapter.setListener(this);

		// アダプタ部をセット
		m_listView.setAdapter(m_adapter);
	}

	/**
	 * 背景イメージ作成
	 */
	public CDLBackImage makeBackImage() {
		// Every detail screen opened from here gets this same pickup icon, with no frame.
		CDLBackImage image = new CDLBackImage();
		image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		image.resId = R.drawable.common_ic_pickup4;
		image.frame = false;
		return image;
	}

	/**
	 * セルクリック
	 */
	@Override
	public void onClickItem(int _index) {
		// クリック
		CDLItem item = m_pickup.pickups.get(_index);

		// _index indexes m_pickup.pickups. Tags 1, 2 and 3 are the ones
		// receiveSuccessAPIOnMainThread assigns for machine, part and circuit, and each cast below
		// relies on that pairing. An entry with any other tag does nothing on tap.
		if (item.type == 1) {
			// マシン詳細画面
			CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
			fragment.setMachine((CDLMachine)item.object);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);

		} else if (item.type == 2) {
			// パーツ詳細画面
			CDLPartDetailFragment fragment = new CDLPartDetailFragment();
			fragment.setPart((CDLPart)item.object);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);

		} else if (item.type == 3) {
			// コンサーキット詳細画面
			CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
			fragment.setCircuit((CDLCircuit)item.object);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
	}

	/**
	 * ピックアップフリーリスト取得
	 */
	public void getPickUpFreeList() {
		// Sends the request and returns at once with count 500. The outcome comes back later
		// through one of the listener callbacks below.
		CDLAPIRequest request = new CDLAPIRequest();
		request.url = "get_pickup_free_list.asp";
		request.listener = this;
		request.values.put("count", "500");

		CDLAPI.apiManager().request(request);
	}

	/**
	 * JSON解析
	 * @param _json
	 * @return
	 */
	protected CDLMachine jsonParseToMachine(JSONObject _json) throws Exception {
		// The three parsers read the same shape: id, name, optional regist and modify dates, a
		// racer with an icon image, a main image, 0/1 flags and counters. Any missing key or
		// unparsable date throws, and that aborts the whole list in receiveSuccessAPIOnMainThread.
		CDLMachine machine = new CDLMachine();

		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		machine.identity = _json.getInt("id");
		machine.name = _json.getString("name");

		// A JSON null leaves dateregist unset. A string must match yyyy/MM/dd HH:mm:ss, read in
		// the default time zone, or parse throws.
		String regist = _json.isNull("regist") ? null : _json.getString("regist");
		if (regist != null) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(new Date(format.parse(regist).getTime()));
			machine.dateregist = c1.getTime();
		}
		String modify = _json.isNull("modify") ? null : _json.getString("modify");
		if (modify != null) {
			Calendar c2 = Calendar.getInstance();
			c2.setTime(new Date(format.parse(modify).getTime()));
			machine.datemodify = c2.getTime();
		}

		JSONObject json_racer = _json.getJSONObject("racer");
		machine.racer = new CDLRacer();
		machine.racer.identity = json_racer.getInt("id");
		machine.racer.name = json_racer.getString("name");

		JSONObject json_image_icon = json_racer.getJSONObject("image");
		CDLImage image_icon = new CDLImage();
		image_icon.identity = json_image_icon.getInt("id");
		// An image id of 0 means no icon: url is not read and imageIcon stays unset.
		if (image_icon.identity != 0) {
			image_icon.url = json_image_icon.getString("url");
			machine.racer.imageIcon = image_icon;
		}

		JSONObject json_image = _json.getJSONObject("image");
		CDLImage image = new CDLImage();
		image.identity = json_image.getInt("id");
		if (image.identity != 0) {
			image.url = json_image.getString("url");
			machine.images.add(image);
		}

		int cool = _json.getInt("cool");
		// Any nonzero value counts as set, so 2 gives true just as 1 does.
		machine.cool = (cool == 0 ? false : true);
		int comment = _json.getInt("comment");
		machine.comment = (comment == 0 ? false : true);

		machine.coolcount = _json.getInt("coolcount");
		machine.viewcount = _json.getInt("viewcount");
		machine.commentcount = _json.getInt("commentcount");

		return machine;
	}

	/**
	 * JSON解析
	 * @param _json
	 * @return
	 */
	protected CDLPart jsonParseToPart(JSONObject _json) throws Exception {
		// Reads the same fields as jsonParseToMachine, plus the pit flag and pitcount. The image
		// goes into a single image field rather than a list.
		CDLPart part = new CDLPart();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		part.identity = _json.getInt("id");
		part.name = _json.getString("name");

		String regist = _json.isNull("regist") ? null : _json.getString("regist");
		if (regist != null) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(new Date(format.parse(regist).getTime()));
			part.dateregist = c1.getTime();
		}
		String modify = _json.isNull("modify") ? null : _json.getString("modify");
		if (modify != null) {
			Calendar c2 = Calendar.getInstance();
			c2.setTime(new Date(format.parse(modify).getTime()));
			part.datemodify = c2.getTime();
		}

		JSONObject json_racer = _json.getJSONObject("racer");
		part.racer = new CDLRacer();
		part.racer.identity = json_racer.getInt("id");
		part.racer.name = json_racer.getString("name");

		JSONObject json_image_icon = json_racer.getJSONObject("image");
		CDLImage image_icon = new CDLImage();
		image_icon.identity = json_image_icon.getInt("id");
		if (image_icon.identity != 0) {
			image_icon.url = json_image_icon.getString("url");
			part.racer.imageIcon = image_icon;
		}

		JSONObject json_image = _json.getJSONObject("image");
		CDLImage image = new CDLImage();
		image.identity = json_image.getInt("id");
		if (image.identity != 0) {
			image.url = json_image.getString("url");
			part.image = image;
		}

		int cool = _json.getInt("cool");
		part.cool = (cool == 0 ? false : true);
		int pit = _json.getInt("pit");
		part.pit = (pit == 0 ? false : true);
		int comment = _json.getInt("comment");
		part.comment = (comment == 0 ? false : true);

		part.coolcount = _json.getInt("coolcount");
		part.pitcount = _json.getInt("pitcount");
		part.viewcount = _json.getInt("viewcount");
		part.commentcount = _json.getInt("commentcount");
		return part;
	}

	/**
	 * JSON解析
	 * @param _json
	 * @return
	 */
	protected CDLCircuit jsonParseToCircuit(JSONObject _json) throws Exception {
		// Reads the same fields as jsonParseToMachine and applies the same null and zero rules,
		// producing a circuit.
		CDLCircuit circuit = new CDLCircuit();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		circuit.identity = _json.getInt("id");
		circuit.name = _json.getString("name");

		String regist = _json.isNull("regist") ? null : _json.getString("regist");
		if (regist != null) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(new Date(format.parse(regist).getTime()));
			circuit.dateregist = c1.getTime();
		}
		String modify = _json.isNull("modify") ? null : _json.getString("modify");
		if (modify != null) {
			Calendar c2 = Calendar.getInstance();
			c2.setTime(new Date(format.parse(modify).getTime()));
			circuit.datemodify = c2.getTime();
		}

		JSONObject json_racer = _json.getJSONObject("racer");
		circuit.racer = new CDLRacer();
		circuit.racer.identity = json_racer.getInt("id");
		circuit.racer.name = json_racer.getString("name");

		JSONObject json_image_icon = json_racer.getJSONObject("image");
		CDLImage image_icon = new CDLImage();
		image_icon.identity = json_image_icon.getInt("id");
		if (image_icon.identity != 0) {
			image_icon.url = json_image_icon.getString("url");
			circuit.racer.imageIcon = image_icon;
		}

		JSONObject json_image = _json.getJSONObject("image");
		CDLImage image = new CDLImage();
		image.identity = json_image.getInt("id");
		if (image.identity != 0) {
			image.url = json_image.getString("url");
			circuit.images.add(image);
		}

		int cool = _json.getInt("cool");
		circuit.cool = (cool == 0 ? false : true);
		int comment = _json.getInt("comment");
		circuit.comment = (comment == 0 ? false : true);

		circuit.coolcount = _json.getInt("coolcount");
		circuit.viewcount = _json.getInt("viewcount");
		circuit.commentcount = _json.getInt("commentcount");
		return circuit;
	}

	/**
	 * [メインスレッド]APIリクエスト成功
	 * @param _req
	 * @param _json
	 */
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest _req, JSONObject _json) {
		// Only the pickup list URL is handled; responses for any other URL are ignored.
		if ("get_pickup_free_list.asp".equals(_req.url)) {
			// ピックアップフリーリスト取得
			CDLPickup previous = m_pickup;
			m_pickup = new CDLPickup();
			try {
				// A null title or type becomes an empty string, but id has no fallback and must be
				// present.
				m_pickup.title = (_json.isNull("title") ? "" : _json.getString("title"));
				m_pickup.type = (_json.isNull("type") ? "" : _json.getString("type"));
				m_pickup.typeId = _json.getInt("id");

				JSONArray json_pickups = _json.getJSONArray("pickups");
				for (int i=0; i<json_pickups.length(); i++) {
					JSONObject json_pickup = json_pickups.getJSONObject(i);

					CDLItem item = new CDLItem();

					// An unknown type string still adds an entry, with type and object left as
					// CDLItem sets them. Positions therefore keep matching the server array.
					String type = json_pickup.getString("type");

					if ("machine".equals(type)) {
						// マシン
						item.type = 1;
						item.object = jsonParseToMachine(json_pickup);

					} else if ("part".equals(type)) {
						// パーツ
						item.type = 2;
						item.object = jsonParseToPart(json_pickup);

					} else if ("circuit".equals(type)) {
						// コンサーキット
						item.type = 3;
						item.object = jsonParseToCircuit(json_pickup);
					}

					m_pickup.pickups.add(item);
				}
				// The adapter is rebuilt only after every entry has parsed. If parsing throws, the
				// list keeps its previous adapter and m_pickup is restored to the previous data.
				makeAdapter();

			} catch (Exception e) {
				// Parsing stopped partway, so the partly built object is dropped. didError is
				// reused with no VolleyError just to show the server error alert.
				m_pickup = previous;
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
		// A detached fragment has no activity, so the response is dropped rather than posted.
		if (getActivity() == null) {
			return;
		}
		// Parsing ends in an adapter swap on the list view, so it runs on the UI thread.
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
