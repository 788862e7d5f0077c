/*
 * Lists racers together with per-racer message counts in a pull-to-refresh list, plus fixed rows
 * that open the message screen. startRefresh zeroes m_nFirstLoadCount and requests two counts.
 * Each success calls checkRefresh, and the second one requests the first list page. The follow
 * count is written onto the account's racer, and the other count goes to the adapter. Scrolling to
 * the bottom pages through get_racer_message_list.asp, and responses to any list request other
 * than the latest one are dropped.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.message.CDLMessageFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitMessageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPitMessageFragment
     extends CDLCommonListFragment
  implements CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener
{
  /**
   * Page size sent as "num", and also the value the response "count" is compared with to detect
   * the end.
   */
  private static final int CDL_RACER_MESSAGE_LOAD_COUNT = 20;
  /**
   * Stays null until the first list page is parsed; null triggers a refresh in onActivityCreated
   * and hides the footer row and paging.
   */
  ArrayList<CDLRacer> m_racers  = null;
  protected CDLPitMessageAdapter m_adapter  = null;
  boolean m_isLoadEnd;
  boolean m_isLoading;
  CDLAPIRequest m_listRequest;
  int  m_nRacerMessageCount;
  /**
   * Counts successful count responses since startRefresh; the list is requested when it reaches 2.
   */
  int  m_nFirstLoadCount;

  public CDLPitMessageFragment()
  {
    m_nFirstLoadCount = 0;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Adds nothing beyond the base class, so the list is not kept in the saved state.
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    setTitle( "PIT MESSAGE" );
    setPullToRefresh( true );

    // Both flags are reset on every creation, including when m_racers is kept from before.
    m_isLoadEnd = false;
    m_isLoading = false;

    if ( m_racers == null )
      startRefresh();

    m_listView.setOnItemClickListener( this );
    makeAdapter();
  }

  /**
   * Rows are three fixed rows of type 0 to 2, one type-3 row per racer with its index in ln, and a
   * type-4 footer only after a page has loaded and more may exist. Example: m_racers null gives
   * rows 0, 1, 2; two racers, not at end, gives 0, 1, 2, 3, 3, 4.
   */
  public void makeAdapter()
  {
    setScrollPrice();

    List<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();

    CDLTypeAdapterData tdata = new CDLTypeAdapterData();
    tdata.type = 0;
    datas.add( tdata );

    CDLTypeAdapterData odata = new CDLTypeAdapterData();
    odata.type = 1;
    datas.add( odata );

    CDLTypeAdapterData rdata = new CDLTypeAdapterData();
    rdata.type = 2;
    datas.add( rdata );

    // one row per loaded racer, indexed into m_racers
    if ( m_racers != null )
    {
      for ( int i = 0; i < m_racers.size(); i++ )
      {
        CDLTypeAdapterData mdata = new CDLTypeAdapterData();
        mdata.type = 3;
        mdata.ln = i;
        datas.add( mdata );
      }
    }

    if ( m_racers != null && m_isLoadEnd == false )
    {
      CDLTypeAdapterData ldata = new CDLTypeAdapterData();
      ldata.type = 4;
      datas.add( ldata );
    }

    m_adapter = new CDLPitMessageAdapter( getActivity(), 0, datas );
    m_adapter.setRacers( m_racers );
    m_adapter.setRacerCount( m_nRacerMessageCount );
    m_listView.setAdapter( m_adapter );
    resetScrollPrice();
  }

  public CDLBackImage makeBackImage()
  {
    CDLBackImage backImage = new CDLBackImage();
    backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
    backImage.resId = R.drawable.common_ic_tweet4;
    backImage.frame = false;

    return backImage;
  }

  @Override
  public void onPullToRefresh()
  {
    super.onPullToRefresh();
    startRefresh();
  }

  @Override
  public void onScrollBottom()
  {
    super.onScrollBottom();
    // getMessageListAdd checks its own guards, so repeated bottom events are harmless.
    getMessageListAdd();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    CDLTypeAdapterData tdata = (CDLTypeAdapterData)m_adapter.getItem( position );
    // The type-1 row opens the message screen with no racer set; racer rows pass the racer at
    // index ln.
    if ( tdata.type == 1 )
    {
      CDLMessageFragment newFragment = new CDLMessageFragment();
      newFragment.setBackImage( makeBackImage() );
      CDLFragmentManager.pushRootFragment( this, newFragment );
    }
    else if ( tdata.type == 3 )
    {
      CDLMessageFragment newFragment = new CDLMessageFragment();
      newFragment.setBackImage( makeBackImage() );
      newFragment.setRacer( m_racers.get( tdata.ln ) );
      CDLFragmentManager.pushRootFragment( this, newFragment );
    }
  }

  /**
   * The list itself is not requested here. If either count request fails, the counter never
   * reaches 2 and no list loads until the next refresh.
   */
  public void startRefresh()
  {
    m_nFirstLoadCount = 0;
    getRacerMessageCount();
    getRacerMessageFollowCount();
  }

  public void checkRefresh()
  {
    m_nFirstLoadCount++;
    // Equality means only the second arrival since the reset sends the list request.
    if ( m_nFirstLoadCount == 2 )
      getMessageListNew();
  }

  public void getMessageListNew()
  {
    m_isLoading = true;

    CDLAPIRequest request = new CDLAPIRequest();
    request.url        = "get_racer_message_list.asp";
    request.listener   = this;
    request.isShowLoading   = true;
    // Offsets are 1-based, so the first page starts at 1.
    request.values.put( "offset", "1" );
    request.values.put( "num",  CDL_RACER_MESSAGE_LOAD_COUNT + "" );

    request.userInfo = "New";
    m_listRequest = request;

    CDLAPI.apiManager().request( request );
  }

  public void getMessageListAdd()
  {
    if ( m_isLoading == false && m_isLoadEnd == false && m_racers != null )
    {
      m_isLoading = true;

      CDLAPIRequest request = new CDLAPIRequest();
      request.url        = "get_racer_message_list.asp";
      request.listener   = this;
      request.isShowLoading   = false;
      // With 20 racers loaded, the next page starts at offset 21.
      request.values.put( "offset", ( m_racers.size() + 1 ) + "" );
      request.values.put( "num",  CDL_RACER_MESSAGE_LOAD_COUNT + "" );
      request.userInfo = "Add";
      m_listRequest = request;

      CDLAPI.apiManager().request( request );
    }
  }

  public void getRacerMessageCount()
  {
    CDLAPIRequest request = new CDLAPIRequest();
    request.url        = "get_racer_message_count.asp";
    request.listener   = this;

    CDLAPI.apiManager().request( request );
  }

  public void getRacerMessageFollowCount()
  {
    CDLAPIRequest request = new CDLAPIRequest();
    request.url       = "get_racer_message_follow_count.asp";
    request.listener  = this;
    CDLAPI.apiManager().request( request );
  }

  public void receiveSuccessAPIOnMainThread( CDLAPIRequest request, JSONObject root )
  {
    if ( "get_racer_message_list.asp".equals( request.url ) )
    {
      // A page asked for before the latest list request is dropped.
      if ( request != m_listRequest )
        return;
      try
      {
        // A "New" page is built into a fresh list and swapped in only after parsing finishes, so a
        // parse error keeps the previous racers. An "Add" page appends to m_racers in place.
        ArrayList<CDLRacer> racers = m_racers;
        if ( "New".equals( (String)request.userInfo ) )
          racers = new ArrayList<CDLRacer>();

        // The end is judged from the response's "count" field rather than the array length: any
        // value other than 20 ends paging.
        int cnt = root.getInt( "count" );
        if ( cnt != CDL_RACER_MESSAGE_LOAD_COUNT )
          m_isLoadEnd = true;
        else
          m_isLoadEnd = false;

        JSONArray ary = root.getJSONArray( "racers" );
        for ( int i = 0; i < ary.length(); i++ )
        {
          JSONObject och      = ary.getJSONObject( i );

          CDLRacer                ch     = new CDLRacer();
          ch.identity  = och.getInt   ( "id"   );
          ch.name      = och.getString( "name" );

          JSONObject jimage = och.getJSONObject( "image" );
          CDLImage image  = new CDLImage();
          image.identity  = jimage.getInt   ( "id"  );
          // An image id of 0 means the racer has no icon, and the url is then not read.
          if ( image.identity != 0 )
          {
            image.url       = jimage.getString( "url" );
            ch.imageIcon = image;
          }

          ch.message         = och.getInt( "count"    );
          ch.messageReceive  = och.getInt( "recivecount" );
          ch.messageRead     = och.getInt( "readcount"   );

          racers.add( ch );
        }

        m_racers = racers;
        makeAdapter();
      }
      catch( Exception e )
      {
        didError( request, null );
      }

      // Cleared after both success and parse failure, so paging can resume.
      m_isLoading = false;
    }
    else if ( "get_racer_message_count.asp".equals( request.url ) )
    {
      try
      {
        m_nRacerMessageCount        = root.getInt( "count" );
        checkRefresh();
      }
      catch( Exception e )
      {
        didError( request, null );
      }
    }
    else if ( "get_racer_message_follow_count.asp".equals( request.url ) )
    {
      try
      {
        // Stored on the shared account racer object rather than in this fragment.
        CDLAccountManager.accountManager().getRacer().message = root.getInt( "count" );
        checkRefresh();
      }
      catch( Exception e )
      {
        didError( request, null );
      }
    }
  }

  @Override
  public void didReceive( final CDLAPIRequest request, final JSONObject root )
  {
    // Once detached from its activity the response is dropped; a dropped list response leaves
    // m_isLoading set.
    if ( getActivity() == null ) return;

    getActivity().runOnUiThread( new Runnable()
    {
      @Override
      public void run()
      {
        receiveSuccessAPIOnMainThread( request, root );
      }
    });
  }

  @Override
  public void didMaintenance(CDLAPIRequest request, JSONObject object)
  {
    CDLAlertUtils.showMaintenanceAlert( this, object );
    // Only list requests clear the loading flag; a failed count request only shows the alert.
    if ( "get_racer_message_list.asp".equals( request.url ) )
      m_isLoading = false;
  }

  @Override
  public void didConnectionError(CDLAPIRequest request, VolleyError error)
  {
    CDLAlertUtils.showConnectionErrorAlert( this );
    if ( "get_racer_message_list.asp".equals( request.url ) )
      m_isLoading = false;
  }

  @Override
  public void didError(CDLAPIRequest request, VolleyError error)
  {
    CDLAlertUtils.showServerErrorAlert( this );
    if ( "get_racer_message_list.asp".equals( request.url ) )
      m_isLoading = false;
  }
}
