/*
 * Fills a list with one header row and racer rows, choosing the row kind from the type field of
 * each CDLTypeAdapterData item. The header shows how many racers are held. Each racer row looks up
 * its racer by the item's ln index into the list given to setRacers. A tap on a row's follow
 * control goes through onFollowButton to the registered listener, carrying that ln. Until
 * setRacers is called, the header reads 0 and racer rows get no racer data.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerCellLayout;

public class CDLEventCoolListAdapter extends ArrayAdapter<CDLAdapterData> {
    public static final int CDL_TYPE_EVENT_COOL_LIST_HEADER = 0;
    public static final int CDL_TYPE_EVENT_COOL_LIST_ITEM = 1;

    protected LayoutInflater layoutInflater_;
    /**
     * Racers are indexed by each item's ln; the list is stored as passed to setRacers and is null
     * until then.
     */
    protected ArrayList<CDLRacer> m_racers = null;
    protected CDLEventCoolListAdapterListener m_listener;

    public interface CDLEventCoolListAdapterListener {
        /**
         * Receives this adapter and the ln of the row whose follow control was tapped.
         */
        public void eventCoolListAdapter_onFollow(ArrayAdapter adapter, int ln);
    }

    public CDLEventCoolListAdapter(Context context, int resource, List<CDLAdapterData> objects) {
        super(context, resource, objects);
        this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRacers(ArrayList<CDLRacer> racers) {
        this.m_racers = racers;
    }

    public void setListener(CDLEventCoolListAdapterListener listener) {
        this.m_listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row kind, so a recycled view handed to getView matches the layout cast
        // in setHeaderView or setRacerView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must be a CDLTypeAdapterData, or this cast throws.
        CDLTypeAdapterData item = (CDLTypeAdapterData) getItem(position);
        int type = item.type;

        switch (type) {
            case CDL_TYPE_EVENT_COOL_LIST_HEADER:
                return CDL_TYPE_EVENT_COOL_LIST_HEADER;
            case CDL_TYPE_EVENT_COOL_LIST_ITEM:
                return CDL_TYPE_EVENT_COOL_LIST_ITEM;
            // Unknown types are reported as the header view type.
            default:
                return CDL_TYPE_EVENT_COOL_LIST_HEADER;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CDLTypeAdapterData item = (CDLTypeAdapterData) getItem(position);
        int type = item.type;

        switch (type) {
            case CDL_TYPE_EVENT_COOL_LIST_HEADER:
                convertView = setHeaderView(convertView, position);
                break;
            case CDL_TYPE_EVENT_COOL_LIST_ITEM:
                convertView = setRacerView(convertView, position);
                break;
            default:
                break;
        }

        return convertView;
    }

    public View setHeaderView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)convertView;
        layout.setTextTitle(getContext().getString(R.string.cool_owner_list));
        if (m_racers != null) {
            // With three racers set, for example, the count reads "3".
            layout.setTextNum(m_racers.size() + "");
        } else {
            layout.setTextNum("0");
        }
        layout.setIconImage(R.drawable.common_ic_owner1);
        layout.makeView(2);

        return convertView;
    }

    public View setRacerView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.racer_cell, null);
        }

        CDLRacerCellLayout layout = (CDLRacerCellLayout)convertView;
        final CDLTypeAdapterData type = (CDLTypeAdapterData)getItem(position);

        // The bound check stops an item whose ln points past the racer list from throwing; such a
        // row is drawn without racer data.
        if (m_racers != null && type.ln < m_racers.size()) {
            CDLRacer racer = m_racers.get(type.ln);
            layout.setImage(racer.imageIcon);
            layout.setName(racer.name);
            // The first argument is true only when this racer is not the logged-in account's
            // racer; the second is the racer's current follow state.
            layout.setFollow(racer.identity != CDLAccountManager.accountManager().getRacer().identity, racer.follow);
            // The listener captures this row's item, so a tap reports the ln of the item this view
            // was last bound to.
            layout.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
                @Override
                public void onFollow() {
                    onFollowButton(type);
                }
            });
        }

        layout.makeView();
        return convertView;
    }

    protected void onFollowButton(CDLTypeAdapterData type) {
        // Taps are ignored while no listener is set.
        if (m_listener != null) {
            m_listener.eventCoolListAdapter_onFollow(this, type.ln);
        }
    }
}
