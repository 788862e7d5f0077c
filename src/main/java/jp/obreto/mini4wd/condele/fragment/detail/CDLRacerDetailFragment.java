/*
 * Shows one racer's profile as a list screen, built from four separate API calls: the racer
 * detail, the pit counters, up to three recent news items and the racer's teams. Each call's
 * response is parsed on the UI thread and sets its own completion flag. checkLoadEnd hands all
 * four results to the adapter together once every flag is set. Taps reported by the adapter open
 * sub-screens through CDLFragmentManager.pushRootFragment, passing the racer and a back image. The
 * racer is registered with CDLRacerDetailManager in setRacer and released in onDetach. Its id is
 * saved in the instance state so onCreate can look it up again.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.app.Activity;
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
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLReportDialogFragment;
import jp.obreto.mini4wd.condele.fragment.message.CDLMessageFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitMessageFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerCircuitFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerCoolFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerDiaryFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerEventFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerFollowFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerFollowerFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerMachineFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerNewFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerPartFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerTeamFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerPit;
import jp.obreto.mini4wd.condele.model.report.ReportListener;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLRacerDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener interfaces map to separate roles: API results arrive through RequestListener, row
 * and button taps come from the adapter and the ListView, observer events can mark the page stale,
 * and the report dialog calls back through ReportListener.
 */
public class CDLRacerDetailFragment
    extends CDLCommonListFragment
    implements CDLAPIRequest.RequestListener,
               CDLRacerDetailAdapter.CDLRacerDetailAdapterListener,
               AdapterView.OnItemClickListener,
               Observer,
               ReportListener

{
    /**
     * Bundle key for the displayed racer's id. onSaveInstanceState writes it and onCreate reads it
     * back.
     */
    private static String SAVE_RACER_ID  = "save_racer_id";

	/**
	 * Racer being displayed. It is set by setRacer or restored in onCreate, and replaced by a new
	 * object whenever a get_racer_detail.asp response parses successfully. It must be non-null
	 * before onActivityCreated and before any request is built.
	 */
	private CDLRacer           m_racer = null;
    /**
     * Pit counters and URLs. Null until the first get_racer_pit.asp response, then replaced
     * wholesale on each reload.
     */
    private CDLRacerPit        m_racerPit = null;
    /**
     * Recent items parsed from get_racer_new_set_list_offset.asp. Positions here match the
     * positions the adapter reports to racerDetailAdapter_onNewItem.
     */
    private ArrayList<CDLItem> m_news = null;
    /**
     * Teams parsed from get_team_list.asp. Indexed by the position the adapter passes to
     * racerDetailAdapter_onTeam.
     */
    private ArrayList<CDLTeam> m_teams = null;

    /**
     * Completion flags, one per request. After reloadPage all four are false. Each becomes true
     * only when its response parses without an exception, so a failed request keeps checkLoadEnd
     * from refreshing the adapter.
     */
    private boolean m_isGetRacer = false;
    private boolean m_isGetRacerPit = false;
    private boolean m_isGetNews = false;
    private boolean m_isGetTeams = false;

    /**
     * Stays true until one complete load has reached the adapter. Until then, every
     * onActivityCreated triggers reloadPage again, including after a failed load.
     */
    private boolean m_isLoadFirst = true;

    /**
     * Set by the observer when the signed-in racer's own content changes. onActivityCreated
     * consumes it by reloading and then clearing it.
     */
    protected boolean m_bIsUpdate = false;

    /**
     * Created in makeAdapter on every onActivityCreated. checkLoadEnd pushes fresh data into
     * whichever instance is current.
     */
    private CDLRacerDetailAdapter m_adapter = null;

    // Observer
    public void update(Observable o, Object arg)
    {
        // Only the listed edit, delete and leave events matter, and only when the page shows the
        // signed-in racer. Nothing reloads here; the flag is read the next time onActivityCreated
        // runs. Any other event name is ignored.
        CDLObserverEvent event = (CDLObserverEvent) arg;

        if ("DeleteSelfMachine".equals(event.name) ||
            "EditSelfMachine".equals(event.name) ||
            "DeleteSelfPart".equals(event.name) ||
            "EditSelfPart".equals(event.name) ||
            "DeleteSelfCircuit".equals(event.name) ||
            "EditSelfCircuit".equals(event.name) ||
            "LeaveSelfTeam".equals(event.name))
        {
            // Ids are compared as ints, so a different racer's page never gets marked stale by the
            // account's own edits.
            if (m_racer != null &&
                m_racer.identity == CDLAccountManager.accountManager().getRacer().identity)
            {
                m_bIsUpdate = true;
            }
        }
    }


    /**
     * Registration here is paired with deleteObserver in onDetach, so events are received only
     * while the fragment is attached.
     */
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        CDLObserverCenter.observer().addObserver(this);
    }
    
    /**
     * Releases the racer that setRacer pushed, keyed by its id. The id used is that of the current
     * m_racer, which a detail response may have replaced with a freshly parsed object.
     */
    public void onDetach()
    {
        super.onDetach();

        if (m_racer != null)
        {
        	CDLRacerDetailManager.sharedManager().popRacer(m_racer.identity);
        }

        CDLObserverCenter.observer().deleteObserver(this);
    }


    /**
     * Only the id is saved, not the racer object. onCreate relies on CDLRacerDetailManager still
     * holding that racer.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (m_racer != null)
        {
            outState.putInt(SAVE_RACER_ID, m_racer.identity);
        }
    }

    /**
     * If setRacer already ran on this instance, that racer is kept. Otherwise the racer is looked
     * up by the saved id, falling back to id 0 when the key is absent.
     */
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        {
            if (m_racer == null)
            {
                if (savedInstanceState != null)
                {
                    int nRacerID = savedInstanceState.getInt(SAVE_RACER_ID, 0);

                    m_racer = CDLRacerDetailManager.sharedManager().getRacer(nRacerID);
                }
            }
        }
    }

    // pull to refresh
    public void onPullToRefresh()
    {
        // A pull refreshes all four data sets, not just the visible list.
        super.onPullToRefresh();

        reloadPage();
    }

    /**
     * Sets up the header and list on each view creation. It loads data only on the first visit or
     * after an observer marked the page stale. The list view gets this fragment as its click
     * listener.
     */
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		
        setTitle("OWNER");
        setPullToRefresh(true);

        // The "other" button (report menu) is shown only for someone else's profile. For the
        // signed-in racer, or when no racer is set, it is hidden.
        if (m_racer != null &&
            m_racer.identity != CDLAccountManager.accountManager().getRacer().identity)
        {
            setOtherButton(true);
        }
        else
        {
            setOtherButton(false);
        }

        // Header line colour 1 marks a premium racer and 0 everything else. The same choice is
        // repeated after every API response.
        if (m_racer.premium)
        {
            setHeaderLineColor(1);
        }
        else
        {
            setHeaderLineColor(0);
        }

        // Requests are sent before makeAdapter builds the adapter. The responses later land in
        // checkLoadEnd, which uses m_adapter.
        if (m_isLoadFirst ||
            m_bIsUpdate)
        {
            reloadPage();

            m_bIsUpdate = false;
        }

        m_listView.setOnItemClickListener(this);

        makeAdapter();
	}

	/**
	 * Call this before the fragment is shown. Each call pushes the racer into
	 * CDLRacerDetailManager, where onCreate can find it again by id after a restore.
	 */
	public void setRacer(CDLRacer racer)
	{
		m_racer = racer;

        CDLRacerDetailManager.sharedManager().pushRacer(racer);
	}

    /**
     * Builds a fixed list of seven typed rows, types 0 to 6 in order, that the adapter renders.
     * The adapter receives the current data fields, which may still be null on the first build.
     * checkLoadEnd supplies the loaded values later.
     */
    public void makeAdapter()
    {
        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();

        {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 0;
            data.add(item);
        }

        {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 1;
            data.add(item);
        }

        {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 2;
            data.add(item);
        }

        {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 3;
            data.add(item);
        }

        {
            // Row type 4 is the only row given an ln value; it is set to 0.
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 4;
            item.ln = 0;
            data.add(item);
        }

        {
            // Row type 5 is the one onItemClick reacts to, by opening the full news list.
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 5;
            data.add(item);
        }

        {
            CDLTypeAdapterData item = new CDLTypeAdapterData();
            item.type = 6;
            data.add(item);
        }

        m_adapter = new CDLRacerDetailAdapter(getActivity(), 0, data);
        m_adapter.setRacer(m_racer);
        m_adapter.setRacerPit(m_racerPit);
        m_adapter.setTeamList(m_teams);
        m_adapter.setNewList(m_news);
        m_adapter.setListener(this);

        // Attaching a new adapter replaces any previous one, so each view recreation renders from
        // the fields as they stand now.
        m_listView.setAdapter(m_adapter);
    }

    /**
     * Returns null when no racer is set. Otherwise it uses the racer's icon URL, or the noimage
     * drawable when the racer has no icon, always with a frame. Every sub-screen opened from here
     * receives this image.
     */
    public CDLBackImage makeBackImage()
    {
        CDLBackImage image = null;
        
        if (m_racer != null)
        {
            image = new CDLBackImage();

            if (m_racer.imageIcon != null)
            {
                image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_URL_ICON;
                image.image = m_racer.imageIcon;
            }
            else
            {
                image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
                image.resId = R.drawable.noimage;
            }

            image.frame = true;
        }

        return image;
    }

    /**
     * Offers Report at index 0 and Cancel at index 1. The "racer_report" tag is how onActionSheet
     * recognises this sheet's result.
     */
    public void onOther()
    {
        CharSequence items[] =
            {
                getString(R.string.report),
                getString(R.string.cancel)
            };

        CDLActionSheet.show(getActivity(), items, "racer_report");
    }

    /**
     * Results arrive in a Bundle with the chosen index under "which" and the sheet tag under
     * "tag". Sheets with other tags are ignored, and so is index 1 (Cancel).
     */
    public void onActionSheet(CDLActionSheetObserverCenter sender, Object arg)
    {
        Bundle bundle = (Bundle)arg;

        int index = bundle.getInt("which");
        String tag = bundle.getString("tag");

        if (tag != null &&
            tag.equals("racer_report"))
        {
            if (index == 0)
            {
                // The dialog is created with this fragment as its ReportListener, so the text the
                // user enters comes back through sendReport.
                CDLReportDialogFragment dialog = CDLReportDialogFragment.newInstance(this);
                dialog.show(getFragmentManager(), "dialog_racer_report");
            }
        }
    }

    /**
     * Maps the adapter's button code to a sub-screen: 0 machines, 1 parts, 2 cool, 3 teams, 4
     * follows, 5 followers, 6 circuits, 7 messages, 8 events, 9 diaries. Any other code does
     * nothing. Every branch passes the racer and the back image before pushing the fragment.
     */
    public void racerDetailAdapter_onPitButton(ArrayAdapter adapter,
                                               int type)
    {
        if (type == 0)
        {
            CDLRacerMachineFragment fragment = new CDLRacerMachineFragment();
            fragment.setRacer(m_racer);
            fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 1)
        {
        	CDLRacerPartFragment fragment = new CDLRacerPartFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 6)
        {
        	CDLRacerCircuitFragment fragment = new CDLRacerCircuitFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
			
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 2)
        {
        	CDLRacerCoolFragment fragment = new CDLRacerCoolFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
        	
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 3)
        {
        	CDLRacerTeamFragment fragment = new CDLRacerTeamFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
        	
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 4)
        {
        	CDLRacerFollowFragment fragment = new CDLRacerFollowFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
        	
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 5)
        {
        	CDLRacerFollowerFragment fragment = new CDLRacerFollowerFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
        	
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 7)
        {
            // 自身の場合はピットのメッセージ
            if (m_racer.identity == CDLAccountManager.accountManager().getRacer().identity)
            {
                // This pit message screen is given no racer, only the back image. The other branch
                // passes the racer being viewed.
                CDLPitMessageFragment fragment = new CDLPitMessageFragment();
                fragment.setBackImage(makeBackImage());
                
                CDLFragmentManager.pushRootFragment(this, fragment);
            }
            else
            {
                CDLMessageFragment fragment = new CDLMessageFragment();
            	fragment.setRacer(m_racer);
            	fragment.setBackImage(makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);
            }
        }
        else if (type == 8)
        {
            CDLRacerEventFragment fragment = new CDLRacerEventFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (type == 9)
        {
            CDLRacerDiaryFragment fragment = new CDLRacerDiaryFragment();
            fragment.setRacer(m_racer);
        	fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    /**
     * Chooses delete or add from the follow state of the last parsed detail. m_racer.follow is not
     * flipped here. Both responses reload the page, so the state shown comes back from the server.
     */
    public void racerDetailAdapter_onFollow(ArrayAdapter adapter)
    {
        if (m_racer.follow)
        {
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "del_racer_follow.asp";
            request.listener = this;
            request.values.put("followracerid", "" + m_racer.identity);
            CDLAPI.apiManager().request(request);
        }
        else
        {
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "set_racer_follow.asp";
            request.listener = this;
            request.values.put("followracerid", "" + m_racer.identity);
            CDLAPI.apiManager().request(request);
        }
    }

    /**
     * Ignores positions past the end of the loaded list. Dispatches on the item type codes
     * assigned while parsing: 1 machine, 2 part, 3 circuit, 5 event, 6 diary. Any other code does
     * nothing.
     */
    public void racerDetailAdapter_onNewItem(ArrayAdapter adapter,
                                             int position)
    {
        if (m_news.size() <= position)
        {
            return;
        }

        CDLItem item = m_news.get(position);
        if (item.type == 1)
        {
            // The cast matches the object stored for this type code in
            // receiveSuccessAPIOnMainThread. Changing a type code there requires changing the
            // matching branch here.
            CDLMachine machine = (CDLMachine) item.object;
            CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
            fragment.setMachine(machine);
        	fragment.setBackImage(makeBackImage());

            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (item.type == 2)
        {
            CDLPart part = (CDLPart) item.object;

            CDLPartDetailFragment fragment = new CDLPartDetailFragment();
            fragment.setPart(part);
        	fragment.setBackImage(makeBackImage());

            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (item.type == 3)
        {
            CDLCircuit circuit = (CDLCircuit) item.object;

            CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
            fragment.setCircuit(circuit);
        	fragment.setBackImage(makeBackImage());

            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (item.type == 5)
        {
            CDLEvent event = (CDLEvent) item.object;

            CDLEventDetailFragment fragment = new CDLEventDetailFragment();
            fragment.setEvent(event);
            fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if (item.type == 6)
        {
            CDLDiary diary = (CDLDiary) item.object;

            CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
            fragment.setDiary(diary);
            fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    /**
     * Opens the tapped team's detail. Positions at or beyond the loaded team count are ignored.
     */
    public void racerDetailAdapter_onTeam(ArrayAdapter adapter,
                                          int position)
    {
        if (m_teams.size() <= position)
        {
            return;
        }

        CDLTeam team = m_teams.get(position);

        CDLTeamDetailFragment fragment = new CDLTeamDetailFragment();
        fragment.setTeam(team);
        fragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * Asks the server to translate the racer's profile text, with type "1" and the racer id. The
     * language is the default Locale's toString form, for example "ja_JP" for Japanese in Japan.
     * The result is shown as an alert when the response arrives.
     */
    public void racerDetailAdapter_onTranslateText(ArrayAdapter adapter)
    {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_translation.asp";
        request.listener = this;
        request.values.put("type", "1");
        request.values.put("id", "" + m_racer.identity);
        request.values.put("lang", Locale.getDefault().toString());
        CDLAPI.apiManager().request(request);
    }

    /**
     * Only a tap on row type 5 navigates, to the full news list. Taps on every other row type are
     * handled inside the adapter or ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);

        if (data.type == 5)
        {
            CDLRacerNewFragment fragment = new CDLRacerNewFragment();
            fragment.setRacer(m_racer);
            fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    /**
     * Fires all four requests at once with no ordering between them. Each getX clears its own
     * flag, so all four are false once this returns, and checkLoadEnd waits for every response to
     * parse.
     */
    public void reloadPage()
	{
        m_isGetRacer = true;
        m_isGetRacerPit = true;
        m_isGetNews = true;
        m_isGetTeams = true;

        getRacer();
        getRacerPit();
        getNews();
        getTeams();
    }

    /**
     * Every request in this class passes the racer id as a decimal string built by concatenation,
     * for example 42 becomes "42".
     */
    public void getRacer()
    {
        m_isGetRacer = false;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_detail.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(request);
    }

    public void getRacerPit()
    {
        m_isGetRacerPit = false;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_pit.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * Asks for three items starting at offset 1. The adapter therefore receives up to three
     * entries, or fewer if the server returns fewer or some sets have an unrecognised type.
     */
    public void getNews()
    {
        m_isGetNews = false;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_racer_new_set_list_offset.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        request.values.put("offset", "1");
        request.values.put("num", "3");
        CDLAPI.apiManager().request(request);
    }

    public void getTeams()
    {
        m_isGetTeams = false;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_team_list.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        CDLAPI.apiManager().request(request);
    }

    /**
     * Called by the report dialog with the user's text. The set_report.asp response is not
     * inspected; only the header colour update after the dispatch runs for it.
     */
    public void sendReport(String text)
    {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_report.asp";
        request.listener = this;
        request.values.put("racerid", "" + m_racer.identity);
        request.values.put("text", text);
        CDLAPI.apiManager().request(request);        
    }


    /**
     * Does nothing until all four flags are true, so the adapter never shows a mix of freshly
     * loaded and stale sections. A single failed request leaves the adapter's previous data in
     * place until the next reload.
     */
    public void checkLoadEnd()
    {
        if (m_isGetRacer == true &&
            m_isGetRacerPit == true &&
            m_isGetNews == true &&
            m_isGetTeams == true)
        {
            // Clearing this stops later view recreations from reloading. Only an observer event or
            // a pull refresh will fetch again.
            m_isLoadFirst = false;

            m_adapter.setRacer(m_racer);
            m_adapter.setRacerPit(m_racerPit);
            m_adapter.setTeamList(m_teams);
            m_adapter.setNewList(m_news);

            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on request.url. Each parse branch builds new objects and assigns them to its
     * field, then sets its flag and calls checkLoadEnd. Any exception inside a branch, such as a
     * missing JSON key or an unparsable date, is reported through didError and leaves that flag
     * false.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json)
    {
        if ("get_racer_detail.asp".equals(request.url))
        {
            try
            {
                {
                    // A fresh object replaces the old racer, so any fields not parsed below start
                    // from CDLRacer's defaults.
                    m_racer = new CDLRacer();

                    JSONObject jRacer = json.getJSONObject("racer");

                    m_racer.identity = jRacer.getInt("id");
                    m_racer.name = jRacer.getString("name");

                    // A JSON null text becomes Java null rather than the string "null" that
                    // getString would return.
                    m_racer.text = (jRacer.isNull("text") == true) ? null : jRacer.getString("text");

                    {
                        JSONObject jImage = jRacer.getJSONObject("image");
                    
                        CDLImage image = new CDLImage();
                        image.identity = jImage.getInt("id");
                        // An image id of 0 means the racer has no icon; imageIcon is then left
                        // unset, and makeBackImage falls back to the noimage drawable.
                        if (image.identity != 0)
                        {
                            image.url = jImage.getString("url");
                            m_racer.imageIcon = image;
                        }
                    }

                    {
                        JSONObject jImage = jRacer.getJSONObject("coverimage");

                        // The cover id can be JSON null as well as 0; both leave imageCover unset.
                        if (jImage.isNull("id") == false)
                        {
                            CDLImage image = new CDLImage();
                            image.identity = jImage.getInt("id");
                            if (image.identity != 0)
                            {
                                image.url = jImage.getString("url");
                                m_racer.imageCover = image;
                            }
                        }
                    }

                    // Only the value 1 counts as true for follow and premium; 0 or any other
                    // integer is false.
                    m_racer.follow = (jRacer.getInt("follow") == 1) ? true : false;
                    m_racer.premium = (jRacer.getInt("premium") == 1) ? true : false;
                    m_racer.officialType = jRacer.getInt("type");

                    m_isGetRacer = true;
                    checkLoadEnd();
                }
            }
            catch (Exception e)
            {
                didError(request, null);
            }
        }
        else if ("get_racer_pit.asp".equals(request.url))
        {
            try
            {
                {
                    // The pit response holds ten sub-objects, each with a count and an optional
                    // url. The "album" object fills the event counter and URL.
                    m_racerPit = new CDLRacerPit();

                    JSONObject jRacerPit = json.getJSONObject("racerpit");
                
                    JSONObject jMachine = jRacerPit.getJSONObject("machine");
                
                    JSONObject jCircuit = jRacerPit.getJSONObject("circuit");
                    
                    JSONObject jRacerPart = jRacerPit.getJSONObject("racerpart");

                    JSONObject jCool = jRacerPit.getJSONObject("cool");
                
                    JSONObject jStatus = jRacerPit.getJSONObject("status");
                
                    JSONObject jTeam = jRacerPit.getJSONObject("team");

                    JSONObject jFollow = jRacerPit.getJSONObject("follow");
                
                    JSONObject jFollower = jRacerPit.getJSONObject("follower");
                
                    JSONObject jEvent = jRacerPit.getJSONObject("album");
                
                    JSONObject jDiary = jRacerPit.getJSONObject("diary");

                    m_racerPit.countMachine = jMachine.getInt("count");
                    m_racerPit.countCircuit = jCircuit.getInt("count");
                    m_racerPit.countRacerPart = jRacerPart.getInt("count");
                    m_racerPit.countCool = jCool.getInt("count");
                    m_racerPit.countStatus = jStatus.getInt("count");
                    m_racerPit.countTeam = jTeam.getInt("count");
                    m_racerPit.countFollow = jFollow.getInt("count");
                    m_racerPit.countFollower = jFollower.getInt("count");
                    m_racerPit.countEvent = jEvent.getInt("count");
                    m_racerPit.countDiary = jDiary.getInt("count");

                    // Null URLs are kept as Java null for each section, while the counts are
                    // required: a missing count throws and sends the response to didError.
                    m_racerPit.urlMachine = (jMachine.isNull("url") == true) ? null : jMachine.getString("url");
                    m_racerPit.urlCircuit = (jCircuit.isNull("url") == true) ? null : jCircuit.getString("url");
                    m_racerPit.urlRacerPart = (jRacerPart.isNull("url") == true) ? null : jRacerPart.getString("url");
                    m_racerPit.urlCool = (jCool.isNull("url") == true) ? null : jCool.getString("url");
                    m_racerPit.urlStatus = (jStatus.isNull("url") == true) ? null : jStatus.getString("url");
                    m_racerPit.urlTeam = (jTeam.isNull("url") == true) ? null : jTeam.getString("url");
                    m_racerPit.urlFollow = (jFollow.isNull("url") == true) ? null : jFollow.getString("url");
                    m_racerPit.urlFollower = (jFollower.isNull("url") == true) ? null : jFollower.getString("url");
                    m_racerPit.urlEvent = (jEvent.isNull("url") == true) ? null : jEvent.getString("url");
                    m_racerPit.urlDiary = (jDiary.isNull("url") == true) ? null : jDiary.getString("url");

                    m_isGetRacerPit = true;
                    checkLoadEnd();
                }
            }
            catch (Exception e)
            {
                didError(request, null);
            }
        }
        else if ("get_racer_new_set_list_offset.asp".equals(request.url))
        {
            try
            {
                {
                    // Entries whose "type" is null or not one of the five known names are skipped.
                    // In that case m_news is shorter than the server's array.
                    m_news = new ArrayList<CDLItem>();

                    // The format is parsed in the device's default time zone and locale, so the
                    // stored dates are interpreted as local time.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                
                    JSONArray arr = json.getJSONArray("sets");

                    for (int i = 0; i < arr.length(); ++i)
                    {
                        JSONObject jSet = arr.getJSONObject(i);

                        String type = (jSet.isNull("type") == true) ? null : jSet.getString("type");
                        
                        if (type != null)
                        {
                            if (type.equals("machine"))
                            {
                                CDLItem item = new CDLItem();
                                item.type = 1;

                                CDLMachine machine = new CDLMachine();
                                machine.identity = jSet.getInt("id");
                                machine.name = jSet.getString("name");

                                String date;
                                date = (jSet.isNull("regist") == true) ? null : jSet.getString("regist");
                                if (date != null)
                                {
                                	// Round-tripping through Calendar yields a Date with the same
                                	// millisecond value as the parsed one.
                                	long time = f.parse(date).getTime();
							
					                Calendar calendar = Calendar.getInstance();
					                Date d = new Date(time);
							
					                calendar.setTime(d);
                                    machine.dateregist = calendar.getTime();
                                }
                            
                                // The item's image is added only when its id is non-zero. An id of
                                // 0 leaves the images list unchanged.
                                JSONObject jImage = jSet.getJSONObject("image");
                                int imageId = jImage.getInt("id");
                                if (imageId != 0)
                                {
                                    CDLImage image = new CDLImage();
                                    image.identity = imageId;
                                    image.url = jImage.getString("url");
                                    machine.images.add(image);
                                }

                                item.object = machine;
                            
                                m_news.add(item);
                            }
                            else if (type.equals("part"))
                            {
                                CDLItem item = new CDLItem();
                                item.type = 2;

                                CDLPart part = new CDLPart();
                                part.identity = jSet.getInt("id");
                                part.name = jSet.getString("name");
                                
                                String date;
                                date = jSet.isNull("regist") ? null : jSet.getString("regist");
                                if (date != null)
                                {
                                	long time = f.parse(date).getTime();
							
					                Calendar calendar = Calendar.getInstance();
					                Date d = new Date(time);
							
					                calendar.setTime(d);
                                    part.dateregist = calendar.getTime();
                                }
                            
                                JSONObject jImage = jSet.getJSONObject("image");
                                int imageId = jImage.getInt("id");
                                if (imageId != 0)
                                {
                                    CDLImage image = new CDLImage();
                                    image.identity = imageId;
                                    image.url = jImage.getString("url");
                                    // Parts hold a single image field, while machines, circuits,
                                    // events and diaries append to an images list.
                                    part.image = image;
                                }

                                item.object = part;
                            
                                m_news.add(item);
                            }
                            else if (type.equals("circuit"))
                            {
                                CDLItem item = new CDLItem();
                                item.type = 3;

                                CDLCircuit circuit = new CDLCircuit();
                                circuit.identity = jSet.getInt("id");
                                circuit.name = jSet.getString("name");
                                
                                String date;
                                date = jSet.isNull("regist") ? null : jSet.getString("regist");
                                if (date != null)
                                {
                                	long time = f.parse(date).getTime();
							
					                Calendar calendar = Calendar.getInstance();
					                Date d = new Date(time);
							
					                calendar.setTime(d);
                                    circuit.dateregist = calendar.getTime();
                                }
                            
                                JSONObject jImage = jSet.getJSONObject("image");
                                int imageId = jImage.getInt("id");
                                if (imageId != 0)
                                {
                                    CDLImage image = new CDLImage();
                                    image.identity = imageId;
                                    image.url = jImage.getString("url");
                                    circuit.images.add(image);
                                }

                                item.object = circuit;
                            
                                m_news.add(item);
                            }
                            else if (type.equals("event"))
                            {
                                CDLItem item = new CDLItem();
                                // Events take item type 5 and diaries type 6. These codes must
                                // match the branches in racerDetailAdapter_onNewItem.
                                item.type = 5;

                                CDLEvent event = new CDLEvent();
                                event.identity = jSet.getInt("id");
                                event.name = jSet.getString("name");
                                
                                String date;
                                date = jSet.isNull("regist") ? null : jSet.getString("regist");
                                if (date != null)
                                {
                                	long time = f.parse(date).getTime();
							
					                Calendar calendar = Calendar.getInstance();
					                Date d = new Date(time);
							
					                calendar.setTime(d);
                                    event.dateregist = calendar.getTime();
                                }
                            
                                JSONObject jImage = jSet.getJSONObject("image");
                                int imageId = jImage.getInt("id");
                                if (imageId != 0)
                                {
                                    CDLImage image = new CDLImage();
                                    image.identity = imageId;
                                    image.url = jImage.getString("url");
                                    event.images.add(image);
                                }

                                item.object = event;
                            
                                m_news.add(item);
                            }
                            else if (type.equals("diary"))
                            {
                                CDLItem item = new CDLItem();
                                item.type = 6;
                            
                                CDLDiary diary = new CDLDiary();
                                diary.identity = jSet.getInt("id");
                                diary.name = jSet.getString("name");
                                diary.mood = jSet.getInt("mood");
                                // A null lock leaves the diary with no lock date. Otherwise the
                                // lock date is parsed with the same format as the registration
                                // date.
                                if (jSet.isNull("lock") == true)
                                {
                                    diary.dateLock = null;
                                }
                                else
                                {
                                    String dateLock = jSet.getString("lock");
                                    Calendar calendarLock = Calendar.getInstance();
                                    calendarLock.setTime(new Date(f.parse(dateLock).getTime()));
                                    diary.dateLock = calendarLock.getTime();
                                }

                                String date;
                                date = jSet.isNull("regist") ? null : jSet.getString("regist");
                                if (date != null)
                                {
                                	long time = f.parse(date).getTime();
							
					                Calendar calendar = Calendar.getInstance();
					                Date d = new Date(time);
							
					                calendar.setTime(d);
                                    diary.dateregist = calendar.getTime();
                                }
                            
                                JSONObject jImage = jSet.getJSONObject("image");
                                int imageId = jImage.getInt("id");
                                if (imageId != 0)
                                {
                                    CDLImage image = new CDLImage();
                                    image.identity = imageId;
                                    image.url = jImage.getString("url");
                                    diary.images.add(image);
                                }
                            
                                item.object = diary;
                            
                                m_news.add(item);
                            }
                        }
                    }

                    m_isGetNews = true;
                    checkLoadEnd();
                }
            }
            catch (Exception e)
            {
                didError(request, null);
            }
        }
        else if ("get_team_list.asp".equals(request.url))
        {
            try
            {
                {
                    // Each team needs id, name, image, membercount, messagecount and status. A
                    // missing key aborts the whole team list through didError.
                    m_teams = new ArrayList<CDLTeam>();
                
                    JSONArray arr = json.getJSONArray("teams");

                    for (int i = 0; i < arr.length(); ++i)
                    {
                        JSONObject jTeam = arr.getJSONObject(i);
                        
                        CDLTeam team = new CDLTeam();
                        team.identity = jTeam.getInt("id");
                        team.name = jTeam.getString("name");

                        JSONObject jImage = jTeam.getJSONObject("image");
                        int imageId = jImage.getInt("id");
                        if (imageId != 0)
                        {
                            CDLImage image = new CDLImage();
                            image.identity = imageId;
                            image.url = jImage.getString("url");
                            team.imageIcon = image;
                        }
                    
                        team.membercount = jTeam.getInt("membercount");
                        team.messagecount = jTeam.getInt("messagecount");
                        team.status = jTeam.getInt("status");

                        m_teams.add(team);
                    }
                
                    m_isGetTeams = true;
                    checkLoadEnd();
                }
            }
            catch (Exception e)
            {
                didError(request, null);
            }
        }
        else if ("del_racer_follow.asp".equals(request.url))
        {
            // Other screens listening for EditFollowDetail are notified before this page reloads
            // to pick up the new follow state.
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            reloadPage();
        }
        else if ("set_racer_follow.asp".equals(request.url))
        {
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            reloadPage();
        }
        else if ("get_translation.asp".equals(request.url))
        {
            try
            {
                {
                    // Only the exact string "success" shows the translated text. Any other value
                    // shows the "translation cannot be used" error alert.
                    String translate = json.getString("translate");

                    if ("success".equals(translate))
                    {
                        String text = json.getString("text");

                        CDLAlertUtils.showOKAlert(this, getString(R.string.translation_result), text, "CDL_TRANSLATE_RACER_TEXT_SUCCESS");
                    }
                    else
                    {
                        CDLAlertUtils.showOKAlert(this, getString(R.string.error), getString(R.string.now_translation_cannot_be_used), "CDL_TRANSLATE_RACER_TEXT_ERROR");
                    }
                }
            }
            catch (Exception e)
            {
                didError(request, null);
            }
        }        
        else if ("set_report.asp".equals(request.url))
        {
        }

        // Runs after every response, including ones whose parse failed or that parse nothing. It
        // re-reads premium from the racer as it stands at that moment.
        if (m_racer.premium)
        {
            setHeaderLineColor(1);
        }
        else
        {
            setHeaderLineColor(0);
        }

    }
    
    /**
     * Drops the response when the fragment is no longer attached to an activity. Otherwise it runs
     * the parsing on the UI thread, where the fields and the adapter are touched.
     */
    public void didReceive(final CDLAPIRequest request, final JSONObject json)
    {
        Activity activity = getActivity();

        if (activity == null)
        {
            return;
        }
        
        activity.runOnUiThread(new Runnable(){
                public void run(){
                    receiveSuccessAPIOnMainThread(request, json);
                }});
    }

    /**
     * The maintenance alert is built from the server's JSON payload.
     */
    public void didMaintenance(CDLAPIRequest request, JSONObject json)
    {
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }
    
    /**
     * Network failures show a connection error alert. The request's completion flag stays false,
     * so a pull to refresh is needed to retry.
     */
    public void didConnectionError(CDLAPIRequest request, VolleyError e)
    {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }        
    
    /**
     * Used both for server errors reported by the API layer and for parse exceptions in
     * receiveSuccessAPIOnMainThread, which pass a null error. In both cases a generic server error
     * alert is shown.
     */
    public void didError(CDLAPIRequest request, VolleyError e)
    {
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
