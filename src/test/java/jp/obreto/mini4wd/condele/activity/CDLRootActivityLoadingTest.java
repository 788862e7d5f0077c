/*
 * Tests the root screen's loading overlay and back key. A tab's first screen sends requests, which
 * attach `m_loading`. While it is attached, back shows a toast and the activity stays open. The
 * overlay must be gone when the root screen resumes after its loading ended under another
 * activity, since the load count `m_loadCount` is shared by every `CDLCommonFragmentActivity`.
 * Back closes the help pager first, then exits only on a second press within a second.
 */
package jp.obreto.mini4wd.condele.activity;

import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.launch;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.rootController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.obreto.mini4wd.condele.R;

@RunWith(RobolectricTestRunner.class)
public class CDLRootActivityLoadingTest
{
	@Test
	public void aRequestShowsTheLoadingOverlayAndBackWaitsForIt()
	{
		CDLRootActivity root = startApp();
		// The help pager would take the back press (see the third test), so it is closed first and
		// back reaches the loading check.
		root.findViewById(R.id.help_pager_close).performClick();
		// the FEED tab's first screen asks the stand-in for its lists
		((TabHost)root.findViewById(android.R.id.tabhost)).setCurrentTabByTag("FEED");
		// `shown` runs the pending transactions, so the FEED fragment is created and its requests
		// start before the overlay is checked.
		shown(root);
		assertNotNull(root.m_loading.getParent());
		// While loading, back is refused with a toast and does not finish the activity.
		root.onBackPressed();
		assertEquals("Now Loading...", ShadowToast.getTextOfLatestToast());
		assertFalse(root.isFinishing());
		// `waitUntil` keeps idling the main looper until the answers detach the overlay, failing
		// after 20 seconds.
		waitUntil(() -> root.m_loading.getParent() == null);
	}

	@Test
	public void loadingThatEndsUnderAnotherScreenLeavesNoOverlayOnTheRootScreen()
	{
		CDLRootActivity root = launch();
		((TabHost)root.findViewById(android.R.id.tabhost)).setCurrentTabByTag("FEED");
		shown(root);
		assertNotNull(root.m_loading.getParent());
		// a post screen opens before the answers come, and the loading ends while it shows
		rootController().pause();
		ActivityController<CDLPostCircuitActivity> post = Robolectric.buildActivity(CDLPostCircuitActivity.class).setup();
		// Zero means every request has answered, so the loading ended while the post screen was in
		// front.
		waitUntil(() -> CDLCommonFragmentActivity.m_loadCount == 0);
		post.pause();
		rootController().resume();
		// Runs what the resume posted before the overlay is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(root.m_loading.getParent());
	}

	@Test
	public void backClosesTheHelpThenExitsOnASecondPressWithinASecond()
	{
		CDLRootActivity root = startApp();
		// The first press only closes the help pager, which `startApp` leaves showing.
		root.onBackPressed();
		assertNull(root.findViewById(R.id.help_pager_pager));

		root.onBackPressed();
		assertEquals(root.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
		// Moves the clock 1100 ms, past the one-second window, so the next press counts as a first
		// press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		root.onBackPressed();
		assertFalse(root.isFinishing());
		root.onBackPressed();
		assertTrue(root.isFinishing());
	}
}
