/*
 * Base screen with a header bar and a FrameLayout content area, m_baseLayout, for subclasses to
 * fill. It hides the set, close and other buttons, and shows the back button only when m_backImage
 * is set. The back image is saved to and rebuilt from the Bundle with the same keys and rules as
 * the list variant. No setter shows the close or other button, so those stay hidden. setTitle and
 * setSetButton do not check getView, so they need the view to exist.
 */
package jp.obreto.mini4wd.condele.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonBackButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCloseButtonLayout;

//==================================================
//!@brief シンプルな共通フラグメント
//==================================================
public class CDLCommonSimpleFragment extends CDLFragment
{
	/**
	 * Must be assigned via setBackImage before onActivityCreated; null keeps the back button
	 * hidden.
	 */
	protected	CDLBackImage	m_backImage = null;			//!< 戻るボタンに表示するイメージ

	/**
	 * Set on the first onBack and never reset, so only one pop is ever requested.
	 */
	protected	boolean			m_bOnBack = false;			//!< バック処理の押下処理管理フラグ
	/**
	 * Content container taken from the layout in onActivityCreated. setMatchParent fails if it is
	 * called earlier.
	 */
	protected	FrameLayout		m_baseLayout;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if( null != m_backImage )
		{
			// Saved only when an image is set. Restoring keys off a nonzero type, so an image with
			// type 0 is not brought back.
			outState.putInt("CDL_BACK_IMAGE_TYPE", m_backImage.type );
			outState.putInt("CDL_BACK_IMAGE_RES_ID", m_backImage.resId );
			if( null != m_backImage.image )
			{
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
			// A missing key reads as 0, meaning no back image was saved.
			int type = savedInstanceState.getInt("CDL_BACK_IMAGE_TYPE");
			if( 0 != type)
			{
				m_backImage = new CDLBackImage();

				m_backImage.type = type;
				m_backImage.resId = savedInstanceState.getInt("CDL_BACK_IMAGE_RES_ID");

				int	imageId = savedInstanceState.getInt("CDL_BACK_IMAGE_ID");
				String imageUrl = savedInstanceState.getString("CDL_BACK_IMAGE_URL");

				// Both a nonzero identity and a URL are needed before the nested image is rebuilt;
				// otherwise image stays null.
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
		return inflater.inflate(R.layout.fragment_cdlcommon_simple, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Subclasses add their own views into this container after this call.
		m_baseLayout = (FrameLayout)getView().findViewById(R.id.cdlcommon_simple_content);

		ImageView setButton = (ImageView)getView().findViewById(R.id.cdlcommon_simple_header_set);
		setButton.setVisibility(View.GONE);

		CDLCommonCloseButtonLayout closeButton = (CDLCommonCloseButtonLayout)getView().findViewById(R.id.cdlcommon_simple_header_close);
		// The close and other buttons are hidden here and this class has no way to show them
		// again.
		closeButton.setVisibility(View.GONE);

		ImageView otherButton = (ImageView)getView().findViewById(R.id.cdlcommon_simple_header_other);
		otherButton.setVisibility(View.GONE);

		CDLCommonBackButtonLayout backButton = (CDLCommonBackButtonLayout)getView().findViewById(R.id.cdlcommon_simple_header_back);
		// The choice is made once from m_backImage; a later setBackImage takes effect only when
		// the view is rebuilt.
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
	}

	//!@brief タイトル表示
	public void setTitle(String title)
	{
		// getView is not null-checked, so calling this before onCreateView completes throws.
		TextView textView = (TextView)getView().findViewById(R.id.cdlcommon_simple_header_title);
		textView.setText(title);
	}

	//!@brief 設定ボタンの表示設定
	public void setSetButton(boolean onoff)
	{
		ImageView setButton = (ImageView)getView().findViewById(R.id.cdlcommon_simple_header_set);
		// true shows the button and calls onSet on tap; false hides it and clears the listener.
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

	//!@brief 戻るボタンのイメージ設定
	public void setBackImage(CDLBackImage backImage)
	{
		m_backImage = backImage;
	}

	//!@brief コンテンツレイアウトのサイズ設定
	public void setMatchParent(boolean onoff)
	{
		// MATCH_PARENT height lets the content fill the screen, while WRAP_CONTENT below fits it
		// to its children.
		if( onoff )
		{
			m_baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else
		{
			m_baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	// 戻る処理
	public void onBack()
	{
		if( false == m_bOnBack )
		{
			m_bOnBack = true;
			// Because of the flag above, repeated back taps cause only one pop.
			CDLFragmentManager.popFragment(this);
		}
	}

	// 設定処理(オーバーライドで処理を記述)
	public void onSet()
	{
	}
}
