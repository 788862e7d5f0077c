/*
 * Fetches the machines that carry one tag and shows them in a list, opening a machine's detail
 * screen when an item is tapped. The tag comes from setTag or from saved state. onActivityCreated
 * issues the request through getMachineListByTag and builds an adapter that is still empty. When
 * the response arrives it is moved to the UI thread, parsed into CDLMachine objects, stored in
 * m_machines, and the adapter is rebuilt. Server, maintenance and connection failures each show
 * the matching alert.
 */
package jp.obreto.mini4wd.condele.fragment.search;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.search.CDLSearchTagMachineAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLSearchTagMachineFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLSearchTagMachineAdapter.CDLSearchTagMachineAdapterListener {
	protected static final String SAVE_MACHINE_TAG = "save_machine_tag";
	
	/**
	 * Set by setTag before the fragment is shown, or restored from the bundle on recreation; while
	 * null, nothing is requested.
	 */
	protected String m_tag = null;
	protected CDLSearchTagMachineAdapter m_adapter = null;
	/**
	 * Null means not loaded yet or a request is in flight. makeAdapter then adds no machine rows.
	 */
	protected ArrayList<CDLMachine> m_machines = null;
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null!=m_tag) {
			outState.putString(SAVE_MACHINE_TAG,m_tag);
		}
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("SEARCH TAG");
		// A tag set through setTag takes precedence over the saved one.
		if (null==m_tag) {
			if (null!=savedInstanceState) {
				m_tag = savedInstanceState.getString(SAVE_MACHINE_TAG,null);
			}
		}
		// The request is made only while no list is held, so a fragment that still has its
		// machines just redraws them.
		if (null==m_machines) {
			this.getMachineListByTag();
		}
		makeAdapter();
	}
	public void setTag(String tag) {
		m_tag = tag;
	}
	public void makeAdapter() {
		ArrayList<CDLAdapterData> adapters = new ArrayList<CDLAdapterData>();
		
		CDLTypeAdapterData data = new CDLTypeAdapterData();
		data.type = 0;
		adapters.add(data);
		
		data = new CDLTypeAdapterData();
		data.type = 1;
		adapters.add(data);
		
		// Adds one type-2 row for every two machines, rounded up: 5 machines give (5+1)/2 = 3 rows
		// with ln 0, 1 and 2.
		if (null!=m_machines) {
			for (int i=0; i<(m_machines.size()+1)/2; i++) {
				data = new CDLTypeAdapterData();
				data.type = 2;
				data.ln = i;
				adapters.add(data);
			}
		}
		
		m_adapter = new CDLSearchTagMachineAdapter(getActivity(), 0, adapters);
		m_adapter.setMachines(m_machines);
		m_adapter.setTextTag(m_tag);
		m_adapter.setListener(this);
		m_listView.setAdapter(m_adapter);
	}
	public CDLBackImage makeBackImage() {
		CDLBackImage image = new CDLBackImage();
		image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		image.resId = R.drawable.common_ic_tag4;
		image.frame = false;
		return image;
	}
	public void searchTagMachineAdapter_onItem(ArrayAdapter adapter, int topos) {
		// Indexes at or beyond the list size are ignored.
		if (m_machines.size()<=topos) {
			return;
		}
		CDLMachine machine = m_machines.get(topos);
		
		CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
		fragment.setMachine(machine);
		fragment.setBackImage(makeBackImage());
		
		CDLFragmentManager.pushRootFragment(this, fragment);
	}
	public void getMachineListByTag() {
		if (null==m_tag) {
			return;
		}
		
		// Clearing the old list first means a redraw before the response shows only the two header
		// rows.
		m_machines = null;
		
		CDLAPIRequest req = new CDLAPIRequest();
		req.url = "get_machine_list_by_tag.asp";
		req.listener = this;
		req.values.put("tag", m_tag);
		CDLAPI.apiManager().request(req);

	}
	
	// APIリクエストコールバック
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject json) {
		if (true == "get_machine_list_by_tag.asp".equals(req.url)) {
			try {
				ArrayList<CDLMachine> machines = new ArrayList<CDLMachine>();
				// Dates are parsed in this pattern using the device's default time zone; a value
				// that does not match throws and fails the whole response.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				JSONArray array = json.getJSONArray("machines");
				
				for (int i=0; i<array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					
					CDLMachine machine = new CDLMachine();
					machine.identity = obj.getInt("id");
					machine.name = obj.isNull("name")?"":obj.getString("name");
					// A null "regist" or "modify" leaves that date unset on the machine.
					String regist = obj.isNull("regist") ? null : obj.getString("regist");
					if (null!=regist) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date(sdf.parse(regist).getTime()));
						machine.dateregist = calendar.getTime();
					}
					String modify = obj.isNull("modify")?null:obj.getString("modify");
					if (null!=modify) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date(sdf.parse(modify).getTime()));
						machine.datemodify = calendar.getTime();
					}
					JSONObject serobj = obj.getJSONObject("racer");
					machine.racer = new CDLRacer();
					machine.racer.identity = serobj.getInt("id");
					machine.racer.name = serobj.isNull("name")?"":serobj.getString("name");
					// 作者サムネイル
					JSONObject imageobj = serobj.getJSONObject("image");
					// An image id of 0 means no image, so the racer icon stays unset.
					if (0!=imageobj.getInt("id")) {
						machine.racer.imageIcon = new CDLImage();
						machine.racer.imageIcon.identity = imageobj.getInt("id");
						machine.racer.imageIcon.url = imageobj.getString("url");
					}
					// マシン画像サムネイル
					imageobj = obj.getJSONObject("image");
					// Only a non-zero id adds a thumbnail, so a machine may have an empty images
					// list.
					if (0!=imageobj.getInt("id")) {
						CDLImage image = new CDLImage();
						image.identity = imageobj.getInt("id");
						image.url = imageobj.getString("url");
						machine.images.add(image);
					}
					// The cool and comment flags arrive as integers; any non-zero value counts as
					// true.
					machine.cool = 0!=obj.getInt("cool");
					machine.comment = 0!=obj.getInt("comment");
					machine.coolcount = obj.getInt("coolcount");
					machine.viewcount = obj.getInt("viewcount");
					machine.commentcount = obj.getInt("commentcount");
					
					machines.add(machine);
				}
				
				// The list is built in a local variable and stored only after every item parses,
				// so a failure leaves the previous m_machines untouched.
				m_machines = machines;
				makeAdapter();
			}
			catch (Exception e) {
				// Any missing key, wrong type or bad date lands here and shows the server error
				// alert without changing the list.
				didError(req,null);
			}
		}
	}
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
		// A response that arrives after the fragment is detached is dropped, because there is no
		// activity to post to.
		if (null == getActivity()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				receiveSuccessAPIOnMainThread(_req,_json);
			}
		});
	}
	public void didMaintenance(CDLAPIRequest req, JSONObject json) {
		CDLAlertUtils.showMaintenanceAlert(this, json);
	}
	public void didConnectionError(CDLAPIRequest req, VolleyError error) {
		CDLAlertUtils.showConnectionErrorAlert(this);
	}
	public void didError(CDLAPIRequest req, VolleyError error) {
		CDLAlertUtils.showServerErrorAlert(this);
	}
}
