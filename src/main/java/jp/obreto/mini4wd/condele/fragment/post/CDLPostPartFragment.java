/*
 * Edits the part held by the shared post-part manager and posts it to the server. The list has
 * nine rows, one per type number 0–8. Tapping row 0 starts photo cropping. Tapping rows 2, 4 or 7
 * pushes a text editor, whose result comes back through onPopFragmentResult with the request code
 * that names the field to set. Posting is a chain of API calls: the image is uploaded first when
 * it has no server id, then the part. When callType is 0, the saved part's detail is then fetched
 * and handed to the post-machine manager before popping back.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostPartManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostPartAdapter;

import org.json.JSONObject;

public class CDLPostPartFragment extends CDLCommonCropFragment implements  AdapterView.OnItemClickListener, CDLAPIRequest.RequestListener, CDLPostPartAdapter.CDLPostPartAdapterListener {
	/**
	 * Set as the activity result when the part was saved and callType is not 0, just before the
	 * activity finishes.
	 */
	public static final int RESULT_POST_SUCCESS = 100;
	/**
	 * Request codes given to the pushed editors and compared with the tag argument of
	 * onPopFragmentResult to pick the field to update.
	 */
	private static final int REQUEST_FRAGMENT_NAME = 1;
	private static final int REQUEST_FRAGMENT_DESCRIPTION = 2;
	private static final int REQUEST_FRAGMENT_TAG = 3;
	public static final String fragmentTag = "post_parts";

	private CDLPart m_part = null;
	private CDLPostPartAdapter m_adapter = null;
	/**
	 * Set when a post starts and cleared only by the maintenance, connection and server error
	 * handlers, so a second tap cannot start another request chain while one is running.
	 */
	private boolean m_posting = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

		// The manager's part object is edited in place, so every change made here is visible
		// through the manager. Without a part there is nothing to edit, and the hosting activity
		// is closed.
		m_part = CDLPostPartManager.sharedManager().part;
		if (m_part == null) {
			this.getActivity().finish();
			return;
		}
		
		if (CDLPostPartManager.sharedManager().callType == 1) {
			this.setCloseButton(true);
		}
		
		// On a first creation m_adapter is still null, so this only refreshes when an adapter
		// already exists.
		this.checkData();
		this.setTitle("PART ENTRY");
		this.setMatchParent(true);

		// Each row carries only a type number. onItemClick acts on 0 (photo), 2 (name), 4
		// (description) and 7 (tag), and the adapter draws every row from its type and the part.
		ArrayList<CDLAdapterData> adapterData = new ArrayList<CDLAdapterData>();
		CDLTypeAdapterData typeAdapter = new CDLTypeAdapterData();
		typeAdapter.type = 0;
		adapterData.add(typeAdapter);
		
		CDLTypeAdapterData typeAdapter1 = new CDLTypeAdapterData();
		typeAdapter1.type = 1;
		adapterData.add(typeAdapter1);
		
		CDLTypeAdapterData typeAdapter2 = new CDLTypeAdapterData();
		typeAdapter2.type = 2;
		adapterData.add(typeAdapter2);
		
		CDLTypeAdapterData typeAdapter3 = new CDLTypeAdapterData();
		typeAdapter3.type = 3;
		adapterData.add(typeAdapter3);
		
		CDLTypeAdapterData typeAdapter4 = new CDLTypeAdapterData();
		typeAdapter4.type = 4;
		adapterData.add(typeAdapter4);
		
		CDLTypeAdapterData typeAdapter5 = new CDLTypeAdapterData();
		typeAdapter5.type = 5;
		adapterData.add(typeAdapter5);
		
		CDLTypeAdapterData typeAdapter6 = new CDLTypeAdapterData();
		typeAdapter6.type = 6;
		adapterData.add(typeAdapter6);
		
		CDLTypeAdapterData typeAdapter7 = new CDLTypeAdapterData();
		typeAdapter7.type = 7;
		adapterData.add(typeAdapter7);
		
		CDLTypeAdapterData typeAdapter8 = new CDLTypeAdapterData();
		typeAdapter8.type = 8;
		adapterData.add(typeAdapter8);
		
		m_adapter = new CDLPostPartAdapter(this.getActivity(), 0, adapterData);
		m_adapter.setPart(m_part);
		m_adapter.setListener(this);
		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);
	}

	/**
	 * Back image handed to each pushed editor: a drawable resource shown without a frame.
	 */
	public CDLBackImage makeBackImage() {
		CDLBackImage backImage = new CDLBackImage();
		
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_edit4;
		backImage.frame = false;
		
		return backImage;
	}

	@Override
	public void onPopFragmentResult(int result, int tag, Intent intent) {
		super.onPopFragmentResult(result, tag, intent);
		
		// Name result: a null text becomes the empty string, which postPartAdapter_onPost then
		// rejects as a missing name.
		if (tag == REQUEST_FRAGMENT_NAME 
				&& result == CDLPostTextEditFragment.RESULT_ON_SET
				&& intent != null) {
			String name = intent.getStringExtra(CDLPostTextEditFragment.EXTRA_NAME_TEXT);
			if (name != null) {
				m_part.name = name;
			}else {
				m_part.name = "";
			}
		}

		if (tag == REQUEST_FRAGMENT_DESCRIPTION 
				&& result == CDLPostTextEditFragment.RESULT_ON_SET
				&& intent != null) {
			// The description is stored as returned, possibly null; postPart leaves out null or
			// empty descriptions.
			m_part.description = intent.getStringExtra(CDLPostTextEditFragment.EXTRA_NAME_TEXT);
		}
		
		if (tag == REQUEST_FRAGMENT_TAG 
				&& result == CDLPostTextEditFragment.RESULT_ON_SET
				&& intent != null) {
			// The tag editor always opens empty, so each accepted non-empty result appends one new
			// tag. Duplicates are not checked.
			String tag1 = intent.getStringExtra(CDLPostTextEditFragment.EXTRA_NAME_TEXT);
			if (tag1 != null && tag1.length() > 0) {
				m_part.tags.add(tag1);
			}
		}
	}
	
	public void checkData() {
		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}
	//--AdapterView
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position maps straight to the row object, whose type decides the action.
		final CDLTypeAdapterData typeAdapter = (CDLTypeAdapterData) m_adapter.getItem(position);
		if (typeAdapter.type == 0) {
			// The cropped image arrives later in croppingSuccess.
			this.startCropping(4, this.getString(R. string.edit_photo_by_camera), this.getString(R.string.edit_photo_by_library), false);
		}else if (typeAdapter.type == 2) {  //Parts Name
			CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_NAME);
			// The name editor opens prefilled with the current name and limits input to 40
			// characters.
			fragment.setData(m_part.name, "PARTS NAME", this.getActivity().getString(R.string.parts_name), this.getActivity().getString(R.string.required), 40);
			fragment.setBackImage(this.makeBackImage());
			// With callType 0 the editor goes onto the post-machine fragment stack; otherwise it
			// goes onto the post-part stack.
			if (CDLPostPartManager.sharedManager().callType == 0) {
				CDLFragmentManager.pushPostMachineFragment(this, fragment, CDLPostTextEditFragment.fragmentTag);
			}else {
				CDLFragmentManager.pushPostPartFragment(this, fragment, CDLPostTextEditFragment.fragmentTag);
			}
		} else if(typeAdapter.type == 4){  //Parts explanation
			CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_DESCRIPTION);
			fragment.setData(m_part.description, "PARTS DESCRIPTION", this.getActivity().getString(R.string.parts_description), "", 1000);
			fragment.setBackImage(this.makeBackImage());
			if (CDLPostPartManager.sharedManager().callType == 0) {
				CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_multi_text");
			}else {
				CDLFragmentManager.pushPostPartFragment(this, fragment, CDLPostTextEditFragment.fragmentTag);
			}
		}else  if (typeAdapter.type == 7) {  //Parts TAG
			CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_TAG);
			fragment.setData("", "PARTS TAG", this.getActivity().getString(R.string.tag), "", 20);
			fragment.setBackImage(this.makeBackImage());
			if (CDLPostPartManager.sharedManager().callType == 0) {
				CDLFragmentManager.pushPostMachineFragment(this, fragment, CDLPostTextEditFragment.fragmentTag);
			}else {
				CDLFragmentManager.pushPostPartFragment(this, fragment, CDLPostTextEditFragment.fragmentTag);
			}
		}
	}
	
	
	//--croppingDelegate
    public void croppingSuccess(final CDLImage image, int tag) {
    	// A newly cropped image is posted through set_image.asp first if its identity is 0.
    	m_part.image = image;
    	m_adapter.notifyDataSetChanged();
    }
	//--CDLPostPartAdapterListener
    public void postPartAdapter_onPost(final ArrayAdapter adapter) {
    	// A non-empty name is required before anything is sent. The m_posting check comes after
    	// it, so the missing-name dialog still shows during a post.
    	if (m_part.name != null && m_part.name.length() > 0){
    		if (m_posting) {
    			return;
    		}
    		m_posting = true;
    		// An image identity of 0 means it has no server id yet: postImage uploads it, and its
    		// success handler then calls postPart.
    		if (m_part.image.identity == 0) {
    			this.postImage();
    		}else {
    			this.postPart();
    		}
    	}else {
    		//no name
    		CDLDialogFragment om = CDLDialogFragment.newInstance(this.getString(R.string.error), this.getString(R.string.the_parts_name_is_required_field), "OK", null, null, null);
    		om.show(this.getFragmentManager(), "post_part_no_name");
    	}
    }
    //request
    public void postImage() {
    	CDLAPIRequest req = new CDLAPIRequest();
    	req.url = "set_image.asp"; 
    	// userInfo carries the image object, so the success handler writes the returned imageid
    	// into that same object.
    	req.userInfo = m_part.image;
    	req.bitmap = m_part.image.bitmap;
    	req.listener = this;
    	CDLAPI.apiManager().request(req);
    }
    public void postPart() {
    	CDLAPIRequest req = new CDLAPIRequest();
    	req.url = "set_part.asp"; 
    	req.listener = this;
    	// partid is sent only for a part that already has a server id; with identity 0 the key is
    	// left out.
    	if (m_part.identity != 0) {
    		req.values.put("partid", "" + m_part.identity);
    	}
    	req.values.put("name", m_part.name);
    	if (m_part.description != null && m_part.description.length() > 0) {
    		req.values.put("text", m_part.description);
    	}
    	req.values.put("imageid", "" + m_part.image.identity);
    	
    	// Commas inside a tag become "@," and tags are joined with "@,,". Example: tags "a,b" and
    	// "c" give "a@,b@,,c".
    	StringBuffer buf = new StringBuffer("");
    	for (int i = 0; i < m_part.tags.size(); i++) {
    		String data = m_part.tags.get(i);
    		//,,区切りのため
    		data = data.replaceAll(",", "@,");
    		if (i != 0) {
    			buf.append("@,,");
    		}
    		buf.append(data);
    	}
    	req.values.put("tags", buf.toString());
    	CDLAPI.apiManager().request(req);
    }
    /**
     * Used only after a save with callType 0, to read back the stored part by the id that
     * set_part.asp returned.
     */
    public void getPartDetail() {
    	CDLAPIRequest req = new CDLAPIRequest();
    	req.url = "get_part_detail.asp"; 
    	req.listener = this;
    	req.values.put("partid", "" + m_part.identity);
    	CDLAPI.apiManager().request(req);
    }
	//--CDLAPIRequest.RequestListener 
	public void receiveSuccessAPIOnMainThread(final CDLAPIRequest _req, final JSONObject _json) {
		// Responses are routed by the url string, which must match the strings set in postImage,
		// postPart and getPartDetail.
		if ("set_image.asp".equals(_req.url)) {
			try {
				// A missing or non-integer imageid throws, and the catch reports it as a server
				// error, which also clears m_posting.
				int identity = _json.getInt("imageid");
				CDLImage image = (CDLImage) _req.userInfo;
				image.identity = identity;
				this.postPart();
			} catch (Exception e) {
				this.didError(_req, null);
			}
		}else if ("set_part.asp".equals(_req.url)) {
			// callType 0 needs the saved part's full detail for the machine screen; any other
			// callType just finishes with RESULT_POST_SUCCESS.
			if (CDLPostPartManager.sharedManager().callType == 0) {
				try {
					int partId = _json.getInt("id");
					m_part.identity = partId;
					this.getPartDetail();
				} catch (Exception e) {
					this.didError(_req, null);
				}
			}else {
				//登録完了
				this.getActivity().setResult(RESULT_POST_SUCCESS);
				this.getActivity().finish();
			}
		}else if ("get_part_detail.asp".equals(_req.url)) {
			try {
				// Dates must match this pattern, for example "2020/01/31 09:05:00". A mismatch
				// makes parse throw, which ends in didError.
				SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				//part
				CDLPart postPart = new CDLPart();
				JSONObject partJsonObj =_json.getJSONObject("part");
				postPart.identity = partJsonObj.getInt("id");
				postPart.name = partJsonObj.getString("name");
				// isNull is checked because getString returns the text "null" for a JSON null
				// value.
				postPart.description = partJsonObj.isNull("text") ? null : partJsonObj.getString("text");
				
				//image
				JSONObject imageJsonObj =partJsonObj.getJSONObject("image");
				postPart.image = new CDLImage();
				postPart.image.identity = imageJsonObj.getInt("id");
				postPart.image.url = imageJsonObj.getString("url");

				//dateregist
				String dateRegist = partJsonObj.getString("date");
				if (dateRegist!= null) {
					Calendar calendar = Calendar.getInstance();
					Date date = new Date(sdfYMD.parse(dateRegist).getTime());
					calendar.setTime(date);
					postPart.dateregist = calendar.getTime();
				}
				
				//racer
				JSONObject racerJsonObj =partJsonObj.getJSONObject("racer");
				postPart.racer = new CDLRacer();
				postPart.racer.identity = racerJsonObj.getInt("id");
				postPart.racer.name = racerJsonObj.getString("name");

				JSONObject iconObj =racerJsonObj.getJSONObject("image");
				// The racer icon is built only for a non-zero image id; otherwise imageIcon is
				// left unset.
				if (iconObj.getInt("id") != 0) {
					postPart.racer.imageIcon = new CDLImage();
					postPart.racer.imageIcon.identity = iconObj.getInt("id");
					postPart.racer.imageIcon.url = iconObj.getString("url");
				}

				//other
				postPart.cool = (partJsonObj.getInt("cool") == 0 ? false : true);
				postPart.coolcount = partJsonObj.getInt("coolcount");

				postPart.pit = (partJsonObj.getInt("pit") == 0 ? false : true);
				postPart.pitcount = partJsonObj.getInt("pitcount");

				postPart.viewcount = partJsonObj.getInt("viewcount");
				postPart.commentcount = partJsonObj.getInt("commentcount");
				
				// The built part is handed to the post-machine manager, then this screen pops back
				// to the fragment tagged "post_machine".
				CDLPostMachineManager.sharedManager().setAfterPart(postPart);
				CDLFragmentManager.popFragment(this, "post_machine");
			} catch (Exception e) {
				this.didError(_req, null);
			}
		}
	}
	
	/**
	 * Called by the API layer and moved onto the UI thread. If the fragment has no activity, the
	 * response is dropped.
	 */
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
		if(getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				receiveSuccessAPIOnMainThread(_req, _json);
			}
		});
	}
	/**
	 * Each failure path clears m_posting so the user can post again, then shows the matching
	 * alert.
	 */
	public void didMaintenance(final CDLAPIRequest _req, final JSONObject _json) {
		m_posting = false;
		CDLAlertUtils.showMaintenanceAlert(this, _json);
	}
	public void didConnectionError(final  CDLAPIRequest _req, final  VolleyError _err) {
		m_posting = false;
		CDLAlertUtils.showConnectionErrorAlert(this);
	};
	public void didError(final  CDLAPIRequest _req, final  VolleyError _err) {
		m_posting = false;
		CDLAlertUtils.showServerErrorAlert(this);
	}

}
