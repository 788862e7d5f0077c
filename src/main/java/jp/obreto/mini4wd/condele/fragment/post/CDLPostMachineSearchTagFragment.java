/*
 * Shows a screen for searching parts by tag: the user either types a tag or picks one from a list
 * of pickup tags fetched from the server, and either way opens a result screen with that tag in
 * its "tag" argument. The list comes from get_pickup_part_tag_list.asp; its reply is parsed on the
 * UI thread into m_arrTags, after which the adapter is rebuilt so the third row can show it. The
 * keyboard is hidden before the result screen is pushed and when the fragment detaches.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostMachineSearchTagAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPostMachineSearchTagFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLPostMachineSearchTagAdapter.CDLPostMachineSearchTagAdapterListener {
	public 	final 	static 	String 	fragmentTag 			= "post_machine_search_tag";
	
	
	
	//Fragment Lifecycle
	public CDLPostMachineSearchTagFragment() { }
	
	@Override
	public void onDetach() {
		super.onDetach();
		InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle("TAG SEARCH OF PARTS");
		setSetButton(true);
		
		makeAdapter();
		
		// m_arrTags stays on the fragment instance, so when this view is created again after
		// coming back from a result screen the tags already loaded are reused and not fetched
		// again.
		if (m_arrTags == null) {
			getPickupTagList();
		}
	}
		
		
		

	//Method
	private CDLPostMachineSearchTagAdapter m_adapter = null;
	
	/**
	 * Three rows in fixed order; the third carries m_arrTags as its object, which is null on the
	 * first build and is filled after the tag list reply triggers a new build.
	 */
	public void makeAdapter() {
		ArrayList<CDLAdapterData> array = new ArrayList<CDLAdapterData>();
		
		CDLCommonAdapterData adapterData = null;
		
		adapterData = new CDLCommonAdapterData();
		array.add(adapterData);

		
		adapterData = new CDLCommonAdapterData();
		array.add(adapterData);

		
		//タグリスト
		adapterData = new CDLCommonAdapterData();
		adapterData.object = m_arrTags;
		array.add(adapterData);

		
		m_adapter = new CDLPostMachineSearchTagAdapter(getActivity(), 0, array);
		m_adapter.setListener(this);
		
		m_listView.setAdapter(m_adapter);
	}
	
	public CDLBackImage makeBackImage() {
		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_search4;
		backImage.frame = false;
		
		return backImage;
	}
	
	//CDLPostMachineSearchTagAdapterListener
	@Override
	public void onSet() {
		// The set button searches with the text typed into the adapter; a null or empty entry does
		// nothing.
		String value = m_adapter.getEntryString();
		
		if (value != null && value.length() > 0) {
			showSearchResultFragment(value);
			
		}
	}
	
	ArrayList<String> m_arrTags = null;
	public void getPickupTagList() {
		// Cleared first, so the list stays null until a reply has been parsed.
		m_arrTags = null;
		
		CDLAPIRequest request = new CDLAPIRequest();
		request.url 	= "get_pickup_part_tag_list.asp";
		request.listener= this;
		
		CDLAPI.apiManager().request(request);
	}
	
	public void showSearchResultFragment(String tag) {
		InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);
		
		CDLPostMachineSearchTagResultFragment fragment = new CDLPostMachineSearchTagResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		fragment.setArguments(bundle);
		fragment.setBackImage(makeBackImage());
		CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_machine_search_tag_result");
	}

	
	//API Receive
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject jsonObject) {
		if ("get_pickup_part_tag_list.asp".equals(request.url)) {
			// The new list replaces the old one before parsing; if parsing fails, the adapter is
			// not rebuilt and only the server error alert is shown.
			m_arrTags = new ArrayList<String>();
			
			try {
				JSONArray arr = jsonObject.getJSONArray("tags");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject data = arr.getJSONObject(i);
					String tag = data.getString("tag");
					
					m_arrTags.add(tag);
				}
				
				makeAdapter();
				
			} catch (Exception e) {
				didError(request, null);
			}

		}
	}
	
	@Override
	public void didReceive(CDLAPIRequest request, JSONObject jsonObject) {
		// Fragmentが Activityから detachされている場合は returnすることで対処
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(request, jsonObject);
			}
		});
	}
	
	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject jsonObject) {
		// The error callbacks only show alerts; the tag list is not requested again.
		CDLAlertUtils.showMaintenanceAlert(this, jsonObject);
	}

	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error) {
		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	@Override
	public void didError(CDLAPIRequest request, VolleyError error) {
		CDLAlertUtils.showServerErrorAlert(this);
	}
	
	@Override
	public void onTag(int position) {
		// The position indexes m_arrTags directly, so it must match the order in which the adapter
		// shows the tags.
		String value = m_arrTags.get(position);
		showSearchResultFragment(value);
		
		
	}

}
