/*
 * Feeds a list with a header row followed by rows that each show two events side by side. Row 0 is
 * a sub-title carrying the number of events in m_events, and every later row p takes events
 * (p-1)*2 and (p-1)*2+1. The number of rows comes from the objects list handed to the constructor,
 * not from m_events, so callers keep the two consistent. Taps on a cell come back through
 * items2Value_onClickItem and are turned into an event index for the registered listener.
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
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLMachineDetailEventAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {
    /**
     * Holds the events shown two per item row; null is treated like an empty list for the header
     * count.
     */
    private ArrayList<CDLEvent> m_events = null;
    private LayoutInflater layoutInflater_;
    private CDLMachineDetailEventAdapterListener m_listener = null;

    public CDLMachineDetailEventAdapter(Context context, int resource, List<CDLAdapterData> objects) {
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(CDLMachineDetailEventAdapterListener listener) {
        m_listener = listener;
    }

    public void setEvents(ArrayList<CDLEvent> events) {
        m_events = events;
    }

    /**
     * Dispatches on position alone, the same split getItemViewType reports, so a recycled
     * convertView matches the layout class the setter casts it to.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        if (position == 0) {
            view = setSubTitleView(convertView, position);
        } else {
            view = setItemView(convertView, position);
        }
        return view;
    }

    public View setSubTitleView(View convertView, int position) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        // 設定
        CDLCommonSubTitleLayout ctl = (CDLCommonSubTitleLayout)view;
        ctl.setTextTitle(getContext().getString(R.string.entry_event));
        if (m_events != null) {
            ctl.setTextNum("" + m_events.size());
        } else {
            ctl.setTextNum("0");
        }
        ctl.setIconImage(R.drawable.common_ic_event1);
        ctl.makeView(1);

        return view;
    }

    public View setItemView(View convertView, int position) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        // 設定
        CDLItems2ValueLayout i2vl = (CDLItems2ValueLayout)view;
        i2vl.makeView();
        i2vl.setListener(this);

        if (m_events != null) {
            CDLItem left = null;
            // Row 3 maps to index 4 on the left and 5 on the right; with only 5 events the right
            // slot stays null and the row shows one cell.
            int index = (position - 1) * 2;
            if (index < m_events.size()) {
                left = new CDLItem();
                left.type = 5;
                left.object = m_events.get(index);
            }

            CDLItem right = null;
            index += 1;
            if (index < m_events.size()) {
                right = new CDLItem();
                right.type = 5;
                right.object = m_events.get(index);
            }

            // Skipped when m_events is null, which leaves the inflated or recycled cell without
            // new event data.
            i2vl.setItemData(left, right, position);
        }

        return view;
    }

    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Inverts the row mapping: x=3 and y=1 give (3-1)*2+1 = 5.
     */
    public void items2Value_onClickItem(View v, int x, int y) {
        if (m_listener != null) {
            m_listener.onClickItem(((x - 1) * 2) + y);
        }
    }

    public interface CDLMachineDetailEventAdapterListener {
        public void onClickItem(int index);
    }
}
