/*
 * Feeds a ListView with a premium screen made of typed rows: a status section (header, text, date,
 * info) and a purchase section (header, product rows, loading row). Each element of the backing
 * list is cast to CDLTypeAdapterData, and its type field drives both getItemViewType and getView,
 * which hands the possibly recycled view to one setter per type. The racer given to setRacer is
 * read when the status text and date rows are bound, while each product row reads a ProductDetails
 * from its own element. Buy taps travel from each CDLPremiumItemLayout back through this adapter
 * to the listener given to setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.premium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPremiumItemLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPremiumStatusDateLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPremiumStatusInfoLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPremiumStatusTextLayout;

public class CDLPremiumAdapter extends ArrayAdapter<CDLAdapterData> implements CDLPremiumItemLayout.CDLPremiumItemLayoutListener {

    /**
     * Row type codes stored in CDLTypeAdapterData.type, numbered 0 to 6 in sequence; seven codes
     * do not fit the six view type ids, so getItemViewType remaps them.
     */
    public final static int CDL_TYPE_PREMIUM_STATUS_HEADER = 0;
    public final static int CDL_TYPE_PREMIUM_STATUS_TEXT = CDL_TYPE_PREMIUM_STATUS_HEADER + 1;
    public final static int CDL_TYPE_PREMIUM_STATUS_DATE = CDL_TYPE_PREMIUM_STATUS_TEXT + 1;
    public final static int CDL_TYPE_PREMIUM_STATUS_INFO = CDL_TYPE_PREMIUM_STATUS_DATE + 1;
    public final static int CDL_TYPE_PREMIUM_ITEM_HEADER = CDL_TYPE_PREMIUM_STATUS_INFO + 1;
    public final static int CDL_TYPE_PREMIUM_ITEM_ITEM = CDL_TYPE_PREMIUM_ITEM_HEADER + 1;
    public final static int CDL_TYPE_PREMIUM_ITEM_LOADING = CDL_TYPE_PREMIUM_ITEM_ITEM + 1;

    /**
     * Obtained once in the constructor from the context and used by every setter that has to
     * inflate a new row view.
     */
    protected LayoutInflater layoutInflater_ = null;
    /**
     * Read only when status rows are bound, so a new racer shows once those rows are rebound;
     * while null, the text row skips setText.
     */
    private CDLRacer m_racer = null;
    /**
     * Receives buy taps forwarded by premiumItemLayout_onClickBuy; while null, taps are dropped.
     */
    private CDLPremiumAdapterListener m_listener = null;

    public CDLPremiumAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRacer(CDLRacer racer) {
        m_racer = racer;
    }

    public void setListener(CDLPremiumAdapterListener listener) {
        m_listener = listener;
    }

    /**
     * Six ids, 0 to 5, serve seven row types; the ListView keeps a separate pool of recycled views
     * for each id.
     */
    @Override
    public int getViewTypeCount() {
        // both headers share one view type
        return 6;
    }

    /**
     * Turns a row type into a view type id within the 0 to 5 range that getViewTypeCount allows;
     * because the item header reuses id 0, types 5 and 6 shift down to 4 and 5, so a loading row
     * (type 6) yields 5. Unknown types fall back to 0, the sub-title id.
     */
    @Override
    public int getItemViewType(int position) {
        // Every element must be a CDLTypeAdapterData, or this cast throws ClassCastException.
        final CDLTypeAdapterData item = (CDLTypeAdapterData) getItem(position);
        int ret = 0;
        switch (item.type) {
            case CDL_TYPE_PREMIUM_STATUS_HEADER:
                ret = CDL_TYPE_PREMIUM_STATUS_HEADER;
                break;
            case CDL_TYPE_PREMIUM_STATUS_TEXT:
                ret = CDL_TYPE_PREMIUM_STATUS_TEXT;
                break;
            case CDL_TYPE_PREMIUM_STATUS_DATE:
                ret = CDL_TYPE_PREMIUM_STATUS_DATE;
                break;
            case CDL_TYPE_PREMIUM_STATUS_INFO:
                ret = CDL_TYPE_PREMIUM_STATUS_INFO;
                break;
            case CDL_TYPE_PREMIUM_ITEM_HEADER:
                // same sub-title layout as the status header
                ret = CDL_TYPE_PREMIUM_STATUS_HEADER;
                break;
            case CDL_TYPE_PREMIUM_ITEM_ITEM:
                // Here 4 is a view type id, not the item-header row type that has the same value.
                ret = 4;
                break;
            case CDL_TYPE_PREMIUM_ITEM_LOADING:
                ret = 5;
                break;
            default:
                break;
        }
        return ret;
    }


    /**
     * The ListView only passes back a view made earlier for the same view type id, which is what
     * lets each setter cast it to its layout class; either header setter may receive a view built
     * by the other, since both map to id 0. An unknown type returns the passed view unchanged,
     * which may be null.
     */
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        final CDLTypeAdapterData item = (CDLTypeAdapterData) getItem(index);
        switch (item.type) {
            case CDL_TYPE_PREMIUM_STATUS_HEADER:
                view = setHeaderView(view, index);
                break;
            case CDL_TYPE_PREMIUM_STATUS_TEXT:
                view = setStatusTextView(view, index);
                break;
            case CDL_TYPE_PREMIUM_STATUS_DATE:
                view = setStatusDateView(view, index);
                break;
            case CDL_TYPE_PREMIUM_STATUS_INFO:
                view = setStatusInfoView(view, index);
                break;
            case CDL_TYPE_PREMIUM_ITEM_HEADER:
                view = setItemHeaderView(view, index);
                break;
            case CDL_TYPE_PREMIUM_ITEM_ITEM:
                view = setItemView(view, index);
                break;
            case CDL_TYPE_PREMIUM_ITEM_LOADING:
                view = setLoadingView(view, index);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Inflates the shared sub-title layout without a parent only when nothing is recycled, then
     * sets title, number and icon on every call, so nothing carries over from a recycled item
     * header.
     */
    public View setHeaderView(View view, int index) {
        if (null == view) {
            view = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout) view;

        subTitleLayout.setTextTitle(getContext().getString(R.string.premium_owner));
        subTitleLayout.setTextNum(null);
        subTitleLayout.setIconImage(0);
        subTitleLayout.makeView(3);

        return view;
    }

    /**
     * Same steps as setHeaderView except for the title string; both must set every field because
     * they exchange recycled views.
     */
    public View setItemHeaderView(View view, int index) {
        if (null == view) {
            view = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout) view;

        subTitleLayout.setTextTitle(getContext().getString(R.string.regist_premium_owner));
        subTitleLayout.setTextNum(null);
        subTitleLayout.setIconImage(0);
        subTitleLayout.makeView(3);

        return view;
    }

    /**
     * The racer is applied only once one has been supplied through setRacer; makeView runs either
     * way.
     */
    public View setStatusTextView(View view, int index) {
        if (null == view) {
            view = layoutInflater_.inflate(R.layout.premium_status_text, null);
        }

        CDLPremiumStatusTextLayout statusLayout = (CDLPremiumStatusTextLayout) view;

        if (null != m_racer) {
            statusLayout.setText(m_racer);
        }
        statusLayout.makeView();

        return view;
    }

    public View setStatusDateView(View view, int index) {
        if (null == view) {
            view = layoutInflater_.inflate(R.layout.premium_status_date, null);
        }

        CDLPremiumStatusDateLayout statusLayout = (CDLPremiumStatusDateLayout) view;
        // Unlike the text row, the racer is handed over even while it is still null.
        statusLayout.setRacer(m_racer);
        statusLayout.makeView();

        return view;
    }

    /**
     * Takes no data from the adapter; the layout is only told to build itself.
     */
    public View setStatusInfoView(View view, int index) {
        if (null == view) {
            view = layoutInflater_.inflate(R.layout.premium_status_info, null);
        }

        CDLPremiumStatusInfoLayout statusLayout = (CDLPremiumStatusInfoLayout) view;
        statusLayout.makeView();

        return view;
    }

    /**
     * Rows of this type must carry a ProductDetails in object, or the cast throws; registering
     * this adapter as the row's listener routes its buy tap to premiumItemLayout_onClickBuy.
     */
    public View setItemView(View view, int index) {
        if (null == view) {
            view = layoutInflater_.inflate(R.layout.premium_item, null);
        }

        final CDLTypeAdapterData item = (CDLTypeAdapterData) getItem(index);
        CDLPremiumItemLayout itemLayout = (CDLPremiumItemLayout) view;
        itemLayout.setListener(this);
        itemLayout.setProduct((ProductDetails)item.object);
        itemLayout.makeView();

        return view;
    }

    /**
     * Loading rows have nothing to bind, so a recycled view is returned as it came.
     */
    public View setLoadingView(View view, int index) {
        if (null == view) {
            view = layoutInflater_.inflate(R.layout.common_loading, null);
        }

        return view;
    }

    /**
     * Forwards the tapped product with this adapter as the source, so one listener can serve
     * several adapters.
     */
    @Override
    public void premiumItemLayout_onClickBuy(ProductDetails product) {
        if (null != m_listener) {
            m_listener.premiumAdapter_onClickBuy(this, product);
        }
    }

    /**
     * Callback for buy taps; adapter is this instance and product is the ProductDetails of the
     * tapped row.
     */
    public interface CDLPremiumAdapterListener {
        public void premiumAdapter_onClickBuy(ArrayAdapter adapter, ProductDetails product);
    }
}
