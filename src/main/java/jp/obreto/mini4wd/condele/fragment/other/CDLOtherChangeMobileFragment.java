/*
 * Lets the user fetch an account code from the server and submit a code typed in by hand, and
 * restarts from CDLStartActivity once a submit succeeds. makeAdapter turns two pieces of state
 * into typed rows for CDLOtherChangeMobileAdapter: the static accountCode and the entered
 * m_sEntryCode. The adapter calls back into the issue and post handlers, and a tap on the entry
 * row opens a text editor whose result lands in onPopFragmentResult. API replies are passed to the
 * UI thread by didReceive and routed by the URL of the request they answer.
 */
package jp.obreto.mini4wd.condele.fragment.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostTextEditFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.other.CDLOtherChangeMobileAdapter;

import org.json.JSONObject;

public class CDLOtherChangeMobileFragment extends CDLCommonListFragment
		implements AdapterView.OnItemClickListener, CDLOtherChangeMobileAdapter.CDLOtherChangeMobileAdapterListener, CDLAPIRequest.RequestListener
{
	/**
	 * Static, so a fetched code is shared by every instance of this fragment and outlives any one
	 * of them. Null means no code has been fetched yet, which makeAdapter shows as a single type 3
	 * row instead of the type 4 and 5 pair.
	 */
	public static String accountCode;

	/**
	 * Tags the text editor pushed from onItemClick so that onPopFragmentResult only takes text
	 * coming back from that editor.
	 */
	private static final int REQUEST_FRAGMENT_CODE = 1;
	
	/**
	 * Code typed by the user. Null and an empty string both count as nothing entered, in
	 * makeAdapter and before posting.
	 */
	String m_sEntryCode = null;
	CDLOtherChangeMobileAdapter	m_adapter = null;
	
	// ----------------------------------------------------------------------------------------------------
	// Override Methods
	// ----------------------------------------------------------------------------------------------------

	// Method Override. ActivityCreated
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Title
		setTitle("CHANGE MOBILE");
		
		// Adapter Create
		m_listView.setOnItemClickListener(this);
		
		// Adapter
		makeAdapter(false);
		
		// The keyboard is closed using the list view's window token when this screen's activity is
		// created.
		InputMethodManager imm = (InputMethodManager)getActivity().
	            getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);
	}

	// Method Override. PopFragment
	@Override
	public void onPopFragmentResult(int requestCode, int resultCode, Intent data) 
	{
		super.onPopFragmentResult(requestCode,resultCode,data);
		
		// Only a result code of 1, for REQUEST_FRAGMENT_CODE, with non-null data is taken; any
		// other pop leaves m_sEntryCode unchanged. The list is not rebuilt here, so the new text
		// appears the next time makeAdapter runs.
		if(resultCode == 1 && requestCode == REQUEST_FRAGMENT_CODE && data != null)
		{
			// Post Text
			m_sEntryCode = data.getStringExtra("text");
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------------------------------------

	public void makeAdapter(boolean bOnAPI)
	{
		// Resume Scroll Price
		if(bOnAPI)
		{
			// Only a rebuild after an API reply calls setScrollPrice before the adapter is
			// swapped; resetScrollPrice runs at the end in both cases.
			setScrollPrice();
		}

		// List Data
		List<CDLAdapterData> a_list			= new ArrayList<CDLAdapterData>();
		
		// Header
		CDLTypeAdapterData data	= new CDLTypeAdapterData();
		// Row types are read by CDLOtherChangeMobileAdapter. With no fetched code and no entry the
		// rows are 0, 1, 2, 3, 6, 7, 9 (seven rows); with both a code and an entry they are 0, 1,
		// 2, 4, 5, 6, 7, 8 (eight rows).
		data.type				= 0;
		a_list.add(data);
		
		// Title
		data	= new CDLTypeAdapterData();
		data.type			= 1;
		a_list.add(data);
		
		// Guide Issue
		data	= new CDLTypeAdapterData();
		data.type			= 2;
		a_list.add(data);
		
		// Account Code
		if(accountCode == null)
		{
			data	= new CDLTypeAdapterData();
			data.type			= 3;
			a_list.add(data);
		}
		else
		{
			data	= new CDLTypeAdapterData();
			data.type			= 4;
			a_list.add(data);
			
			data	= new CDLTypeAdapterData();
			data.type			= 5;
			// The type 5 row carries the fetched code itself as its object.
			data.object			= accountCode;
			a_list.add(data);
		}
		
		// Guide Post
		data	= new CDLTypeAdapterData();
		data.type			= 6;
		a_list.add(data);
		
		// Entered Account Code
		data	= new CDLTypeAdapterData();
		data.type			= 7;
		// An empty entry is stored as null, so this row cannot tell an empty string from no entry.
		data.object			= m_sEntryCode==null||m_sEntryCode.length() <= 0 ? null : m_sEntryCode;
		a_list.add(data);
		
		// Entry Account Code?
		if(m_sEntryCode == null || m_sEntryCode.length() <= 0)
		{
			// Type 9 is used while nothing is entered and type 8 once a code is present.
			data	= new CDLTypeAdapterData();
			data.type			= 9;
			a_list.add(data);
		}
		else
		{
			data	= new CDLTypeAdapterData();
			data.type			= 8;
			a_list.add(data);
		}
		
		
		
		// Adapter
		m_adapter		= new CDLOtherChangeMobileAdapter(getActivity(), 0, a_list);
		// The fragment is the adapter's listener, so the issue and post callbacks below come from
		// rows of this adapter.
		m_adapter.setListener(this);
		m_listView.setAdapter(m_adapter);
		
		// Scroll
		resetScrollPrice();
	}

	/**
	 * Background passed to the text editor pushed from onItemClick: a drawable resource with no
	 * frame.
	 */
	public CDLBackImage makeBackImage()
	{
		CDLBackImage image	= new CDLBackImage();
		image.type			= CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		image.resId			= R.drawable.common_ic_mobile4;
		image.frame			= false;
		
		return image;
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Implements ListView
	// ----------------------------------------------------------------------------------------------------

	// Implements. ListView Item Click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// A tap that comes before makeAdapter has run is ignored.
		if(m_adapter == null) return;
		
		// Only the type 7 row, which shows the entered code, reacts to taps. It opens
		// CDLPostTextEditFragment prefilled with the current m_sEntryCode and tagged with
		// REQUEST_FRAGMENT_CODE, so its text comes back through onPopFragmentResult.
		CDLTypeAdapterData adata	= 
				(CDLTypeAdapterData)m_adapter.getItem(position);

		// Account Code Modification?
		if(adata.type == 7)
		{
			// Post Text Edit
			CDLPostTextEditFragment fragment	= 
					new CDLPostTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_CODE);
			fragment.setData(
					m_sEntryCode, "ACCOUNT-CODE", 
					getActivity().getString(R.string.account_code), "", 0);
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// Private Methods
	// ----------------------------------------------------------------------------------------------------

	public void restart()
	{
		// Starts CDLStartActivity with a fade and finishes the hosting activity, so the flow
		// starts over from that activity.
		Intent i = new Intent(getActivity(), CDLStartActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
	}
	
	public void onChangeoverSuccess()
	{
		// Dialog
		CDLDialogFragment df	= 
				CDLDialogFragment.newInstance(
					getActivity().getString(R.string.confirm), 
					getActivity().getString(R.string.account_code_swap_success), "OK", null, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							restart();
						}
					}, null);
		// Not cancelable, so the only way out is OK, whose listener calls restart.
		df.setCancelable(false);
		df.show(getFragmentManager(), "dialog_changeover_success");
	}

	public void onChangeoverErrorWithSameMobile()
	{
		// Dialog
		CDLDialogFragment df	= 
				CDLDialogFragment.newInstance(
						getActivity().getString(R.string.error), 
						getActivity().getString(R.string.account_code_same_alert), null, "OK", null, null);
		// This dialog has no listener; closing it leaves the screen and m_sEntryCode as they are,
		// so the user can enter another code.
		df.show(getFragmentManager(), "dialog_changeover_same_error");
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Implements CDLOtherChangeMobileAdapter
	// ----------------------------------------------------------------------------------------------------
	
	// Implements. Issue Publish
	@Override
	public void otherChangeMobileAdapter_onIssue(ArrayAdapter adapter) 
	{
		// API get_account_code.asp
		CDLAPIRequest request	= new CDLAPIRequest();
		// Sent without values; the reply's code field becomes accountCode in
		// receiveSuccessAPIOnMainThread.
		request.url				= "get_account_code.asp";
		request.listener		= this;
		CDLAPI.apiManager().request(request);
	}

	// Implements. Post
	@Override
	public void otherChangeMobileAdapter_onPost(ArrayAdapter adapter) 
	{
		// Check or Not Data
		if(m_sEntryCode == null || m_sEntryCode.length() == 0)
		{
			// Nothing entered: no request is sent and no alert is shown.
			return;
		}
		
		// API set_account_code.asp
		CDLAPIRequest request	= new CDLAPIRequest();
		request.url				= "set_account_code.asp";
		request.listener		= this;
		// The entered text is sent unchanged under the code key.
		request.values.put("code", m_sEntryCode);
		CDLAPI.apiManager().request(request);
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Implements. CDLAPIRequest
	// ----------------------------------------------------------------------------------------------------
	
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject fullResult)
	{
		// Both requests share this listener, so replies are told apart by request URL.
		if("get_account_code.asp".equals(request.url))
		{
			try 
			{
				// Code
				accountCode	= fullResult.getString("code");
				// Rebuilds with bOnAPI true so the scroll position is kept while the type 3 row
				// gives way to the type 4 and 5 rows. A reply without a string code throws and
				// ends in the server error alert.
				makeAdapter(true);
			} 
			catch (Exception e) 
			{
				didError(request,null);
			}
		}
		else if("set_account_code.asp".equals(request.url))
		{
			try 
			{
				// type
				int type	= 
						fullResult.getInt("type");
				// 0 leads to the success dialog and restart, and 1 to the same-mobile alert. Any
				// other value, or a missing type field, goes to didError.
				if(type == 0)
				{
					onChangeoverSuccess();
				}
				else if(type == 1)
				{
					onChangeoverErrorWithSameMobile();
				}
				else
				{
					didError(request,null);
				}
			} 
			catch (Exception e) 
			{
				didError(request,null);
			}
		}
	}
	
	@Override
	public void didReceive(final CDLAPIRequest request, final JSONObject fullResult) 
	{
		// A reply that arrives after the fragment is detached is dropped, since the handlers need
		// the activity for strings and dialogs.
		if(getActivity() == null) return;
		
		getActivity().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						receiveSuccessAPIOnMainThread(request, fullResult);
					}
				});
	}

	@Override
	public void didMaintenance(CDLAPIRequest request,JSONObject result) 
	{
		CDLAlertUtils.showMaintenanceAlert(this,result);
	}
	
	@Override
	public void didConnectionError(CDLAPIRequest request,VolleyError error) 
	{
		// Connection, maintenance and server failures only show an alert and change no state here,
		// so the user can issue or post again.
		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	@Override
	public void didError(CDLAPIRequest request,VolleyError error) 
	{
		CDLAlertUtils.showServerErrorAlert(this);
	}

	
}
