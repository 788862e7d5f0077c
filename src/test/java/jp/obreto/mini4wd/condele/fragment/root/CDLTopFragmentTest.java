/*
 * Robolectric tests of the TOP tab's list: section headers at fixed row positions, the number of
 * tappable image cells per section, the detail screen each pickup cell opens, where each banner
 * leads, and how deep links and bad links are handled. `items` and `tappable` count image cells
 * that carry click listeners by walking each row's view tree. The banner test taps the banner,
 * refreshes to rotate it, and gathers every outcome in a sorted map checked by one string
 * comparison. `openLink` replays a link arriving from a browser: the root is paused and stopped,
 * the start activity forwards the link, and the root gets it as a new intent.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.back;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.list;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.opened;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.row;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.screen;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.tapRow;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TabHost;

import java.util.Map;
import java.util.TreeMap;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;
import jp.obreto.mini4wd.condele.fragment.message.CDLMessageFragment;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

/** The top page: its sections, its banner, its pickup items, and the deep links it opens. */
@RunWith(RobolectricTestRunner.class)
public class CDLTopFragmentTest
{
	/** The items the rows show: image cells that open something. */
	private static int items(CDLTopFragment top, int... rows)
	{
		// Adds up the cells of each listed row; items(top, 9, 10) counts the section under the
		// header at row 8.
		int n = 0;
		for (int r : rows)
		{
			n += tappable(row(top, r));
		}
		return n;
	}

	private static int tappable(View v)
	{
		// A view counts 1 only if it is an image view with a listener; the loop descends into any
		// ViewGroup, so cells at any depth are found.
		int n = v instanceof CDLImageView && v.hasOnClickListeners() ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
		{
			n += tappable(((ViewGroup)v).getChildAt(i));
		}
		return n;
	}

	@Test
	public void showsEverySectionOfTheTopPage()
	{
		CDLTopFragment top = top(startApp());
		StringBuilder headers = new StringBuilder();
		// Row 0 is the banner, row 1 the first header with items in rows 2 to 7, then a header
		// every 4 rows from row 8 to row 36.
		for (int r : new int[] {1, 8, 12, 16, 20, 24, 28, 32, 36})
		{
			headers.append(texts(row(top, r)));
		}
		assertEquals("MACHINE\nSpeed set-ups\nEVENT\nDIARY\nNEW MACHINE\nOWNER\nPARTS\nCIRCUIT\nTEAM\n", headers.toString());
		assertEquals(View.VISIBLE, row(top, 0).findViewById(R.id.top_banner_image).getVisibility());
		// Most sections get lower bounds; the Speed set-ups section must hold exactly 3 cells, the
		// machine, part and circuit the pickup test opens from rows 9 and 10.
		assertTrue(items(top, 2, 3, 4, 5, 6) >= 3);
		assertEquals(3, items(top, 9, 10));
		assertTrue(items(top, 13, 14) >= 1);
		assertTrue(items(top, 17, 18) >= 1);
		assertTrue(items(top, 21, 22) >= 3);
		assertTrue(items(top, 25, 26) >= 3);
		assertTrue(items(top, 29, 30) >= 3);
		assertTrue(items(top, 33, 34) >= 2);
		assertTrue(items(top, 37, 38) >= 1);
	}

	@Test
	public void opensEachKindOfPickupItem()
	{
		CDLRootActivity root = startApp();
		// Each entry gives the row, the cell id in that row, the screen class expected and the
		// name expected on it, with an empty name where no particular item is named.
		Object[][] cells = {
			{2, R.id.top_machine_upper_left, CDLMachineDetailFragment.class, ""},
			{9, R.id.cdlcommon_grid2_image1, CDLMachineDetailFragment.class, "Red Comet"},
			{9, R.id.cdlcommon_grid2_image2, CDLPartDetailFragment.class, "Low-friction roller"},
			{10, R.id.cdlcommon_grid3_image1, CDLCircuitDetailFragment.class, "Harbor 3-lane"},
			{13, R.id.cdlcommon_grid3_image1, CDLEventDetailFragment.class, ""},
			{17, R.id.cdlcommon_grid3_image1, CDLDiaryDetailFragment.class, ""},
			{21, R.id.cdlcommon_grid3_image1, CDLMachineDetailFragment.class, ""},
			{25, R.id.cdlcommon_grid4_image1, CDLRacerDetailFragment.class, ""},
			{29, R.id.cdlcommon_grid3_image1, CDLPartDetailFragment.class, ""},
			{33, R.id.cdlcommon_grid2_image1, CDLCircuitDetailFragment.class, ""},
			{37, R.id.cdlcommon_grid4_image1, CDLTeamDetailFragment.class, ""},
		};
		for (Object[] c : cells)
		{
			// top(root) is asked for on each pass because back returns to the top page, whose rows
			// are read again.
			row(top(root), (Integer)c[0]).findViewById((Integer)c[1]).performClick();
			opened(root, (Class<?>)c[2], (String)c[3]);
			back(root);
		}
	}

	@Test
	public void followsTheBannerOfEachType()
	{
		CDLRootActivity root = startApp();
		// The name expected on each screen a banner can open; the message screen is matched by its
		// heading.
		Map<Class<?>, String> names = Map.of(CDLMachineDetailFragment.class, "Red Comet", CDLPartDetailFragment.class, "Low-friction roller",
			CDLCircuitDetailFragment.class, "Harbor 3-lane", CDLRacerDetailFragment.class, "Ben", CDLTeamDetailFragment.class, "Harbor Racers",
			CDLMessageFragment.class, "MESSAGE FOR OWNER", CDLEventDetailFragment.class, "Harbor cup");
		// Sorted keys keep the final toString in one order whatever order the banners come in.
		Map<String, String> seen = new TreeMap<>();
		// the banners take turns at the top, one each time the page is pulled to refresh
		for (int turn = 0; turn < 12 && seen.size() < 9; turn++)
		{
			CDLTopFragment top = top(root);
			// Clears what was started before, so the peek below only sees what the banner tap
			// starts.
			drain(root);
			tapRow(top, 0);
			// The wait ends on any of three outcomes: another screen shown, an activity started,
			// or the confirm dialog added under its tag.
			waitUntil(() -> shown(root) != top || shadowOf(root).peekNextStartedActivity() != null
				|| top.getParentFragmentManager().findFragmentByTag("dialog_go_banner_url") != null);
			DialogFragment confirm = (DialogFragment)top.getParentFragmentManager().findFragmentByTag("dialog_go_banner_url");
			if (confirm != null)
			{
				AlertDialog dialog = (AlertDialog)confirm.getDialog();
				// Read before the dialog closes; newlines become spaces so the key stays on one
				// line.
				String message = shadowOf(dialog).getMessage().toString();
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				// The negative button is still followed by a started activity, whose data is
				// recorded under the dialog's message.
				waitUntil(() -> shadowOf(root).peekNextStartedActivity() != null);
				seen.put("asked " + message.replace('\n', ' '), shadowOf(root).getNextStartedActivity().getDataString());
			}
			else if (shown(root) == top)
			{
				// The top page stayed and no dialog came, so the banner started an outside
				// activity, recorded by action and data.
				Intent view = shadowOf(root).getNextStartedActivity();
				seen.put("opened " + view.getAction(), view.getDataString());
			}
			else
			{
				// Otherwise an in-app screen opened; its class is the key and opened checks it
				// shows the expected name.
				Class<?> c = shown(root).getClass();
				seen.put(c.getSimpleName(), names.get(c));
				opened(root, c, names.get(c));
				back(root);
			}
			CDLTopFragment again = top(root);
			ListAdapter old = list(again).getAdapter();
			// Refreshing rotates the banner; waiting for a new adapter makes the next turn read
			// the refreshed list, not the old one.
			again.onRefresh();
			waitUntil(() -> list(again).getAdapter() != old);
		}
		// Nine distinct outcomes, the count the loop stops at; 12 turns cap the loop if a banner
		// never shows.
		assertEquals("{CDLCircuitDetailFragment=Harbor 3-lane, CDLEventDetailFragment=Harbor cup, CDLMachineDetailFragment=Red Comet, "
			+ "CDLMessageFragment=MESSAGE FOR OWNER, CDLPartDetailFragment=Low-friction roller, CDLRacerDetailFragment=Ben, "
			+ "CDLTeamDetailFragment=Harbor Racers, asked Open this link?  https://app.example/news.html=https://app.example/news.html, "
			+ "opened android.intent.action.VIEW=https://app.example/shop.html}", seen.toString());
	}

	/** Forgets the activities started so far (the notification permission asked by the root). */
	private static void drain(android.app.Activity a)
	{
		// Each call pops one recorded intent, so the empty loop ends once none is left.
		while (shadowOf(a).getNextStartedActivity() != null)
		{
		}
	}

	/**
	 * The app left for a browser, then started again from a link there, as the system does it: the
	 * running root screen (singleTop) gets the start screen's intent as a new one.
	 */
	private static CDLRootActivity openLink(CDLRootActivity left, String query)
	{
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(left);
		in.callActivityOnStop(left);
		CDLStartActivity start = Robolectric.buildActivity(CDLStartActivity.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse("condele://open?" + query))).setup().get();
		drain(start);
		// The start activity forwards the link asynchronously, hence the wait before reading its
		// intent.
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		Intent forwarded = shadowOf(start).getNextStartedActivity();
		assertEquals(CDLRootActivity.class.getName(), forwarded.getComponent().getClassName());
		in.callActivityOnRestart(left);
		in.callActivityOnStart(left);
		// The new intent is delivered after start and before resume, the order used when a
		// singleTop activity is reused.
		in.callActivityOnNewIntent(left, forwarded);
		in.callActivityOnResume(left);
		settle(300);
		return left;
	}

	@Test
	public void opensEachKindOfDeepLink()
	{
		CDLRootActivity root = startApp();
		// closes the help of the first start
		top(root);
		Object[][] links = {
			{"m=11", CDLMachineDetailFragment.class, "Blue Arrow"},
			{"p=22", CDLPartDetailFragment.class, "Carbon plate"},
			{"c=31", CDLCircuitDetailFragment.class, "Park loop"},
			{"r=3", CDLRacerDetailFragment.class, "Chika"},
			{"t=60", CDLTeamDetailFragment.class, "Harbor Racers"},
			{"e=40", CDLEventDetailFragment.class, "Harbor cup"},
			{"d=50", CDLDiaryDetailFragment.class, "First win"},
		};
		for (Object[] link : links)
		{
			// another tab shows, TOP keeping the screen the last link opened
			selectTab(root, "PIT");
			// openLink hands back the same activity it was given, now showing the linked screen.
			root = openLink(root, (String)link[0]);
			// The link switches the root from PIT back to the TOP tab before opening its screen
			// there.
			assertEquals("TOP", ((TabHost)root.findViewById(android.R.id.tabhost)).getCurrentTabTag());
			opened(root, (Class<?>)link[1], (String)link[2]);
		}
		// back from the last to the top page, which then loads
		back(root);
		top(root);
	}

	@Test
	public void aLinkToAMissingItemFailsAndABadIdOpensTheTopPage()
	{
		// No machine 999 exists: the machine screen is still shown, with the server error dialog
		// over it.
		CDLRootActivity root = openLink(startApp(), "m=999");
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(root.getString(R.string.error_message_server), shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(shown(root) instanceof CDLMachineDetailFragment);

		// A non-numeric id opens the top page, and the root's intent is left without a MachineId
		// extra.
		root = openLink(root, "m=x");
		assertTrue(screen(top(root)).contains("Speed set-ups"));
		assertNull(root.getIntent().getStringExtra("MachineId"));
	}
}
