/*
 * Feeds a list view of picked-up parts. Row 0 is a sub title with the part count, and every later
 * row shows two parts side by side. The row count comes from the CDLAdapterData list given to
 * ArrayAdapter, while the parts come from setParts, so the caller must keep the two in step. Taps
 * in a row come back from CDLItems2ValueLayout through items2Value_onClickItem. That method turns
 * row and column into a flat part index for the listener set with setListener.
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
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLTopPartAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener
{
    private LayoutInflater layoutInflater_;
    /**
     * Held by reference, not copied. It stays null until setParts is called; while it is null the
     * sub title shows 0 and item rows get no item data.
     */
    private ArrayList<CDLPart> m_parts = null;
    private CDLTopPartAdapterListener m_listener = null;

    public static interface CDLTopPartAdapterListener
    {
        void onClickItem(int index);
    }

    public void setListener(CDLTopPartAdapterListener listener)
    {
        m_listener = listener;
    }

    public void setParts(ArrayList<CDLPart> parts)
    {
        m_parts = parts;
    }

    public CDLTopPartAdapter(Context context, int textViewResourceId, List<CDLAdapterData> data)
    {
        super(context, textViewResourceId, data);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle sub title views and two-item views separately, so
        // getItemViewType must only return 0 or 1.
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
            // A layout is inflated only when no recycled view is given. A recycled view is cast
            // straight to CDLCommonSubTitleLayout, which holds because view type 0 only ever
            // receives this layout.
            convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout)convertView;
        subTitleLayout.setTextTitle(getContext().getString(R.string.pickup_part));
        if (m_parts != null) {
            String strNum = "" + m_parts.size();
            subTitleLayout.setTextNum(strNum);
        }else {
            subTitleLayout.setTextNum("0");
        }
        subTitleLayout.setIconImage(R.drawable.common_ic_parts1);
        subTitleLayout.makeView(1);

        return convertView;
    }

    public View setItemView(View convertView, int position) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.items2_value, null);
        }

        CDLItems2ValueLayout items2ValueLayout = (CDLItems2ValueLayout)convertView;
        items2ValueLayout.makeView();
        items2ValueLayout.setListener(this);

        if (m_parts != null) {
            CDLItem item0 = null;
            CDLItem item1 = null;

            // each row after the sub title shows two parts
            int itemsIndex = (position - 1) * 2;
            int index = 0;
            // Position 3 gives itemsIndex 4, so the row shows parts 4 and 5. With only 5 parts the
            // second check fails, item1 stays null, and the layout gets a single item.
            if (itemsIndex + index < m_parts.size()) {
                item0 = new CDLItem();
                item0.type = 2;
                item0.object = m_parts.get(itemsIndex + index);
            }

            index++;
            if (itemsIndex + index < m_parts.size()) {
                item1 = new CDLItem();
                item1.type = 2;
                item1.object = m_parts.get(itemsIndex + index);
            }

            items2ValueLayout.setItemData(item0, item1, position);
        }

        return convertView;
    }

    @Override
    public void items2Value_onClickItem(View view, int row, int columnIndex) {
        if (m_listener != null) {
            // Reverses the mapping in setItemView: row 2, column 1 gives (2 - 1) * 2 + 1 = 3, the
            // fourth entry in m_parts.
            int itemsIndex = (row - 1) * 2;
            int index = columnIndex;
            m_listener.onClickItem(itemsIndex + index);
        }
    }
}
