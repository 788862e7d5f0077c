/*
 * Builds the rows of an event entry list: a header showing how many machines there are, one row
 * per machine with entry and not-entry buttons and an image icon, and a text row for when there is
 * no machine to choose. Each entry's CDLTypeAdapterData type picks the row kind, and its ln field
 * picks the machine in the list given to setEventMachines. Button taps inside a machine row come
 * back through a per-row listener to onEntryButton, onNotEntryButton or onImageIcon. Those methods
 * forward the adapter and the machine index to the listener set by setListener.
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
import jp.obreto.mini4wd.condele.model.event.CDLEventMachine;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEventEntryMachineLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLSelectEntryTextLayout;

public class CDLEventEntryAdapter extends ArrayAdapter<CDLAdapterData> {

    static public final int CDL_TYPE_EVENT_ENTRY_HEADER       = 0;
    static public final int CDL_TYPE_EVENT_ENTRY_ITEM         = 1;
    static public final int CDL_TYPE_EVENT_ENTRY_TEXT         = 2;

    /**
     * These machines are shown in the item rows and counted in the header. They are indexed by
     * each entry's ln, not by list position.
     */
    protected ArrayList<CDLEventMachine> m_machines = null;

    /**
     * This receives the button events. It stays null until setListener is called, and events are
     * dropped while it is null.
     */
    protected CDLEventEntryAdapterListener m_listener;

    public interface CDLEventEntryAdapterListener { // インターフェース
        void eventEntryAdapter_onEntry(ArrayAdapter adapter, int position);
        void eventEntryAdapter_onNotEntry(ArrayAdapter adapter, int position);
        void eventEntryAdapter_onImageIcon(ArrayAdapter adapter, int position);
    }

    public void setEventMachines(ArrayList<CDLEventMachine> machines) {
        m_machines = machines;
    }

    public void setListener(CDLEventEntryAdapterListener listener) {
        m_listener = listener;
    }

    protected LayoutInflater layoutInflater_;

    @Override
    public int getViewTypeCount() {
        // The count must cover every value getItemViewType can return, which is 0 to 2.
        return 3;
    }

    public CDLEventEntryAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);

        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Entries must be CDLTypeAdapterData. An unknown type is reported as the header kind.
        CDLTypeAdapterData adpData = (CDLTypeAdapterData) getItem(position);

        switch (adpData.type) {
        case 0: return CDL_TYPE_EVENT_ENTRY_HEADER;
        case 1: return CDL_TYPE_EVENT_ENTRY_ITEM;
        case 2: return CDL_TYPE_EVENT_ENTRY_TEXT;
        }

        return CDL_TYPE_EVENT_ENTRY_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CDLTypeAdapterData adpData = (CDLTypeAdapterData) getItem(position);

        switch (adpData.type) {
        case 0:
            view = setHeaderView(convertView, position);
            break;
        case 1:
            view = setEventMachineView(convertView, position);
            break;
        case 2:
            view = setTextView(convertView, position);
            break;
        // An unknown type returns the recycled view as is, which is null when there is none to
        // reuse.
        default:
            view = convertView;
            break;
        }

        return view;
    }

    public View setHeaderView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);

        }

        CDLCommonSubTitleLayout view = (CDLCommonSubTitleLayout) convertView;

        view.setTextTitle(getContext().getString(R.string.select_entry_machine));
        // The header counts all machines in the list, whatever their entry state. With no list set
        // it shows 0.
        if (m_machines != null) {
            view.setTextNum(String.valueOf(m_machines.size()));
        } else {
            view.setTextNum("0");
        }

        view.setIconImage(R.drawable.common_ic_machine1);
        view.makeView(1);

        return convertView;
    }

    
    public View setEventMachineView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.event_entry_machine, null);
        }
        final CDLEventEntryMachineLayout view = (CDLEventEntryMachineLayout) convertView;

        CDLTypeAdapterData adpData = (CDLTypeAdapterData) getItem(position);
        if (m_machines != null) {
            // An entry whose ln is past the end of the list gets no data bound, and only makeView
            // runs below.
            if (adpData.ln < m_machines.size()) {
                CDLMachine machine = m_machines.get(adpData.ln).machine;
                // This assumes every machine has at least one image, since an empty images list
                // makes get(0) throw.
                view.setImage(machine.images.get(0));
                view.setName(machine.name);
                view.setEventButton(m_machines.get(adpData.ln).entry);
                // The index is stored on the layout and read back at click time. A recycled view
                // therefore reports the machine it was last bound to, not one captured earlier.
                view.setIndex(adpData.ln);
                // A fresh listener is set on each bind, replacing the one from the view's previous
                // row.
                view.setListener(new CDLEventEntryMachineLayout.CDLEventEntryMachineLayoutListener() {
                    @Override
                    public void detailEventEntry_onEntryButton(View view) {
                        CDLEventEntryMachineLayout layout = (CDLEventEntryMachineLayout) view;
                        onEntryButton(layout.getIndex());
                    }

                    @Override
                    public void detailEventEntry_onNotEntryButton(View view) {
                        CDLEventEntryMachineLayout layout = (CDLEventEntryMachineLayout) view;
                        onNotEntryButton(layout.getIndex());
                    }

                    @Override
                    public void detailEventEntry_onImageIcon(View view) {
                        CDLEventEntryMachineLayout layout = (CDLEventEntryMachineLayout) view;
                        onImageIcon(layout.getIndex());
                    }
                });
            }
        }

        view.makeView();

        return convertView;
    }

    public View setTextView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.select_entry, null);
        }
        CDLSelectEntryTextLayout view = (CDLSelectEntryTextLayout) convertView;

        // This row always shows the same fixed message and takes no data from its entry.
        view.setText(getContext().getString(R.string.event_entry_no_machine));
        view.makeView();

        return convertView;
    }

    /**
     * The value passed on is the machine index set by setIndex, not the row position, despite the
     * parameter name.
     */
    protected void onEntryButton(int position) {
        if (m_listener != null) {
            m_listener.eventEntryAdapter_onEntry(this, position);
        }
    }

    protected void onNotEntryButton(int position) {
        if (m_listener != null) {
            m_listener.eventEntryAdapter_onNotEntry(this, position);
        }
    }

    protected void onImageIcon(int position) {
        if (m_listener != null) {
            m_listener.eventEntryAdapter_onImageIcon(this, position);
        }
    }

}
