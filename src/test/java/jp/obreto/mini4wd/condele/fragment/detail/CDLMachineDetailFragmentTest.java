/*
 * Robolectric tests drive the machine detail screen of the running app and check what it shows and
 * what it changes. Most tests open a machine page by a query such as "m=10" and count its rows by
 * the view types named below through positions() and cells(). Data posted with api() shows up only
 * after reload(), and settle() waits after taps that load data or move to another screen.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLDetailTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPostMachineActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitMachineFragment;

@RunWith(RobolectricTestRunner.class)
public class CDLMachineDetailFragmentTest
{
	// row types of the machine detail (CDLMachineDetailFragment.makeAdapter)
	private static final int EDIT = 0, PARTS = 5, RECOMMENDS = 11, EVENTS = 14, EVENT_MORE = 15, DIARIES = 18, DIARY_MORE = 19, COMMENT = 23, LOADING = 25;

	@Test
	public void showsAMachineWithItsPartsTagsRecommendsEventsDiariesAndPagedComments()
	{
		open("m=10");
		CDLCommonListFragment detail = top();
		assertTrue(detail instanceof CDLMachineDetailFragment);
		String shows = shows(detail);
		for (String s : new String[] {"Red Comet", "Aki", "Light and fast.", "speed", "motor", "Nice set-up!"})
		{
			assertTrue(s, shows.contains(s));
		}
		// Machine 10 was not posted by this install, so no edit row is expected;
		// deletesMyMachineOnly expects one on an own machine.
		assertEquals(0, positions(detail, EDIT).length);
		assertEquals(2, cells(detail, PARTS));
		assertTrue(cells(detail, RECOMMENDS) >= 2);
		assertEquals(1, cells(detail, EVENTS));
		assertEquals(1, cells(detail, DIARIES));
		// Tapping the first image of the first parts row opens that part's page, and the wait lets
		// it load before top() is read.
		row(detail, positions(detail, PARTS)[0]).findViewById(R.id.cdlcommon_grid3_image1).performClick();
		settle(1500);
		assertTrue(top() instanceof CDLPartDetailFragment);
		assertTrue(shows(top()).contains("Low-friction roller"));

		// 21 comments: a page of 20, the 21st when the list is scrolled to its end
		for (int i = 1; i <= 21; i++)
		{
			api("set_machine_comment.asp", "machineid", "12", "text", "comment " + i);
		}
		open("m=12");
		detail = top();
		// With 21 comments on machine 12, the first load gives 20 comment rows and one loading row
		// at the end.
		assertEquals(20, positions(detail, COMMENT).length);
		assertEquals(1, positions(detail, LOADING).length);
		// Selecting the last position brings the list to its end, which loads the next page: 20 +
		// 1 = 21 comments, and with nothing left there is no loading row.
		list(detail).setSelection(list(detail).getAdapter().getCount() - 1);
		settle(2000);
		assertEquals(21, positions(detail, COMMENT).length);
		assertEquals(0, positions(detail, LOADING).length);
	}

	@Test
	public void showsAllDiariesOfAMachineFromItsMoreRow()
	{
		open("m=11");
		for (int i = 1; i <= 7; i++)
		{
			api("set_diary.asp", "title", "Run " + i, "machineids", "11", "imageids", image());
		}
		// The seven diaries were posted after the page opened, so it must reload; it then shows
		// six and a more row that opens the rest.
		reload(top());
		assertEquals(6, cells(top(), DIARIES));
		click(top(), DIARY_MORE, 0);
		assertTrue(top() instanceof CDLMachineDetailDiaryFragment);
		assertTrue(shows(top()), shows(top()).contains("Run 1"));
	}

	@Test
	public void showsAllEventsOfAMachineFromItsMoreRow()
	{
		// Green Leaf is entered in the six races of Dai's club series
		open("m=12");
		assertEquals(6, cells(top(), EVENTS));
		click(top(), EVENT_MORE, 0);
		assertTrue(top() instanceof CDLMachineDetailEventFragment);
		assertTrue(shows(top()), shows(top()).contains("Club series R1"));
	}

	@Test
	public void commentsAndDeletesOnlyOwnOrOwnedComments()
	{
		open("m=11");
		int comments = positions(top(), COMMENT).length;
		tap(top(), R.id.common_comment_post_button);
		// An empty comment is sent too, and the unchanged count shows that nothing was added.
		enter(root(), "");
		assertEquals(comments, positions(top(), COMMENT).length);

		tap(top(), R.id.common_comment_post_button);
		enter(root(), "Smooth runner");
		reload(top());
		assertEquals(comments + 1, positions(top(), COMMENT).length);
		// sheet(0) takes the first action of the sheet the long press raises and confirm()
		// accepts, which removes the own comment.
		assertTrue(longClick(top(), COMMENT, rowWith(top(), COMMENT, "Smooth runner")));
		sheet(0);
		confirm();
		reload(top());
		assertEquals(comments, positions(top(), COMMENT).length);
		assertEquals(-1, rowWith(top(), COMMENT, "Smooth runner"));

		// someone else's comment on someone else's machine: no delete offered
		open("m=10");
		// dialog() is called before and after the long press; the second call must find no dialog,
		// so no delete was offered for another racer's comment.
		dialog();
		longClick(top(), COMMENT, rowWith(top(), COMMENT, "Nice set-up!"));
		assertNull(dialog());
	}

	@Test
	public void savesAndUnsavesAMachine()
	{
		open("m=12");
		CDLCommonListFragment detail = top();
		int cools = Integer.parseInt(cools(detail));
		tap(detail, R.id.detail_image_header_cool);
		// The count rises by one at once and stays so after reload; a second tap and reload bring
		// it back to the start value.
		assertEquals("" + (cools + 1), cools(detail));
		reload(detail);
		assertEquals("" + (cools + 1), cools(detail));
		tap(detail, R.id.detail_image_header_cool);
		reload(detail);
		assertEquals("" + cools, cools(detail));
	}

	private static String cools(CDLCommonListFragment detail)
	{
		// Reads the count from list position 1, so the status row must stay the second row.
		return ((TextView)row(detail, 1).findViewById(R.id.detail_images_status_status_cool)).getText().toString();
	}

	@Test
	public void listsWhoSavedAMachineAndFollowsThem()
	{
		open("m=10");
		followsTheFirstSaver(R.id.detail_images_status_status_cool_button, CDLMachineCoolListFragment.class, "Chika\nBen\n");
	}

	@Test
	public void deletesMyMachineOnly()
	{
		open(null);
		post(1, CDLPostMachineActivity.class, 4, "My Racer");
		selectTab(root(), "PIT");
		tap(top(), R.id.pit_buttons_machine);
		CDLCommonListFragment pit = top();
		assertTrue(pit instanceof CDLPitMachineFragment);
		assertTrue(shows(pit).contains("My Racer"));
		click(pit, 2, 0);
		CDLCommonListFragment detail = top();
		assertTrue(shows(detail).contains("My Racer"));
		// A newly posted own machine has the edit row but no parts and no comments yet.
		assertEquals(1, positions(detail, EDIT).length);
		assertEquals(0, cells(detail, PARTS));
		assertEquals(0, positions(detail, COMMENT).length);

		tap(detail, R.id.detail_edit_delete);
		// After the delete is confirmed the screen returns to the pit's machine list, and after
		// reload the machine is gone from it.
		confirm();
		assertTrue(top() instanceof CDLPitMachineFragment);
		reload(top());
		assertFalse(shows(top()).contains("My Racer"));
	}
}
