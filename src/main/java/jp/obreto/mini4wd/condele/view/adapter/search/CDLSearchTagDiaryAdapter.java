/*
 * Fills a tag search result list for diaries with three row kinds: a header with the tag name and
 * an icon, an info cell with the match count, and item rows that each show two diaries. getView
 * reads each CDLTypeAdapterData row's type and calls the builder for that kind. The diaries
 * themselves come from the list given to setDiaries. Taps in item rows come back through
 * items2Value_onClickItem, which turns them into a diary index for the listener.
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
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagSearchHeaderLayout;

/**
 * Adapter Diary (Tag)
 *
 */
public class CDLSearchTagDiaryAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener
{
    /**
     * Section type
     */
    public final static int CDL_TYPE_HEADER = 0;
    /**
     * These values double as the view type ids returned by getItemViewType, so they must stay
     * within 0 to getViewTypeCount() - 1.
     */
    public final static int CDL_TYPE_INFO = 1;
    public final static int CDL_TYPE_ITEM = 2;

    //Diary list
    protected ArrayList<CDLDiary> m_diaries = null;
    //Tag
    protected String m_strTag = null;

    //Listener
    protected CDLSearchTagDiaryAdapterListener m_listener = null;
    //Layout inflater
    protected LayoutInflater layoutInflater_;
    /**
     * Row contents come from this list, while the number and kind of rows come from the objects
     * list given to the constructor.
     */
    public void setDiaries(ArrayList<CDLDiary> diaries){ m_diaries = diaries;}
    public void setTextTag(String tag){ m_strTag = tag; }
    public void setListener(CDLSearchTagDiaryAdapterListener listener){ m_listener = listener; }

    public CDLSearchTagDiaryAdapter(Context context, int textViewResourceId,
                                    List<CDLAdapterData> objects)
    {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With one view type per row kind, a recycled convertView always comes from a row of the same
     * kind, which the casts in the builder methods rely on.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Every item must be a CDLTypeAdapterData, or this cast throws ClassCastException.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //Data
        CDLTypeAdapterData data = (CDLTypeAdapterData) getItem(position);

        View result = convertView;

        switch (data.type) {
            case CDL_TYPE_ITEM:
                result = setDiaryView(convertView, position);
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

    /**
     * The position passed to the callback is an index into the diary list, not a row position.
     */
    public interface CDLSearchTagDiaryAdapterListener
    {
        public void searchTagDiaryAdapter_onItem(ArrayAdapter adapter, int position);
    }

    /**
     * Create header view (Tag - Diary)
     * @param convertView
     * @param position
     * @return View
     */
    public View setSearchHeaderView(View convertView, int position) //Header(Diary)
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

    public View setInfoView(View convertView, int position) //Info(Diary)
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.common_info_cell, null);
        }

        CDLCommonInfoCellLayout layout = (CDLCommonInfoCellLayout) convertView;
        layout.makeView();

        // Without a diary list the cell is still built, but its text is not set.
        if (m_diaries == null) {
            return convertView;
        }

        // The count is wrapped in a blue font tag between two localized strings, and Html.fromHtml
        // turns the whole string into styled text.
        String str = "<font color=#0066BD>" + m_diaries.size() + "</font>";

        //That contains the tag Results found
        String infoText = getContext().getString(R.string.diary_that_contains_the_tag) +
                str +
                getContext().getString(R.string.results_found);
        layout.setText(Html.fromHtml(infoText));

        return convertView;

    }

    public View setDiaryView(View convertView, int position) //Diary
    {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        CDLItems2ValueLayout layout = (CDLItems2ValueLayout) convertView;
        layout.makeView();
        // Set on every bind so that a recycled row also sends its taps here.
        layout.setListener(this);

        if (m_diaries != null) {
            //index
            int indexFirst = (position - CDL_TYPE_INFO - CDL_TYPE_INFO) * 2;

            CDLItem item1 = null;
            // A slot is filled only when its index is inside the list, so with 5 diaries position
            // 4 gets index 4 and a null second slot.
            if (indexFirst < m_diaries.size()) {
                item1 = new CDLItem();
                item1.type = 6;
                item1.object = m_diaries.get(indexFirst);
            }

            CDLItem item2 = null;
            if (indexFirst + 1 < m_diaries.size()) {
                item2 = new CDLItem();
                item2.type = 6;
                item2.object = m_diaries.get(indexFirst + 1);
            }

            layout.setItemData(item1, item2, position);
        }

        return convertView;
    }

    @Override
    public void items2Value_onClickItem(View itemView, int rowNum, int position) {

        // Taps are ignored while no listener is set.
        if (m_listener != null) {

            // Reverses the indexFirst mapping and adds the tapped slot: rowNum 3 and position 1
            // give (3 - 2) * 2 + 1 = 3, the fourth diary.
            int index = (rowNum - 2)*2 + position;
            m_listener.searchTagDiaryAdapter_onItem(this, index);
        }
    }
}
