/*
 * Fills a tag search result list for machines with three row kinds: a header showing the tag and
 * an icon, an info cell giving the number of matching machines, and item rows that each show two
 * machines. getView switches on the type in each CDLTypeAdapterData row and delegates to the
 * matching builder. Machine data is read from the list set through setMachines. Item rows call
 * back into items2Value_onClickItem, which converts the tapped slot into a machine index for the
 * listener.
 */
package jp.obreto.mini4wd.condele.view.adapter.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagSearchHeaderLayout;

/**
 * Adapter Machine (Tag)
 *
 */
public class CDLSearchTagMachineAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {


    /**
     * Section type
     */
    public final static int CDL_TYPE_HEADER = 0;
    /**
     * Each row's type is also used directly as its view type id, so these values have to lie
     * between 0 and getViewTypeCount() - 1.
     */
    public final static int CDL_TYPE_INFO = 1;
    public final static int CDL_TYPE_ITEM = 2;

    //Machine list
    protected ArrayList<CDLMachine> m_machines = null;
    //Tag
    protected String m_strTag = null;

    //Listener
    protected CDLSearchTagMachineAdapterListener m_listener = null;
    //Layout inflater
    protected LayoutInflater layoutInflater_;
    /**
     * Only row contents come from this list; how many rows exist and of which kind is set by the
     * objects list passed to the constructor.
     */
    public void setMachines(ArrayList<CDLMachine> machines){ m_machines = machines;}
    public void setTextTag(String tag){ m_strTag = tag; }
    public void setListener(CDLSearchTagMachineAdapterListener listener){ m_listener = listener; }

    public CDLSearchTagMachineAdapter(Context context, int textViewResourceId,
                                    List<CDLAdapterData> objects)
    {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One view type per row kind makes ListView hand back a convertView of the same kind, so the
     * casts in the builder methods hold.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Each item must be a CDLTypeAdapterData, otherwise this cast throws ClassCastException.
        CDLTypeAdapterData data = (CDLTypeAdapterData) getItem(position);

        int intResult;

        switch (data.type) {
            case CDL_TYPE_HEADER:
                intResult = CDL_TYPE_HEADER;
                break;
            case CDL_TYPE_INFO:
                intResult = CDL_TYPE_INFO;
                break;
            case CDL_TYPE_ITEM:
                intResult = CDL_TYPE_ITEM;
                break;
            default:
                intResult = CDL_TYPE_HEADER;
                break;
        }

        return intResult;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        //Data
        CDLTypeAdapterData data = (CDLTypeAdapterData) getItem(position);

        View result = convertView;

        switch (data.type) {
            case CDL_TYPE_ITEM:
                result = setMachineView(convertView, position);
                break;

            case CDL_TYPE_INFO:
                result = setInfoView(convertView, position);
                break;

            case CDL_TYPE_HEADER:
                result = setSearchHeaderView(convertView, position);
                break;

            default:
                break;
        }

        return result;
    }

    public interface CDLSearchTagMachineAdapterListener
    {
        /**
         * Receives an index into the machine list, not the tapped row's position.
         */
        public void searchTagMachineAdapter_onItem(ArrayAdapter adapter, int position);
    }

    public View setSearchHeaderView(View convertView, int position) //Header(Machine)
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.tag_search_header, null);
        }

        CDLTagSearchHeaderLayout layout = (CDLTagSearchHeaderLayout) convertView;
        //Tag name
        layout.setTextTag(m_strTag);
        //Icon
        layout.setIconWithResId(R.drawable.common_ic_machine1);
        layout.makeView();

        return convertView;
    }

    public View setInfoView(View convertView, int position) //Info(Machine)
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_info_cell, null);
        }

        CDLCommonInfoCellLayout layout = (CDLCommonInfoCellLayout) convertView;
        layout.makeView();

        // With no machine list set, the cell is built but keeps whatever text it had.
        if (m_machines == null) {
            return convertView;
        }

        // The count sits in a blue font tag between two localized strings, and Html.fromHtml
        // renders the joined string as styled text.
        String str = "<font color=#0066BD>" + m_machines.size() + "</font>";

        //That contains the tag Results found
        String infoText = getContext().getString(R.string.machine_that_contains_the_tag) +
                str +
                getContext().getString(R.string.results_found);
        layout.setText(Html.fromHtml(infoText));

        return convertView;

    }

    public View setMachineView(View convertView, int position) //Machine
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        CDLItems2ValueLayout layout = (CDLItems2ValueLayout) convertView;
        layout.makeView();
        // Registered on each bind so that recycled rows report taps to this adapter.
        layout.setListener(this);

        if (m_machines != null) {
            //index
            int indexFirst = (position - CDL_TYPE_INFO - CDL_TYPE_INFO) * 2;

            CDLItem item1 = null;
            // A slot is filled only if its index is within the list, so with 3 machines position 3
            // gets index 2 and leaves the second slot null.
            if (indexFirst < m_machines.size()) {
                item1 = new CDLItem();
                item1.type = 1;
                item1.object = m_machines.get(indexFirst);
            }

            CDLItem item2 = null;
            if (indexFirst + 1 < m_machines.size()) {
                item2 = new CDLItem();
                item2.type = 1;
                item2.object = m_machines.get(indexFirst + 1);
            }

            layout.setItemData(item1, item2, position);
        }


        return convertView;
    }

    @Override
    public void items2Value_onClickItem(View itemView, int rowNum, int position) {

        // No listener means taps are dropped.
        if (m_listener != null) {

            // Inverts the indexFirst mapping and adds the slot: rowNum 4 and position 0 give (4 -
            // 2) * 2 + 0 = 4.
            int index = (rowNum - 2)*2 + position;
            m_listener.searchTagMachineAdapter_onItem(this, index);
        }

    }
}
