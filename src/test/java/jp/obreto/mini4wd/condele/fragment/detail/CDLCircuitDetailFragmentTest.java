/*
 * Tests the circuit detail screen through the shared helpers of `CDLDetailTests`. It checks the
 * shown texts, the diaries grid and its "more" row, and posting comments. It checks that only
 * comments the racer may remove offer a delete, and that a save changes the cool count and
 * survives a reload. It also covers the list of savers and deleting the racer's own circuit. Rows
 * are found by their adapter types, the constants below, so the checks do not depend on row
 * positions.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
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
import jp.obreto.mini4wd.condele.activity.CDLPostCircuitActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitCircuitFragment;

@RunWith(RobolectricTestRunner.class)
public class CDLCircuitDetailFragmentTest
{
	// row types of the circuit detail (CDLCircuitDetailFragment.makeAdapter)
	private static final int EDIT = 0, STATUS = 2, DIARIES = 5, DIARY_MORE = 6, COMMENT = 13;

	/**
	 * The cool count as shown in the first STATUS row of the screen on top.
	 */
	private static String cools()
	{
		return ((TextView)row(top(), positions(top(), STATUS)[0]).findViewById(R.id.detail_images_status_status_cool)).getText().toString();
	}

	@Test
	public void showsACircuitWithItsDiariesTagsAndComments()
	{
		open("c=30");
		CDLCommonListFragment detail = top();
		assertTrue(detail instanceof CDLCircuitDetailFragment);
		String shows = shows(detail);
		for (String s : new String[] {"Harbor 3-lane", "Ben", "Long straight, two slopes.", "3-lane"})
		{
			assertTrue(s, shows.contains(s));
		}
		// Not this racer's circuit, so no edit row; an own circuit shows one in the last test.
		assertEquals(0, positions(detail, EDIT).length);
		assertEquals(1, cells(detail, DIARIES));
		// A tap on the grid's first image opens that diary's detail.
		row(detail, positions(detail, DIARIES)[0]).findViewById(R.id.cdlcommon_grid3_image1).performClick();
		settle(1500);
		assertTrue(top() instanceof CDLDiaryDetailFragment);
	}

	@Test
	public void showsAllDiariesOfACircuitFromItsMoreRow()
	{
		open("c=31");
		for (int i = 1; i <= 7; i++)
		{
			api("set_diary.asp", "title", "Lap " + i, "circuitids", "31", "imageids", image());
		}
		reload(top());
		// Seven posted diaries still give six cells: the grid stops at six and the rest sit behind
		// the more row.
		assertEquals(6, cells(top(), DIARIES));
		click(top(), DIARY_MORE, 0);
		assertTrue(top() instanceof CDLCircuitDetailDiaryFragment);
		assertTrue(shows(top()).contains("Lap 1"));
	}

	@Test
	public void commentsAndDeletesOnlyOwnOrOwnedComments()
	{
		open("c=31");
		int comments = positions(top(), COMMENT).length;
		tap(top(), R.id.common_comment_post_button);
		// An empty comment posts nothing, and the count stays the same.
		enter(root(), "");
		assertEquals(comments, positions(top(), COMMENT).length);
		tap(top(), R.id.common_comment_post_button);
		enter(root(), "Nice loop");
		reload(top());
		assertEquals(comments + 1, positions(top(), COMMENT).length);
		longClick(top(), COMMENT, rowWith(top(), COMMENT, "Nice loop"));
		// Chooses the sheet's first item for the own comment, then confirms the delete.
		sheet(0);
		confirm();
		reload(top());
		assertEquals(comments, positions(top(), COMMENT).length);
		// `rowWith` gives -1 once no COMMENT row holds the text.
		assertEquals(-1, rowWith(top(), COMMENT, "Nice loop"));

		// another racer's comment: no delete offered
		tap(top(), R.id.common_comment_post_button);
		enter(root(), "Kept");
		// The same circuit seen by another racer, for whom "Kept" is not their own comment.
		newRacer("c=31");
		dialog();
		// The long press is still handled, but no delete dialog follows.
		assertTrue(longClick(top(), COMMENT, rowWith(top(), COMMENT, "Kept")));
		assertNull(dialog());
	}

	@Test
	public void savesAndUnsavesACircuit()
	{
		open("c=31");
		int cools = Integer.parseInt(cools());
		tap(top(), R.id.detail_image_header_cool);
		// The count rises at once and, after the reload, is still raised, so the save reached the
		// server.
		assertEquals("" + (cools + 1), cools());
		reload(top());
		assertEquals("" + (cools + 1), cools());
		tap(top(), R.id.detail_image_header_cool);
		reload(top());
		assertEquals("" + cools, cools());
	}

	@Test
	public void listsWhoSavedACircuitAndFollowsThem()
	{
		open("c=30");
		followsTheFirstSaver(R.id.detail_images_status_status_cool_button, CDLCircuitCoolListFragment.class, "Aki");
	}

	@Test
	public void deletesMyCircuitOnly()
	{
		open(null);
		// The racer posts a circuit of their own, which the PIT list then shows.
		post(5, CDLPostCircuitActivity.class, 4, "Garage oval");
		selectTab(root(), "PIT");
		tap(top(), R.id.pit_buttons_circuit);
		CDLCommonListFragment pit = top();
		assertTrue(pit instanceof CDLPitCircuitFragment);
		assertTrue(shows(pit).contains("Garage oval"));
		click(pit, 2, 0);
		assertTrue(shows(top()).contains("Garage oval"));
		// An own circuit gets the edit row and, being new, has no diaries or comments yet.
		assertEquals(1, positions(top(), EDIT).length);
		assertEquals(0, cells(top(), DIARIES));
		assertEquals(0, positions(top(), DIARY_MORE).length);
		assertEquals(0, positions(top(), COMMENT).length);

		tap(top(), R.id.detail_edit_delete);
		confirm();
		// After the delete, the detail screen is popped back to the PIT circuit list, which no
		// longer shows the circuit after a reload.
		assertTrue(top() instanceof CDLPitCircuitFragment);
		reload(top());
		assertFalse(shows(top()).contains("Garage oval"));
	}
}
