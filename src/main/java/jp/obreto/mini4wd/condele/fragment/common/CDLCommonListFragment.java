/*
 * Base list screen with a header bar. It inflates a layout that holds a ListView inside a
 * swipe-refresh container and hides every optional header button. Callers then switch buttons on
 * through setters that wire clicks to overridable hooks. The back-button image in m_backImage is
 * written to the saved-state Bundle and rebuilt in onCreate, so the back button comes back after
 * the fragment is recreated. The scroll position is captured on every pause into m_position/m_y
 * and can be reapplied once by resetScrollPrice. Header setter calls made before onActivityCreated
 * are either skipped because there is no view, or overwritten by the defaults it sets.
 */
package jp.obreto.mini4wd.condele.fragment.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonBackButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCloseButtonLayout;

//==================================================
//!@brief リスト共通フラグメントクラス
//==================================================
public class CDLCommonListFragment extends CDLFragment implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Adapter index of the first visible row stored by setScrollPrice. Together with m_y, a pair
	 * of zeros means there is nothing for resetScrollPrice to restore.
	 */
	protected	int					m_position = 0;					//!< スクロール位置(インデックス)
	/**
	 * Top edge of the first visible child relative to the list, in pixels. It is negative when
	 * that row is partly scrolled off, for example -40.
	 */
	protected	int					m_y = 0;						//!< スクロール位置(項目の上辺のy座標)
	/**
	 * Must be set through setBackImage before onActivityCreated for the back button to show; while
	 * it is null the button stays hidden.
	 */
	protected	CDLBackImage		m_backImage = null;				//!< 戻るボタンに表示するイメージ

	/**
	 * setHeaderLineColor only tests for GOLD, so BLUE and any other value give the blue line.
	 */
	public static final int			CDL_HEADER_LINE_COLOR_BLUE	= 0;
	public static final int			CDL_HEADER_LINE_COLOR_GOLD	= 1;

	/**
	 * Assigned in onActivityCreated. setMatchParent, setScrollPrice and resetScrollPrice use it
	 * without a null check, so they cannot run earlier.
	 */
	protected	ListView			m_listView;

	/**
	 * Set by the first onBack and never cleared here, so repeated taps pop the fragment only once.
	 */
	protected	boolean				m_bOnBack = false;				//!< バック処理の押下処理管理フラグ

	@Override
	public void onPause()
	{
		super.onPause();
		// Runs on every pause and relies on m_listView already being assigned, because
		// setScrollPrice does not check it.
		setScrollPrice();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if( null != m_backImage )
		{
			// Keys are written only when an image is set. onCreate treats a nonzero type as proof
			// that one was saved, so an image whose type is 0 is not restored.
			outState.putInt("CDL_BACK_IMAGE_TYPE", m_backImage.type );
			outState.putInt("CDL_BACK_IMAGE_RES_ID", m_backImage.resId );
			if( null != m_backImage.image )
			{
				// onCreate rebuilds the nested image only when the identity is nonzero and the URL
				// is non-null.
				outState.putInt("CDL_BACK_IMAGE_ID", m_backImage.image.identity );
				outState.putString("CDL_BACK_IMAGE_URL", m_backImage.image.url );
			}
			outState.putBoolean("CDL_BACK_IMAGE_FRAME", m_backImage.frame );
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if( null != savedInstanceState )
		{
			// getInt yields 0 for a missing key, which is how a state saved without a back image
			// is recognised.
			int type = savedInstanceState.getInt("CDL_BACK_IMAGE_TYPE");
			if( 0 != type)
			{
				m_backImage = new CDLBackImage();

				m_backImage.type = type;
				m_backImage.resId = savedInstanceState.getInt("CDL_BACK_IMAGE_RES_ID");

				int	imageId = savedInstanceState.getInt("CDL_BACK_IMAGE_ID");
				String imageUrl = savedInstanceState.getString("CDL_BACK_IMAGE_URL");

				// For example, a saved identity of 0 with a URL present leaves image null.
				if( ( 0 != imageId ) && ( null != imageUrl ) )
				{
					m_backImage.image = new CDLImage();
					m_backImage.image.identity = imageId;
					m_backImage.image.url = imageUrl;
				}
				m_backImage.frame = savedInstanceState.getBoolean("CDL_BACK_IMAGE_FRAME", false );
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_cdlcommon_lis, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The list is looked up here rather than in onCreateView, so every use of m_listView
		// depends on this lifecycle step having run.
		m_listView = (ListView)(getView().findViewById(R.id.cdlcommon_list_list));
		m_listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			public void onScroll(AbsListView view, int first, int num, int total)
			{
				// The last row is visible when first + num reaches total, e.g. 15 + 5 == 20. The
				// total check stops an empty list (0 + 0 == 0) from counting. This fires on every
				// scroll callback while the bottom stays visible, not just once.
				if( ( 0 != total ) && ( total == ( first + num ) ) )
				{
					// 一番下到達
					onScrollBottom();
				}
			}
		});

		// All optional header buttons start hidden; setSetButton, setCloseButton and
		// setOtherButton reveal them.
		ImageView setButton = (ImageView)getView().findViewById(R.id.cdlcommon_list_header_set);
		setButton.setVisibility(View.GONE);

		CDLCommonCloseButtonLayout closeButton = (CDLCommonCloseButtonLayout)getView().findViewById(R.id.cdlcommon_list_header_close);
		closeButton.setVisibility(View.GONE);

		ImageView otherButton = (ImageView)getView().findViewById(R.id.cdlcommon_list_header_other);
		otherButton.setVisibility(View.GONE);

		CDLCommonBackButtonLayout backButton = (CDLCommonBackButtonLayout)getView().findViewById(R.id.cdlcommon_list_header_back);
		// Visibility is decided from m_backImage at this moment only. A later setBackImage has no
		// effect until the view is created again.
		if( null == m_backImage )
		{
			backButton.setVisibility(View.GONE);
			backButton.setOnClickListener(null);
		}
		else
		{
			backButton.setVisibility(View.VISIBLE);
			backButton.setBackImage(m_backImage);
			backButton.setOnClickListener(new View.OnClickListener()
			{
	  	      public void onClick(View v)
	  	      {
	  	    	  onBack();
	  	      }
	  	  	});
		}

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_widget);
		// The listener is attached but the gesture stays disabled until setPullToRefresh(true) is
		// called.
		refresh.setOnRefreshListener(this);
		refresh.setEnabled(false);

		TextView pull = (TextView)getView().findViewById(R.id.cdlcommon_list_pull);
		pull.setText(getString(R.string.updated_to_pull));

		TextView titleBar = (TextView)getView().findViewById(R.id.cdlcommon_list_header_title);
		// Tapping the title scrolls the list smoothly back to its first row.
		titleBar.setOnClickListener(new View.OnClickListener()
		{
	  	      public void onClick(View v)
	  	      {
	  	    	  if( null != m_listView )
	  	    	  {
	  	    		  m_listView.smoothScrollToPosition(0);
	  	    	  }
	  	      }
	  	});
	}

	//!@brief ヘッダーのラインカラーの設定
	public void setHeaderLineColor(int color)
	{
		// Viewがnullであれば、何もしない
		if( null == getView() )
		{
			return;
		}

		RelativeLayout headView = (RelativeLayout)getView().findViewById(R.id.cdlcommon_list_header);

		// Any value other than GOLD falls to the blue background.
		if( CDL_HEADER_LINE_COLOR_GOLD == color )
		{
			// 金線
			headView.setBackgroundResource(R.drawable.detail_header_premium);
		}
		else // 上記以外は青線
		{
			headView.setBackgroundResource(R.drawable.detail_header_machine);
		}
	}

	//!@brief タイトル表示
	public void setTitle(String title)
	{
		// Viewがnullであれば、何もしない
		if( null == getView() )
		{
			return;
		}

		TextView textView = (TextView)getView().findViewById(R.id.cdlcommon_list_header_title);
		textView.setText(title);
	}

	//!@brief 設定ボタンの表示設定
	public void setSetButton(boolean onoff)
	{
		// Viewがnullであれば、何もしない
		if( null == getView() )
		{
			return;
		}

		ImageView setButton = (ImageView)getView().findViewById(R.id.cdlcommon_list_header_set);
		// true shows the button and routes taps to onSet; false hides it and drops the listener so
		// no stale handler remains.
		if( onoff )
		{
			setButton.setVisibility(View.VISIBLE);
			setButton.setOnClickListener(new View.OnClickListener()
			{
			      public void onClick(View v)
			      {
			    	  onSet();
			      }
			});
		}
		else
		{
			setButton.setVisibility(View.GONE);
			setButton.setOnClickListener(null);
		}
	}

	//!@brief 閉じるボタンの表示設定
	public void setCloseButton(boolean onoff)
	{
		// Viewがnullであれば、何もしない
		if( null == getView() )
		{
			return;
		}

		CDLCommonCloseButtonLayout closeButton = (CDLCommonCloseButtonLayout)getView().findViewById(R.id.cdlcommon_list_header_close);
		if( onoff )
		{
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new View.OnClickListener()
			{
			      public void onClick(View v)
			      {
			    	  onClose();
			      }
			});
		}
		else
		{
			closeButton.setVisibility(View.GONE);
			closeButton.setOnClickListener(null);
		}
	}

	//!@brief その他ボタンの表示設定
	public void setOtherButton(boolean onoff)
	{
		// Viewがnullであれば、何もしない
		if( null == getView() )
		{
			return;
		}

		ImageView otherButton = (ImageView)getView().findViewById(R.id.cdlcommon_list_header_other);
		if( onoff )
		{
			otherButton.setVisibility(View.VISIBLE);
			otherButton.setOnClickListener(new View.OnClickListener()
			{
			      public void onClick(View v)
			      {
			    	  onOther();
			      }
			});
		}
		else
		{
			otherButton.setVisibility(View.GONE);
			otherButton.setOnClickListener(null);
		}
	}

	//!@brief 戻るボタンのイメージ設定
	public void setBackImage(CDLBackImage backImage)
	{
		m_backImage = backImage;
	}

	//!@brief リストサイズ設定
	public void setMatchParent(boolean onoff)
	{
		if( onoff )
		{
			// MATCH_PARENT height makes the list fill its container, while WRAP_CONTENT below
			// sizes it to its rows.
			m_listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else
		{
			m_listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	//!@brief プルトゥーリフレッシュの設定
	public void setPullToRefresh(boolean enabled)
	{
		// Unlike the header setters, this does not check getView, so it must run after the view
		// exists.
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_widget);
		refresh.setEnabled(enabled);
	}

	//!@brief リスト表示位置の格納
	public void setScrollPrice()
	{
		// With no child views (an empty or not yet laid out list) 0/0 is stored, which
		// resetScrollPrice treats as nothing to restore.
		if( 0 < m_listView.getChildCount() )
		{
			m_position = m_listView.getFirstVisiblePosition();
			m_y = m_listView.getChildAt(0).getTop();
		}
		else
		{
			m_position = 0;
			m_y = 0;
		}
	}

	//!@brief 先頭にいれば末尾へ、それ以外は先頭へスクロール
	public void setScrollPriceOnTab()
	{
		if( null != m_listView )
		{
			// Exactly at the top (position 0, offset 0) it scrolls to the end using getCount();
			// anywhere else it scrolls to the top. For example, position 0 with offset -12 goes to
			// the top.
			int position = m_listView.getFirstVisiblePosition();
			int y = ( 0 < m_listView.getChildCount() ) ? m_listView.getChildAt(0).getTop() : 0;

			if( ( 0 == position ) && ( 0 == y ) )
			{
				m_listView.smoothScrollToPosition(m_listView.getCount());
			}
			else
			{
				m_listView.smoothScrollToPosition(0);
			}
		}
	}

	//!@brief リスト表示位置の復旧
	public void resetScrollPrice()
	{
		// 位置が設定されているなら
		if( ( 0 != m_position ) || ( 0 != m_y ) )
		{
			// The stored values are cleared after use, so the position is reapplied only once per
			// save. A saved 0/0 is skipped, which equals the top anyway.
			m_listView.setSelectionFromTop(m_position, m_y);
			m_position = 0;
			m_y = 0;
		}
	}

	// 閉じる処理
	public void onClose()
	{
		// ダイアログを表示
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			    // Confirming finishes the whole hosting activity, not just this fragment.
			    getActivity().finish();
			}
        };

		CDLDialogFragment dialog = CDLDialogFragment.newInstance(
				getString(R.string.cancel),
				getString(R.string.cancel_editing),
				"Cancel",
				"OK",
				null,
				listener
				);

		dialog.show(getFragmentManager(), "close_alert");
	}

	// 戻る処理
	public void onBack()
	{
		if( false == m_bOnBack )
		{
			m_bOnBack = true;
			// The m_bOnBack guard above ensures this pop is requested once per fragment instance.
			CDLFragmentManager.popFragment(this);
		}
	}

	//!@brief スクロールで一番下に到達
	public void onScrollBottom()
	{
	}

	// プルトゥーリフレッシュ
	public void onPullToRefresh()
	{
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_widget);
		// The default only stops the spinner. An override that neither calls this nor calls
		// setRefreshing(false) leaves the indicator spinning.
		refresh.setRefreshing(false);
	}

	//!@brief リフレッシュ呼び出し
	@Override
	public void onRefresh()
	{
		// SwipeRefreshLayout callback, forwarded to the overridable hook.
		onPullToRefresh();
	}

	// 設定処理
	public void onSet()
	{
	}

	// その他処理
	public void onOther()
	{
	}
}
