/*
 * Lets the user build a machine entry (photos, name, description, parts and tags) and send it to
 * the server; the machine object comes from the shared CDLPostMachineManager and is edited in
 * place. Taps on list rows push editor screens, whose results arrive back through
 * onPopFragmentResult, and part edits come back through the manager's before/after part pair,
 * which checkData applies. Posting first uploads every new photo bitmap through set_image.asp, one
 * request each, and only once each image holds a server id does it send set_machine.asp with the
 * fields and id lists. The m_posting flag blocks a second post until an error callback clears it
 * or the activity finishes on success.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostMachineAdapter;

import org.json.JSONObject;

public class CDLPostMachineFragment extends CDLCommonCropFragment implements
		AdapterView.OnItemClickListener, CDLAPIRequest.RequestListener, CDLPostMachineAdapter.CDLPostMachineAdapterListener {
	/**
	 * Request codes that tell onPopFragmentResult which pushed editor returned.
	 */
	private final static int REQUEST_FRAGMENT_NAME			= 1;
	private final static int REQUEST_FRAGMENT_DESCRIPTION	= 2;
	private final static int REQUEST_FRAGMENT_TAG			= 3;

	public final static 	String 	fragmentTag 			= "post_machine";
	
	/**
	 * Result code set on the activity after the server accepts the machine.
	 */
	public final static		int		RESULT_POST_SUCCESS		= 100;

	
	private CDLMachine m_machine = null;
	/**
	 * True from the start of postEvent until an error callback resets it; a successful post
	 * finishes the activity instead.
	 */
	private boolean m_posting = false;

	
	
	//Fragment Lifecycle
	public CDLPostMachineFragment() { }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without a machine in the shared manager there is nothing to edit, so the screen closes
		// itself.
		m_machine = CDLPostMachineManager.sharedManager().getMachine();
		if (m_machine == null) {
			getActivity().finish();
			return;
		}

		
		setTitle("MACHINE ENTRY");
		setCloseButton(true);
		setMatchParent(true);
		
		// checkData must run before makeAdapter so that the part rows match the updated parts
		// list.
		checkData();
		makeAdapter();
	}
	
	@Override
	public void onPopFragmentResult(int resultCode, int fragmentRequestCode, Intent data) {
		super.onPopFragmentResult(resultCode, fragmentRequestCode, data);
		
		// Result code 1 is the only case handled; for the name, a missing text becomes an empty
		// string, which the post check then rejects as a blank name.
		if (fragmentRequestCode == REQUEST_FRAGMENT_NAME && resultCode == 1 && data != null) {
			String str = data.getStringExtra("text");
			if (str != null) {
				m_machine.name = str;
			} else {
				m_machine.name = "";
			}
			
		}
		
		if (fragmentRequestCode == REQUEST_FRAGMENT_DESCRIPTION && resultCode == 1 && data != null) {
			// Unlike the name, the description may be set to null here; postMachineData omits it
			// when it is null or empty.
			m_machine.description = data.getStringExtra("text");
		}
		
		if (fragmentRequestCode == REQUEST_FRAGMENT_TAG && resultCode == 1 && data != null) {
			String str = data.getStringExtra("text");
			// Empty tags are dropped, but the same text can be added more than once.
			if (str != null && str.length() > 0) {
				m_machine.tags.add(str);
			}
		}
	}
	
			
			
			
	//Method
	
	/**
	 * パーツ編集画面の結果（追加・差し替え・削除）を m_machine.parts に反映する
	 */
	public void checkData() {
		// Decides from the before/after pair: both set and different means replace before with
		// after at its index, only after means append, only before means remove, and both null or
		// the same reference leaves the list as it is.
		if (CDLPostMachineManager.sharedManager().getAfterPart() != null) {
			if (CDLPostMachineManager.sharedManager().getBeforePart() != null) {
				if (CDLPostMachineManager.sharedManager().getBeforePart() != CDLPostMachineManager.sharedManager().getAfterPart()) {
					int index = m_machine.parts.indexOf(CDLPostMachineManager.sharedManager().getBeforePart());
					m_machine.parts.set(index, CDLPostMachineManager.sharedManager().getAfterPart());
				}
			} else {
				m_machine.parts.add(CDLPostMachineManager.sharedManager().getAfterPart());
			}
		} else {
			if (CDLPostMachineManager.sharedManager().getBeforePart() != null) {
				m_machine.parts.remove(CDLPostMachineManager.sharedManager().getBeforePart());
			}
		}
		
		// Both slots are cleared so the same edit is not applied again the next time this runs.
		CDLPostMachineManager.sharedManager().setAfterPart(null);
		CDLPostMachineManager.sharedManager().setBeforePart(null);

		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Created in makeAdapter; checkData only refreshes it when it already exists, as on the first
	 * call it is still null.
	 */
	CDLPostMachineAdapter m_adapter = null;

	public void makeAdapter() {
		// Row order is fixed: types 0 to 7, then one type 8 row per part with ln holding its list
		// index, then types 9, 10, 11, 12 and 15. With two parts this gives 8 + 2 + 5 = 15 rows.
		ArrayList<CDLAdapterData> array = new ArrayList<CDLAdapterData>();
		
		CDLTypeAdapterData adapterData = null;
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 0;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 1;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 2;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 3;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 4;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 5;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 6;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 7;
		array.add(adapterData);
		
		// 搭載パーツ（1件ごとに1セル）
		for (int i = 0; i < m_machine.parts.size(); i++) {
			adapterData = new CDLTypeAdapterData();
			adapterData.type = 8;
			// onItemClick uses ln to find the part behind this row.
			adapterData.ln = i;
			array.add(adapterData);
		}
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 9;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 10;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 11;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 12;
		array.add(adapterData);
		
		adapterData = new CDLTypeAdapterData();
		adapterData.type = 15;
		array.add(adapterData);
		
		m_adapter = new CDLPostMachineAdapter(getActivity(), 0, array);
		m_adapter.setMachine(m_machine);
		m_adapter.setListener(this);
		
		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);
	}
	
	/**
	 * Passed to every pushed editor screen.
	 */
	public CDLBackImage makeBackImage() {
		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_edit4;
		backImage.frame = false;
		
		return backImage;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)m_adapter.getItem(position);
		
		// Type 0 opens the cropper in mode 2, which replaces the image at selectPhotoIndex; the
		// delete choice is offered only when that index is not 0.
		if (adapterData.type == 0) {
			
				if (m_machine.selectPhotoIndex== 0 ){				
					startCropping(2, getString(R.string.edit_photo_by_camera), getString(R.string.edit_photo_by_library), false);
				}else {
					startCropping(2, getString(R.string.edit_photo_by_camera), getString(R.string.edit_photo_by_library), getString (R.string.delete_the_image),false);
				}
		} else if (adapterData.type == 2) {
			// Mode 1 appends a new image in croppingSuccess.
			startCropping(1, getString(R.string.add_photo_by_camera), getString(R.string.add_photo_by_library), false);
			
		} else if (adapterData.type == 4) {
			CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_NAME);
			fragment.setData(m_machine.name, "MACHINE NAME", getActivity().getString(R.string.machine_name), getActivity().getString(R.string.required), 30);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_text");
			
		} else if (adapterData.type == 6) {
			CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_DESCRIPTION);
			fragment.setData(m_machine.description, "MACHINE DESCRIPTION", getActivity().getString(R.string.machine_description), "", 1000);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_multi_text");

		} else if (adapterData.type == 12) {
			CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_TAG);
			// The tag editor always starts blank because each confirmed tag is appended as a new
			// entry.
			fragment.setData("", "MACHINE TAG", getActivity().getString(R.string.tag), "", 20);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_text");

		} else if (adapterData.type == 9) {
			// Adding a part leaves both manager slots null, which checkData already cleared, so a
			// returned after part with no before part is appended.
			CDLPostMachineEditPartFragment fragment = new CDLPostMachineEditPartFragment();
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_machine_edit_part");

		} else if (adapterData.type == 8) {
			// Both slots hold the same part, so if the edit screen leaves them as they are,
			// checkData sees the same reference and makes no change.
			CDLPostMachineManager.sharedManager().setAfterPart(m_machine.parts.get(adapterData.ln));
			CDLPostMachineManager.sharedManager().setBeforePart(m_machine.parts.get(adapterData.ln));
			
			CDLPostMachineEditPartFragment fragment = new CDLPostMachineEditPartFragment();
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_machine_edit_part");

		}
		
	}
	
	//CDLCommonCropFragmentDelegate
	@Override
	public void croppingOnDelete(int type) {
		// The delete choice is only offered when selectPhotoIndex is not 0, so the decrement from
		// that path stays at 0 or above and points at the preceding image.
		m_machine.images.remove(m_machine.selectPhotoIndex);
		m_machine.selectPhotoIndex--;
		m_adapter.notifyDataSetChanged();
	}

	
	@Override
	public void croppingSuccess(CDLImage image, int type) {
		if (type == 1) {
			m_machine.images.add(image);
			m_adapter.notifyDataSetChanged();
		} else if (type == 2) {
			// An index past the end appends instead: with no images and selectPhotoIndex 0, the
			// new image becomes the first entry.
			if (m_machine.selectPhotoIndex < m_machine.images.size()) {
				m_machine.images.set(m_machine.selectPhotoIndex, image);
			} else {
				m_machine.images.add(image);
			}
			m_adapter.notifyDataSetChanged();
		}
	}
	
	//CDLPostMachineAdapterListener
	@Override
	public void postMachineAdapter_onPost(ArrayAdapter adapter) {
		// A null or empty name stops the post and shows an error dialog; nothing is sent.
		if (m_machine.name == null || m_machine.name.length() <= 0) {
			CDLDialogFragment dialog = CDLDialogFragment.newInstance(
					getString(R.string.error),
					getString(R.string.the_machine_name_is_required_field),
					"OK", null, null, null);
			dialog.show(getFragmentManager(), "post_machine_no_name");
			return;
		}
		
		postEvent();
	}
	
	
	//Post
	public void postEvent() {
		if (m_posting) {
			return;
		}
		m_posting = true;
		// Only images with no server id yet and a bitmap are uploaded; images that already have an
		// id, for example from an earlier failed attempt, are not sent again.
		for (int i = 0; i < m_machine.images.size(); i++) {
			CDLImage image = m_machine.images.get(i);
			// The CDLImage travels in userInfo so the response can write its new id straight onto
			// it.
			if (image.identity == 0 && image.bitmap != null) {
				CDLAPIRequest request = new CDLAPIRequest();
				request.url		= "set_image.asp";
				request.userInfo= image;
				request.bitmap	= image.bitmap;
				request.listener= this;
				CDLAPI.apiManager().request(request);
			}
		}
		
		// Called right away so that a machine whose images all have ids, or that has no images, is
		// posted without waiting for uploads.
		checkPostImage();
	}
	
	/**
	 * Runs after the upload loop and after each upload reply: with three images, one already
	 * holding an id, the count is 1 of 3 until both replies arrive and it reaches 3, and only then
	 * is the machine sent.
	 */
	public void checkPostImage() {
		int imageIdCount = 0;
		for (int i = 0; i < m_machine.images.size(); i++) {
			CDLImage image = m_machine.images.get(i);
			if (image.identity != 0) {
				imageIdCount++;
			}
		}

		if (imageIdCount == m_machine.images.size()) {
			postMachineData();
		}
	}
	
	public void postMachineData() {
		CDLAPIRequest request = new CDLAPIRequest();
		request.url		= "set_machine.asp";
		request.listener= this;
		
		// A non-zero identity sends machineid along with the data; a zero identity sends none.
		if (m_machine.identity != 0) {
			request.values.put("machineid", m_machine.identity + "");
		}
		
		request.values.put("name", m_machine.name);
		
		if (m_machine.description != null && m_machine.description.length() > 0) {
			request.values.put("text", m_machine.description);
		}
		
		StringBuffer value = new StringBuffer();
		
		// Ids are joined with commas in list order, for example images 12 and 34 give "12,34"; an
		// empty list gives an empty string.
		for (int i = 0; i < m_machine.images.size(); i++) {
			CDLImage image = m_machine.images.get(i);
			
			if (i != 0) {
				value.append(",");
			}
			value.append(image.identity);
		}
		
		request.values.put("imageids", value.toString());

		value = new StringBuffer("");
		
		for (int i = 0; i < m_machine.parts.size(); i++) {
			CDLPart part = m_machine.parts.get(i);
			
			if (i != 0) {
				value.append(",");
			}
			value.append(part.identity);
		}
		
		request.values.put("partids", value.toString());

		value = new StringBuffer("");
		
		for (int i = 0; i < m_machine.tags.size(); i++) {
			String str = m_machine.tags.get(i);
			
			// Commas inside a tag are written as "@," and tags are separated by "@,,", so ["a,b",
			// "c"] becomes "a@,b@,,c".
			String rep = str.replaceAll(",", "@,");

			if (i != 0) {
				value.append("@,,");
			}
			value.append(rep);
		}
		
		request.values.put("tags", value.toString());
		
		CDLAPI.apiManager().request(request);
		
	}
	
	
	//API Receive
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject jsonObject) {
		if ("set_image.asp".equals(request.url)) {
			try {
				// A missing or non-integer imageid ends up in didError, which clears m_posting and
				// shows the server error alert.
				int imageId = jsonObject.getInt("imageid");
				
				((CDLImage)request.userInfo).identity = imageId;
				
				checkPostImage();
			} catch (Exception e) {
				didError(request, null);
			}
		} else if ("set_machine.asp".equals(request.url)) {
			// The set_machine.asp reply body is not read; any successful reply closes the screen
			// with RESULT_POST_SUCCESS.
			getActivity().setResult(RESULT_POST_SUCCESS);
			getActivity().finish();
		}
	}
	
	@Override
	public void didReceive(CDLAPIRequest request, JSONObject jsonObject) {
		// Fragmentが Activityから detachされている場合は returnすることで対処
		if (getActivity() == null) {
			return;
		}
		// Replies are handed to the UI thread because the handlers change the list and the
		// activity.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(request, jsonObject);
			}
		});
	}

	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject jsonObject) {
		// Each error callback clears m_posting so the user can press post again after the alert.
		m_posting = false;
		CDLAlertUtils.showMaintenanceAlert(this, jsonObject);
	}

	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error) {
		m_posting = false;
		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	@Override
	public void didError(CDLAPIRequest request, VolleyError error) {
		m_posting = false;
		CDLAlertUtils.showServerErrorAlert(this);
	}
}
