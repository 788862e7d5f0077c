/*
 * Feeds a ListView with a "COOL" section made of a header row, item rows that each show two
 * CDLItem entries side by side, and loading rows. The kind of each row comes from the type of the
 * CDLTypeAdapterData at that position, and both getItemViewType and getView switch on it, so the
 * two must agree. The caller supplies the item list, the header count text and a listener through
 * the setters. Taps in a paired cell come back through items2Value_onClickItem, which turns them
 * into an index into that item list.
 */
package jp.obreto.mini4wd.condele.view.adapter.pit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLPitCoolAdapter extends ArrayAdapter<CDLAdapterData>
	implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener
{
	// ===============================================
	// Definition
	// ===============================================
	public static final int CDL_TYPE_PIT_COOL_HEADER        = 0;
	/**
	 * These values double as the view type ids returned by getItemViewType, so each one must stay
	 * below getViewTypeCount(), which is 3 here.
	 */
	public static final int CDL_TYPE_PIT_COOL_ITEM          = 1;
	public static final int CDL_TYPE_RACER_LOADING           = 2;

	public interface CDLPitCoolAdapterListener
	{
		void pitCoolAdapter_onItem(ArrayAdapter adapter, int position);
	}

	// ===============================================
	// Member variable
	// ===============================================
    // Inflater
    protected LayoutInflater layoutInflater_ = null;

    /**
     * Flat list that item rows read two entries at a time. It is null until setItems is called;
     * while it is null, item rows are bound without data and the header shows "0".
     */
    protected ArrayList<CDLItem> m_items = null;
    protected CDLPitCoolAdapterListener m_listener = null;
	/**
	 * Text shown as the header's count. It is set only through setCC and is not derived from
	 * m_items.
	 */
	String CC;

	// ===============================================
	// Public method
	// ===============================================
	public CDLPitCoolAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects)
	{
		super(context, textViewResourceId, objects);

		// Inflater
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// ===============================================
	// Public method
	// ===============================================
	public void setItems(ArrayList<CDLItem> items)
	{
		m_items = items;
	}

	public void setListener(CDLPitCoolAdapterListener listener)
	{
		m_listener = listener;
	}

	public void setCC(String CC)
	{
		this.CC = CC;
	}

	// ===============================================
	// Override method
	// ===============================================
	@Override
	public int getItemViewType(int position)
	{
		// Passes the row's type through unchanged. A type outside the three constants falls back
		// to 0, the header view type.
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		int result = 0;
		switch (p.type) {
		case CDL_TYPE_PIT_COOL_HEADER:
        	result = CDL_TYPE_PIT_COOL_HEADER;
        	break;
		case CDL_TYPE_PIT_COOL_ITEM:
			result = CDL_TYPE_PIT_COOL_ITEM;
			break;
		case CDL_TYPE_RACER_LOADING:
        	result = CDL_TYPE_RACER_LOADING;
        	break;
        }
		return result;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// ListView hands in a recycled view of the same view type, which is what lets the helpers
		// cast it without a check. A type value outside the three constants returns convertView as
		// given.
		CDLTypeAdapterData p = (CDLTypeAdapterData)getItem(position);
		View v = convertView;
		switch (p.type) {
		case CDL_TYPE_PIT_COOL_HEADER:
			v = setHeaderView(convertView, position);
        	break;
		case CDL_TYPE_PIT_COOL_ITEM:
        	v = setItemView(convertView, position);
        	break;
		case CDL_TYPE_RACER_LOADING:
			v = getLoadingView(convertView, position);
        	break;
        }
		return v;
    }

	public View getLoadingView(View convertView, int position)
	{
        View v = convertView;
        if (v == null) {
        	v = layoutInflater_.inflate(R.layout.common_loading, null);
        }
        return v;
    }

	public View setHeaderView(View convertView, int position)
	{
        View v = convertView;
        if (v == null) {
        	v = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        // 付属のviewへデータを設定します。
        CDLCommonSubTitleLayout titleLayout = (CDLCommonSubTitleLayout)v;
        titleLayout.setTextTitle("COOL");
        // The CC text appears only once setItems has supplied a list; until then "0" is shown,
        // whatever CC holds.
        if (m_items != null) {
        	titleLayout.setTextNum( CC);
        } else {
            titleLayout.setTextNum("0");
        }
        titleLayout.setIconImage(R.drawable.common_ic_cool1);
        titleLayout.makeView(1);
        return v;
    }

	public View setItemView(View convertView, int position)
	{
		CDLItem item;
		View v = convertView;
		if (v == null) {
			v = layoutInflater_.inflate(R.layout.items2_value, null);
		}
		CDLItems2ValueLayout items2Layout = (CDLItems2ValueLayout)v;
		items2Layout.makeView();
		// The listener is set again on every bind because the row view may be recycled from
		// another position.
		items2Layout.setListener(this);
		// 付属のviewへデータを設定します。
		if (m_items != null) {
			// Row position p shows item (p - 1) * 2 and the one after it, so the first item row is
			// expected at position 1, right after the header. For example, position 3 shows
			// indexes 4 and 5; with only 5 items the second slot gets null.
			int num = (position - 1) * 2;
			item = null;
			if (num < m_items.size()) {
		       	item = m_items.get(num);
			}
			num++;
			CDLItem item2 = null;
			if (num < m_items.size()) {
		       	item2 = m_items.get(num);
			}
			items2Layout.setItemData(item, item2, position);
   		}
		return v;
	}


	// ===============================================
	// CDLItems2ValueLayoutListener
	// ===============================================
	@Override
	public void items2Value_onClickItem(View view, int position, int no)
	{
		if (m_listener != null) {
			// Reverses the pairing used in setItemView: position 3 with no 1 gives index 5 in
			// m_items.
			m_listener.pitCoolAdapter_onItem(this, (position - 1) * 2 + no);
		}
	}

	// ===============================================
	// Override method
	// ===============================================
	@Override
	public int getViewTypeCount()
	{
		// ビューの種類数を指定します。
		return 3;
	}
}
