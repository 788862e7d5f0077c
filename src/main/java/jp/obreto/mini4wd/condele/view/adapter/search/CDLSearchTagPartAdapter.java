/*
 * Fills a tag search result list for parts with three row kinds: a header with the tag and a parts
 * icon, an info cell reporting how many parts matched, and item rows each showing two parts.
 * getView reads the type of each CDLTypeAdapterData row and calls the builder for that kind. Part
 * data is taken from the list given to setParts. Taps in item rows arrive at
 * items2Value_onClickItem, which maps them back to a part index for the listener.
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
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagSearchHeaderLayout;

/**
 * Adapter Part (Tag)
 *
 */
public class CDLSearchTagPartAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {

    /**
     * Section type
     */
    public final static int CDL_TYPE_HEADER = 0;
    /**
     * These type values also serve as view type ids from getItemViewType, so they need to stay in
     * the range 0 to getViewTypeCount() - 1.
     */
    public final static int CDL_TYPE_INFO = 1;
    public final static int CDL_TYPE_ITEM = 2;

    //Part list
    protected ArrayList<CDLPart> m_parts = null;
    //Tag
    protected String m_strTag = null;

    //Listener
    protected CDLSearchTagPartAdapterListener m_listener = null;
    //Layout inflater
    protected LayoutInflater layoutInflater_;
    /**
     * Part contents come from this list; the rows and their kinds come from the objects list given
     * to the constructor.
     */
    public void setParts(ArrayList<CDLPart> parts){ m_parts = parts;}
    public void setTextTag(String tag){ m_strTag = tag; }
    public void setListener(CDLSearchTagPartAdapterListener listener){ m_listener = listener; }

    public CDLSearchTagPartAdapter(Context context, int textViewResourceId,
                                      List<CDLAdapterData> objects)
    {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Three view types keep recycled convertViews matched to their row kind, which the casts in
     * the builder methods depend on.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Any item that is not a CDLTypeAdapterData makes this cast throw ClassCastException.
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
                result = setPartView(convertView, position);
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

    public interface CDLSearchTagPartAdapterListener
    {
        /**
         * The position given here is an index into the part list rather than a row position.
         */
        public void searchTagPartAdapter_onItem(ArrayAdapter adapter, int position);
    }

    public View setSearchHeaderView(View convertView, int position) //Header(Part)
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.tag_search_header, null);
        }

        CDLTagSearchHeaderLayout layout = (CDLTagSearchHeaderLayout) convertView;
        //Tag name
        layout.setTextTag(m_strTag);
        //Icon
        layout.setIconWithResId(R.drawable.common_ic_parts1);
        layout.makeView();

        return convertView;
    }

    public View setInfoView(View convertView, int position) //Info(Part)
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_info_cell, null);
        }

        CDLCommonInfoCellLayout layout = (CDLCommonInfoCellLayout) convertView;
        layout.makeView();

        // Without a part list the cell is still built, but its text is left unset.
        if (m_parts == null) {
            return convertView;
        }

        // The part count goes in a blue font tag between two localized strings, and Html.fromHtml
        // turns the result into styled text.
        String str = "<font color=#0066BD>" + m_parts.size() + "</font>";

        //That contains the tag Results found
        String infoText = getContext().getString(R.string.parts_that_contains_the_tag) +
                str +
                getContext().getString(R.string.results_found);
        layout.setText(Html.fromHtml(infoText));

        return convertView;

    }

    public View setPartView(View convertView, int position) //Part
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        CDLItems2ValueLayout layout = (CDLItems2ValueLayout) convertView;
        layout.makeView();
        // Set on every bind so that a reused row also routes its taps here.
        layout.setListener(this);

        if (m_parts != null) {
            //index
            int indexFirst = (position - CDL_TYPE_INFO - CDL_TYPE_INFO) * 2;

            CDLItem item1 = null;
            // Each slot is filled only while its index is inside the list, so with 7 parts
            // position 5 gets index 6 and a null second slot.
            if (indexFirst < m_parts.size()) {
                item1 = new CDLItem();
                item1.type = 2;
                item1.object = m_parts.get(indexFirst);
            }

            CDLItem item2 = null;
            if (indexFirst + 1 < m_parts.size()) {
                item2 = new CDLItem();
                item2.type = 2;
                item2.object = m_parts.get(indexFirst + 1);
            }

            layout.setItemData(item1, item2, position);
        }


        return convertView;
    }

    @Override
    public void items2Value_onClickItem(View itemView, int rowNum, int position) {

        // Taps are ignored while no listener is set.
        if (m_listener != null) {

            // Undoes the indexFirst mapping and adds the tapped slot: rowNum 5 and position 1 give
            // (5 - 2) * 2 + 1 = 7.
            int index = (rowNum - 2)*2 + position;
            m_listener.searchTagPartAdapter_onItem(this, index);
        }

    }


}
