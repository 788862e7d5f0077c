/*
 * Shows the account racer's circuits as a paged list with a total count, lets the user post a new
 * circuit from a cropped photo, and opens a circuit's detail on tap. getInit sends a count request
 * and a first-page list request together. Their replies can arrive in either order, and
 * m_nCheckLoadInit counts them so the list is rebuilt once both are in. Later pages are requested
 * on scrolling to the bottom, starting one past the circuits held. m_isLoading and m_isLoadEnd
 * stop extra page requests, and m_listRequest makes replies to superseded list requests be
 * ignored. m_circuits is shared: the parser fills it, makeAdapter indexes it by row, and
 * onItemClick reads from it.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

import android.app.Activity;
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
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPostCircuitActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.post.CDLPostCircuitManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitCircuitAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPitCircuitFragment extends CDLCommonCropFragment
		implements CDLAPIRequest.RequestListener, CDLPitCircuitAdapter.CDLPitCircuitAdapterListener, AdapterView.OnItemClickListener, Observer
{
    /**
     * Page size: each list request asks for 20 circuits, and a reply with fewer than 20 marks the
     * end of the list.
     */
    private static final int CDL_LOAD_CIRCUIT_COUNT					= 20;

	/**
	 * True from sending a list request until its reply is handled or an error callback runs.
	 * getCircuitListAdd does nothing while it is set; getCircuitList does not check it.
	 */
	private boolean m_isLoading 									= false;
	/**
	 * The most recent list request; a reply to any other list request is ignored. For example, an
	 * Add page still in flight when a pull-to-refresh sends a New request is discarded.
	 */
	private CDLAPIRequest m_listRequest							= null;
    /**
     * Set when a page comes back short. It drops the type 3 loading row and stops
     * getCircuitListAdd until getCircuitList clears it.
     */
    private boolean m_isLoadEnd										= false;

	/**
	 * Used both as the request code for the post activity and as the result code that activity
	 * must return for onActivityResult to reload.
	 */
	protected static final int CDL_RESULT_CIRCUIT_POST				= 100;
	
	protected ArrayList<CDLCircuit> m_circuits						= new ArrayList<CDLCircuit>();
	protected CDLPitCircuitAdapter m_adapter						= null;
	/**
	 * Total from get_circuit_count.asp, handed to the adapter; it is separate from the number of
	 * circuits loaded so far.
	 */
	protected int m_nCount											= 0;
	/**
	 * Counts the initial replies since getInit reset it to 0: the count reply and the New list
	 * reply each add one. onActivityCreated loads only while it is 0, and onScrollBottom waits
	 * until it is above 0.
	 */
	protected int m_nCheckLoadInit									= 0;
    /**
     * Set on a DeleteSelfCircuit event so the next onActivityCreated reloads even though data was
     * already loaded.
     */
    protected boolean m_bIsUpdate                                   = false;
    
    // ----------------------------------------------------------------------------------------------------
    // Override Methods
    // ----------------------------------------------------------------------------------------------------

	// Method Override. Update
	@Override
	public void update(Observable observable, Object data) 
	{
		// The data is cast to CDLObserverEvent and only its name is checked. The flag is acted on
		// later in onActivityCreated; nothing reloads here.
		CDLObserverEvent ev		= (CDLObserverEvent)data;
		if("DeleteSelfCircuit".equals(ev.name)) //自分のサーキットを削除したら呼ばれる。
		{
            m_bIsUpdate         = true;
		}
	}

	// Method Override. Attach
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Registered while attached and removed in onDetach, so the shared observer stops
		// notifying this fragment once it is detached.
		CDLObserverCenter.observer().addObserver(this);
	}

	// Method Override. Detach
	@Override
	public void onDetach() 
	{
		super.onDetach();
		CDLObserverCenter.observer().deleteObserver(this);
	}
	
	@Override 
	public void onPullToRefresh()
	{
		super.onPullToRefresh();
		// Resets the initial-load counter and refetches both the count and the first page.
		getInit();
	}
	
	@Override 
	public void onScrollBottom()
	{
		super.onScrollBottom();
		// At least one initial reply must have come in. Even then, the m_isLoading check in
		// getCircuitListAdd blocks paging while the first page is still in flight, for example
		// when only the count has arrived.
		if(m_nCheckLoadInit > 0)
		{
			getCircuitListAdd();
		}
	}
	
    // ----------------------------------------------------------------------------------------------------
    // Override Methods
    // ----------------------------------------------------------------------------------------------------

	// Method Override. ActivityCreated
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Title
		setTitle("PIT CIRCUIT");

		// Pull To Refresh
		setPullToRefresh(true);
		
        // Circuit Get
        if(m_nCheckLoadInit == 0 || m_bIsUpdate)
        {
        	// Fetched only the first time or after a DeleteSelfCircuit event. Otherwise
        	// makeAdapter below shows the circuits already held, so a recreated view keeps its
        	// data without a request.
        	getInit();
            m_bIsUpdate = false;
        }
		
		// List View Event
		m_listView.setOnItemClickListener(this);

		// list view adapter
		makeAdapter();
	}

	// ----------------------------------------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------------------------------------

	public void makeAdapter()
	{
		// Resume Scroll Price
		setScrollPrice();

		// List Data
		List<CDLAdapterData> a_list			= new ArrayList<CDLAdapterData>();
		
		// Header1
		CDLTypeAdapterData data	= new CDLTypeAdapterData();
		// Rows are two headers, then one type 2 row per circuit whose ln is its index in
		// m_circuits, then a type 3 loading row while more pages may exist. For example, 3
		// circuits with m_isLoadEnd false give 6 rows; with m_isLoadEnd true they give 5.
		data.type				= 0;
		a_list.add(data);

		// Header2
		data	= new CDLTypeAdapterData();
		data.type			= 1;
		a_list.add(data);
		
		// Circuit List
		if(m_circuits != null)
		{
			for(int i=0;i<m_circuits.size();i++)
			{
				data	= new CDLTypeAdapterData();
				data.type			= 2;
				data.ln				= i;
				a_list.add(data);
			}
		}
		
        // Load
        if(!m_isLoadEnd)
        {
        	data	= new CDLTypeAdapterData();
        	data.type			= 3;
        	a_list.add(data);
        }
        
        // Adapter
		m_adapter		= new CDLPitCircuitAdapter(getActivity(), 0, a_list);
		m_adapter.setListener(this);
		// The adapter is handed m_circuits and the total count; type 2 rows carry only an index
		// into that list.
		m_adapter.setCircuits(m_circuits);
		m_adapter.setCount(m_nCount);
		m_listView.setAdapter(m_adapter);
		
		// Scroll
		resetScrollPrice();
	}
	
	/**
	 * Background passed to the detail fragment opened from onItemClick.
	 */
	public CDLBackImage makeBackImage()
	{
		CDLBackImage image	= new CDLBackImage();
		image.type			= CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		image.resId			= R.drawable.common_ic_circuit4;
		image.frame			= false;
		
		return image;
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Implements. Adapter
	// ----------------------------------------------------------------------------------------------------

	// Implements. Circuit Post
	@Override
	public void pitCircuitAdapter_onNewCircuit(ArrayAdapter adapter) 
	{
		// Option 5 is the value croppingSuccess matches; it ignores crops with any other option.
		startCropping(5, 
				getString(R.string.post_circuit_by_camera), 
				getString(R.string.post_circuit_by_library), true);
	}
	
	// Method Override. Cropping Success
	@Override
	public void croppingSuccess(CDLImage image, int nOption)
	{
		if(nOption == 5)
		{
			// A new circuit holding only the cropped image is put in the shared
			// CDLPostCircuitManager; the intent itself carries no data.
			CDLCircuit circuit	= new CDLCircuit();
			circuit.images.add(image);
			CDLPostCircuitManager.sharedManager().setCircuit(circuit);
			
			Intent intent = new Intent(getActivity(), CDLPostCircuitActivity.class);
			// Started through the hosting activity, with CDL_RESULT_CIRCUIT_POST as the request
			// code.
			getActivity().startActivityForResult(intent, CDL_RESULT_CIRCUIT_POST);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// Override Methods
	// ----------------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// Circuit Posted
		if(requestCode == CDL_RESULT_CIRCUIT_POST && resultCode == CDL_RESULT_CIRCUIT_POST)
		{
			// A successful post refetches the count and first page so the new circuit shows up.
			getInit();
		}
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Implements ListView
	// ----------------------------------------------------------------------------------------------------

	// Implements. ListView Item Click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Only type 2 rows open a detail screen; their ln picks the circuit from m_circuits.
		CDLTypeAdapterData adata	= 
				(CDLTypeAdapterData)m_adapter.getItem(position);
		
		// Circuit Row
		if(adata.type == 2)
		{
			// Circuit
			CDLCircuit circuit					= m_circuits.get(adata.ln);
			
			// Circuit Detail Fragment
			CDLCircuitDetailFragment fragment	= new CDLCircuitDetailFragment();
			fragment.setCircuit(circuit);
			fragment.setBackImage(makeBackImage());

			// Push
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Private Methods
	// ----------------------------------------------------------------------------------------------------

	// API. Reload Count and List
	public void getInit()
	{
		// Reset before both requests go out, so their replies count up from 0 to 2.
		m_nCheckLoadInit	= 0;

		getCircuitCount();
		getCircuitList();
	}
	
	// API. Get Count
	public void getCircuitCount()
	{
		// API get_circuit_count.asp
		CDLAPIRequest request	= new CDLAPIRequest();
		request.url				= "get_circuit_count.asp";
		request.listener		= this;
        // Reads the account's racer identity and sends it as a string, so a racer has to be set on
        // the account manager here.
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		CDLAPI.apiManager().request(request);
	}
	
	// API. Get List
	public void getCircuitList()
	{
        // Data Reset
        m_isLoadEnd             = false;
        
		// Now
        m_isLoading             = true;

		// API get_circuit_list.asp
		CDLAPIRequest request	= new CDLAPIRequest();
		// Unlike getCircuitListAdd, this checks neither m_isLoading nor m_isLoadEnd: it clears the
		// end flag and always asks for the first page.
		request.url				= "get_circuit_list.asp";
		request.listener		= this;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		request.values.put("num", CDL_LOAD_CIRCUIT_COUNT + "");
		// Offsets are 1-based, so the first page starts at 1.
		request.values.put("offset", 1 + "");
		// New makes the reply clear m_circuits and count toward the initial load.
		request.userInfo		= "New";
		m_listRequest			= request;
		CDLAPI.apiManager().request(request);
	}
	
	// API. Get List Add
	public void getCircuitListAdd()
	{
        // End Check
        if(m_isLoadEnd || m_isLoading) return;
        
        // Now
        m_isLoading             = true;

        // API get_circuit_list.asp
		CDLAPIRequest request	= new CDLAPIRequest();
		request.url				= "get_circuit_list.asp";
		request.listener		= this;
        // Page loads set isShowLoading to false; the first-page request leaves it unchanged.
        request.isShowLoading   = false;
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		request.values.put("num", CDL_LOAD_CIRCUIT_COUNT + "");
		// Starts one past the circuits held: with 20 loaded, the next page starts at 21.
		request.values.put("offset", (m_circuits.size() + 1)+ "");
		// Add makes the reply append to m_circuits without touching the initial-load counter.
		request.userInfo		= "Add";
		m_listRequest			= request;
		CDLAPI.apiManager().request(request);
	}

    // Check. First Load
	public void checkFirstLoad()
	{
		// Called from the count reply, while the New list reply adds its own increment. If the
		// list arrives first, the counter goes 1 there and then 2 here, and the list is rebuilt
		// with the count. If the count arrives first, it goes 1 here with no rebuild, then 2 on
		// the list reply, which rebuilds anyway.
		m_nCheckLoadInit++;
		if(m_nCheckLoadInit == 2)
		{
			makeAdapter();
		}
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Implements. CDLAPIRequest
	// ----------------------------------------------------------------------------------------------------
	
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject fullResult)
	{
		if("get_circuit_list.asp".equals(request.url))
		{
			// A page asked for before the latest list request is dropped.
			if(request != m_listRequest) return;
			try 
			{
                // Data 初回ロード
                if("New".equals(request.userInfo))
                {
                    m_circuits.clear();
                }
                
				// Date
				SimpleDateFormat sdf	= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				// Circuits
				JSONArray a_circuits	= fullResult.getJSONArray("circuits");
				
                // Load Limit
                if(a_circuits.length() < CDL_LOAD_CIRCUIT_COUNT)
                {
                    // With a page size of 20, a reply of 7 circuits ends paging. A full page of 20
                    // leaves it open, and the next request may return 0, which then ends it.
                    m_isLoadEnd = true;
                }
				
                // List
				for(int i=0;i<a_circuits.length();i++)
				{
					// JSON
					JSONObject job	= a_circuits.getJSONObject(i);
					
					// Circuit
					CDLCircuit circuit	= new CDLCircuit();
					// A missing key or wrong type throws into the catch, which shows the server
					// error alert and clears m_isLoading; circuits added before the failure stay
					// in m_circuits.
					circuit.identity	= job.getInt("id");
					circuit.name		= job.getString("name");

                    // Date
                    String value        = job.isNull("regist") ? null : job.getString("regist");
                    // A null date stays unset. A non-null value must match yyyy/MM/dd HH:mm:ss or
                    // parse throws into the same catch. The Calendar step keeps the parsed instant
                    // unchanged.
                    if(value != null)
                    {
                        Calendar c  = Calendar.getInstance();
                        c.setTime(new Date(sdf.parse(value).getTime()));
                        circuit.dateregist = c.getTime();
                    }
                    value               = job.isNull("modify") ? null : job.getString("modify");
                    if(value != null)
                    {
                        Calendar c  = Calendar.getInstance();
                        c.setTime(new Date(sdf.parse(value).getTime()));
                        circuit.datemodify = c.getTime();
                    }
                    
					// Racer
					JSONObject joj						= job.getJSONObject("racer");
					circuit.racer						= new CDLRacer();
					circuit.racer.identity				= joj.getInt("id");
					circuit.racer.name					= joj.getString("name");
					
					// Racer.Image
					JSONObject joji						= joj.getJSONObject("image");
					CDLImage image						= new CDLImage();
					image.identity						= joji.getInt("id");
					// An image id of 0 means no image: url is read only for non-zero ids, so the
					// racer icon stays unset.
					if(image.identity != 0)
					{
						image.url						= joji.getString("url");
						circuit.racer.imageIcon			= image;
					}
					
					// Image
					JSONObject jobi						= job.getJSONObject("image");
					image								= new CDLImage();
					image.identity						= jobi.getInt("id");
					// Same rule for the circuit: with id 0 its images list stays empty.
					if(image.identity != 0)
					{
						image.url						= jobi.getString("url");
						circuit.images.add(image);
					}
					
                    //flag
                    circuit.cool 			= (job.getInt("cool") != 0);
					
					// Cool Count
					circuit.coolcount	= job.getInt("coolcount");
					
					// View Count
					circuit.viewcount	= job.getInt("viewcount");
					
					// Comment Count
					circuit.commentcount	= job.getInt("commentcount");
					
					// Appended in server order, so each circuit's index matches the ln value
					// makeAdapter gives its row.
					m_circuits.add(circuit);
				}
				
				// Every page rebuilds at once, and the first page rebuilds again when the count
				// arrives.
				if("New".equals(request.userInfo)){m_nCheckLoadInit++;}
				// m_isLoading is cleared only after the rebuild; if makeAdapter throws, didError
				// in the catch clears it instead.
				makeAdapter();
                
                // Now
                m_isLoading             = false;
			} 
			catch (Exception e) 
			{
				didError(request,null);
			}
		}
		else if("get_circuit_count.asp".equals(request.url))
		{
			try 
			{
				// Count
				m_nCount	= fullResult.getInt("count");
				checkFirstLoad();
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
		// Replies after detach are dropped. Otherwise handling moves to the UI thread, where
		// m_circuits and the list view are changed.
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
		// Each error path clears m_isLoading so a later scroll to the bottom can retry the page.
		// m_nCheckLoadInit is not advanced, so if the count request fails, the New list reply
		// still rebuilds the list, without the count.
		m_isLoading	= false;
	}
	
	@Override
	public void didConnectionError(CDLAPIRequest request,VolleyError error) 
	{
		CDLAlertUtils.showConnectionErrorAlert(this);
		m_isLoading	= false;
	}

	@Override
	public void didError(CDLAPIRequest request,VolleyError error) 
	{
		CDLAlertUtils.showServerErrorAlert(this);
		m_isLoading	= false;
	}

}
