/*
 * Supplies the rows of a parts list: a header, a post button, part rows and a loading row, chosen
 * by each CDLTypeAdapterData's type. The header count comes from setCount. Part rows read m_parts
 * at the item's ln. The adapter acts as the post button's listener and turns each press into a
 * new-part call on the listener from setListener. The stored fields are private, so subclasses can
 * reach them only through the setters.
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
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonPostButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPit4ValueCellLayout;

public class CDLPitPartAdapter extends ArrayAdapter<CDLAdapterData> implements CDLCommonPostButtonLayout.CDLCommonPostButtonLayoutListener {

    /**
     * These codes are also view-type ids 0..3 and must fit the 4 returned by getViewTypeCount.
     */
    public static final int CDL_TYPE_PIT_PART_HEADER = 0;
    public static final int CDL_TYPE_PIT_PART_NEW_BUTTON = 1;
    public static final int CDL_TYPE_PIT_PART_ITEM = 2;
    public static final int CDL_TYPE_PIT_PART_LOADING = 3;

    static public interface CDLPitPartAdapterListener {
        void pitPartAdapter_onNewPart( ArrayAdapter adapter);
    }

    private ArrayList<CDLPart> m_parts = null;
    /**
     * This is the header's number, set through setCount and independent of the size of m_parts; it
     * is 0 until set.
     */
    private int m_nCount = 0;
    private CDLPitPartAdapterListener m_listener;
    private LayoutInflater layoutInflater_;

    public CDLPitPartAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setParts( ArrayList<CDLPart> parts) {
        m_parts = parts;
    }

    public void setListener( CDLPitPartAdapterListener listener ) {
        m_listener = listener;
    }

    public void setCount( int nCount ) {
        m_nCount = nCount;
    }

    /**
     * There is no default branch, so an unknown type keeps the initial 0 and recycles as a header.
     * Items must be CDLTypeAdapterData.
     */
    public int getItemViewType(int position) {
        int ret = CDL_TYPE_PIT_PART_HEADER;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_PART_HEADER:
                ret = CDL_TYPE_PIT_PART_HEADER;
                break;
            case CDL_TYPE_PIT_PART_NEW_BUTTON:
                ret = CDL_TYPE_PIT_PART_NEW_BUTTON;
                break;
            case CDL_TYPE_PIT_PART_ITEM:
                ret = CDL_TYPE_PIT_PART_ITEM;
                break;
            case CDL_TYPE_PIT_PART_LOADING:
                ret = CDL_TYPE_PIT_PART_LOADING;
                break;
        }
        return ret;
    }

    /**
     * For an unknown type no case matches, and convertView, possibly null, is returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_PART_HEADER:
                view = setHeaderView( convertView, position );
                break;

            case CDL_TYPE_PIT_PART_NEW_BUTTON:
                view = setNewButtonView( convertView, position );
                break;

            case CDL_TYPE_PIT_PART_ITEM:
                view = setPartView( convertView, position );
                break;

            case CDL_TYPE_PIT_PART_LOADING:
                view = setLoadingView( convertView );
                break;
        }
        return view;
    }

    protected View setHeaderView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_sub_title, null);
        }
        CDLCommonSubTitleLayout commonSubTitleLayout = (CDLCommonSubTitleLayout)view;
        commonSubTitleLayout.setTextTitle( getContext().getString( R.string.post_parts_list) );
        commonSubTitleLayout.setTextNum( "" + m_nCount );
        commonSubTitleLayout.setIconImage( R.drawable.common_ic_parts1 );
        commonSubTitleLayout.makeView( 1 );
        return view;
    }

    protected View setNewButtonView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_post_button, null);
        }
        CDLCommonPostButtonLayout commonPostButtonLayout = (CDLCommonPostButtonLayout)view;
        // The listener is set on every bind, so reused button views always report to this adapter.
        commonPostButtonLayout.setListener( this );
        commonPostButtonLayout.makeView();
        return view;
    }

    /**
     * The part data is set before makeView. When m_parts is null or ln is not below its size, the
     * data step is skipped and a recycled cell keeps its earlier content.
     */
    protected View setPartView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.pit_4value_cell, null);
        }
        CDLPit4ValueCellLayout pit4ValueCellLayout = (CDLPit4ValueCellLayout)view;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(nPosition);
        if ( m_parts != null ) {
            if ( typeAdapterData.ln < m_parts.size() ) {
                CDLPart part = m_parts.get(typeAdapterData.ln);
                pit4ValueCellLayout.setPartData(part);
            }
        }
        pit4ValueCellLayout.makeView();
        return view;
    }

    public View setLoadingView( View view ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_loading, null );
        }
        return view;
    }

    /**
     * This forwards the single post button's press with no position and does nothing if no
     * listener is set.
     */
    @Override
    public void commonPostButton_onButton(View view) {
        if ( m_listener != null ) {
            m_listener.pitPartAdapter_onNewPart(this);
        }
    }

    /**
     * This matches the four type codes 0..3.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }
}
