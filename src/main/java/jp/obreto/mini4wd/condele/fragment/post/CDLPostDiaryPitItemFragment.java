/*
 * Shows a paged list from which the user picks one machine, circuit or event for a diary post,
 * depending on whether the shared diary manager's type is 1, 2 or 3. On activity creation it asks
 * the server for the total count and the first page. Each list response appends parsed objects to
 * the matching array and rebuilds the adapter. Scrolling to the bottom asks for the next page,
 * guarded by loading and end flags that the error callbacks also clear. Network callbacks are
 * moved to the UI thread before parsing, and tapping an item stores it in the diary manager and
 * pops back to "post_diary".
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostDiaryPitItemAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPostDiaryPitItemFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener
{
	public static final String fragmentTag = "post_diary_select_pit_item";
	
	private CDLPostDiaryPitItemAdapter m_adapter = null;
	/**
	 * Only the array matching the current type is filled; adapter item rows point into it by
	 * index.
	 */
	private ArrayList<CDLMachine> m_arrMachines = new ArrayList<CDLMachine>();
	private ArrayList<CDLCircuit> m_arrCircuits = new ArrayList<CDLCircuit>();
	private ArrayList<CDLEvent> m_arrEvents = new ArrayList<CDLEvent>();
	
    /**
     * Page size, sent as "num" on each list request; a response shorter than this marks the last
     * page.
     */
    final static protected int LOAD_COUNT = 20;
	/**
	 * Set while a list request is in flight so overlapping scroll events send one request. The
	 * success parse and every error callback clear it.
	 */
	boolean m_bLoading = false;
	/**
	 * Set once a short page arrives; after that no more list requests go out and the footer row is
	 * dropped.
	 */
	boolean m_bLoadEnd = false;

	/**
	 * Total from the count endpoint, passed to the adapter on every rebuild and updated in place
	 * when the count arrives.
	 */
	int m_count = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A type other than 1, 2 or 3 leaves the title unchanged here.
		if (CDLPostDiaryManager.sharedManager().getType() == 1)
		{
			setTitle("PIT MACHINE");
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 2)
		{
			setTitle("PIT CIRCUIT");
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 3)
		{
			setTitle("PIT EVENT");
		}
		
		// Once every page has been loaded, a recreated view shows the arrays already held without
		// requesting again.
		if (m_bLoadEnd == false)
		{
			getItemList(true);
			getItemCount();
		}

		// Runs at once with whatever the arrays hold, so on first entry the list shows only the
		// header and loading rows until the response triggers another rebuild.
		makeAdapter();
	}

	/**
	 * Builds the row list from scratch: one header row (type 0), one type 1 row per loaded item
	 * with ln as its array index, and a footer row (type 2) while more pages may exist. For
	 * example, 20 machines loaded and not at the end gives 22 rows: header, ln 0 to 19, footer.
	 */
	public void makeAdapter()
	{
		// Paired with resetScrollPrice at the end of this method; the adapter is replaced between
		// the two calls.
		setScrollPrice();
		
		ArrayList<CDLAdapterData> arrData = new ArrayList<CDLAdapterData>();
	
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 0;
			arrData.add(data);
		}
		
		if (CDLPostDiaryManager.sharedManager().getType() == 1)
		{
			for (int ln = 0; ln < m_arrMachines.size(); ln++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type = 1;
				data.ln = ln;
				arrData.add(data);
			}
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 2)
		{
			for (int ln = 0; ln < m_arrCircuits.size(); ln++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type = 1;
				data.ln = ln;
				arrData.add(data);
			}
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 3)
		{
			for (int ln = 0; ln < m_arrEvents.size(); ln++)
			{
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type = 1;
				data.ln = ln;
				arrData.add(data);
			}
		}
		
		// The footer row is present only while a further page may exist; it disappears on the
		// rebuild after the short page.
		if (m_bLoadEnd == false)
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 2;
			arrData.add(data);
		}
		
		// A new adapter replaces the old one on each rebuild and is given all three arrays, not
		// just the active one.
		m_adapter = new CDLPostDiaryPitItemAdapter(getActivity(), 0, arrData);
		m_adapter.setCount(m_count);
		m_adapter.setMachines(m_arrMachines);
		m_adapter.setCircuit(m_arrCircuits);
		m_adapter.setEvents(m_arrEvents);

		
		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);
		
		resetScrollPrice();
	}
	
	/**
	 * Picks the background drawable from the same type value used for the title; an unknown type
	 * leaves resId as CDLBackImage's default.
	 */
	public CDLBackImage makeBackImage()
	{
		CDLBackImage image = new CDLBackImage();
		
		
		image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		
		if (CDLPostDiaryManager.sharedManager().getType() == 1)
		{
			image.resId = R.drawable.common_ic_machine4;
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 2)
		{
			image.resId = R.drawable.common_ic_circuit4;
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 3)
		{
			image.resId = R.drawable.common_ic_event4;
		}
		
		image.frame = false;
		return image;
	}
	
	/**
	 * Next pages load without the loading indicator, unlike the first request.
	 */
	@Override
	public void onScrollBottom()
	{
		getItemList(false);
	}

	/**
	 * Sends one list request for the active type unless a request is already running or the end
	 * was reached. newLoading chooses "New", which makes the response handler clear the array
	 * first, or "Add", which appends.
	 */
	public void getItemList(boolean newLoading)
	{
		if (m_bLoadEnd == true || m_bLoading == true)
		{
			return;
		}
		m_bLoading = true;
		CDLAPIRequest request = new CDLAPIRequest();
		
		if (CDLPostDiaryManager.sharedManager().getType() == 1)
		{
			request.url = "get_machine_list.asp";
			// The offset is one-based: the first request sends 1, and after 20 machines the next
			// sends 21.
			request.values.put("offset", "" + (m_arrMachines.size() + 1));
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 2)
		{
			request.url = "get_circuit_list.asp";
			request.values.put("offset", "" + (m_arrCircuits.size() + 1));
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 3)
		{
			request.url = "get_event_list.asp";
			request.values.put("offset", "" + (m_arrEvents.size() + 1));
		}
		
		if (newLoading)
		{
			request.userInfo = "New";
			request.isShowLoading = true;
		}
		else
		{
			request.userInfo = "Add";
			request.isShowLoading = false;
		}
		
		
		request.values.put("num", "" + LOAD_COUNT);
		// Lists are requested for the signed-in racer's identity.
		request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		
		
		
		request.listener = this;
		CDLAPI.apiManager().request(request);		
	}
	
	/**
	 * Asks for the total number of items of the active type; unlike getItemList it has no guard
	 * flags, and its response is matched by URL in the count branch.
	 */
	public void getItemCount()
	{
		CDLAPIRequest request = new CDLAPIRequest();
		if (CDLPostDiaryManager.sharedManager().getType() == 1)
		{
			request.url = "get_machine_count.asp";
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 2)
		{
			request.url = "get_circuit_count.asp";
		}
		else if (CDLPostDiaryManager.sharedManager().getType() == 3)
		{
			request.url = "get_event_count.asp";
		}
		request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);
		request.listener = this;
		
		CDLAPI.apiManager().request(request);		
	}
	
	/**
	 * Only type 1 rows react; taps on the header or footer row do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		final CDLTypeAdapterData data = (CDLTypeAdapterData)m_adapter.getItem(position);
		
		if (data.type == 1)
		{
			if (CDLPostDiaryManager.sharedManager().getType() == 1)
			{
				// data.ln was set in makeAdapter from the same array, so it indexes the item shown
				// in that row.
				CDLMachine machine = m_arrMachines.get(data.ln);
				CDLPostDiaryManager.sharedManager().setAfterMachine(machine);
			}
			else if (CDLPostDiaryManager.sharedManager().getType() == 2)
			{
				CDLCircuit circuit = m_arrCircuits.get(data.ln);
				CDLPostDiaryManager.sharedManager().setAfterCircuit(circuit);
			}
			else if (CDLPostDiaryManager.sharedManager().getType() == 3)
			{
				CDLEvent event = m_arrEvents.get(data.ln);
				CDLPostDiaryManager.sharedManager().setAfterEvent(event);
			}

			// Returns to the fragment tagged "post_diary" after the choice is stored.
			CDLFragmentManager.popFragment(this, "post_diary");
		}
	}

	/**
	 * Routes a successful response by request URL. Any parse exception is reported through
	 * didError with a null error, which clears the loading flag and shows the server error alert.
	 */
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json)
	{
		if ("get_machine_count.asp".equals(request.url) || "get_circuit_count.asp".equals(request.url) || "get_event_count.asp".equals(request.url))
		{
			try
			{
				// Updates the existing adapter in place rather than rebuilding the rows.
				m_count = json.getInt("count");
				m_adapter.setCount(m_count);
				m_adapter.notifyDataSetChanged();
			}
			catch(Exception e)
			{
				didError(request, null);
			}
		}
		else if ("get_machine_list.asp".equals(request.url))
		{
			try
			{
				// Server timestamps are parsed with this pattern in the device's default time
				// zone.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				// A "New" request replaces the list; "Add" keeps earlier pages and appends.
				if ("New".equals(request.userInfo))
				{
					m_arrMachines.clear();
				}

				JSONArray arrMachine = json.getJSONArray("machines");
				for (int ln = 0; ln < arrMachine.length(); ln++)
				{
					JSONObject jsonMachine = arrMachine.getJSONObject(ln);
					
					CDLMachine machine = new CDLMachine();
					machine.identity = jsonMachine.getInt("id");
					machine.name = jsonMachine.getString("name");

					// A JSON null leaves the date field unset instead of failing the parse.
					String dateString = jsonMachine.isNull("regist") ? null : jsonMachine.getString("regist");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						// The Calendar round trip yields the same instant that was parsed.
						java.util.Date myDate = new java.util.Date(formatter.parse(dateString).getTime());
						calendar.setTime(myDate);
						machine.dateregist = calendar.getTime();
					}

					dateString = jsonMachine.isNull("modify") ? null : jsonMachine.getString("modify");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						java.util.Date myDate = new java.util.Date(formatter.parse(dateString).getTime());
						calendar.setTime(myDate);
						machine.datemodify = calendar.getTime();
					}
					
					JSONObject jsonRacer = jsonMachine.getJSONObject("racer");
					machine.racer = new CDLRacer();
					machine.racer.identity = jsonRacer.getInt("id");
					machine.racer.name = jsonRacer.getString("name");
					
					JSONObject jsonImage = jsonRacer.getJSONObject("image");
					CDLImage image = new CDLImage();
					
					image.identity = jsonImage.getInt("id");
					
					
					// An image id of 0 means no image, so the racer icon stays unset.
					if (image.identity != 0)
					{
						image.url = jsonImage.getString("url");
						machine.racer.imageIcon = image;
					}
					
					jsonImage = jsonMachine.getJSONObject("image");
					image = new CDLImage();
					
					image.identity = jsonImage.getInt("id");
					
					
					// Only a nonzero image id adds the machine's image, so images can stay empty.
					if (image.identity != 0)
					{
						image.url = jsonImage.getString("url");
						machine.images.add(image);
					}
					
					
					// The server sends cool as an integer; any nonzero value counts as true.
					machine.cool = jsonMachine.getInt("cool") != 0;
					machine.coolcount = jsonMachine.getInt("coolcount");
					machine.viewcount = jsonMachine.getInt("viewcount");
					machine.commentcount = jsonMachine.getInt("commentcount");
					
					// If a later item throws, items already added stay in the array but the
					// adapter is not rebuilt.
					m_arrMachines.add(machine);
				}

				// A full page of 20 keeps paging; a page of 7 ends it. When the total is an exact
				// multiple of 20, one extra request returns 0 items and ends it.
				if (arrMachine.length() < LOAD_COUNT)
				{
					m_bLoadEnd = true;
				}
				
				// The flag is cleared before the rebuild so the next bottom scroll can request
				// another page.
				m_bLoading = false;
				makeAdapter();
			}
			catch(Exception e)
			{
				didError(request, null);
			}
		}
		else if ("get_circuit_list.asp".equals(request.url))
		{
			try
			{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				// Same replace-or-append rule as the machine branch.
				if ("New".equals(request.userInfo))
				{
					m_arrCircuits.clear();
				}

				// Circuits are parsed field for field like machines, with the same null-date and
				// zero-image-id rules.
				JSONArray arrCircuit = json.getJSONArray("circuits");
				for (int ln = 0; ln < arrCircuit.length(); ln++)
				{
					JSONObject jsonCircuit = arrCircuit.getJSONObject(ln);
					
					CDLCircuit circuit = new CDLCircuit();
					circuit.identity = jsonCircuit.getInt("id");
					circuit.name = jsonCircuit.getString("name");

					String dateString = jsonCircuit.isNull("regist") ? null : jsonCircuit.getString("regist");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						java.util.Date myDate = new java.util.Date(formatter.parse(dateString).getTime());
						calendar.setTime(myDate);
						circuit.dateregist = calendar.getTime();
					}

					dateString = jsonCircuit.isNull("modify") ? null : jsonCircuit.getString("modify");
					if (dateString != null)
					{
						Calendar calendar = Calendar.getInstance();
						java.util.Date myDate = new java.util.Date(formatter.parse(dateString).getTime());
						calendar.setTime(myDate);
						circuit.datemodify = calendar.getTime();
					}
					
					JSONObject jsonRacer = jsonCircuit.getJSONObject("racer");
					circuit.racer = new CDLRacer();
					circuit.racer.identity = jsonRacer.getInt("id");
					circuit.racer.name = jsonRacer.getString("name");
					
					JSONObject jsonImage = jsonRacer.getJSONObject("image");
					CDLImage image = new CDLImage();
					
					image.identity = jsonImage.getInt("id");
					
					
					if (image.identity != 0)
					{
						image.url = jsonImage.getString("url");
						circuit.racer.imageIcon = image;
					}
					
					jsonImage = jsonCircuit.getJSONObject("image");
					image = new CDLImage();
					
					image.identity = jsonImage.getInt("id");
					
					
					if (image.identity != 0)
					{
						image.url = jsonImage.getString("url");
						circuit.images.add(image);
					}
					
					
					circuit.cool = jsonCircuit.getInt("cool") != 0;
					circuit.coolcount = jsonCircuit.getInt("coolcount");
					circuit.viewcount = jsonCircuit.getInt("viewcount");
					circuit.commentcount = jsonCircuit.getInt("commentcount");
					
					m_arrCircuits.add(circuit);
				}

				// Same end-of-list test as for machines, against the circuit page.
				if (arrCircuit.length() < LOAD_COUNT)
				{
					m_bLoadEnd = true;
				}
				
				m_bLoading = false;
				makeAdapter();
			}
			catch(Exception e)
			{
				didError(request, null);
			}
		}
		else if ("get_event_list.asp".equals(request.url))
		{
			try
			{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				// Same replace-or-append rule as the other list branches.
				if ("New".equals(request.userInfo))
				{
					m_arrEvents.clear();
				}

				// Events add place, a hold date and entry counts to the shared fields.
				JSONArray arrEvents = json.getJSONArray("events");
				for (int ln = 0; ln < arrEvents.length(); ln++)
				{
					JSONObject jsonEvent = arrEvents.getJSONObject(ln);
					
					CDLEvent event = new CDLEvent();
					event.identity = jsonEvent.getInt("id");
					event.name = jsonEvent.getString("name");
					event.place = jsonEvent.getString("place");

					String dateString = jsonEvent.getString("date");
					if (jsonEvent.isNull("date") == false)
					{
						Calendar calendar = Calendar.getInstance();
						java.util.Date myDate = new java.util.Date(formatter.parse(dateString).getTime());
						calendar.setTime(myDate);
						event.dateHold = calendar.getTime();
					}
					
					dateString = jsonEvent.getString("regist");
					if (jsonEvent.isNull("regist") == false)
					{
						Calendar calendar = Calendar.getInstance();
						java.util.Date myDate = new java.util.Date(formatter.parse(dateString).getTime());
						calendar.setTime(myDate);
						event.dateregist = calendar.getTime();
					}

					dateString = jsonEvent.getString("modify");
					if (jsonEvent.isNull("modify") == false)
					{
						Calendar calendar = Calendar.getInstance();
						java.util.Date myDate = new java.util.Date(formatter.parse(dateString).getTime());
						calendar.setTime(myDate);
						event.datemodify = calendar.getTime();
					}
					
					JSONObject jsonRacer = jsonEvent.getJSONObject("racer");
					event.racer = new CDLRacer();
					event.racer.identity = jsonRacer.getInt("id");
					event.racer.name = jsonRacer.getString("name");
					
					JSONObject jsonImage = jsonRacer.getJSONObject("image");
					CDLImage image = new CDLImage();
					
					image.identity = jsonImage.getInt("id");
					
					
					if (image.identity != 0)
					{
						image.url = jsonImage.getString("url");
						event.racer.imageIcon = image;
					}
					
					jsonImage = jsonEvent.getJSONObject("image");
					image = new CDLImage();
					
					image.identity = jsonImage.getInt("id");
					
					
					if (image.identity != 0)
					{
						image.url = jsonImage.getString("url");
						event.images.add(image);
					}
					
					
					event.cool = jsonEvent.getInt("cool") != 0;
					event.entrycount = jsonEvent.getInt("entrycount");
					// entrycountself is read from the "entry" key, separate from the total
					// "entrycount".
					event.entrycountself = jsonEvent.getInt("entry");
					event.coolcount = jsonEvent.getInt("coolcount");
					event.viewcount = jsonEvent.getInt("viewcount");
					event.commentcount = jsonEvent.getInt("commentcount");
					
					m_arrEvents.add(event);
				}

				// Same end-of-list test as the other list branches.
				if (arrEvents.length() < LOAD_COUNT)
				{
					m_bLoadEnd = true;
				}
				
				m_bLoading = false;
				makeAdapter();
			}
			catch(Exception e)
			{
				didError(request, null);
			}
		}
	}

	/**
	 * Hands the response to the UI thread, since parsing rebuilds the list view. If the fragment
	 * is no longer attached the response is dropped.
	 */
	@Override
	public void didReceive(final CDLAPIRequest request, final JSONObject json)
	{
		if (getActivity() == null)
			return;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				receiveSuccessAPIOnMainThread(request, json);
			}
		});
	}

	/**
	 * Clears the loading flag so a later scroll can retry after the maintenance alert.
	 */
	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject main)
	{
		m_bLoading = false;
		CDLAlertUtils.showMaintenanceAlert(this, main);
	}

	/**
	 * Clears the loading flag so the next bottom scroll can send the request again.
	 */
	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error)
	{
		m_bLoading = false;
		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	/**
	 * Also reached from the parse catch blocks with a null error.
	 */
	@Override
	public void didError(CDLAPIRequest request, VolleyError error)
	{
		m_bLoading = false;
		CDLAlertUtils.showServerErrorAlert(this);
	}


}
