/*
 * Drives the tag search screens of the running app under Robolectric. A section header's search
 * button on the top page, or a tag chip on a detail screen, opens a search, and a typed or tapped
 * tag opens the result list of that kind. The tests check several things: entered tags form a
 * history of deletable chips in entry order that is still there when the search is reopened; a tag
 * nobody used shows only a header and a count; each result opens its detail screen. Every step
 * waits on what the screen shows, because loads finish later on the main looper.
 */
package jp.obreto.mini4wd.condele.fragment.search;

import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.back;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.list;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.onScreen;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.opened;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.row;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.screen;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.tags;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.tapItem;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.tapRow;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.tapTag;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopDiaryFragment;

/** Searching by tag from the top page's section headers and from the tags of detail screens. */
@RunWith(RobolectricTestRunner.class)
public class CDLSearchTagFragmentTest
{
	/** The search screen of a section header of the top page (1 machine, 16 diary, 28 parts, 32 circuit). */
	private static Fragment openSearch(CDLRootActivity root, int header, String title)
	{
		// Clicks the search button inside the header row at that list position, then waits until a
		// CDLSearchTagFragment is on top with the title in its text, for example header 1 with
		// "SEARCH MACHINE".
		row(top(root), header).findViewById(R.id.cdltop_header_search).performClick();
		return opened(root, CDLSearchTagFragment.class, title);
	}

	/** Types the tag into the search box and taps the search button. */
	private static void enter(Fragment search, String tag)
	{
		// Row 1 of the search list holds the entry box; onScreen scrolls it into the window first,
		// so the row is a laid-out child and findViewById can reach the box and the button.
		View entry = onScreen(search, 1);
		((EditText)entry.findViewById(R.id.search_entry_entry)).setText(tag);
		entry.findViewById(R.id.search_entry_button).performClick();
	}

	@Test
	public void searchesMachinesByTagWithAHistory()
	{
		CDLRootActivity root = startApp();
		Fragment search = openSearch(root, 1, "SEARCH MACHINE");
		// no history yet: the popular tags, none deletable
		waitUntil(() -> tags(search).contains("speed "));
		assertFalse(tags(search), tags(search).contains("(x)"));
		// Id 0 taps the chip itself, which runs the search; the results must include both Green
		// Leaf and Red Comet, so "speed" matches at least two machines.
		tapTag(search, "speed", 0);
		Fragment found = opened(root, CDLSearchTagMachineFragment.class, "Green Leaf");
		assertTrue(screen(found).contains("Red Comet\n"));
		tapItem(found, "Green Leaf", R.id.item_value_image);
		opened(root, CDLMachineDetailFragment.class, "Green Leaf");
		// The first back leaves the detail for the results, the second leaves the results for the
		// search screen.
		back(root);
		back(root);

		// entered tags make the history, each deletable
		enter(opened(root, CDLSearchTagFragment.class, "SEARCH MACHINE"), "stable");
		assertTrue(screen(opened(root, CDLSearchTagMachineFragment.class, "Blue Arrow")).contains("Machines with this tag: 1 results found"));
		back(root);
		enter(opened(root, CDLSearchTagFragment.class, "SEARCH MACHINE"), "motor");
		opened(root, CDLSearchTagMachineFragment.class, "Red Comet");
		back(root);
		Fragment again = opened(root, CDLSearchTagFragment.class, "SEARCH MACHINE");
		// Both entered tags, each followed by "(x)", appear in the order they were entered, oldest
		// first.
		assertEquals("stable(x) motor(x) ", tags(again));
		tapTag(again, "stable", R.id.tag_item_delete);
		// Waits on whatever screen is shown, not the earlier reference, until only the motor chip
		// is left.
		waitUntil(() -> tags(shown(root)).equals("motor(x) "));

		// kept on the device
		back(root);
		// Going back to the top page and reopening through the header still shows motor, so the
		// history outlives the search screen.
		assertEquals("motor(x) ", tags(openSearch(root, 1, "SEARCH MACHINE")));
		tapTag(shown(root), "motor", 0);
		opened(root, CDLSearchTagMachineFragment.class, "Red Comet");
	}

	@Test
	public void searchesPartsCircuitsAndDiariesByTag()
	{
		CDLRootActivity root = startApp();
		// Each row holds the header position, the search title, the tag to type, the result class,
		// the name to tap and the detail class.
		Object[][] searches = {
			{28, "SEARCH PARTS", "roller", CDLSearchTagPartFragment.class, "Low-friction roller", CDLPartDetailFragment.class},
			{32, "SEARCH CIRCUIT", "outdoor", CDLSearchTagCircuitFragment.class, "Park loop", CDLCircuitDetailFragment.class},
			{16, "SEARCH DIARY", "race", CDLSearchTagDiaryFragment.class, "First win", CDLDiaryDetailFragment.class},
		};
		for (Object[] s : searches)
		{
			enter(openSearch(root, (Integer)s[0], (String)s[1]), (String)s[2]);
			tapItem(opened(root, (Class<?>)s[3], (String)s[4]), (String)s[4], R.id.item_value_image);
			opened(root, (Class<?>)s[5], (String)s[4]);
			back(root);
			back(root);
			// An exact match with a single chip shows that the parts, circuit and diary searches
			// do not share one history, because earlier rounds typed other tags.
			assertEquals(s[2] + "(x) ", tags(opened(root, CDLSearchTagFragment.class, (String)s[1])));
			// Returns to the top page so the next row's header can be reached.
			back(root);
		}
	}

	@Test
	public void aTagNobodyUsedFindsNothing()
	{
		CDLRootActivity root = startApp();
		enter(openSearch(root, 1, "SEARCH MACHINE"), "no-such-tag");
		// Waits for the count text reading 0, since the result screen has no machine name to wait
		// on.
		Fragment found = opened(root, CDLSearchTagMachineFragment.class, "Machines with this tag: 0 results found");
		// the tag and the count, no rows of machines
		assertEquals(2, list(found).getAdapter().getCount());
	}

	@Test
	public void aTagOnADetailScreenOpensItsSearch()
	{
		CDLRootActivity root = startApp();
		// the free pickup's machine, part and circuit on the top page, the diaries' list
		Object[][] details = {
			{9, R.id.cdlcommon_grid2_image1, CDLMachineDetailFragment.class, "Red Comet", "speed", CDLSearchTagMachineFragment.class, "Green Leaf"},
			{9, R.id.cdlcommon_grid2_image2, CDLPartDetailFragment.class, "Low-friction roller", "bearing", CDLSearchTagPartFragment.class, "Low-friction roller"},
			{10, R.id.cdlcommon_grid3_image1, CDLCircuitDetailFragment.class, "Harbor 3-lane", "3-lane", CDLSearchTagCircuitFragment.class, "Harbor 3-lane"},
			{19, 0, CDLDiaryDetailFragment.class, "First win", "race", CDLSearchTagDiaryFragment.class, "First win"},
		};
		// Each row holds the top-page row, the cell id to click, the detail class, its name, the
		// tag to tap, the result class and a name expected among the results.
		for (Object[] d : details)
		{
			// Cell id 0 marks the diary, which has no cell on the top page, so its list row is
			// opened first and the item is tapped there.
			if ((Integer)d[1] == 0)
			{
				tapRow(top(root), (Integer)d[0]);
				tapItem(opened(root, CDLTopDiaryFragment.class, (String)d[3]), (String)d[3], R.id.item_value_image);
			}
			else
			{
				row(top(root), (Integer)d[0]).findViewById((Integer)d[1]).performClick();
			}
			Fragment detail = opened(root, (Class<?>)d[2], (String)d[3]);
			// tags writes a chip without a delete button as the text plus one space, so "speed "
			// matches a plain chip, whereas a deletable one would read "speed(x) ".
			waitUntil(() -> tags(detail).contains(d[4] + " "));
			tapTag(detail, (String)d[4], 0);
			Fragment found = opened(root, (Class<?>)d[5], (String)d[6]);
			// The tag must appear as a whole line of the result screen, that is, followed by a
			// newline.
			assertTrue(screen(found), screen(found).contains(d[4] + "\n"));
			// The number of screens to leave differs, with the diary path one deeper, so back is
			// pressed until the top page shows, waiting for each screen's view before checking
			// again.
			while (!(shown(root) instanceof jp.obreto.mini4wd.condele.fragment.root.CDLTopFragment))
			{
				back(root);
				waitUntil(() -> shown(root) != null && shown(root).getView() != null);
			}
		}
	}
}
