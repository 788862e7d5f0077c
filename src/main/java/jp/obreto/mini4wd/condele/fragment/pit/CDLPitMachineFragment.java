/*
 * Shows the signed-in racer's machines in a pull-to-refresh list, fetching pages from
 * get_machine_list.asp and a total from get_machine_count.asp. getInit zeroes m_nCheckLoadInit and
 * fires both requests. The "New" page and the count response each raise it by one, and the adapter
 * is rebuilt once it reaches 2. API callbacks are moved to the UI thread by didReceive before
 * receiveSuccessAPIOnMainThread parses them. A "DeleteSelfMachine" event only marks the list
 * stale, so the reload happens the next time the fragment's activity is created. Posting a new
 * machine runs from the crop picker to CDLPostMachineActivity and back through onActivityResult,
 * which reloads.
 */
package jp.obreto.mini4wd.condele.fragment.pit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPostMachineActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.pit.CDLPitMachineAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in racer's machines 20 at a time. The list is rebuilt as each page arrives, and
 * the first page is rebuilt again once the count response has arrived.
 */
public class CDLPitMachineFragment
     extends CDLCommonCropFragment
  implements CDLAPIRequest.RequestListener,  CDLPitMachineAdapter.CDLPitMachineAdapterListener, AdapterView.OnItemClickListener, Observer
{
  /**
   * Page size sent as "num", and also the end test: a page shorter than this marks the list as
   * fully loaded.
   */
  private static final int CDL_LOAD_MACHINE_COUNT = 20;

  /**
   * Stops getMachineListAdd from sending a second page while one is in flight; it is cleared on a
   * successful parse and in every error callback.
   */
  private boolean           m_isLoading = false;
  /**
   * Set when a short page arrives; it hides the type-3 footer row and blocks further paging until
   * getMachineList resets it.
   */
  private boolean           m_isLoadEnd = false;
  /**
   * The most recent list request; responses are compared against it by reference.
   */
  private CDLAPIRequest     m_listRequest = null;
  protected ArrayList<CDLMachine>  m_machines  = new ArrayList<CDLMachine>();
  protected CDLPitMachineAdapter m_adapter  = null;
  /**
   * Total from get_machine_count.asp, passed to the adapter on every rebuild.
   */
  protected int                  m_nCount   = 0;
  /**
   * Counts arrivals of the first page and of the count since getInit; 0 also tells
   * onActivityCreated that nothing has been loaded yet.
   */
  protected int                  m_nCheckLoadInit = 0;

  /**
   * Set by update when a machine is deleted, so the next onActivityCreated reloads instead of
   * reusing m_machines.
   */
  protected boolean              m_bIsUpdate = false;

  /**
   * Used both as the request code for the post screen and as the result code that triggers a
   * reload.
   */
  protected static final int CDL_RESULT_MACHINE_POST = 100;

  @Override
  public void update(Observable observable, Object data)
  {
    // The cast assumes every notification from CDLObserverCenter carries a CDLObserverEvent; any
    // other payload throws ClassCastException.
    CDLObserverEvent event = (CDLObserverEvent)data;
    if ( "DeleteSelfMachine".equals( event.name ) )
    {
      m_bIsUpdate = true;
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach( activity );
    // Registration here is paired with deleteObserver in onDetach, so events stop reaching this
    // fragment once it is detached.
    CDLObserverCenter.observer().addObserver(this);
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    CDLObserverCenter.observer().deleteObserver(this);
  }

  @Override
  public void onPullToRefresh()
  {
    super.onPullToRefresh();
    getInit();
  }

  @Override
  public void onScrollBottom()
  {
    super.onScrollBottom();
    // No further pages are requested until at least one of the two initial responses has arrived.
    if ( m_nCheckLoadInit > 0 )
      getMachineListAdd();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    setTitle( "PIT MACHINE" );
    setPullToRefresh( true );

    // When the fragment is created again with data already loaded and no deletion flagged, the
    // existing m_machines is reused and nothing is fetched.
    if ( m_nCheckLoadInit == 0 || m_bIsUpdate )
    {
      getInit();
      m_bIsUpdate = false;
    }

    m_listView.setOnItemClickListener( this );
    // Built at once with whatever is loaded; before the first response this gives the two fixed
    // rows plus the loading footer.
    makeAdapter();
  }

  /**
   * Builds row descriptors: fixed rows of type 0 and 1, one type-2 row per machine carrying its
   * index in ln, and a type-3 footer while more pages may exist. Example: 3 machines, not at end,
   * gives 6 rows typed 0, 1, 2(ln 0), 2(ln 1), 2(ln 2), 3. A new adapter replaces the old one on
   * each call.
   */
  public void makeAdapter()
  {
    setScrollPrice();

    List<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();

    CDLTypeAdapterData tdata = new CDLTypeAdapterData();
    tdata.type = 0;
    datas.add( tdata );

    CDLTypeAdapterData ndata = new CDLTypeAdapterData();
    ndata.type = 1;
    datas.add( ndata );

    // one row per loaded machine, indexed into m_machines
    if ( m_machines != null )
    {
      for ( int i = 0; i < m_machines.size(); i++ )
      {
        CDLTypeAdapterData odata = new CDLTypeAdapterData();
        odata.type = 2;
        odata.ln = i;
        datas.add( odata );
      }
    }

    if ( !m_isLoadEnd )
    {
      CDLTypeAdapterData mdata = new CDLTypeAdapterData();
      mdata.type = 3;
      datas.add( mdata );
    }

    m_adapter = new CDLPitMachineAdapter( getActivity(), 0, datas );
    m_adapter.setListener( this );
    m_adapter.setMachines( m_machines );
    m_adapter.setCount( m_nCount );

    m_listView.setAdapter( m_adapter );
    resetScrollPrice();
  }

  /**
   * Back image handed to the detail screen, taken from a drawable resource without a frame.
   */
  public CDLBackImage makeBackImage()
  {
    CDLBackImage backImage = new CDLBackImage();
    backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
    backImage.resId = R.drawable.common_ic_machine4;
    backImage.frame = false;

    return backImage;
  }

  @Override
  public void pitMachineAdapter_onNewMachine(ArrayAdapter adapter)
  {
    String title1 = getString( R.string.post_machine_by_camera  );
    String title2 = getString( R.string.post_machine_by_library );
    // Tag 1 is the only tag croppingSuccess acts on.
    startCropping( 1, title1, title2, true );
  }

  @Override
  public void croppingSuccess( CDLImage image, int nTag )
  {
    // Other tags are ignored. The cropped image becomes the first image of an empty machine, which
    // is handed to the post screen through the shared CDLPostMachineManager rather than the
    // Intent.
    if ( nTag == 1 )
    {
      CDLMachine machine = new CDLMachine();
      machine.images.add( image );

      CDLPostMachineManager.sharedManager().setMachine( machine );

      Intent intent = new Intent( getActivity(), CDLPostMachineActivity.class );
      // Started from the host activity, with CDL_RESULT_MACHINE_POST as the request code.
      getActivity().startActivityForResult( intent, CDL_RESULT_MACHINE_POST );
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult( requestCode, resultCode, data );

    if ( requestCode == CDL_RESULT_MACHINE_POST )
    {
      // A reload happens only when the result code also equals CDL_RESULT_MACHINE_POST; any other
      // result leaves the list unchanged.
      if ( resultCode == CDL_RESULT_MACHINE_POST )
      {
        getInit();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    CDLTypeAdapterData tdata = (CDLTypeAdapterData)m_adapter.getItem( position );
    // Only machine rows open a detail screen; ln maps the row back to its m_machines index, so the
    // adapter must be rebuilt whenever m_machines changes.
    if ( tdata.type == 2 )
    {
      CDLMachine machine = m_machines.get( tdata.ln );
      CDLMachineDetailFragment newFragment = new CDLMachineDetailFragment();
      newFragment.setMachine( machine );
      newFragment.setBackImage( makeBackImage() );
      CDLFragmentManager.pushRootFragment( this, newFragment );
    }
  }

  public void getInit()
  {
    // Resetting before sending means the two new responses count from zero.
    m_nCheckLoadInit = 0;
    // Replacing m_listRequest makes any page still in flight from paging be dropped on arrival.
    getMachineList();
    getMachineCount();
  }

  /**
   * Always fetches from offset 1 and does not check m_isLoading, so a refresh overrides a page
   * already in flight.
   */
  public void getMachineList()
  {
    m_isLoading = true;
    m_isLoadEnd = false;

    CDLAPIRequest request = new CDLAPIRequest();
    request.url       = "get_machine_list.asp";
    request.listener  = this;
    request.values.put( "racerid", CDLAccountManager.accountManager().getRacer().identity  + "" );
    request.values.put( "num",     CDL_LOAD_MACHINE_COUNT + "" );
    request.values.put( "offset",  "1" );
    request.userInfo  = "New";
    m_listRequest     = request;

    CDLAPI.apiManager().request( request );
  }

  public void getMachineListAdd()
  {
    if ( m_isLoadEnd == false && m_isLoading == false )
    {
      m_isLoading = true;

      CDLAPIRequest request = new CDLAPIRequest();
      request.url       = "get_machine_list.asp";
      request.isShowLoading  = false;
      request.listener  = this;
      request.values.put( "racerid", CDLAccountManager.accountManager().getRacer().identity  + "" );
      request.values.put( "num",     CDL_LOAD_MACHINE_COUNT + "" );
      // Offsets are 1-based: with 20 machines loaded the next page starts at 21.
      request.values.put( "offset",  ( m_machines.size() + 1 ) + "" );
      request.userInfo  = "Add";
      m_listRequest     = request;

      CDLAPI.apiManager().request( request );
    }
  }

  /**
   * Not stored in m_listRequest, so every count response that arrives is applied.
   */
  public void getMachineCount()
  {
    CDLAPIRequest request = new CDLAPIRequest();
    request.url       = "get_machine_count.asp";
    request.listener  = this;
    request.values.put( "racerid", CDLAccountManager.accountManager().getRacer().identity  + "" );

    CDLAPI.apiManager().request( request );
  }

  public void checkFirstLoad()
  {
    m_nCheckLoadInit++;
    // Only the second arrival since getInit rebuilds here; the list handler raises the same
    // counter directly.
    if ( m_nCheckLoadInit == 2 )
      makeAdapter();
  }
  public void receiveSuccessAPIOnMainThread( CDLAPIRequest request, JSONObject root )
  {
    if ( "get_machine_list.asp".equals( request.url ) )
    {
      // A page asked for before the latest list request is dropped.
      if ( request != m_listRequest )
        return;
      try
      {
        // A fresh first page replaces the loaded machines; "Add" pages are appended.
        if ( "New".equals( request.userInfo ) )
        {
          m_machines.clear();
        }

        // Dates must match this pattern; a string that fails to parse throws, and the whole
        // response goes to didError.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );

        JSONArray list = root.getJSONArray( "machines" );

        // Example: 7 items end the list; exactly 20 leaves it open, and a later empty page ends
        // it.
        if ( list.length() < CDL_LOAD_MACHINE_COUNT )
          m_isLoadEnd = true;

        for ( int i = 0; i < list.length(); i++ )
        {
          JSONObject obj = list.getJSONObject( i );
          CDLMachine machine = new CDLMachine();
          machine.identity    = obj.getInt   ( "id"      );
          machine.name        = obj.getString( "name"    );

          String registDate = obj.getString( "regist" );
          if ( registDate != null )
          {
            Calendar cal = Calendar.getInstance();
            cal.setTime( new Date( sdf.parse( registDate ).getTime() ) );

            machine.dateregist = cal.getTime();
          }
          String modifyDate = obj.getString( "modify" );
          if ( modifyDate != null )
          {
            Calendar cal = Calendar.getInstance();
            cal.setTime( new Date( sdf.parse( modifyDate ).getTime() ) );

            machine.datemodify = cal.getTime();
          }

          JSONObject racer = obj.getJSONObject( "racer" );
          machine.racer = new CDLRacer();
          machine.racer.identity = racer.getInt   ( "id"   );
          machine.racer.name     = racer.getString( "name" );

          JSONObject image = racer.getJSONObject( "image" );
          CDLImage CDLImage = new CDLImage();
          CDLImage.identity  = image.getInt   ( "id"  );
          // An image id of 0 means no icon, and the url is then not read.
          if ( CDLImage.identity != 0 )
          {
            CDLImage.url       = image.getString( "url" );
            machine.racer.imageIcon = CDLImage;
          }

          JSONObject jmachine = obj.getJSONObject( "image" );

          CDLImage mm = new CDLImage();
          mm.identity = jmachine.getInt( "id" );
          // Same rule for the machine picture: it is added to images only when its id is non-zero.
          if ( mm.identity != 0 )
          {
            mm.url = jmachine.getString( "url" );
            machine.images.add( mm );
          }

          // The server sends cool as an integer; any non-zero value counts as true.
          machine.cool = obj.getInt( "cool" ) != 0;
          machine.coolcount   = obj.getInt( "coolcount" );
          machine.viewcount   = obj.getInt( "viewcount" );
          machine.commentcount   = obj.getInt( "commentcount" );

          m_machines.add( machine );
        }
        // Every page rebuilds at once, and the first page rebuilds again when the count arrives.
        if ("New".equals(request.userInfo))
          m_nCheckLoadInit++;
        // m_isLoading is cleared only after the rebuild; a parse exception skips both, and
        // didError clears the flag instead.
        makeAdapter();
        m_isLoading = false;
      }
      catch( Exception e )
      {
        didError( request, null );
      }
    }
    else if ( "get_machine_count.asp".equals( request.url ) )
    {
      try
      {
        m_nCount = root.getInt( "count" );
        checkFirstLoad();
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
    // Once the fragment has no activity the response is dropped and m_isLoading is left as it was.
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
  public void didMaintenance(CDLAPIRequest request, JSONObject root)
  {
    CDLAlertUtils.showMaintenanceAlert( this, root );
    // Clears the loading flag whichever request failed, the count request included.
    m_isLoading = false;
  }

  @Override
  public void didConnectionError(CDLAPIRequest request, VolleyError error)
  {
    CDLAlertUtils.showConnectionErrorAlert( this );
    m_isLoading = false;
  }

  @Override
  public void didError(CDLAPIRequest request, VolleyError error)
  {
    CDLAlertUtils.showServerErrorAlert( this );
    m_isLoading = false;
  }
}
