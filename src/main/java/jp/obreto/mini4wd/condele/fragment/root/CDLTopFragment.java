/*
 * Builds the app's top screen as one long list of sections (machines, a pickup block, events,
 * diaries, new machines, owners, parts, circuits, teams) fed by ten independent API requests. Each
 * getX method clears its field and sends a request. Responses arrive through didReceive, move to
 * the UI thread and are parsed into the matching field, and checkLoadEnd rebuilds the adapter only
 * once all ten fields are non-null. Before loading, checkIntent may read deep-link or push extras
 * from the activity's intent and push a detail screen instead. Taps on list entries, the banner
 * and adapter callbacks each open a new root fragment, and each gets a fresh back image from
 * makeBackImage.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.message.CDLMessageFragment;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.fragment.search.CDLSearchTagFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopCircuitFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopDiaryFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopEventFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopFreeFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopMachineFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopNewMachineFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopPartFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopRacerFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopTeamFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.banner.CDLBanner;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.pickup.CDLPickup;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopAdapter;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopHeaderAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopMachineUpperAdapterData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as listener for every API request it sends, as the list's click listener and as the
 * adapter's listener, so all three callback paths land on this one instance and share the section
 * fields below.
 */
public class CDLTopFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener , AdapterView.OnItemClickListener, CDLTopAdapter.CDLTopAdapterListener
{
    /**
     * Each section field is null while its data is unknown or being re-requested, and becomes a
     * list (possibly empty) once its response is handled; checkLoadEnd treats null as not yet
     * loaded. m_machines feeds fourteen slots, m_pickup holds a titled mixed list, and each of the
     * others is shown up to the count its request asks for.
     */
    private ArrayList<CDLMachine> m_machines = null;
    private CDLPickup m_pickup = null;
    private ArrayList<CDLRacer> m_racers= null;
    private ArrayList<CDLPart> m_parts= null;
    private ArrayList<CDLCircuit> m_circuits = null;
    private ArrayList<CDLTeam> m_teams = null;
    private ArrayList<CDLMachine> m_newmachines = null;
    private ArrayList<CDLEvent> m_events = null;
    private ArrayList<CDLDiary> m_diaries = null;
    private ArrayList<CDLBanner> m_banners = null;

    /**
     * Replaced by a new instance on every makeAdapter call rather than updated in place; its
     * listener is pointed back at this fragment each time.
     */
    private CDLTopAdapter m_adapter = null;

    /**
     * Sets up the list and draws it once from whatever section data is already held. It then
     * either hands off to a screen named by the launching intent or requests the sections that are
     * still missing. On first creation every field is null, so the first draw shows headers and
     * empty rows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.setTitle("concours d'Elegance");
        setPullToRefresh(true);

        // Registered before makeAdapter so that taps on the adapter reach onItemClick from the
        // first draw.
        m_listView.setOnItemClickListener(this);

        // アダプタ作成
        makeAdapter();

        // When checkIntent has pushed a detail screen, no section requests are sent, and the list
        // keeps its empty or previously loaded rows until the next creation or a pull to refresh.
        if(checkIntent()){
            return;
        }

        // API送出
        if(m_machines == null){
            // Only null sections are requested. When the view is rebuilt while this instance keeps
            // its fields, loaded sections are reused, and only cleared ones, such as diaries after
            // exchangePremium, are fetched again.
            getPickUpMachineList();
        }

        if(m_pickup == null){
            getPickUpFreeList();
        }

        if(m_racers == null){
            getPickUpRacerList();
        }

        if(m_parts == null){
            getPickUpPartList();
        }

        if(m_circuits == null){
            getPickUpCircuitList();
        }

        if(m_teams == null){
            getPickUpTeamList();
        }

        if(m_newmachines == null){
            getPickUpNewMachineList();
        }

        if(m_events == null){
            getPickUpEventList();
        }

        if(m_diaries == null){
            getPickUpDiaryList();
        }

        if(m_banners == null){
            getBannerList();
        }
    }

    /**
     * Dropping only the diary list means the next onActivityCreated fetches diaries again while
     * the other nine sections are kept; until that response arrives, checkLoadEnd cannot rebuild
     * the list.
     */
    @Override
    public void exchangePremium(boolean isPremium)
    {
        m_diaries = null;
    }

    /**
     * Forces all ten requests regardless of current data. Each getX call nulls its field first, so
     * the old rows stay on screen until every response has been handled and checkLoadEnd rebuilds
     * the adapter once.
     */
    @Override
    public void onPullToRefresh()
    {
        super.onPullToRefresh();

        // API送出
        getPickUpMachineList();
        getPickUpFreeList();
        getPickUpRacerList();
        getPickUpPartList();
        getPickUpCircuitList();
        getPickUpTeamList();
        getPickUpNewMachineList();
        getPickUpEventList();
        getPickUpDiaryList();
        getBannerList();
    }

    /**
     * Looks for an entity id or a push notification in the activity's intent. If one names a
     * screen, it pushes that screen as a root fragment and returns true so the caller skips
     * loading. Id extras are tried in the order machine, part, circuit, racer, team, event, diary,
     * and the first that parses to a non-zero int wins; the push pair is examined only when none
     * did.
     */
    public boolean checkIntent()
    {
        Intent intent = getActivity().getIntent();

        String machine_id_str = intent.getStringExtra("MachineId");
        String part_id_str = intent.getStringExtra("PartId");
        String circuit_id_str = intent.getStringExtra("CircuitId");
        String racer_id_str = intent.getStringExtra("RacerId");
        String team_id_str = intent.getStringExtra("TeamId");
        String event_id_str = intent.getStringExtra("EventId");
        String diary_id_str = intent.getStringExtra("DiaryId");

        // PushType falls back to 0 when absent, which the push branch below treats as no push.
        String push_value = intent.getStringExtra("PushValue");
        int push_type = intent.getIntExtra("PushType", 0);

        // Every extra is removed after being read, so a later call on the same intent (for
        // instance when the fragment's view is recreated) finds nothing and does not reopen the
        // same screen.
        intent.removeExtra("MachineId");
        intent.removeExtra("PartId");
        intent.removeExtra("CircuitId");
        intent.removeExtra("RacerId");
        intent.removeExtra("TeamId");
        intent.removeExtra("EventId");
        intent.removeExtra("DiaryId");
        intent.removeExtra("PushValue");
        intent.removeExtra("PushType");

        // Parse failures are swallowed and leave the id at 0, so a non-numeric value such as "abc"
        // is treated like a missing extra and falls through to the next check.
        if(machine_id_str != null){
            int machine_id = 0;
            try {
                machine_id = Integer.parseInt(machine_id_str);
            } catch (Exception e) {
            }

            if(machine_id != 0){
                // Only the identity is filled in; the detail fragment receives a bare object whose
                // other fields stay at their defaults.
                CDLMachine machine = new CDLMachine();
                machine.identity = machine_id;

                CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
                fragment.setMachine(machine);
                fragment.setBackImage(this.makeBackImage());
                // Every navigation path in this class pushes through pushRootFragment with this
                // fragment as the source.
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        if(part_id_str != null){
            int part_id = 0;
            try {
                part_id = Integer.parseInt(part_id_str);
            } catch (Exception e) {
            }

            if(part_id != 0){
                CDLPart part = new CDLPart();
                part.identity = part_id;

                CDLPartDetailFragment fragment = new CDLPartDetailFragment();
                fragment.setPart(part);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        if(part_id_str != null){
            int part_id = 0;
            try {
                part_id = Integer.parseInt(part_id_str);
            } catch (Exception e) {
            }

            if(part_id != 0){
                CDLPart part = new CDLPart();
                part.identity = part_id;

                CDLPartDetailFragment fragment = new CDLPartDetailFragment();
                fragment.setPart(part);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        // The same parse-or-skip pattern follows for circuit, racer, team, event and diary ids, in
        // that order.
        if(circuit_id_str != null){
            int circuit_id = 0;
            try {
                circuit_id = Integer.parseInt(circuit_id_str);
            } catch (Exception e) {
            }

            if(circuit_id != 0){
                CDLCircuit circuit = new CDLCircuit();
                circuit.identity = circuit_id;

                CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
                fragment.setCircuit(circuit);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        if(racer_id_str != null){
            int racer_id = 0;
            try {
                racer_id = Integer.parseInt(racer_id_str);
            } catch (Exception e) {
            }

            if(racer_id != 0){
                CDLRacer racer = new CDLRacer();
                racer.identity = racer_id;

                CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
                fragment.setRacer(racer);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        if(team_id_str != null){
            int team_id = 0;
            try {
                team_id = Integer.parseInt(team_id_str);
            } catch (Exception e) {
            }

            if(team_id != 0){
                CDLTeam team = new CDLTeam();
                team.identity = team_id;

                CDLTeamDetailFragment fragment = new CDLTeamDetailFragment();
                fragment.setTeam(team);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        if(event_id_str != null){
            int event_id = 0;
            try {
                event_id = Integer.parseInt(event_id_str);
            } catch (Exception e) {
            }

            if(event_id != 0){
                CDLEvent event = new CDLEvent();
                event.identity = event_id;

                CDLEventDetailFragment fragment = new CDLEventDetailFragment();
                fragment.setEvent(event);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        if(diary_id_str != null){
            int diary_id = 0;
            try {
                diary_id = Integer.parseInt(diary_id_str);
            } catch (Exception e) {
            }

            if(diary_id != 0){
                CDLDiary diary = new CDLDiary();
                diary.identity = diary_id;

                CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
                fragment.setDiary(diary);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                return true;
            }
        }

        // Needs both a non-zero type and a value. Each case parses the value as an int id inside
        // its own try, so a non-numeric value reaches break and the method returns false.
        if(push_type != 0 && push_value != null){
            switch (push_type) {
                // Type 9 opens the message screen for the racer whose id is the value, not the
                // racer detail screen that type 5 opens.
                case 9:
                    try {
                        CDLRacer racer = new CDLRacer();
                        racer.identity = Integer.parseInt(push_value);

                        CDLMessageFragment fragment = new CDLMessageFragment();
                        fragment.setRacer(racer);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;

                // Types 2 and 6 share the machine detail screen, and 3 and 4 below share the team
                // screen; a type not listed in this switch, such as 1, falls out and returns
                // false.
                case 2:
                case 6:
                    try {
                        CDLMachine machine = new CDLMachine();
                        machine.identity = Integer.parseInt(push_value);

                        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
                        fragment.setMachine(machine);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;

                case 3:
                case 4:
                    try {
                        CDLTeam team = new CDLTeam();
                        team.identity = Integer.parseInt(push_value);

                        CDLTeamDetailFragment fragment = new CDLTeamDetailFragment();
                        fragment.setTeam(team);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;

                case 5:
                    try {
                        CDLRacer racer = new CDLRacer();
                        racer.identity = Integer.parseInt(push_value);

                        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
                        fragment.setRacer(racer);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;

                case 7:
                    try {
                        CDLPart part = new CDLPart();
                        part.identity = Integer.parseInt(push_value);

                        CDLPartDetailFragment fragment = new CDLPartDetailFragment();
                        fragment.setPart(part);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;

                case 8:
                    try {
                        CDLCircuit circuit = new CDLCircuit();
                        circuit.identity = Integer.parseInt(push_value);

                        CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
                        fragment.setCircuit(circuit);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;

                case 10:
                    try {
                        CDLEvent event = new CDLEvent();
                        event.identity = Integer.parseInt(push_value);

                        CDLEventDetailFragment fragment = new CDLEventDetailFragment();
                        fragment.setEvent(event);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;
                case 11:
                    try {
                        CDLDiary diary = new CDLDiary();
                        diary.identity = Integer.parseInt(push_value);

                        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
                        fragment.setDiary(diary);
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;

                // Type 12 never parses the value; the try only guards the push itself, so any
                // value opens the premium screen.
                case 12:
                    try {
                        CDLPremiumFragment fragment = new CDLPremiumFragment();
                        fragment.setBackImage(this.makeBackImage());
                        CDLFragmentManager.pushRootFragment(this, fragment);

                        return true;
                    } catch (Exception e) {
                    }
                    break;
            }
        }

        // Reached when no extra named a screen or every candidate failed to parse; the caller then
        // goes on to request section data.
        return false;
    }

    /**
     * Rebuilds the whole list from the current fields in a fixed layout of 40 entries: a banner
     * entry at position 0, then for each section a header, its rows and one trailing empty entry.
     * Every entry is added even when its source is null or short, so positions never shift and
     * onItemClick can rely on fixed numbers. Adding or removing an entry here moves every later
     * position. Rows pick items by fixed index and stay shorter when the list has fewer items.
     */
    public void makeAdapter()
    {
        // 料金表示
        setScrollPrice();

        // リストの作成
        List<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();

        // banner
        CDLCommonAdapterData banner = new CDLCommonAdapterData();
        // Only the first banner is ever shown; with no banners, the entry is still added with an
        // unset object.
        if(m_banners != null && m_banners.size() > 0){
            banner.object = m_banners.get(0);
        }
        datas.add(banner);

        // header
        CDLTopHeaderAdapterData machine_header = new CDLTopHeaderAdapterData();
        machine_header.title = "MACHINE";
        datas.add(machine_header);

        // machine
        CDLTopMachineUpperAdapterData upper = new CDLTopMachineUpperAdapterData();
        // The upper machine block holds indices 0, 3 and 4, while 1 and 2 go to the row below.
        // With the fourteen machines requested, the four rows that follow cover 1-2, 5-7, 8-10 and
        // 11-13, so each index from 0 to 13 appears once.
        if(m_machines != null){
            if(m_machines.size() > 0){
                CDLMachine machine = m_machines.get(0);
                upper.machines.add(machine);
            }
            if(3 < m_machines.size()){
                CDLMachine machine = m_machines.get(3);
                upper.machines.add(machine);
            }
            if(4 < m_machines.size()){
                CDLMachine machine = m_machines.get(4);
                upper.machines.add(machine);
            }
        }
        datas.add(upper);

        // row 1
        CDLCommonAdapterData m_data_1 = new CDLCommonAdapterData();
        // Guarded by 1 < size, so with exactly one machine this row stays empty; with three
        // machines it holds indices 1 and 2.
        if(m_machines != null){
            if(1 < m_machines.size()){
                CDLMachine machine = m_machines.get(1);
                m_data_1.datas.add(machine);
            }
            if(2 < m_machines.size()){
                CDLMachine machine = m_machines.get(2);
                m_data_1.datas.add(machine);
            }
        }
        datas.add(m_data_1);

        // row 2
        CDLCommonAdapterData m_data_2 = new CDLCommonAdapterData();
        if(m_machines != null){
            if(5 < m_machines.size()){
                CDLMachine machine = m_machines.get(5);
                m_data_2.datas.add(machine);
            }
            if(6 < m_machines.size()){
                CDLMachine machine = m_machines.get(6);
                m_data_2.datas.add(machine);
            }
            if(7 < m_machines.size()){
                CDLMachine machine = m_machines.get(7);
                m_data_2.datas.add(machine);
            }
        }
        datas.add(m_data_2);

        // row 3
        CDLCommonAdapterData m_data_3 = new CDLCommonAdapterData();
        if(m_machines != null){
            if(8 < m_machines.size()){
                CDLMachine machine = m_machines.get(8);
                m_data_3.datas.add(machine);
            }
            if(9 < m_machines.size()){
                CDLMachine machine = m_machines.get(9);
                m_data_3.datas.add(machine);
            }
            if(10 < m_machines.size()){
                CDLMachine machine = m_machines.get(10);
                m_data_3.datas.add(machine);
            }
        }
        datas.add(m_data_3);

        // row 4
        CDLCommonAdapterData m_data_4 = new CDLCommonAdapterData();
        if(m_machines != null){
            if(11 < m_machines.size()){
                CDLMachine machine = m_machines.get(11);
                m_data_4.datas.add(machine);
            }
            if(12 < m_machines.size()){
                CDLMachine machine = m_machines.get(12);
                m_data_4.datas.add(machine);
            }
            if(13 < m_machines.size()){
                CDLMachine machine = m_machines.get(13);
                m_data_4.datas.add(machine);
            }
        }
        datas.add(m_data_4);

        // Empty entry at position 7, which onItemClick maps to the full machine list; each later
        // section ends with a similar entry, at 11, 15, 19, 23, 27, 31, 35 and 39.
        CDLCommonAdapterData adertise = new CDLCommonAdapterData();
        datas.add(adertise);

        // header
        CDLTopHeaderAdapterData pickup_header = new CDLTopHeaderAdapterData();
        // The pickup header's title comes from the response rather than a fixed string. It stays
        // unset until the pickup response is handled, and an absent title becomes an empty string
        // in the parser.
        if(m_pickup != null){
            pickup_header.title = m_pickup.title;
        }
        datas.add(pickup_header);

        // pickup 1
        CDLCommonAdapterData p_data_1 = new CDLCommonAdapterData();
        // Pickup items are split two then three, matching the count of 5 requested in
        // getPickUpFreeList; items beyond index 4 are not shown.
        if(m_pickup != null){
            if(m_pickup.pickups.size() > 0){
                CDLItem item = m_pickup.pickups.get(0);
                p_data_1.datas.add(item);
            }
            if(1 < m_pickup.pickups.size()){
                CDLItem item = m_pickup.pickups.get(1);
                p_data_1.datas.add(item);
            }
        }
        datas.add(p_data_1);

        // pickup 2
        CDLCommonAdapterData p_data_2 = new CDLCommonAdapterData();
        if(m_pickup != null){
            if(2 < m_pickup.pickups.size()){
                CDLItem item = m_pickup.pickups.get(2);
                p_data_2.datas.add(item);
            }
            if(3 < m_pickup.pickups.size()){
                CDLItem item = m_pickup.pickups.get(3);
                p_data_2.datas.add(item);
            }
            if(4 < m_pickup.pickups.size()){
                CDLItem item = m_pickup.pickups.get(4);
                p_data_2.datas.add(item);
            }
        }
        datas.add(p_data_2);

        CDLCommonAdapterData adertise1 = new CDLCommonAdapterData();
        datas.add(adertise1);

        // header
        CDLTopHeaderAdapterData event_header = new CDLTopHeaderAdapterData();
        // Events, diaries, new machines and parts below each use two rows of three, covering
        // indices 0 to 5, matching the count of 6 that each of those requests asks for.
        event_header.title = "EVENT";
        datas.add(event_header);

        // event 1
        CDLCommonAdapterData e_data_1 = new CDLCommonAdapterData();
        if(m_events != null){
            if(m_events.size() > 0){
                CDLEvent event = m_events.get(0);
                e_data_1.datas.add(event);
            }
            if(1 < m_events.size()){
                CDLEvent event = m_events.get(1);
                e_data_1.datas.add(event);
            }
            if(2 < m_events.size()){
                CDLEvent event = m_events.get(2);
                e_data_1.datas.add(event);
            }
        }
        datas.add(e_data_1);

        // event 2
        CDLCommonAdapterData e_data_2 = new CDLCommonAdapterData();
        if(m_events != null){
            if(3 < m_events.size()){
                CDLEvent event = m_events.get(3);
                e_data_2.datas.add(event);
            }
            if(4 < m_events.size()){
                CDLEvent event = m_events.get(4);
                e_data_2.datas.add(event);
            }
            if(5 < m_events.size()){
                CDLEvent event = m_events.get(5);
                e_data_2.datas.add(event);
            }
        }
        datas.add(e_data_2);

        CDLCommonAdapterData adertise2 = new CDLCommonAdapterData();
        datas.add(adertise2);

        // header
        CDLTopHeaderAdapterData diary_header = new CDLTopHeaderAdapterData();
        diary_header.title = "DIARY";
        datas.add(diary_header);

        // diary 1
        CDLCommonAdapterData d_data_1 = new CDLCommonAdapterData();
        if(m_diaries != null){
            if(m_diaries.size() > 0){
                CDLDiary diary = m_diaries.get(0);
                d_data_1.datas.add(diary);
            }
            if(1 < m_diaries.size()){
                CDLDiary diary = m_diaries.get(1);
                d_data_1.datas.add(diary);
            }
            if(2 < m_diaries.size()){
                CDLDiary diary = m_diaries.get(2);
                d_data_1.datas.add(diary);
            }
        }
        datas.add(d_data_1);

        // diary 2
        CDLCommonAdapterData d_data_2 = new CDLCommonAdapterData();
        if(m_diaries != null){
            if(3 < m_diaries.size()){
                CDLDiary diary = m_diaries.get(3);
                d_data_2.datas.add(diary);
            }
            if(4 < m_diaries.size()){
                CDLDiary diary = m_diaries.get(4);
                d_data_2.datas.add(diary);
            }
            if(5 < m_diaries.size()){
                CDLDiary diary = m_diaries.get(5);
                d_data_2.datas.add(diary);
            }
        }
        datas.add(d_data_2);

        CDLCommonAdapterData adertise3 = new CDLCommonAdapterData();
        datas.add(adertise3);

        // header
        CDLTopHeaderAdapterData new_machine_header = new CDLTopHeaderAdapterData();
        new_machine_header.title = "NEW MACHINE";
        datas.add(new_machine_header);

        // machine 1
        CDLCommonAdapterData nm_data_1 = new CDLCommonAdapterData();
        if(m_newmachines != null){
            if(m_newmachines.size() > 0){
                CDLMachine machine = m_newmachines.get(0);
                nm_data_1.datas.add(machine);
            }
            if(1 < m_newmachines.size()){
                CDLMachine machine = m_newmachines.get(1);
                nm_data_1.datas.add(machine);
            }
            if(2 < m_newmachines.size()){
                CDLMachine machine = m_newmachines.get(2);
                nm_data_1.datas.add(machine);
            }
        }
        datas.add(nm_data_1);

        // machine 2
        CDLCommonAdapterData nm_data_2 = new CDLCommonAdapterData();
        if(m_newmachines != null){
            if(3 < m_newmachines.size()){
                CDLMachine machine = m_newmachines.get(3);
                nm_data_2.datas.add(machine);
            }
            if(4 < m_newmachines.size()){
                CDLMachine machine = m_newmachines.get(4);
                nm_data_2.datas.add(machine);
            }
            if(5 < m_newmachines.size()){
                CDLMachine machine = m_newmachines.get(5);
                nm_data_2.datas.add(machine);
            }
        }
        datas.add(nm_data_2);

        CDLCommonAdapterData adertise4 = new CDLCommonAdapterData();
        datas.add(adertise4);

        // header
        CDLTopHeaderAdapterData owner_header = new CDLTopHeaderAdapterData();
        owner_header.title = "OWNER";
        datas.add(owner_header);

        // racer 1
        CDLCommonAdapterData r_data_1 = new CDLCommonAdapterData();
        // Owners are laid out four per row across two rows, indices 0 to 7, matching the count of
        // 8 in getPickUpRacerList; teams below use the same layout.
        if(m_racers != null){
            if(m_racers.size() > 0){
                CDLRacer racer = m_racers.get(0);
                r_data_1.datas.add(racer);
            }
            if(1 < m_racers.size()){
                CDLRacer racer = m_racers.get(1);
                r_data_1.datas.add(racer);
            }
            if(2 < m_racers.size()){
                CDLRacer racer = m_racers.get(2);
                r_data_1.datas.add(racer);
            }
            if(3 < m_racers.size()){
                CDLRacer racer = m_racers.get(3);
                r_data_1.datas.add(racer);
            }
        }
        datas.add(r_data_1);

        // racer 2
        CDLCommonAdapterData r_data_2 = new CDLCommonAdapterData();
        if(m_racers != null){
            if(4 < m_racers.size()){
                CDLRacer racer = m_racers.get(4);
                r_data_2.datas.add(racer);
            }
            if(5 < m_racers.size()){
                CDLRacer racer = m_racers.get(5);
                r_data_2.datas.add(racer);
            }
            if(6 < m_racers.size()){
                CDLRacer racer = m_racers.get(6);
                r_data_2.datas.add(racer);
            }
            if(7 < m_racers.size()){
                CDLRacer racer = m_racers.get(7);
                r_data_2.datas.add(racer);
            }
        }
        datas.add(r_data_2);

        CDLCommonAdapterData adertise5 = new CDLCommonAdapterData();
        datas.add(adertise5);

        // header
        CDLTopHeaderAdapterData parts_header = new CDLTopHeaderAdapterData();
        parts_header.title = "PARTS";
        datas.add(parts_header);

        // part 1
        CDLCommonAdapterData pa_data_1 = new CDLCommonAdapterData();
        if(m_parts != null){
            if(m_parts.size() > 0){
                CDLPart part = m_parts.get(0);
                pa_data_1.datas.add(part);
            }
            if(1 < m_parts.size()){
                CDLPart part = m_parts.get(1);
                pa_data_1.datas.add(part);
            }
            if(2 < m_parts.size()){
                CDLPart part = m_parts.get(2);
                pa_data_1.datas.add(part);
            }
        }
        datas.add(pa_data_1);

        // part 2
        CDLCommonAdapterData pa_data_2 = new CDLCommonAdapterData();
        if(m_parts != null){
            if(3 < m_parts.size()){
                CDLPart part = m_parts.get(3);
                pa_data_2.datas.add(part);
            }
            if(4 < m_parts.size()){
                CDLPart part = m_parts.get(4);
                pa_data_2.datas.add(part);
            }
            if(5 < m_parts.size()){
                CDLPart part = m_parts.get(5);
                pa_data_2.datas.add(part);
            }
        }
        datas.add(pa_data_2);

        CDLCommonAdapterData adertise6 = new CDLCommonAdapterData();
        datas.add(adertise6);

        // header
        CDLTopHeaderAdapterData circuit_header = new CDLTopHeaderAdapterData();
        circuit_header.title = "CIRCUIT";
        datas.add(circuit_header);

        // circuit 1
        CDLCommonAdapterData c_data_1 = new CDLCommonAdapterData();
        // Circuits use two rows of two, indices 0 to 3, matching the count of 4 requested.
        if(m_circuits != null){
            if(m_circuits.size() > 0){
                CDLCircuit circuit = m_circuits.get(0);
                c_data_1.datas.add(circuit);
            }
            if(1 < m_circuits.size()){
                CDLCircuit circuit = m_circuits.get(1);
                c_data_1.datas.add(circuit);
            }
        }
        datas.add(c_data_1);

        // circuit 2
        CDLCommonAdapterData c_data_2 = new CDLCommonAdapterData();
        if(m_circuits != null){
            if(2 < m_circuits.size()){
                CDLCircuit circuit = m_circuits.get(2);
                c_data_2.datas.add(circuit);
            }
            if(3 < m_circuits.size()){
                CDLCircuit circuit = m_circuits.get(3);
                c_data_2.datas.add(circuit);
            }
        }
        datas.add(c_data_2);

        CDLCommonAdapterData adertise7 = new CDLCommonAdapterData();
        datas.add(adertise7);

        // header
        CDLTopHeaderAdapterData team_header = new CDLTopHeaderAdapterData();
        team_header.title = "TEAM";
        datas.add(team_header);

        // team 1
        CDLCommonAdapterData t_data_1 = new CDLCommonAdapterData();
        if(m_teams != null){
            if(m_teams.size() > 0){
                CDLTeam team = m_teams.get(0);
                t_data_1.datas.add(team);
            }
            if(1 < m_teams.size()){
                CDLTeam team = m_teams.get(1);
                t_data_1.datas.add(team);
            }
            if(2 < m_teams.size()){
                CDLTeam team = m_teams.get(2);
                t_data_1.datas.add(team);
            }
            if(3 < m_teams.size()){
                CDLTeam team = m_teams.get(3);
                t_data_1.datas.add(team);
            }
        }
        datas.add(t_data_1);

        // team 2
        CDLCommonAdapterData t_data_2 = new CDLCommonAdapterData();
        if(m_teams != null){
            if(4 < m_teams.size()){
                CDLTeam team = m_teams.get(4);
                t_data_2.datas.add(team);
            }
            if(5 < m_teams.size()){
                CDLTeam team = m_teams.get(5);
                t_data_2.datas.add(team);
            }
            if(6 < m_teams.size()){
                CDLTeam team = m_teams.get(6);
                t_data_2.datas.add(team);
            }
            if(7 < m_teams.size()){
                CDLTeam team = m_teams.get(7);
                t_data_2.datas.add(team);
            }
        }
        datas.add(t_data_2);

        // Last entry, position 39, which onItemClick maps to the full team list.
        CDLCommonAdapterData adertise8 = new CDLCommonAdapterData();
        datas.add(adertise8);

        // アダプター作成
        m_adapter = new CDLTopAdapter(getActivity(), 0, datas);
        // Set on each new adapter so its item callbacks (onMachine, onRacer and the rest) reach
        // this fragment.
        m_adapter.listener = this;

        // リストにセット
        m_listView.setAdapter(m_adapter);

        // Paired with setScrollPrice at the start of the method; both come from the parent class
        // and bracket the adapter swap.
        resetScrollPrice();
    }

    /**
     * Positions are indices into the 40-entry layout built by makeAdapter. Position 0 is the
     * banner; 7, 11, 15, 19, 23, 27, 31, 35 and 39 are the empty entries ending each section, and
     * each opens that section's full list. Taps at any other position, such as a header or an item
     * row, match no branch and do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CDLLogUtils.showLog("onItemClick:" + position);

        // Position 7 ends the machine rows; the branches below map 31 to parts, 27 to owners, 35
        // to circuits, 39 to teams, 11 to the pickup list, 23 to new machines, 15 to events and 19
        // to diaries.
        if(position == 7){
            CDLTopMachineFragment fragment = new CDLTopMachineFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
        else if(position == 31){
            CDLTopPartFragment fragment = new CDLTopPartFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 27){
            CDLTopRacerFragment fragment = new CDLTopRacerFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 35){
            CDLTopCircuitFragment fragment = new CDLTopCircuitFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 39){
            CDLTopTeamFragment fragment = new CDLTopTeamFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 11){
            CDLTopFreeFragment fragment = new CDLTopFreeFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 23){
            CDLTopNewMachineFragment fragment = new CDLTopNewMachineFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 15){
            CDLTopEventFragment fragment = new CDLTopEventFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 19){
            CDLTopDiaryFragment fragment = new CDLTopDiaryFragment();
            fragment.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);

        }
        else if(position == 0){
            // Uses the same first banner that makeAdapter displays; before banners load, or when
            // the list is empty, a tap on the banner entry does nothing.
            if(m_banners != null && m_banners.size() > 0){
                this.onBannerAction(m_banners.get(0));
            }
        }
    }

    /**
     * Routes a banner by its type, treating banner.object as the id of the target for types 1 to
     * 7. Where an adapter listener method exists, it is reused, so banner taps and list taps open
     * the same screens. Type 8 opens banner.url instead, and any other type is ignored.
     */
    protected void onBannerAction(CDLBanner banner) {

        // A null banner returns early, so callers may pass the result of a lookup without checking
        // it.
        if(banner == null){
            return;
        }

        switch(banner.type){
            case 1:
            {
                CDLMachine machine = new CDLMachine();
                machine.identity = banner.object;
                this.onMachine(machine);
                break;
            }

            case 4:
            {
                CDLRacer racer = new CDLRacer();
                racer.identity = banner.object;
                this.onRacer(racer);
                break;
            }
            case 2:
            {
                CDLPart part = new CDLPart();
                part.identity = banner.object;
                this.onPart(part);
                break;
            }

            case 3:
            {
                CDLCircuit circuit = new CDLCircuit();
                circuit.identity = banner.object;
                this.onCircuit(circuit);
                break;
            }

            case 7:
            {
                CDLEvent event = new CDLEvent();
                event.identity = banner.object;
                this.onEvent(event);
                break;
            }

            case 5:
            {
                CDLTeam racer = new CDLTeam();
                racer.identity = banner.object;
                this.onTeam(racer);
                break;
            }

            // Type 6 has no listener method, so the message screen for that racer id is pushed
            // directly, as checkIntent does for push type 9.
            case 6:
            {
                CDLRacer racer = new CDLRacer();
                racer.identity = banner.object;

                CDLMessageFragment fragment = new CDLMessageFragment();
                fragment.setRacer(racer);
                fragment.setBackImage(this.makeBackImage());
                CDLFragmentManager.pushRootFragment(this, fragment);

                break;
            }

            case 8:
            {
                // When alert is set, the URL is shown in a confirmation dialog and opened only
                // from the click listener handed to it; otherwise it opens at once.
                if(banner.alert){
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBannerUrl(banner);
                        }
                    };

                    // The message is the jump_url string resource, then a blank line, then the raw
                    // URL, so the user sees exactly what will be opened.
                    CDLDialogFragment dialog = CDLDialogFragment.newInstance(
                            null,
                            getActivity().getString(R.string.jump_url) + "\n\n" + banner.url,
                            "Cancel",
                            "OK",
                            null,
                            listener
                    );
                    // Shown through the fragment manager under one fixed tag for every banner.
                    dialog.show(getFragmentManager(), "dialog_go_banner_url");
                }
                else{
                    onBannerUrl(banner);
                }

            }
        }
    }

    /**
     * Hands the banner's URL to whichever activity handles ACTION_VIEW for it.
     */
    protected void onBannerUrl(CDLBanner banner) {
        Uri uri = Uri.parse(banner.url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    /**
     * Clears m_machines before sending, so checkLoadEnd cannot rebuild with the old list while
     * this request is outstanding. The answer comes back through the listener callbacks and is
     * matched by this same url string in receiveSuccessAPIOnMainThread, so the two strings must
     * stay identical.
     */
    public void getPickUpMachineList(){
        m_machines = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_machine_list.asp";
        request.listener = this;
        // Fourteen machines fill exactly the slots makeAdapter lays out, indices 0 to 13.
        request.values.put("count", String.valueOf(14));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpFreeList(){
        m_pickup = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_free_list.asp";
        request.listener = this;
        // Five pickup items, matching the two-plus-three rows in makeAdapter.
        request.values.put("count", String.valueOf(5));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpRacerList(){
        m_racers = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_racer_list.asp";
        request.listener = this;
        // Eight owners fill two rows of four.
        request.values.put("count", String.valueOf(8));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpPartList(){
        m_parts = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_part_list.asp";
        request.listener = this;
        // Six parts fill two rows of three.
        request.values.put("count", String.valueOf(6));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpCircuitList(){
        m_circuits = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_circuit_list.asp";
        request.listener = this;
        // Four circuits fill two rows of two.
        request.values.put("count", String.valueOf(4));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpTeamList(){
        m_teams = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_team_list.asp";
        request.listener = this;
        // Eight teams fill two rows of four.
        request.values.put("count", String.valueOf(8));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpNewMachineList(){
        m_newmachines = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_new_machine_list.asp";
        request.listener = this;
        // Six new machines fill two rows of three.
        request.values.put("count", String.valueOf(6));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpEventList(){
        m_events = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_event_list.asp";
        request.listener = this;
        // Six events fill two rows of three.
        request.values.put("count", String.valueOf(6));
        CDLAPI.apiManager().request(request);
    }

    public void getPickUpDiaryList(){
        m_diaries = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_diary_list.asp";
        request.listener = this;
        // Six diaries fill two rows of three.
        request.values.put("count", String.valueOf(6));
        CDLAPI.apiManager().request(request);
    }

    /**
     * No count is sent; every banner returned is stored, though makeAdapter and onItemClick only
     * use the first.
     */
    public void getBannerList(){
        m_banners = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_banner.asp";
        request.listener = this;
        CDLAPI.apiManager().request(request);
    }

    /**
     * Rebuilds the list only when all ten fields are non-null, so the screen is redrawn once per
     * full load instead of once per response. A section whose request never succeeds keeps its
     * field null and holds back the rebuild. A response that fails partway still counts, because
     * its field is set before parsing.
     */
    public void checkLoadEnd(){

        if(m_machines != null && m_pickup != null && m_racers != null && m_parts != null
            && m_circuits != null && m_teams != null && m_newmachines != null && m_events != null
            && m_diaries != null && m_banners != null){
            this.makeAdapter();
        }
    }


    /**
     * Turns one machine JSON object into a CDLMachine. If a required key (id, name, racer, image
     * or one of the three counts) is missing, the JSONObject getters throw. The exception
     * propagates to the caller, which reports a server error for the whole response. regist and
     * modify are optional and left unset when null.
     */
    protected CDLMachine jsonParseToMachine(JSONObject obj) throws Exception {
        CDLMachine machine = new CDLMachine();

        // A new formatter per call, parsing in the device's default time zone and locale; a string
        // not in this pattern makes parse throw and fails the whole response.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        machine.identity = obj.getInt("id");
        machine.name = obj.getString("name");

        String regist_str = obj.isNull("regist") ? null : obj.getString("regist");
        if(regist_str != null){
            Calendar regist = Calendar.getInstance();
            // The Calendar only carries the parsed instant back out, so the stored Date equals
            // what parse returned.
            regist.setTime(new Date(format.parse(regist_str).getTime()));
            machine.dateregist = regist.getTime();
        }

        String modify = obj.isNull("modify") ? null : obj.getString("modify");
        if(modify != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(format.parse(modify).getTime()));
            machine.datemodify  = cal.getTime();
        }

        // The owner is built from the nested racer object with only id, name and icon filled in.
        JSONObject racer_obj = obj.getJSONObject("racer");
        machine.racer = new CDLRacer();
        machine.racer.identity = racer_obj.getInt("id");
        machine.racer.name = racer_obj.getString("name");

        JSONObject racer_img_obj = racer_obj.getJSONObject("image");
        CDLImage racerIconImg = new CDLImage();
        racerIconImg.identity = racer_img_obj.getInt("id");
        // An image id of 0 means no image: the url is not read and the icon stays unset, so an
        // entry with id 0 may lack a url without failing.
        if(racerIconImg.identity != 0){
            racerIconImg.url = racer_img_obj.getString("url");
            machine.racer.imageIcon = racerIconImg;
        }

        JSONObject image_obj = obj.getJSONObject("image");
        CDLImage machineImg = new CDLImage();
        machineImg.identity = image_obj.getInt("id");
        if(machineImg.identity != 0) {
            machineImg.url = image_obj.getString("url");
            // Machines keep images in a list; at most one is added here.
            machine.images.add(machineImg);
        }

        // The counts are required ints; a missing or non-numeric one throws and fails the whole
        // response.
        machine.coolcount = obj.getInt("coolcount");
        machine.viewcount = obj.getInt("viewcount");
        machine.commentcount = obj.getInt("commentcount");

        return machine;
    }

    /**
     * Same steps as jsonParseToMachine, but the image goes into the single image field and a
     * pitcount is also required.
     */
    protected CDLPart jsonParseToPart(JSONObject obj) throws Exception {
        CDLPart part = new CDLPart();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        part.identity = obj.getInt("id");
        part.name = obj.getString("name");

        String regist_str = obj.isNull("regist") ? null : obj.getString("regist");
        if(regist_str != null){
            Calendar regist = Calendar.getInstance();
            regist.setTime(new Date(format.parse(regist_str).getTime()));
            part.dateregist = regist.getTime();
        }

        String modify = obj.isNull("modify") ? null : obj.getString("modify");
        if(modify != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(format.parse(modify).getTime()));
            part.datemodify  = cal.getTime();
        }

        JSONObject racer_obj = obj.getJSONObject("racer");
        part.racer = new CDLRacer();
        part.racer.identity = racer_obj.getInt("id");
        part.racer.name = racer_obj.getString("name");

        JSONObject racer_img_obj = racer_obj.getJSONObject("image");
        CDLImage racerIconImg = new CDLImage();
        racerIconImg.identity = racer_img_obj.getInt("id");
        if(racerIconImg.identity != 0){
            racerIconImg.url = racer_img_obj.getString("url");
            part.racer.imageIcon = racerIconImg;
        }

        JSONObject image_obj = obj.getJSONObject("image");
        CDLImage partImg = new CDLImage();
        partImg.identity = image_obj.getInt("id");
        if(partImg.identity != 0) {
            partImg.url = image_obj.getString("url");
            part.image =  partImg;
        }

        part.coolcount = obj.getInt("coolcount");
        part.pitcount = obj.getInt("pitcount");
        part.viewcount = obj.getInt("viewcount");
        part.commentcount = obj.getInt("commentcount");

        return part;
    }

    /**
     * Same steps as jsonParseToMachine for circuits, with the image appended to the circuit's
     * list.
     */
    protected CDLCircuit jsonParseToCircuit(JSONObject obj) throws Exception {
        CDLCircuit circuit = new CDLCircuit();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        circuit.identity = obj.getInt("id");
        circuit.name = obj.getString("name");

        String regist_str = obj.isNull("regist") ? null : obj.getString("regist");
        if(regist_str != null){
            Calendar regist = Calendar.getInstance();
            regist.setTime(new Date(format.parse(regist_str).getTime()));
            circuit.dateregist = regist.getTime();
        }

        String modify_str = obj.isNull("modify") ? null : obj.getString("modify");
        if(modify_str  != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(format.parse(modify_str).getTime()));
            circuit.datemodify =  cal.getTime();
        }

        JSONObject racer_obj = obj.getJSONObject("racer");
        circuit.racer = new CDLRacer();
        circuit.racer.identity = racer_obj.getInt("id");
        circuit.racer.name = racer_obj.getString("name");

        JSONObject racer_img_obj = racer_obj.getJSONObject("image");
        CDLImage racerIconImg = new CDLImage();
        racerIconImg.identity = racer_img_obj.getInt("id");
        if(racerIconImg.identity != 0){
            racerIconImg.url = racer_img_obj.getString("url");
            circuit.racer.imageIcon = racerIconImg;
        }

        JSONObject image_obj = obj.getJSONObject("image");
        CDLImage circuitImg = new CDLImage();
        circuitImg.identity = image_obj.getInt("id");
        if(circuitImg.identity != 0) {
            circuitImg.url = image_obj.getString("url");
            circuit.images.add(circuitImg);
        }

        circuit.coolcount = obj.getInt("coolcount");
        circuit.viewcount = obj.getInt("viewcount");
        circuit.commentcount = obj.getInt("commentcount");

        return circuit;
    }

    /**
     * Same steps as jsonParseToMachine for events, with the image appended to the event's list.
     */
    protected CDLEvent jsonParseToEvent(JSONObject obj) throws Exception {
        CDLEvent event = new CDLEvent();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        event.identity = obj.getInt("id");
        event.name = obj.getString("name");

        String regist_str = obj.isNull("regist") ? null : obj.getString("regist");
        if(regist_str != null){
            Calendar regist = Calendar.getInstance();
            regist.setTime(new Date(format.parse(regist_str).getTime()));
            event.dateregist = regist.getTime();
        }

        String modify = obj.isNull("modify") ? null : obj.getString("modify");
        if(modify != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(format.parse(modify).getTime()));
            event.datemodify  = cal.getTime();
        }

        JSONObject racer_obj = obj.getJSONObject("racer");
        event.racer = new CDLRacer();
        event.racer.identity = racer_obj.getInt("id");
        event.racer.name = racer_obj.getString("name");

        JSONObject racer_img_obj = racer_obj.getJSONObject("image");
        CDLImage racerIconImg = new CDLImage();
        racerIconImg.identity = racer_img_obj.getInt("id");
        if(racerIconImg.identity != 0){
            racerIconImg.url = racer_img_obj.getString("url");
            event.racer.imageIcon = racerIconImg;
        }

        JSONObject image_obj = obj.getJSONObject("image");
        CDLImage eventImg = new CDLImage();
        eventImg.identity = image_obj.getInt("id");
        if(eventImg.identity != 0) {
            eventImg.url = image_obj.getString("url");
            event.images.add(eventImg);
        }

        event.coolcount = obj.getInt("coolcount");
        event.viewcount = obj.getInt("viewcount");
        event.commentcount = obj.getInt("commentcount");

        return event;
    }

    /**
     * Follows jsonParseToMachine but reads the name from title and also requires an int mood.
     */
    protected CDLDiary jsonParseToDiary(JSONObject obj) throws Exception {
        CDLDiary diary = new CDLDiary();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        diary.identity = obj.getInt("id");
        diary.name = obj.getString("title");
        diary.mood = obj.getInt("mood");

        // A null lock leaves dateLock null; otherwise it is parsed with the same pattern as the
        // other dates.
        if(obj.isNull("lock")){
            diary.dateLock = null;
        }
        else{
            String lock = obj.getString("lock");
            Calendar lock_cal = Calendar.getInstance();
            lock_cal.setTime(new Date(format.parse(lock).getTime()));
            diary.dateLock = lock_cal.getTime();
        }

        String regist_str = obj.isNull("regist") ? null : obj.getString("regist");
        if(regist_str != null){
            Calendar regist = Calendar.getInstance();
            regist.setTime(new Date(format.parse(regist_str).getTime()));
            diary.dateregist = regist.getTime();
        }

        String modify = obj.isNull("modify") ? null : obj.getString("modify");
        if(modify != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(format.parse(modify).getTime()));
            diary.datemodify  = cal.getTime();
        }

        JSONObject racer_obj = obj.getJSONObject("racer");
        diary.racer = new CDLRacer();
        diary.racer.identity = racer_obj.getInt("id");
        diary.racer.name = racer_obj.getString("name");

        JSONObject racer_img_obj = racer_obj.getJSONObject("image");
        CDLImage racerIconImg = new CDLImage();
        racerIconImg.identity = racer_img_obj.getInt("id");
        if(racerIconImg.identity != 0){
            racerIconImg.url = racer_img_obj.getString("url");
            diary.racer.imageIcon = racerIconImg;
        }

        JSONObject image_obj = obj.getJSONObject("image");
        CDLImage diaryImg = new CDLImage();
        diaryImg.identity = image_obj.getInt("id");
        if(diaryImg.identity != 0) {
            diaryImg.url = image_obj.getString("url");
            diary.images.add(diaryImg);
        }

        diary.coolcount = obj.getInt("coolcount");
        diary.viewcount = obj.getInt("viewcount");
        diary.commentcount = obj.getInt("commentcount");

        return diary;
    }

    /**
     * Builds a banner whose racer carries only an id. url and text may be null in the JSON and are
     * then stored as null; every other key is required, and a missing one throws to the caller.
     */
    protected CDLBanner jsonParseToBanner(JSONObject obj) throws Exception {
        CDLBanner banner = new CDLBanner();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        banner.identity = obj.getInt("id");
        banner.racer = new CDLRacer();
        banner.racer.identity = obj.getInt("racerid");
        banner.type = obj.getInt("type");
        banner.object = obj.getInt("object");
        banner.url = !obj.isNull("url") ? obj.getString("url") : null;
        // Any non-zero alert value means the URL is confirmed in a dialog before it opens.
        banner.alert = (obj.getInt("alert") != 0);
        banner.priority = obj.getInt("priority");
        banner.text = !obj.isNull("text") ? obj.getString("text") : null;

        JSONObject image_obj = obj.getJSONObject("image");
        int image_id = image_obj.getInt("id");
        // The banner image stays null when the id is 0, whereas the other parsers build the image
        // object before checking the id.
        if(image_id != 0){
            banner.image = new CDLImage();
            banner.image.identity = image_id;
            banner.image.url = image_obj.getString("url");
        }

        return banner;
    }

    /**
     * Handles a successful response on the UI thread by comparing request.url with each endpoint
     * string; an unknown url is ignored. Each branch stores a fresh list in its field, fills it
     * item by item, then calls checkLoadEnd. An exception while parsing sends the branch to
     * didError, which shows the server error alert. checkLoadEnd is then skipped for that
     * response, but the field already holds the items parsed so far.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject obj){
        // machine
        if ("get_pickup_machine_list.asp".equals(request.url)) {
            // Assigned before parsing, so the section counts as answered even if parsing stops
            // partway.
            m_machines = new ArrayList<CDLMachine>();

            try {
                JSONArray array = obj.getJSONArray("machines");
                // Items are kept in array order, so the response's first machine becomes index 0,
                // the first slot makeAdapter fills.
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject machine_obj = array.getJSONObject(i);

                    CDLMachine machine = jsonParseToMachine(machine_obj);
                    m_machines.add(machine);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // pickup
        else if ("get_pickup_free_list.asp".equals(request.url)) {
            // The pickup response is one object with a title, type and id plus an array of mixed
            // items, unlike the other endpoints, which each return one keyed array.
            m_pickup = new CDLPickup();

            try {
                // An absent title or type becomes an empty string rather than null; id is
                // required.
                m_pickup.title = !obj.isNull("title") ? obj.getString("title") : "";
                m_pickup.type = !obj.isNull("type") ? obj.getString("type") : "";
                m_pickup.typeId = obj.getInt("id");

                JSONArray pickup_items = obj.getJSONArray("pickups");
                for (int i = 0; i < pickup_items.length(); ++i) {
                    JSONObject item_obj = pickup_items.getJSONObject(i);

                    CDLItem item = new CDLItem();
                    // The item's type string picks the parser and a numeric type (machine 1, part
                    // 2, circuit 3); any other string still adds an item whose type and object
                    // stay at CDLItem's defaults.
                    String type = item_obj.getString("type");
                    if("machine".equals(type)) {
                        item.type = 1;
                        item.object = this.jsonParseToMachine(item_obj);
                    }
                    else if("part".equals(type)) {
                        item.type = 2;
                        item.object = this.jsonParseToPart(item_obj);
                    }
                    else if ("circuit".equals(type)) {
                        item.type = 3;
                        item.object = this.jsonParseToCircuit(item_obj);
                    }

                    m_pickup.pickups.add(item);
                }
                this.checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // racer
        else if ("get_pickup_racer_list.asp".equals(request.url)) {
            // Racers are parsed inline rather than through a helper, and need id, name, image and
            // follow.
            m_racers = new ArrayList<CDLRacer>();

            try {
                JSONArray array = obj.getJSONArray("racers");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject racer_obj = array.getJSONObject(i);

                    CDLRacer racer = new CDLRacer();

                    racer.identity = racer_obj.getInt("id");
                    racer.name = racer_obj.getString("name");

                    JSONObject image_obj = racer_obj.getJSONObject("image");
                    CDLImage img = new CDLImage();
                    img.identity = image_obj.getInt("id");
                    // As in the shared parsers, an icon id of 0 leaves imageIcon unset without
                    // reading a url.
                    if (img.identity != 0) {
                        img.url = image_obj.getString("url");
                        racer.imageIcon = img;
                    }

                    // Only a follow value of exactly 1 counts as followed, so 0, 2 or -1 all give
                    // false.
                    racer.follow = (racer_obj.getInt("follow") == 1) ? true : false;

                    m_racers.add(racer);
                }
                this.checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // parts
        else if ("get_pickup_part_list.asp".equals(request.url)) {
            m_parts = new ArrayList<CDLPart>();

            try {
                JSONArray array = obj.getJSONArray("parts");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject part_obj = array.getJSONObject(i);

                    CDLPart part = jsonParseToPart(part_obj);
                    m_parts.add(part);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // circuit
        else if ("get_pickup_circuit_list.asp".equals(request.url)) {
            m_circuits = new ArrayList<CDLCircuit>();

            try {
                JSONArray array = obj.getJSONArray("circuits");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject circuit_obj = array.getJSONObject(i);

                    CDLCircuit circuit = jsonParseToCircuit(circuit_obj);
                    m_circuits.add(circuit);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // team
        else if ("get_pickup_team_list.asp".equals(request.url)) {
            // Teams are parsed inline and need membercount, messagecount and status as ints
            // besides id, name and image.
            m_teams = new ArrayList<CDLTeam>();

            try {
                JSONArray array = obj.getJSONArray("teams");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject team_obj = array.getJSONObject(i);

                    CDLTeam team = new CDLTeam();

                    team.identity = team_obj.getInt("id");
                    team.name = team_obj.getString("name");

                    JSONObject image_obj = team_obj.getJSONObject("image");
                    CDLImage img = new CDLImage();
                    img.identity = image_obj.getInt("id");
                    if (img.identity != 0) {
                        img.url = image_obj.getString("url");
                        team.imageIcon = img;
                    }

                    team.membercount = team_obj.getInt("membercount");
                    team.messagecount = team_obj.getInt("messagecount");
                    team.status = team_obj.getInt("status");

                    m_teams.add(team);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // new machine
        else if ("get_new_machine_list.asp".equals(request.url)) {
            // The new machine endpoint uses the same machines key and parser as the pickup
            // machines but stores into m_newmachines.
            m_newmachines = new ArrayList<CDLMachine>();

            try {
                JSONArray array = obj.getJSONArray("machines");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject machine_obj = array.getJSONObject(i);

                    CDLMachine machine = jsonParseToMachine(machine_obj);
                    m_newmachines.add(machine);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // event
        else if ("get_pickup_event_list.asp".equals(request.url)) {
            m_events = new ArrayList<CDLEvent>();

            try {
                JSONArray array = obj.getJSONArray("events");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject event_obj = array.getJSONObject(i);

                    CDLEvent event = jsonParseToEvent(event_obj);
                    m_events.add(event);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // diary
        else if ("get_pickup_diary_list.asp".equals(request.url)) {
            m_diaries = new ArrayList<CDLDiary>();

            try {
                JSONArray array = obj.getJSONArray("diaries");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject diary_obj = array.getJSONObject(i);

                    CDLDiary diary = jsonParseToDiary(diary_obj);
                    m_diaries.add(diary);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }

        // banner
        else if ("get_banner.asp".equals(request.url)) {
            // Each banner goes through jsonParseToBanner in the order returned, so the first
            // banner in the response is the one displayed.
            m_banners = new ArrayList<CDLBanner> ();

            try {
                JSONArray array = obj.getJSONArray("banners");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject banner_obj = array.getJSONObject(i);

                    CDLBanner diary = jsonParseToBanner(banner_obj);
                    m_banners.add(diary);
                }
                checkLoadEnd();
            } catch (Exception e) {
                didError(request, null);
            }
        }
    }

    /**
     * Called by the request layer; the work is posted to the UI thread because
     * receiveSuccessAPIOnMainThread changes the fields and replaces the list view's adapter.
     */
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject obj) {
        // Without an attached activity there is no UI thread handle and no list to update, so the
        // response is dropped and its field stays null.
        if(this.getActivity() == null){
            return;
        }

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, obj);
            }
        });
    }

    /**
     * Shows the maintenance alert with the response object; the field this request cleared stays
     * null, so checkLoadEnd waits until a pull to refresh or the next creation requests it again.
     */
    @Override
    public void didMaintenance(final CDLAPIRequest request, final JSONObject obj) {
        CDLAlertUtils.showMaintenanceAlert(this, obj);
    }

    /**
     * A connection failure likewise leaves the section's field null and only shows an alert.
     */
    @Override
    public void didConnectionError(final CDLAPIRequest request, final VolleyError volleyError) {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    /**
     * Also called from receiveSuccessAPIOnMainThread with a null error when parsing fails; in that
     * case the section's field is already a list.
     */
    @Override
    public void didError(final CDLAPIRequest request, final VolleyError volleyError) {
        CDLAlertUtils.showServerErrorAlert(this);
    }

    // CDLTopAdapterListener
    @Override
	public void onMachine(CDLMachine machine)
	{
        // Adapter and banner callbacks each push a detail screen for the given object with a fresh
        // back image. The object is passed on as given, and when it comes from onBannerAction it
        // carries only an identity.
        CDLMachineDetailFragment fragment = new CDLMachineDetailFragment();
        fragment.setBackImage(this.makeBackImage());
        fragment.setMachine(machine);
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

    @Override
	public void onRacer(CDLRacer racer)
	{
        // Same pattern as onMachine; the methods below differ only in the fragment type and
        // setter.
        CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
        fragment.setBackImage(this.makeBackImage());
		fragment.setRacer(racer);
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

    @Override
	public void onPart(CDLPart part)
	{
        CDLPartDetailFragment fragment = new CDLPartDetailFragment();
        fragment.setBackImage(this.makeBackImage());
		fragment.setPart(part);
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

    @Override
	public void onCircuit(CDLCircuit circuit)
	{
        CDLCircuitDetailFragment fragment = new CDLCircuitDetailFragment();
        fragment.setBackImage(this.makeBackImage());
		fragment.setCircuit(circuit);
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

    @Override
	public void onTeam(CDLTeam team) {
        CDLTeamDetailFragment fragment = new CDLTeamDetailFragment();
        fragment.setBackImage(this.makeBackImage());
		fragment.setTeam(team);
		CDLFragmentManager.pushRootFragment(this, fragment);
	}

    @Override
    public void onEvent(CDLEvent event)
    {
        CDLEventDetailFragment fragment = new CDLEventDetailFragment();
        fragment.setBackImage(this.makeBackImage());
        fragment.setEvent(event);
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void onDiary(CDLDiary diary){
        CDLDiaryDetailFragment fragment = new CDLDiaryDetailFragment();
        fragment.setBackImage(this.makeBackImage());
        fragment.setDiary(diary);
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void onSearchMachine(){
        // The search screen is set up by an int type: 1 here, 2 for parts, 3 for circuits and 5
        // for diaries.
        CDLSearchTagFragment fragment = new CDLSearchTagFragment();
        fragment.setBackImage(this.makeBackImage());
        fragment.setType(1);
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void onSearchPart(){
        CDLSearchTagFragment fragment = new CDLSearchTagFragment();
        fragment.setBackImage(this.makeBackImage());
        fragment.setType(2);
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void onSearchCircuit(){
        CDLSearchTagFragment fragment = new CDLSearchTagFragment();
        fragment.setBackImage(this.makeBackImage());
        fragment.setType(3);
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    @Override
    public void onSearchDiary(){
        CDLSearchTagFragment fragment = new CDLSearchTagFragment();
        fragment.setBackImage(this.makeBackImage());
        fragment.setType(5);
        CDLFragmentManager.pushRootFragment(this, fragment);
    }

    /**
     * Builds a new back image on each call, pointing at the common_ic_top4 drawable resource with
     * frame off, so each pushed screen gets its own instance.
     */
    public CDLBackImage makeBackImage()
    {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_top4;
        backImage.frame = false;
        return backImage;
    }
}
