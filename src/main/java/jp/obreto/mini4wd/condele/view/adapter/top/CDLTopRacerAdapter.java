/*
 * Feeds a list view of picked-up racers. Row 0 is a sub title with the racer count, and each later
 * row shows one racer with icon, name and follow state. The row count comes from the
 * CDLAdapterData list passed to the constructor, while setRacers only supplies the content, so row
 * n reads m_racers at n - 1. Follow taps in a cell are forwarded, with the racer bound to that
 * cell, to the listener from setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.top;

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
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerCellLayout;

public class CDLTopRacerAdapter extends ArrayAdapter<CDLAdapterData>
{
    private LayoutInflater layoutInflater_;
    /**
     * Held by reference and null until setRacers; while it is null the sub title shows 0.
     */
    private ArrayList<CDLRacer> m_racers = null;
    private CDLTopRacerAdapterListener m_listener = null;

    public static interface CDLTopRacerAdapterListener
    {
        void onFollow(CDLRacer racer);
    }

    public void setListener(CDLTopRacerAdapterListener listener)
    {
        m_listener = listener;
    }

    public void setRacers(ArrayList<CDLRacer> racers)
    {
        m_racers = racers;
    }

    public CDLTopRacerAdapter(Context context, int textViewResourceId, List<CDLAdapterData> data)
    {
        super(context, textViewResourceId, data);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        switch (position) {
            case 0:
                view = setSubTitleView(convertView, position);
                break;

            default:
                view = setItemView(convertView, position);
                break;
        }

        return view;
    }

    public View setSubTitleView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout)convertView;
        subTitleLayout.setTextTitle(getContext().getString(R.string.pickup_owner));
        if (m_racers != null) {
            String strNum = "" + m_racers.size();
            subTitleLayout.setTextNum(strNum);
        }else {
            subTitleLayout.setTextNum("0");
        }
        subTitleLayout.setIconImage(R.drawable.common_ic_owner1);
        subTitleLayout.makeView(1);

        return convertView;
    }

    public View setItemView(View convertView, final int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.racer_cell, null);
        }

        CDLRacerCellLayout racerCellLayout = (CDLRacerCellLayout)convertView;
        racerCellLayout.makeView();
        if (m_racers != null) {
            // Row 1 reads index 0. The data list must hold no more than m_racers.size() + 1
            // entries, or this get throws IndexOutOfBoundsException.
            final CDLRacer racer = m_racers.get(position - 1);
            racerCellLayout.setImage(racer.imageIcon);
            racerCellLayout.setName(racer.name);
            boolean myRacer = false;
            // Identities are compared with ==, and the signed-in racer from CDLAccountManager must
            // already be available here. For that racer, setFollow receives false as its first
            // argument.
            if (racer.identity == CDLAccountManager.accountManager().getRacer().identity) {
                myRacer = true;
            }
            racerCellLayout.setFollow(!myRacer, racer.follow);
            // A new listener is bound on every call so a recycled cell reports the racer it now
            // shows. m_listener is read at tap time, so a listener set later still receives taps.
            racerCellLayout.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
                @Override
                public void onFollow() {
                    if (m_listener != null) {
                        m_listener.onFollow(racer);
                    }
                }
            });
        }else {
            // Clears any listener left from an earlier bind so a recycled cell cannot report a
            // stale racer.
            racerCellLayout.setListener(null);
        }

        return convertView;
    }
}
