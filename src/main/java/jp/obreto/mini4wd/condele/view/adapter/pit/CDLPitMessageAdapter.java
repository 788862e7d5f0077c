/*
 * Supplies the rows of a message list in five kinds: a header and a row for the signed-in racer's
 * own messages, a header and rows for other racers, and a loading row. Each kind is chosen by the
 * type of its CDLTypeAdapterData. The own-message row draws everything from the account manager's
 * current racer. Rows for other racers read m_racers at the item's ln, and their header shows the
 * number given to setRacerCount. This adapter has no listener; it only builds views, inflating a
 * layout when no recycled view is given and then filling it.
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
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitle2Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMessageListOthersLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMessageListSelfLayout;

public class CDLPitMessageAdapter extends ArrayAdapter<CDLAdapterData> {

    /**
     * These five codes are also view-type ids 0..4, so they must stay in step with the 5 returned
     * by getViewTypeCount.
     */
    public static final int CDL_TYPE_PIT_MESSAGE_HEADER_SELF = 0;
    public static final int CDL_TYPE_PIT_MESSAGE_SELF = 1;
    public static final int CDL_TYPE_PIT_MESSAGE_HEADER_OTHERS = 2;
    public static final int CDL_TYPE_PIT_MESSAGE_OTHERS = 3;
    public static final int CDL_TYPE_PIT_MESSAGE_LOADING = 4;

    /**
     * Rows of type OTHERS index into this list by ln. It is null until setRacers is called.
     */
    protected ArrayList<CDLRacer> m_racers = null;
    /**
     * This number is shown in the others header and defaults to 0 until setRacerCount is called.
     */
    protected int m_nRacerCount;
    protected LayoutInflater layoutInflater_;

    public CDLPitMessageAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRacers( ArrayList<CDLRacer> racers) {
        m_racers = racers;
    }

    public void setRacerCount( int nCount ) {
        m_nRacerCount = nCount;
    }

    /**
     * Items must be CDLTypeAdapterData. An unknown type keeps the initial value 0, so it recycles
     * with the self header.
     */
    public int getItemViewType(int position) {
        int ret = CDL_TYPE_PIT_MESSAGE_HEADER_SELF;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_MESSAGE_HEADER_SELF:
                ret = CDL_TYPE_PIT_MESSAGE_HEADER_SELF;
                break;
            case CDL_TYPE_PIT_MESSAGE_SELF:
                ret = CDL_TYPE_PIT_MESSAGE_SELF;
                break;
            case CDL_TYPE_PIT_MESSAGE_HEADER_OTHERS:
                ret = CDL_TYPE_PIT_MESSAGE_HEADER_OTHERS;
                break;
            case CDL_TYPE_PIT_MESSAGE_OTHERS:
                ret = CDL_TYPE_PIT_MESSAGE_OTHERS;
                break;
            case CDL_TYPE_PIT_MESSAGE_LOADING:
                ret = CDL_TYPE_PIT_MESSAGE_LOADING;
                break;
        }
        return ret;
    }

    /**
     * Unknown types return convertView unchanged, which may be null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_MESSAGE_HEADER_SELF:
                view = setHeaderSelfView( convertView, position );
                break;

            case CDL_TYPE_PIT_MESSAGE_SELF:
                view = setMessageSelfView( convertView, position );
                break;

            case CDL_TYPE_PIT_MESSAGE_HEADER_OTHERS:
                view = setHeaderOthersView( convertView, position );
                break;

            case CDL_TYPE_PIT_MESSAGE_OTHERS:
                view = setMessageOthersView( convertView, position );
                break;

            case CDL_TYPE_PIT_MESSAGE_LOADING:
                view = setMessageLoadingView( convertView, position );
                break;

            default:
                break;
        }
        return view;
    }

    /**
     * The own-message header uses the second sub-title layout with its number hidden through
     * View.GONE, so no count is shown here.
     */
    public View setHeaderSelfView(View view, int nPosition)
    {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_sub_title2, null);
        }
        CDLCommonSubTitle2Layout commonSubTitle2Layout = (CDLCommonSubTitle2Layout)view;
        commonSubTitle2Layout.setTextTitle( getContext().getString( R.string.message_for_follower) );
        commonSubTitle2Layout.setTextNumVisible( View.GONE );
        commonSubTitle2Layout.setIconImage( R.drawable.common_ic_msg_follow1 );
        commonSubTitle2Layout.makeView( 1 );
        return view;
    }

    /**
     * The position is not used: the row always shows the account manager's current racer, whose
     * icon, name and message count are read in three separate calls.
     */
    public View setMessageSelfView(View view, int nPosition)
    {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.message_list_self, null);
        }
        CDLMessageListSelfLayout messageListSelfLayout = (CDLMessageListSelfLayout)view;
        messageListSelfLayout.setImage( CDLAccountManager.accountManager().getRacer().imageIcon );
        messageListSelfLayout.setName( CDLAccountManager.accountManager().getRacer().name );
        messageListSelfLayout.setNum( CDLAccountManager.accountManager().getRacer().message );
        messageListSelfLayout.makeView();
        return view;
    }

    public View setHeaderOthersView(View view, int nPosition)
    {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_sub_title, null);
        }
        CDLCommonSubTitleLayout commonSubTitleLayout = (CDLCommonSubTitleLayout)view;
        commonSubTitleLayout.setTextTitle( getContext().getString( R.string.message_list_for_someone) );
        // The count comes from setRacerCount, not from the size of m_racers.
        commonSubTitleLayout.setTextNum( "" + m_nRacerCount );
        commonSubTitleLayout.setIconImage( R.drawable.common_ic_msg_owner1 );
        commonSubTitleLayout.makeView( 1 );
        return view;
    }

    /**
     * There is no null or range check here. m_racers must be set and must contain index ln before
     * a row of type OTHERS is drawn, or a NullPointerException or IndexOutOfBoundsException is
     * thrown.
     */
    public View setMessageOthersView(View view, int nPosition)
    {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.message_list_others, null);
        }
        CDLMessageListOthersLayout messageListOthersLayout = (CDLMessageListOthersLayout)view;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(nPosition);
        CDLRacer racer = m_racers.get(typeAdapterData.ln);

        messageListOthersLayout.setImage( racer.imageIcon );
        messageListOthersLayout.setName( racer.name );
        messageListOthersLayout.setNum( racer.message );
        // The badge is received minus read; for example, 7 received and 4 read gives a badge of 3.
        messageListOthersLayout.setBadge( racer.messageReceive - racer.messageRead );
        messageListOthersLayout.makeView();
        return view;
    }

    /**
     * Loading rows carry no data; only the layout is supplied.
     */
    public View setMessageLoadingView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_loading, null );
        }
        return view;
    }

    /**
     * This matches the five type codes 0..4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }
}
