/*
 * Shows one racer's newest posts (machines, parts, circuits, events and diaries) as a paged list
 * with three items per row. onActivityCreated asks the API for the first 30 entries through
 * getNewList. The response arrives in didReceive, moves to the UI thread, is parsed into m_items
 * by receiveSuccessAPIOnMainThread, and is turned into list rows by makeAdapter. Reaching the
 * bottom of the list requests the next 30 through getAddList, and loadCount keeps the request
 * offsets and the end-of-list test in step. Edit and delete notifications about the logged-in
 * racer's own posts set m_bIsUpdate, and the next onActivityCreated then reloads from the first
 * page.
 */
package jp.obreto.mini4wd.condele.fragment.racer;

import android.app.Activity;
import android.os.Bundle;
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
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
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
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerNewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own API request listener, as the adapter's tap listener, and as an Observer of
 * CDLObserverCenter for change notifications.
 */
public class CDLRacerNewFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLRacerNewAdapter.CDLRacerNewAdapterListener, Observer{
    
    /**
     * Bundle key for the racer identity; onSaveInstanceState writes it and onCreate reads it back
     * to find the racer again after recreation.
     */
    protected final static String SAVE_RACER_ID = "save_racer_id";
    /**
     * Size of the first page, and also the base of every later offset and every full-page check.
     */
    private static final int CDL_LOAD_RACER_NEW_COUNT = 30;
    /**
     * Size of each page requested after the first.
     */
    private static final int CDL_LOAD_RACER_ADD_COUNT = 30;
    
    /**
     * Null means nothing has loaded yet, which is different from an empty list; a "New" response
     * replaces the list and an "Add" response appends to it.
     */
    protected ArrayList<CDLItem> m_items = null;
    protected CDLRacer m_racer = null;
    
    protected CDLRacerNewAdapter m_adapter = null;
    
    /**
     * Set by update() when a watched notification concerns this racer; onActivityCreated clears it
     * after it starts a reload.
     */
    protected boolean m_bIsUpdate = false;
    
    /**
     * True once a response brings back fewer items than full pages would give; makeAdapter then
     * leaves out the footer row.
     */
    boolean m_isLoadEnd = false;
    /**
     * Number of extra pages requested after the first. onScrollBottom raises it before calling
     * getAddList, and a failed "Add" request lowers it again, so it can run ahead of the data
     * while a request is in flight.
     */
    private int loadCount = 0;
    
    /**
     * Runs when CDLObserverCenter notifies; data is cast to CDLObserverEvent. Nothing is fetched
     * here, because the reload is left to the next onActivityCreated.
     */
    public void update(Observable observable, Object data) {
        CDLObserverEvent _event = (CDLObserverEvent)data;
        boolean _isTarget = false;
        if ("DeleteSelfMachine".equals(_event.name)) {
            _isTarget = true;
        }
        else if ("EditSelfMachine".equals(_event.name)) {
            _isTarget = true;
        }
        else if ("DeleteSelfPart".equals(_event.name)) {
            _isTarget = true;
        }
        else if ("EditSelfPart".equals(_event.name)) {
            _isTarget = true;
        }
        else if ("DeleteSelfCircuit".equals(_event.name)) {
            _isTarget = true;
        }
        else if ("EditSelfCircuit".equals(_event.name)) {
            _isTarget = true;
        }
        
        // Leaves on any event name other than the six self edit/delete names, and also when no
        // racer is set yet.
        if (!_isTarget || m_racer == null) {
            return;
        }
        
        // Only the logged-in racer's own list needs reloading
        CDLRacer _userManager = CDLAccountManager.accountManager().getRacer();
        // Compares plain int identities, so a notification about another racer's page leaves the
        // flag unchanged.
        if (m_racer.identity != _userManager.identity) {
            return;
        }
        
        // This only marks the list as stale; nothing reloads until onActivityCreated runs again.
        m_bIsUpdate = true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // With no racer set, nothing is saved, and onCreate's lookup then falls back to the
        // default identity 0.
        if (m_racer != null) {
            savedInstanceState.putInt(SAVE_RACER_ID, m_racer.identity);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers on attach and unregisters in onDetach, so notifications reach the fragment
        // only while it is attached.
        CDLObserverCenter.observer().addObserver(this);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        CDLObserverCenter.observer().deleteObserver(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Restores only when setRacer has not already supplied a racer. The saved identity is
        // looked up again through CDLRacerDetailManager rather than taken from the bundle.
        if (m_racer == null && savedInstanceState != null) {
            m_racer = CDLRacerDetailManager.sharedManager().getRacer(savedInstanceState.getInt(SAVE_RACER_ID, 0));
        }
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setTitle("OWNER NEW");
        
        // First creation always loads. Clearing the flag here drops any notification that arrived
        // before this load, because the fresh request already reflects it.
        if (m_items == null) {
            getNewList();
            m_bIsUpdate = false;
        }
        else if (m_bIsUpdate) {
            getNewList();
            m_bIsUpdate = false;
        }
        
        // Runs before any response arrives, so a first load shows only the header row until
        // receiveSuccessAPIOnMainThread calls makeAdapter again.
        makeAdapter();
    }
    
    /**
     * Must be called before the fragment is created for the list to load, because getNewList
     * returns silently while m_racer is null.
     */
    public void setRacer(CDLRacer p_racer) {
        m_racer = p_racer;
    }
    
    /**
     * Rebuilds the row list from scratch each time and builds a new adapter, instead of updating
     * the old one. setScrollPrice is called before the adapter is swapped and resetScrollPrice
     * after it.
     */
    public void makeAdapter() {
        List<CDLAdapterData> _list = new ArrayList<CDLAdapterData>();
        
        setScrollPrice();
        
        {
            // header row
            CDLTypeAdapterData _typeadapterdata = new CDLTypeAdapterData();
            _typeadapterdata.type = 0;
            
            _list.add(_typeadapterdata);
        }
        
        if (m_items != null) {
            // one data row per three items
            for (int i=0;i<(m_items.size() + 2) / 3;++i) {
                CDLTypeAdapterData _typeadapterdata = new CDLTypeAdapterData();
                _typeadapterdata.type = 1;
                _typeadapterdata.ln = i;
                
                _list.add(_typeadapterdata);
            }
            
            // The footer is added only while more pages may exist. When m_items is null, neither
            // data rows nor a footer are added.
            if (!m_isLoadEnd) {
                // footer row
                CDLTypeAdapterData _typeadapterdata = new CDLTypeAdapterData();
                _typeadapterdata.type = 2;
                
                _list.add(_typeadapterdata);
            }
        }
        
        m_adapter = new CDLRacerNewAdapter(getActivity(), 0, _list);
        m_adapter.setListener(this);
        // The adapter receives both the row descriptors and the full item list, and the rows refer
        // to items only by row index.
        m_adapter.setItems(m_items);
        m_listView.setAdapter(m_adapter);
        
        resetScrollPrice();
    }
    
    /**
     * Builds a new background description on every call: a drawable resource with no frame, passed
     * to each detail fragment opened from this list.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage _backimage = new CDLBackImage();
        _backimage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        _backimage.resId = R.drawable.common_ic_list4;
        _backimage.frame = false;
        
        return _backimage;
    }
    
    /**
     * position indexes m_items directly, so it must be an item index and not a row index.
     * Positions past the end are ignored.
     */
    public void racerNewAdapter_onItem(ArrayAdapter adapter, int position) {
        if (m_items.size() <= position) {
            return;
        }
        
        CDLItem _bestitem = m_items.get(position);
        
        // item types: 1 machine, 2 part, 3 circuit, 5 event, 6 diary
        if (_bestitem.type == 1) {
            // The cast matches the type number set when the entry was parsed, so the object is
            // always the class that this branch expects.
            CDLMachine _post = (CDLMachine)_bestitem.object;
            
            CDLMachineDetailFragment _fragment = new CDLMachineDetailFragment();
            _fragment.setMachine(_post);
            _fragment.setBackImage(makeBackImage());
            
            // Each branch pushes its detail fragment over this one through CDLFragmentManager; an
            // item with any other type number does nothing.
            CDLFragmentManager.pushRootFragment(this, _fragment);
        }
        else if (_bestitem.type == 2) {
            CDLPart _post = (CDLPart)_bestitem.object;
            
            CDLPartDetailFragment _fragment = new CDLPartDetailFragment();
            _fragment.setPart(_post);
            _fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, _fragment);
        }
        else if (_bestitem.type == 3) {
            CDLCircuit _post = (CDLCircuit)_bestitem.object;
            
            CDLCircuitDetailFragment _fragment = new CDLCircuitDetailFragment();
            _fragment.setCircuit(_post);
            _fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, _fragment);
        }
        else if (_bestitem.type == 5) {
            CDLEvent _post = (CDLEvent)_bestitem.object;
            
            CDLEventDetailFragment _fragment = new CDLEventDetailFragment();
            _fragment.setEvent(_post);
            _fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, _fragment);
        }
        else if (_bestitem.type == 6) {
            CDLDiary _post = (CDLDiary)_bestitem.object;
            
            CDLDiaryDetailFragment _fragment = new CDLDiaryDetailFragment();
            _fragment.setDiary(_post);
            _fragment.setBackImage(makeBackImage());
            
            CDLFragmentManager.pushRootFragment(this, _fragment);
        }
    }
    
    /**
     * Loads the first page: offset 1, which makes offsets start at 1, and count 30. The "New" tag
     * tells the response handler to replace m_items and reset loadCount, and it shows the loading
     * indicator.
     */
    public void getNewList() {
        if (m_racer == null) {
            return;
        }
        
        CDLAPIRequest _request = new CDLAPIRequest();
        _request.url = "get_racer_new_set_list_offset.asp";
        _request.listener = this;
        _request.values.put("racerid", "" + m_racer.identity);
        _request.values.put("offset", "" + 1);
        _request.values.put("num", "" + CDL_LOAD_RACER_NEW_COUNT);
        _request.userInfo = "New";
        _request.isShowLoading = true;
        CDLAPI.apiManager().request(_request);
    }
    
    /**
     * Expects loadCount to have been raised already. loadCount 1 gives offset 30 + 0·30 + 1 = 31,
     * and loadCount 2 gives 61. No loading indicator is shown for these pages.
     */
    public void getAddList() {
        if (m_racer == null) {
            return;
        }
        
        CDLAPIRequest _request = new CDLAPIRequest();
        _request.url = "get_racer_new_set_list_offset.asp";
        _request.listener = this;
        _request.values.put("racerid", "" + m_racer.identity);
        _request.values.put("offset", "" + (CDL_LOAD_RACER_NEW_COUNT + (loadCount - 1) * CDL_LOAD_RACER_ADD_COUNT + 1));
        _request.values.put("num", "" + CDL_LOAD_RACER_ADD_COUNT);
        _request.userInfo = "Add";
        _request.isShowLoading = false;
        CDLAPI.apiManager().request(_request);
    }
    
    /**
     * Asks for more only when the item count equals what full pages would give. With loadCount 0
     * and 30 items, 30 == 30, so a request goes out and loadCount becomes 1. Later bottom events
     * then expect 60 and see 30, so no duplicate request is sent while that page is pending.
     */
    public void onScrollBottom() {
        if (m_items == null) {
            return;
        }
        
        if (CDL_LOAD_RACER_NEW_COUNT + loadCount * CDL_LOAD_RACER_ADD_COUNT == m_items.size()) {
            super.onScrollBottom();
            
            loadCount++;
            getAddList();
        }
    }

    /**
     * Runs on the UI thread and handles only the paging endpoint. The cast of userInfo to String
     * relies on the request methods above, which always set a String tag.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject object) {
        if ("get_racer_new_set_list_offset.asp".equals(request.url)) {
            try {
                if (((String)request.userInfo).equals("New")) {
                    // A "New" response starts an empty list and resets paging, so pages appended
                    // before are discarded.
                    m_items = new ArrayList<CDLItem>();
                    
                    loadCount = 0;
                }
                
                // Every date field is parsed with this pattern; text that does not match throws,
                // and the catch below handles it.
                SimpleDateFormat _df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                JSONArray _data = object.getJSONArray("sets");
                for (int i=0;i<_data.length();++i) {
                    JSONObject _json = _data.getJSONObject(i);
                    // org.json's isNull is true for a missing key as well as for JSON null.
                    // Entries with no type or an unrecognised type are skipped and do not add to
                    // m_items.
                    String _type = _json.isNull("type") ? null : _json.getString("type");
                    if (_type != null) {
                        if (_type.equals("machine")) {
                            CDLItem _item = new CDLItem();
                            _item.type = 1;
                            
                            CDLMachine _post = new CDLMachine();
                            _post.identity = _json.getInt("id");
                            _post.name = _json.getString("name");
                            
                            {
                                String _value = _json.isNull("regist") ? null : _json.getString("regist");
                                if (_value != null) {
                                    Calendar _calendar = Calendar.getInstance();
                                    // The Calendar step hands back the same instant that the parse
                                    // produced.
                                    _calendar.setTime(new Date(_df.parse(_value).getTime()));
                                    _post.dateregist = _calendar.getTime();
                                }
                            }
                            
                            {
                                // getJSONObject throws if "image" is absent, which sends the whole
                                // response to didError. An image id of 0 means no image, and then
                                // none is attached.
                                JSONObject _imagejson = _json.getJSONObject("image");
                                int _imageid = _imagejson.getInt("id");
                                if (_imageid != 0) {
                                    CDLImage _image = new CDLImage();
                                    _image.identity = _imageid;
                                    _image.url = _imagejson.getString("url");
                                    _post.images.add(_image);
                                }
                            }
                            
                            _item.object = _post;
                            
                            m_items.add(_item);
                        }
                        else if (_type.equals("part")) {
                            CDLItem _item = new CDLItem();
                            _item.type = 2;
                            
                            CDLPart _post = new CDLPart();
                            _post.identity = _json.getInt("id");
                            _post.name = _json.getString("name");
                            
                            {
                                String _value = _json.isNull("regist") ? null : _json.getString("regist");
                                if (_value != null) {
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTime(new Date(_df.parse(_value).getTime()));
                                    _post.dateregist = _calendar.getTime();
                                }
                            }
                            
                            {
                                JSONObject _imagejson = _json.getJSONObject("image");
                                int _imageid = _imagejson.getInt("id");
                                if (_imageid != 0) {
                                    CDLImage _image = new CDLImage();
                                    _image.identity = _imageid;
                                    _image.url = _imagejson.getString("url");
                                    // A part stores a single image field, while the other post
                                    // types add to an images list.
                                    _post.image = _image;
                                }
                            }
                            
                            _item.object = _post;
                            
                            m_items.add(_item);
                        }
                        else if (_type.equals("circuit")) {
                            CDLItem _item = new CDLItem();
                            _item.type = 3;
                            
                            CDLCircuit _post = new CDLCircuit();
                            _post.identity = _json.getInt("id");
                            _post.name = _json.getString("name");
                            
                            {
                                String _value = _json.isNull("regist") ? null : _json.getString("regist");
                                if (_value != null) {
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTime(new Date(_df.parse(_value).getTime()));
                                    _post.dateregist = _calendar.getTime();
                                }
                            }
                            
                            {
                                JSONObject _imagejson = _json.getJSONObject("image");
                                int _imageid = _imagejson.getInt("id");
                                if (_imageid != 0) {
                                    CDLImage _image = new CDLImage();
                                    _image.identity = _imageid;
                                    _image.url = _imagejson.getString("url");
                                    _post.images.add(_image);
                                }
                            }
                            
                            _item.object = _post;
                            
                            m_items.add(_item);
                        }
                        else if (_type.equals("event")) {
                            CDLItem _item = new CDLItem();
                            _item.type = 5;
                            
                            CDLEvent _post = new CDLEvent();
                            _post.identity = _json.getInt("id");
                            _post.name = _json.getString("name");
                            
                            {
                                String _value = _json.isNull("regist") ? null : _json.getString("regist");
                                if (_value != null) {
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTime(new Date(_df.parse(_value).getTime()));
                                    _post.dateregist = _calendar.getTime();
                                }
                            }
                            
                            {
                                JSONObject _imagejson = _json.getJSONObject("image");
                                int _imageid = _imagejson.getInt("id");
                                if (_imageid != 0) {
                                    CDLImage _image = new CDLImage();
                                    _image.identity = _imageid;
                                    _image.url = _imagejson.getString("url");
                                    _post.images.add(_image);
                                }
                            }
                            
                            _item.object = _post;
                            
                            m_items.add(_item);
                        }
                        else if (_type.equals("diary")) {
                            CDLItem _item = new CDLItem();
                            _item.type = 6;
                            
                            CDLDiary _post = new CDLDiary();
                            _post.identity = _json.getInt("id");
                            _post.name = _json.getString("name");
                            // mood must be present as an int, or the response fails.
                            _post.mood = _json.getInt("mood");
                            
                            {
                                // A null or missing lock leaves dateLock null; otherwise it is
                                // parsed with the same date pattern.
                                if (_json.isNull("lock")) {
                                    _post.dateLock = null;
                                }
                                else {
                                    String _value = _json.getString("lock");
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTime(new Date(_df.parse(_value).getTime()));
                                    _post.dateLock = _calendar.getTime();
                                }
                            }
                            
                            {
                                String _value = _json.isNull("regist") ? null : _json.getString("regist");
                                if (_value != null) {
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTime(new Date(_df.parse(_value).getTime()));
                                    _post.dateregist = _calendar.getTime();
                                }
                            }
                            
                            {
                                JSONObject _imagejson = _json.getJSONObject("image");
                                int _imageid = _imagejson.getInt("id");
                                if (_imageid != 0) {
                                    CDLImage _image = new CDLImage();
                                    _image.identity = _imageid;
                                    _image.url = _imagejson.getString("url");
                                    _post.images.add(_image);
                                }
                            }
                            
                            _item.object = _post;
                            
                            m_items.add(_item);
                        }
                    }
                }

                // Sets the end flag from the item count after this page. For example, with
                // loadCount 1 a full reply gives 60 == 60 and more may follow, while a reply of 12
                // gives 42 and ends paging. Skipped entries also lower the count.
                if (m_items.size() == CDL_LOAD_RACER_NEW_COUNT + loadCount * CDL_LOAD_RACER_ADD_COUNT) {
                    m_isLoadEnd = false;
                }
                else {
                    m_isLoadEnd = true;
                }
                
                makeAdapter();
            }
            catch (Exception e) {
                didError(request, null);
            }
        }
    }
    
    /**
     * Called with the API result and forwarded to the UI thread with runOnUiThread. A detached
     * fragment has no activity, so the result is dropped.
     */
    public void didReceive(final CDLAPIRequest request, final JSONObject object) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, object);
            }
        });
    }

    /**
     * Shows the maintenance alert with the server's response object.
     */
    public void didMaintenance(CDLAPIRequest request, JSONObject object) {
        CDLAlertUtils.showMaintenanceAlert(this, object);
    }

    /**
     * Undoes the loadCount increment for a failed page. For example, if the page at offset 31
     * fails, loadCount goes back to 0, so the next bottom event passes the 30-item check again and
     * retries offset 31.
     */
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        if ("Add".equals(request.userInfo)) {
            loadCount--;
        }
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    /**
     * Also reached from the parse catch with a null error. It applies the same loadCount rollback
     * for "Add" before showing the server error alert.
     */
    public void didError(CDLAPIRequest request, VolleyError error) {
        if ("Add".equals(request.userInfo)) {
            loadCount--;
        }
        CDLAlertUtils.showServerErrorAlert(this);
    }

}
