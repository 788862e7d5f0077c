package jp.obreto.mini4wd.condele.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import java.util.Observable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.root.CDLRootFragment;
import jp.obreto.mini4wd.condele.fragment.root.CDLTopFragment;
import jp.obreto.mini4wd.condele.model.feed.CDLFeedUnReadManager;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;
import jp.obreto.mini4wd.condele.model.purchase.CDLPurchaseManager;
import jp.obreto.mini4wd.condele.model.push.CDLFcmManager;
import jp.obreto.mini4wd.condele.view.adapter.help.CDLHelpItemAdapter;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonTabViewLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLHelpPagerLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPremiumHelpLayout;

/**
 * ルート画面<br/>
 * TOP / ACTION / PIT / OTHER / FEED の5タブを持ち、各タブに CDLRootFragment を置きます。
 */
public class CDLRootActivity extends CDLCommonFragmentActivity
{
	protected FragmentTabHost				m_tabHost = null;
	protected CDLCommonTabViewLayout		m_feedTab = null;
	protected CDLHelpPagerLayout			m_help = null;
	protected CDLPremiumHelpLayout			m_premiumHelp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		setBaseView(findViewById(R.id.activity_root_base));
		setPressedEnd(true);
		setBackMessage(getString(R.string.back_again));

		m_tabHost = findViewById(android.R.id.tabhost);
		m_tabHost.setup(this, getSupportFragmentManager(), R.id.activity_root_content);
		// TOP を最初に作る（起動時のディープリンク・プッシュ情報を読むため）
		addTab("TOP", R.drawable.tab_top, R.string.tab_top);
		addTab("ACTION", R.drawable.tab_action, R.string.tab_action);
		addTab("PIT", R.drawable.tab_pit, R.string.tab_pit);
		addTab("OTHER", R.drawable.tab_other, R.string.tab_other);
		m_feedTab = addTab("FEED", R.drawable.tab_feed, R.string.tab_feed);

		CDLFcmManager.manager().requestUpdateFcmToken(this);

		// 課金を初期化し、購入済みで消費されていないものを反映する
		CDLPurchaseManager.sharedManager().initialize(this, new CDLPurchaseManager.PurchaseInitializeFinishListener()
		{
			@Override
			public void PurchaseInitializeFinished_Success()
			{
				CDLPurchaseManager.sharedManager().checkUnconsumedItem(null);
			}

			@Override
			public void PurchaseInitializeFinished_Failed(String errMessage, int errCode)
			{
			}
		});

		// 初回起動時のみヘルプを表示
		if (!CDLPreferencesManager.getManager().getShowHelpFirst())
		{
			showHelp();
			CDLPreferencesManager.getManager().setShowHelpFirst();
		}
	}

	protected CDLCommonTabViewLayout addTab(String tag, int iconResId, int textResId)
	{
		CDLCommonTabViewLayout view = CDLCommonTabViewLayout.layout(this, iconResId, getString(textResId));
		view.setBadgeNum(0);
		m_tabHost.addTab(m_tabHost.newTabSpec(tag).setIndicator(view), CDLRootFragment.class, null);
		return view;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CDLFeedUnReadManager.sharedManager().checkUnReadCount();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// 起動中に届いたプッシュも TOP タブで開く
		// TOP を表示してから（隠れたタブの画面は止まっていて戻せない）、その最初の画面まで戻す
		m_tabHost.setCurrentTabByTag("TOP");
		FragmentManager fm = getCurrentRootFragment().getChildFragmentManager();
		fm.executePendingTransactions();
		if (fm.getBackStackEntryCount() > 1)
		{
			fm.popBackStackImmediate(fm.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// 表示し直した TOP の画面が読み終えてから渡す
		setIntent(intent);
		Fragment top = fm.findFragmentById(R.id.fragment_root_layout);
		if (top instanceof CDLTopFragment && top.isAdded())
		{
			((CDLTopFragment)top).checkIntent();
		}
	}

	protected CDLRootFragment getCurrentRootFragment()
	{
		getSupportFragmentManager().executePendingTransactions();
		return (CDLRootFragment)getSupportFragmentManager().findFragmentByTag(m_tabHost.getCurrentTabTag());
	}

	@Override
	public void onBackPressed()
	{
		if (checkLoadingWhenOnBack())
		{
			return;
		}
		if (m_help != null)
		{
			closeHelp();
			return;
		}
		if (m_premiumHelp != null)
		{
			closePremiumHelp();
			return;
		}
		CDLRootFragment fragment = getCurrentRootFragment();
		if (fragment != null && fragment.onBackPressed())
		{
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// タブ内の画面が開いたアクティビティの結果を、そのタブへ渡す
		CDLRootFragment fragment = getCurrentRootFragment();
		if (fragment != null)
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			CDLFcmManager.manager().updateFcmToken();
		}
	}

	@Override
	public void update(Observable observable, Object data)
	{
		super.update(observable, data);
		CDLObserverEvent event = (CDLObserverEvent)data;
		if ("FeedUnreadCount_Refresh".equals(event.name))
		{
			CDLFeedUnReadManager manager = CDLFeedUnReadManager.sharedManager();
			m_feedTab.setBadgeNum(manager.getMachineCount() + manager.getPartCount() + manager.getCircuitCount()
					+ manager.getMessageCount() + manager.getEventCount() + manager.getDiaryCount());
		}
		else if ("ShowHelp".equals(event.name))
		{
			showHelp();
		}
		else if ("ShowPremiumHelp".equals(event.name))
		{
			showPremiumHelp();
		}
	}

	//--------------------------------------------------------------------------------
	// ヘルプ
	//--------------------------------------------------------------------------------
	protected void showHelp()
	{
		if (m_help != null)
		{
			return;
		}
		m_help = (CDLHelpPagerLayout)getLayoutInflater().inflate(R.layout.help_pager, m_base, false);
		m_base.addView(m_help);
		m_help.makeView();
		final ViewPager pager = m_help.findViewById(R.id.help_pager_pager);
		pager.setAdapter(new CDLHelpItemAdapter(getSupportFragmentManager()));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				setHelpPage(position);
			}
		});
		m_help.findViewById(R.id.help_pager_arrow_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		m_help.findViewById(R.id.help_pager_arrow_right).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});
		m_help.setOnClickCloseListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeHelp();
			}
		});
		setHelpPage(0);
	}

	protected void setHelpPage(int page)
	{
		m_help.setPageControl(page);
		m_help.setArrowsVisible(page > 0, page < 6);
	}

	protected void closeHelp()
	{
		ViewPager pager = m_help.findViewById(R.id.help_pager_pager);
		pager.setAdapter(null);
		m_base.removeView(m_help);
		m_help = null;
	}

	protected void showPremiumHelp()
	{
		if (m_premiumHelp != null)
		{
			return;
		}
		m_premiumHelp = (CDLPremiumHelpLayout)getLayoutInflater().inflate(R.layout.premium_help, m_base, false);
		m_base.addView(m_premiumHelp);
		m_premiumHelp.makeView();
		m_premiumHelp.setOnClickCloseListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closePremiumHelp();
			}
		});
	}

	protected void closePremiumHelp()
	{
		m_base.removeView(m_premiumHelp);
		m_premiumHelp = null;
	}
}
