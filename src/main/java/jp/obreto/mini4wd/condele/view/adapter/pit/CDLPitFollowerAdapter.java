/*
 * Supplies the rows of a follower list. Each item is a CDLTypeAdapterData whose type picks one of
 * four row kinds (header, info text, follower, loading). Its ln field is either the number shown
 * in the header or an index into the list given to setFollowers. getView sends each position to
 * one set*View method, which inflates a layout only when no recycled view is passed in and then
 * fills it. A follow tap on a follower row goes through onFollowButton to the listener from
 * setListener, carrying that row's ln.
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
import jp.obreto.mini4wd.condele.view.layout.CDLCommonInfoCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerCellLayout;

public class CDLPitFollowerAdapter extends ArrayAdapter<CDLAdapterData> {

    /**
     * These type codes are also the view-type ids used for recycling, so they must stay within
     * 0..3 to fit the 4 returned by getViewTypeCount.
     */
    public static final int CDL_TYPE_PIT_FOLLOWER_HEADER = 0;
    public static final int CDL_TYPE_PIT_FOLLOWER_INFO = 1;
    public static final int CDL_TYPE_PIT_FOLLOWER_ITEM = 2;
    public static final int CDL_TYPE_PIT_FOLLOWER_LOADING = 3;

    /**
     * The position passed here is the follower index (the item's ln), not the row's position in
     * the list.
     */
    static public interface CDLPitFollowerAdapterListener {
        void pitFollowerAdapter_onFollow(ArrayAdapter adapter, int position);
    }

    /**
     * Follower rows index into this list by their ln; it stays null until setFollowers is called.
     */
    protected ArrayList<CDLRacer> m_followers = null;
    protected CDLPitFollowerAdapterListener m_listener;
    protected LayoutInflater layoutInflater_;

    public CDLPitFollowerAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFollowers( ArrayList<CDLRacer> followers) {
        m_followers = followers;
    }

    public void setListener( CDLPitFollowerAdapterListener listener ) {
        m_listener = listener;
    }

    /**
     * Every item must be a CDLTypeAdapterData, or the cast throws ClassCastException. A type
     * outside 0..3 falls through to the header id 0, so such rows are recycled together with
     * header views.
     */
    public int getItemViewType(int position) {
        int ret = CDL_TYPE_PIT_FOLLOWER_HEADER;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_FOLLOWER_HEADER:
                ret = CDL_TYPE_PIT_FOLLOWER_HEADER;
                break;
            case CDL_TYPE_PIT_FOLLOWER_INFO:
                ret = CDL_TYPE_PIT_FOLLOWER_INFO;
                break;
            case CDL_TYPE_PIT_FOLLOWER_ITEM:
                ret = CDL_TYPE_PIT_FOLLOWER_ITEM;
                break;
            case CDL_TYPE_PIT_FOLLOWER_LOADING:
                ret = CDL_TYPE_PIT_FOLLOWER_LOADING;
                break;
        }
        return ret;
    }

    /**
     * For a type outside the four cases the view is not built: the recycled convertView, which may
     * be null, is returned as is.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(position);
        switch( typeAdapterData.type ) {
            case CDL_TYPE_PIT_FOLLOWER_HEADER:
                view = setHeaderView( convertView, position );
                break;

            case CDL_TYPE_PIT_FOLLOWER_INFO:
                view = setInfoView( convertView, position );
                break;

            case CDL_TYPE_PIT_FOLLOWER_ITEM:
                view = setFollowerView( convertView, position );
                break;

            case CDL_TYPE_PIT_FOLLOWER_LOADING:
                view = setLoadingView( convertView, position );
                break;

            default:
                break;
        }
        return view;
    }

    /**
     * The header's count comes from the item's own ln; for example, a header item with ln 12 shows
     * 12 beside the title.
     */
    public View setHeaderView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_sub_title, null);
        }
        CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(nPosition);
        CDLCommonSubTitleLayout commonSubTitleLayout = (CDLCommonSubTitleLayout)view;
        commonSubTitleLayout.setTextTitle( getContext().getString( R.string.follower_owner_list) );
        commonSubTitleLayout.setTextNum( "" + typeAdapterData.ln );
        commonSubTitleLayout.setIconImage( R.drawable.common_ic_follower1 );
        commonSubTitleLayout.makeView( 1 );
        return view;
    }

    public View setInfoView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_info_cell, null);
        }
        CDLCommonInfoCellLayout commonInfoCellLayout = (CDLCommonInfoCellLayout)view;
        commonInfoCellLayout.setText( getContext().getString( R.string.owner_follow_you ) );
        commonInfoCellLayout.makeView();
        return view;
    }

    /**
     * If m_followers is null or ln is not below its size, nothing is set on the cell, so a
     * recycled cell keeps its old name, image and listener; makeView still runs in both cases.
     */
    public View setFollowerView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.racer_cell, null );
        }
        CDLRacerCellLayout racerCellLayout = (CDLRacerCellLayout)view;
        final CDLTypeAdapterData typeAdapterData = (CDLTypeAdapterData)getItem(nPosition);
        if ( m_followers != null ) {
            if ( typeAdapterData.ln < m_followers.size() ) {
                CDLRacer follower = m_followers.get(typeAdapterData.ln);
                racerCellLayout.setImage( follower.imageIcon );
                racerCellLayout.setName( follower.name );
                // This is false only when the follower's identity equals the identity of the racer
                // held by the account manager, and the result becomes the first argument of
                // setFollow.
                boolean isMe = follower.identity == CDLAccountManager.accountManager().getRacer().identity;
                racerCellLayout.setFollow(!isMe, follower.follow);

                // つけた時に呼ばれる
                racerCellLayout.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
                    @Override
                    public void onFollow() {
                        onFollowButton(typeAdapterData);
                    }
                });
            }
        }
        racerCellLayout.makeView();
        return view;
    }

    /**
     * Loading rows take no data, so only the layout is inflated or reused.
     */
    public View setLoadingView( View view, int nPosition ) {
        if ( view == null ) {
            view = layoutInflater_.inflate( R.layout.common_loading, null );
        }
        return view;
    }

    /**
     * The tap is dropped when no listener is set.
     */
    protected void onFollowButton( CDLTypeAdapterData typeAdapterData){
        if ( m_listener != null ) {
            m_listener.pitFollowerAdapter_onFollow( this, typeAdapterData.ln );
        }
    }

    /**
     * This must match the number of distinct ids getItemViewType can return; here that is the four
     * type codes 0..3.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }
}
