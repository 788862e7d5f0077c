/*
 * Tests the root screen's tabs: TOP shows first, and each tag shows its own fragment. The help
 * pager shows on the first start only. A screen pushed inside a tab goes back to that tab's first
 * screen. `shown` reads the fragment at the top of the visible tab's stack, and `selectTab`
 * switches tabs and settles for 500 ms.
 */
package jp.obreto.mini4wd.condele.activity;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.root.CDLActionFragment;
import jp.obreto.mini4wd.condele.fragment.root.CDLFeedFragment;
import jp.obreto.mini4wd.condele.fragment.root.CDLOtherFragment;
import jp.obreto.mini4wd.condele.fragment.root.CDLPitFragment;
import jp.obreto.mini4wd.condele.fragment.other.CDLOtherChangeMobileFragment;
import jp.obreto.mini4wd.condele.fragment.root.CDLTopFragment;
import jp.obreto.mini4wd.condele.view.adapter.other.CDLOtherAdapter;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;

@RunWith(RobolectricTestRunner.class)
public class CDLRootActivityTest
{
	@Test
	public void showsTheTopTabFirstAndEachTabCanBeChosen()
	{
		CDLRootActivity root = startApp();
		TabHost host = root.findViewById(android.R.id.tabhost);
		assertEquals("TOP", host.getCurrentTabTag());
		// `shown` looks inside the visible `CDLRootFragment` and returns what its
		// `fragment_root_layout` holds, which is the tab's own screen.
		assertTrue(shown(root) instanceof CDLTopFragment);
		selectTab(root, "ACTION");
		assertTrue(shown(root) instanceof CDLActionFragment);
		selectTab(root, "PIT");
		assertTrue(shown(root) instanceof CDLPitFragment);
		selectTab(root, "OTHER");
		assertTrue(shown(root) instanceof CDLOtherFragment);
		selectTab(root, "FEED");
		assertTrue(shown(root) instanceof CDLFeedFragment);
	}

	@Test
	public void helpPagerShowsOnTheFirstRunOnly()
	{
		CDLRootActivity root = startApp();
		assertNotNull(root.findViewById(R.id.help_pager_pager));
		root.findViewById(R.id.help_pager_close).performClick();
		assertNull(root.findViewById(R.id.help_pager_pager));

		// A second root activity in the same process, started after the help was closed once, must
		// not show the help again.
		CDLRootActivity again = org.robolectric.Robolectric.buildActivity(CDLRootActivity.class).setup().get();
		settle(500);
		assertNull(again.findViewById(R.id.help_pager_pager));
	}

	@Test
	public void aScreenPushedInATabGoesBackToTheTabsRoot()
	{
		CDLRootActivity root = startApp();
		root.findViewById(R.id.help_pager_close).performClick();
		selectTab(root, "OTHER");
		ListView list = root.findViewById(R.id.cdlcommon_list_list);
		// The row is found by its type, not its position, so the test holds if the menu's order
		// changes.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (((CDLTypeAdapterData)list.getAdapter().getItem(i)).type == CDLOtherAdapter.CDL_TYPE_OTHER_CHANGE_MOBILE)
			{
				// A null view is enough here: the list's click listener receives only the
				// position.
				list.performItemClick(null, i, i);
			}
		}
		settle(500);
		assertTrue(shown(root) instanceof CDLOtherChangeMobileFragment);

		// Back pops the tab's own stack instead of leaving the tab or the app, which the next two
		// checks confirm.
		root.onBackPressed();
		settle(500);
		assertTrue(shown(root) instanceof CDLOtherFragment);
		assertEquals("OTHER", ((TabHost)root.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
