/*
 * Shows picked-up racers, one per row, and lets the user open a racer's detail screen or follow
 * and unfollow a racer from its row. The list comes from getPickUpRacerList, which is sent with
 * the signed-in racer's id. Follow changes go through setFollow and delFollow. All three replies
 * come through didReceive, which posts to the UI thread, where receiveSuccessAPIOnMainThread
 * chooses a branch by the request url. A list reply replaces m_racers and rebuilds the adapter,
 * while a follow reply triggers a new list request, so the follow flags always come from the
 * server. m_racers is null while no list is held.
 */
package jp.obreto.mini4wd.condele.fragment.top;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.top.CDLTopRacerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLTopRacerFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener, CDLTopRacerAdapter.CDLTopRacerAdapterListener {
    /**
     * Parsed racers in server order, with follow flags as last reported. It is null before the
     * first parse and during each reload.
     */
    private ArrayList<CDLRacer> m_racers = null;
    private CDLTopRacerAdapter m_adapter = null;

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();

        getPickUpRacerList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("PICKUP OWNER");
        setPullToRefresh(true);

        // Requests only when no list is held; makeAdapter still runs at once and shows just the
        // leading entry until the reply is parsed.
        if (m_racers == null) getPickUpRacerList();

        makeAdapter();
    }

    public void makeAdapter() {
        // The adapter replacement is kept between setScrollPrice and resetScrollPrice.
        setScrollPrice();

        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
        data.add(new CDLCommonAdapterData());
        if (m_racers != null) {
            // One racer a row after the leading entry.
            for (int i = 0; i < m_racers.size(); i++)
                data.add(new CDLCommonAdapterData());
        }

        m_adapter = new CDLTopRacerAdapter(getActivity(), 0, data);
        m_adapter.setRacers(m_racers);
        m_adapter.setListener(this);
        // Row taps arrive through this list listener, while follow taps arrive through the adapter
        // listener set above.
        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        {
            backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
            backImage.resId = R.drawable.common_ic_owner4;
            backImage.frame = false;
        }
        return backImage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the leading entry, so rows map to racers one lower: position 3 opens
        // m_racers.get(2). Taps are ignored while no list is parsed.
        if (position > 0 && m_racers != null) {
            CDLRacer racer = m_racers.get(position - 1);

            CDLRacerDetailFragment fragment = new CDLRacerDetailFragment();
            fragment.setRacer(racer);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushRootFragment(this, fragment);
        }
    }

    @Override
    public void onFollow(CDLRacer racer) {
        // A tap on the signed-in account's own racer does nothing.
        if (racer.identity != CDLAccountManager.accountManager().getRacer().identity) {
            // The current flag decides the direction. The flag itself is not changed here; the
            // list reload that follows the reply refreshes it.
            if (racer.follow) {
                delFollow(racer);
            } else {
                setFollow(racer);
            }
        }
    }

    public void getPickUpRacerList() {
        m_racers = null;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_pickup_racer_list.asp";
        request.listener = this;
        request.values.put("count", "500");
        // Assumes the account manager holds a racer, because its identity is read directly.
        request.values.put("racerid", "" + CDLAccountManager.accountManager().getRacer().identity);

        CDLAPI.apiManager().request(request);
    }

    public void setFollow(CDLRacer racer) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_racer_follow.asp";
        request.listener = this;
        request.values.put("followracerid", "" + racer.identity);

        CDLAPI.apiManager().request(request);
    }

    public void delFollow(CDLRacer racer) {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "del_racer_follow.asp";
        request.listener = this;
        request.values.put("followracerid", "" + racer.identity);

        CDLAPI.apiManager().request(request);
    }

    @Override
    public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
        // A reply for a fragment that has left its activity is dropped.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(_req, _json);
            }
        });
    }

    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject json) {
        if ("get_pickup_racer_list.asp".equals(request.url)) {
            ArrayList<CDLRacer> racers = new ArrayList<CDLRacer>();

            try {
                SimpleDateFormat format =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray dataArray = json.getJSONArray("racers");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject racerJSON = dataArray.getJSONObject(i);

                    CDLRacer racer = new CDLRacer();
                    racer.identity = racerJSON.getInt("id");
                    racer.name = racerJSON.getString("name");

                    JSONObject imageIconJSON = racerJSON.getJSONObject("image");
                    CDLImage imageIcon = new CDLImage();
                    imageIcon.identity = imageIconJSON.getInt("id");
                    if (imageIcon.identity != 0) {
                        imageIcon.url = imageIconJSON.getString("url");
                        racer.imageIcon = imageIcon;
                    }

                    // Only exactly 1 counts as followed; any other value, including other non-zero
                    // values, reads as not followed.
                    racer.follow = racerJSON.getInt("follow") == 1;

                    racers.add(racer);
                }

                m_racers = racers;
                makeAdapter();
            } catch (Exception e) {
                // One bad record rejects the whole list and shows the server error alert, and
                // m_racers stays null.
                didError(request, null);
            }
        } else if ("del_racer_follow.asp".equals(request.url)) {
            // The whole list is reloaded instead of updating one racer, which also clears m_racers
            // until the new reply is parsed.
            getPickUpRacerList();
        } else if ("set_racer_follow.asp".equals(request.url)) {
            // The same reload as for unfollow, so the new follow flag comes from the server.
            getPickUpRacerList();
        }
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject json) {
        // メンテナンス
        CDLAlertUtils.showMaintenanceAlert(this, json);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // 接続エラー
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // サーバーエラー
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
