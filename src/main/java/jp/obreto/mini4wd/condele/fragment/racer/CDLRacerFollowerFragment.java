/*
 * Shows a paged list of racers fetched for one racer from the follower-list endpoint, with a count
 * header, and lets the user follow or unfollow each entry. The racer comes from setRacer or, after
 * recreation, from the id that onCreate restores. onActivityCreated sends a first-page request and
 * a count request, and onScrollBottom adds further pages. didReceive moves every reply to the UI
 * thread, where receiveSuccessAPIOnMainThread updates m_followers, m_nCount or a follow flag and
 * refreshes the adapter. m_bLoading and m_bLoadEnd decide whether another page may be requested.
 */
package jp.obreto.mini4wd.condele.fragment.racer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.racer.CDLRacerFollowerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Observes CDLObserverCenter only between onAttach and onDetach.
 */
public class CDLRacerFollowerFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLRacerFollowerAdapter.CDLRacerFollowerAdapterListener, AdapterView.OnItemClickListener, Observer
{
    /**
     * Sent as num. A reply with fewer racers than this ends paging.
     */
    private static final int LOAD_COUNT = 20;
    /**
     * Bundle key under which the racer's identity is kept across recreation.
     */
    protected static final String SAVE_RACER_ID = "save_racer_id";

    protected ArrayList<CDLRacer> m_followers = null;
    protected CDLRacerFollowerAdapter m_adapter = null;
    protected CDLRacer m_racer = null;
    /**
     * Raised by update on an EditFollowDetail event, forcing a reload at the next
     * onActivityCreated.
     */
    protected boolean m_bIsUpdate = false;
    /**
     * Guards against a second scroll load while one is pending. Success, didError and
     * didConnectionError all clear it for the list endpoint.
     */
    private boolean m_bLoading = false;
    /**
     * Set once a page returns fewer than LOAD_COUNT racers. It hides the footer and blocks scroll
     * loads until the next request resets it.
     */
    private boolean m_bLoadEnd = false;
    /**
     * Follower total from the count endpoint, carried by the header row; it stays 0 until the
     * reply comes.
     */
    private int m_nCount = 0;

    public CDLRacerFollowerFragment()
    {
        super();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The cast expects data to be a CDLObserverEvent; event names other than EditFollowDetail
        // do nothing.
        CDLObserverEvent ev = (CDLObserverEvent)data;
        if ("EditFollowDetail".equals(ev.name))
        {
            this.m_bIsUpdate = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Nothing is saved when no racer was set, so onCreate then looks up id 0.
        if (this.m_racer != null)
        {
            outState.putInt(SAVE_RACER_ID, this.m_racer.identity);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        CDLObserverCenter.observer().addObserver(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        CDLObserverCenter.observer().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A racer set before creation wins. Otherwise it is looked up by the saved id, and a null
        // result makes both fetch methods return without a request.
        if ((this.m_racer == null) && (savedInstanceState != null))
        {
            this.m_racer = CDLRacerDetailManager.sharedManager().getRacer(savedInstanceState.getInt(SAVE_RACER_ID, 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        this.setTitle("OWNER FOLLOWER");

        // A reload happens on first creation or after EditFollowDetail; otherwise the pages
        // already in m_followers are reused.
        if ((m_followers == null) || (this.m_bIsUpdate))
        {
            this.getFollowerList(true);
            this.getFollowerCount();
            this.m_bIsUpdate = false;
        }

        this.m_listView.setOnItemClickListener(this);

        // Runs before any reply so the current rows appear immediately; each later reply rebuilds
        // the adapter again.
        this.makeAdapter();
    }

    @Override
    public void onScrollBottom()
    {
        super.onScrollBottom();

        // Ignored by getFollowerList(false) while loading, after the last page, or before the
        // first page exists.
        this.getFollowerList(false);
    }

    public void setRacer(CDLRacer racer)
    {
        this.m_racer = racer;
    }

    /**
     * Replaces the adapter on every call. For 2 followers with paging finished the rows are
     * header, follower 0 and follower 1 with no footer, so list position 2 holds m_followers entry
     * 1.
     */
    public void makeAdapter()
    {
        this.setScrollPrice();

        List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();

        // row types: 0 = header, 1 = racer, 2 = loading footer
        CDLTypeAdapterData headerData = new CDLTypeAdapterData();
        headerData.type = 0;
        headerData.ln = this.m_nCount;
        list.add(headerData);

        if (this.m_followers != null)
        {
            for (int i = 0; i < this.m_followers.size(); i++)
            {
                CDLTypeAdapterData cellData = new CDLTypeAdapterData();
                cellData.type = 1;
                // onItemClick uses this value to fetch the follower from m_followers.
                cellData.ln = i;
                list.add(cellData);
            }
        }

        // No footer row once the last page has arrived.
        if (!this.m_bLoadEnd)
        {
            CDLTypeAdapterData footerData = new CDLTypeAdapterData();
            footerData.type = 2;
            list.add(footerData);
        }

        this.m_adapter = new CDLRacerFollowerAdapter(this.getActivity(), 0, list);
        this.m_adapter.setListener(this);
        this.m_adapter.setFollowers(this.m_followers);

        this.m_listView.setAdapter(m_adapter);

        this.resetScrollPrice();
    }

    /**
     * Background image given to the detail screen opened from a follower row.
     */
    public CDLBackImage makeBackImage()
    {
        CDLBackImage backImg = new CDLBackImage();
        backImg.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImg.resId = R.drawable.common_ic_follower4;
        backImg.frame = false;
        return backImg;
    }

    @Override
    public void racerFollowerAdapter_onFollow(ArrayAdapter adapter, int position)
    {
        // The position indexes m_followers directly; anything past its end is ignored.
        if (this.m_followers.size() <= position)
        {
            return;
        }
        CDLRacer follow = this.m_followers.get(position);
        // Nothing is sent for the signed-in racer's own row; for other rows the current follow
        // flag chooses between the two requests.
        if (follow.identity != CDLAccountManager.accountManager().getRacer().identity)
        {
            if (follow.follow)
            {
                this.delFollow(follow);
            }
            else
            {
                this.setFollow(follow);
            }
        }
    }

    public void setFollow(CDLRacer follow)
    {
        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "set_racer_follow.asp";
        req.listener = this;
        // The racer object rides along as userInfo, so the reply updates this same object.
        req.userInfo = follow;
        req.values.put("followracerid", "" + follow.identity);
        CDLAPI.apiManager().request(req);
    }

    public void delFollow(CDLRacer follow)
    {
        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "del_racer_follow.asp";
        req.listener = this;
        req.userInfo = follow;
        req.values.put("followracerid", "" + follow.identity);
        CDLAPI.apiManager().request(req);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The racer index is read from the row data because list positions include the header row.
        CDLTypeAdapterData adaData = (CDLTypeAdapterData)this.m_adapter.getItem(position);
        // Only racer rows open a detail screen.
        if (adaData.type == 1)
        {
            CDLRacer follow = this.m_followers.get(adaData.ln);

            CDLRacerDetailFragment f = new CDLRacerDetailFragment();
            f.setRacer(follow);
            f.setBackImage(this.makeBackImage());
            CDLFragmentManager.pushRootFragment(this, f);
        }
    }

    public void getFollowerCount()
    {
        if (this.m_racer == null)
        {
            return;
        }

        // Counted independently of the list, so the count and list replies can arrive in either
        // order; each one rebuilds the adapter.
        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_racer_follower_count.asp";
        req.listener = this;
        req.values.put("racerid", "" + this.m_racer.identity);
        CDLAPI.apiManager().request(req);
    }

    public void getFollowerList(boolean isNew)
    {
        if (this.m_racer == null)
        {
            return;
        }

        // Scroll loads stop while one is in flight, after the last page, or before the first page.
        // A NEW load is never blocked here.
        if ((!isNew) && ((this.m_bLoadEnd) || (this.m_bLoading) || (this.m_followers == null)))
        {
            return;
        }

        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "get_racer_follower_list_offset.asp";
        req.listener = this;
        req.values.put("racerid", "" + this.m_racer.identity);
        req.values.put("num", "" + LOAD_COUNT);

        this.m_bLoading = true;
        // Reset for every request, so a fresh load shows the footer again even after the end was
        // reached.
        this.m_bLoadEnd = false;

        if (isNew)
        {
            // The loading indicator appears only for the first page.
            req.isShowLoading = true;
            req.userInfo = "NEW";

            req.values.put("offset", "" + 1);
        }
        else
        {
            req.isShowLoading = false;
            req.userInfo = "ADD";

            // Offsets are 1-based: with 40 followers loaded, the next request asks from offset 41.
            req.values.put("offset", "" + (this.m_followers.size() + 1));
        }

        CDLAPI.apiManager().request(req);
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject response)
    {
        if ("get_racer_follower_list_offset.asp".equals(request.url))
        {
            try
            {
                // NEW starts a fresh list, while ADD keeps appending to the existing one.
                if ("NEW".equals(request.userInfo))
                {
                    this.m_followers = new ArrayList<CDLRacer>();
                }

                JSONArray racers = response.getJSONArray("racers");
                for (int i = 0; i < racers.length(); i++)
                {
                    JSONObject oRacer = racers.getJSONObject(i);

                    CDLRacer racer = new CDLRacer();
                    racer.identity = oRacer.getInt("id");
                    racer.name = oRacer.getString("name");

                    JSONObject oImg = oRacer.getJSONObject("image");
                    CDLImage image = new CDLImage();
                    image.identity = oImg.getInt("id");
                    // When the image id is 0, no url is read and imageIcon stays unset.
                    if (image.identity != 0)
                    {
                        image.url = oImg.getString("url");
                        racer.imageIcon = image;
                    }

                    // A follow value of 1 means followed; anything else means not followed.
                    racer.follow = (oRacer.getInt("follow") == 1) ? true : false;

                    this.m_followers.add(racer);
                }

                this.m_bLoading = false;

                // A page of fewer than 20, including an empty one, ends paging. A last page of
                // exactly 20 needs one more, empty request before paging stops.
                if (racers.length() < LOAD_COUNT)
                {
                    this.m_bLoadEnd = true;
                }

                this.makeAdapter();
            }
            catch (Exception e)
            {
                // A malformed reply goes to didError, which clears m_bLoading and alerts.
                // Followers parsed before the failure stay in the list, but no adapter rebuild
                // happens.
                this.didError(request, null);
            }
        }
        else if ("get_racer_follower_count.asp".equals(request.url))
        {
            try
            {
                this.m_nCount = response.getInt("count");
                this.makeAdapter();
            }
            catch (Exception e)
            {
                this.didError(request, null);
            }
        }
        else if ("del_racer_follow.asp".equals(request.url))
        {
            // Posts the event name that update listens for.
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            CDLRacer follow = (CDLRacer)request.userInfo;
            // The flag changes on the object already in m_followers, and then the adapter is only
            // told to redraw.
            follow.follow = false;
            if (this.m_adapter != null)
            {
                this.m_adapter.notifyDataSetChanged();
            }
        }
        else if ("set_racer_follow.asp".equals(request.url))
        {
            CDLObserverCenter.observer().postNotify("EditFollowDetail");

            CDLRacer follow = (CDLRacer)request.userInfo;
            follow.follow = true;
            if (this.m_adapter != null)
            {
                this.m_adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest req, final JSONObject json)
    {
        // A reply is dropped if the fragment is no longer attached to an activity.
        if (this.getActivity() == null)
        {
            return;
        }

        // Handling runs on the UI thread because it swaps the list view's adapter.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(req, json);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject response)
    {
        CDLAlertUtils.showMaintenanceAlert(this, response);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error)
    {
        // Only a failed list request clears m_bLoading, so scrolling can retry that page; other
        // failures only show the alert.
        if ("get_racer_follower_list_offset.asp".equals(request.url))
        {
            this.m_bLoading = false;
        }
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error)
    {
        // Parse failures in receiveSuccessAPIOnMainThread also land here, with error null.
        if ("get_racer_follower_list_offset.asp".equals(request.url))
        {
            this.m_bLoading = false;
        }
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
