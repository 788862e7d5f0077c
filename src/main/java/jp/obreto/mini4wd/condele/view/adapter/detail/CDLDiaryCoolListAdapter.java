/*
 * Renders a list that mixes header rows and racer rows. Each item is cast to CDLTypeAdapterData,
 * and its type field picks the row kind. Racer details come from a separately supplied racer list,
 * which each item indexes through its ln field. Follow taps on racer rows go to the listener with
 * that ln.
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

public class CDLDiaryCoolListAdapter extends ArrayAdapter<CDLAdapterData> {
    protected LayoutInflater layoutInflater_ = null;
    /**
     * Indexed by each item's ln. When this is null, the header shows a count of "0" and racer rows
     * are not filled.
     */
    protected ArrayList<CDLRacer> m_racers = null;

    public static final int CDL_TYPE_DIARY_COOL_LIST_HEADER = 0;
    public static final int CDL_TYPE_DIARY_COOL_LIST_ITEM = 1;

    public interface CDLDiaryCoolListAdapterListener {
        /**
         * pos is the item's ln, an index into the racer list, not the adapter position.
         */
        public void diaryCoolListAdapter_onFollow(ArrayAdapter adapter, int pos);
    }
    protected CDLDiaryCoolListAdapterListener m_listener = null;

    public CDLDiaryCoolListAdapter(Context context, int resourceID, List<CDLAdapterData> objects) {
        super(context, resourceID, objects);

        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the reference, so rows show the new list the next time they are rebound.
     */
    public void setRacers(ArrayList<CDLRacer> racers) { //すべてのレーサーを指定する
        m_racers = racers;
    }

    public void setListener(CDLDiaryCoolListAdapterListener listener) {
        m_listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per constant (0 and 1). The list recycles convertView only within the same
        // type, which keeps the casts in setHeaderView and setRacerView valid.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);

        switch (data.type) {
            case CDL_TYPE_DIARY_COOL_LIST_HEADER:
                return CDL_TYPE_DIARY_COOL_LIST_HEADER;

            case CDL_TYPE_DIARY_COOL_LIST_ITEM:
                return CDL_TYPE_DIARY_COOL_LIST_ITEM;

            default:
                break;
        }
        // An unknown type is reported as a header, so the value stays within the range set by
        // getViewTypeCount.
        return CDL_TYPE_DIARY_COOL_LIST_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
        switch (data.type) {
            case CDL_TYPE_DIARY_COOL_LIST_HEADER:
                convertView = setHeaderView(convertView, position);
                break;

            case CDL_TYPE_DIARY_COOL_LIST_ITEM:
                convertView = setRacerView(convertView, position);
                break;

            default:
                break;
        }

        return convertView;
    }

    public View setHeaderView(View convertView, int position) {
        if (convertView == null) {
            convertView = (View)layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)convertView;
        layout.setTextTitle(getContext().getString(R.string.cool_owner_list));
        if (m_racers != null) {
            // For example, three racers give the text "3".
            layout.setTextNum("" + m_racers.size());
        } else {
            layout.setTextNum("0");
        }
        layout.setIconImage(R.drawable.common_ic_owner1);
        layout.makeView(2);

        return convertView;
    }

    public View setRacerView(View convertView, final int position) {
        if (convertView == null) {
            convertView = (View)layoutInflater_.inflate(R.layout.racer_cell, null);
        }

        CDLRacerCellLayout layout = (CDLRacerCellLayout)convertView;

        final CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
        // If racers are missing or ln is past the end, the fields and listener are left as the
        // inflated or recycled view already had them.
        if (m_racers != null && data.ln < m_racers.size()) {
            CDLRacer racer = m_racers.get(data.ln);
            layout.setImage(racer.imageIcon);
            layout.setName(racer.name);
            // The follow control is enabled only when the racer's identity differs from the
            // signed-in account's racer.
            layout.setFollow(racer.identity != CDLAccountManager.accountManager().getRacer().identity, racer.follow);
            // Set again on every bind, so a recycled cell reports the row it now shows rather than
            // the row it showed before.
            layout.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
                @Override
                public void onFollow() {
                    onFollowButton(data);
                }
            });
        }
        layout.makeView();
        return convertView;
    }

    protected void onFollowButton(CDLTypeAdapterData data) {
        // With no listener set, the tap is ignored.
        if (m_listener != null) {
            m_listener.diaryCoolListAdapter_onFollow(this, data.ln);
        }
    }
}
