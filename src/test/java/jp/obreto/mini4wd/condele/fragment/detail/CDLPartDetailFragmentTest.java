/*
 * Robolectric tests drive the part detail screen: what a part page shows, the machines that use
 * the part, adding it to and removing it from the pit, comments, saving, and deleting an own part.
 * Pages open by a query such as "p=20" and rows are found by the view types named below. The first
 * STATUS row holds the pit button, the "used by" text and the save count that the helpers read.
 * settle() waits after taps that load or move screens, and reload() comes before counts that need
 * a new fetch.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLDetailTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPostPartActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitPartFragment;

@RunWith(RobolectricTestRunner.class)
public class CDLPartDetailFragmentTest
{
	// row types of the part detail (CDLPartDetailFragment.makeAdapter)
	private static final int EDIT = 0, STATUS = 1, MACHINES = 4, MACHINE_MORE = 5, COMMENT = 12;

	private static String status(int id)
	{
		// Reads a text view of the first STATUS row, and throws if there is no status row.
		return ((TextView)row(top(), positions(top(), STATUS)[0]).findViewById(id)).getText().toString();
	}

	/** The count in "This part is used by N racers". */
	private static int used()
	{
		// Every non-digit is dropped, so "This part is used by 1 racers" gives 1; a second number
		// in the text would be joined to it.
		return Integer.parseInt(status(R.id.detail_image_status_pit_text).replaceAll("\\D", ""));
	}

	private static View pit()
	{
		return row(top(), positions(top(), STATUS)[0]).findViewById(R.id.detail_image_status_pit_button);
	}

	@Test
	public void showsAPartWithTheMachinesUsingItTagsAndComments()
	{
		open("p=20");
		CDLCommonListFragment detail = top();
		assertTrue(detail instanceof CDLPartDetailFragment);
		String shows = shows(detail);
		for (String s : new String[] {"Low-friction roller", "Ben", "13mm, ball bearing.", "roller", "bearing", "This part is used by 1 racers"})
		{
			assertTrue(s, shows.contains(s));
		}
		assertEquals(0, positions(detail, EDIT).length);
		assertEquals(2, cells(detail, MACHINES));
		// Only two machines use part 20, so the page shows no more row.
		assertEquals(0, positions(detail, MACHINE_MORE).length);
		row(detail, positions(detail, MACHINES)[0]).findViewById(R.id.cdlcommon_grid3_image1).performClick();
		settle(1500);
		assertTrue(top() instanceof CDLMachineDetailFragment);
	}

	@Test
	public void showsAllMachinesUsingAPartFromItsMoreRow()
	{
		open(null);
		for (int i = 1; i <= 6; i++)
		{
			api("set_machine.asp", "name", "Motor car " + i, "partids", "21", "imageids", image(), "tags", "");
		}
		open("p=21");
		// Six machines posted with part 21 fill the machine rows, and a more row is added for the
		// rest.
		assertEquals(6, cells(top(), MACHINES));
		click(top(), MACHINE_MORE, 0);
		CDLCommonListFragment all = top();
		assertTrue(all instanceof CDLPartMachineFragment);
		// The full list heads with 7: the six machines posted above plus one that already used
		// part 21.
		assertEquals("7", ((TextView)row(all, 0).findViewById(R.id.common_sub_title_text_num)).getText().toString());
		assertTrue(shows(all).contains("Motor car 6") && shows(all).contains("Motor car 1"));
	}

	@Test
	public void addsAnotherRacersPartToMyPitAndRemovesIt()
	{
		open("p=22");
		int used = used();
		// For another racer's part the button starts with the off picture; a tap and reload raise
		// the used count by one and turn it on, and a second tap brings the count back.
		assertEquals(R.drawable.detail_parts_off, shadowOf(((ImageView)pit()).getDrawable()).getCreatedFromResId());
		pit().performClick();
		settle(1500);
		reload(top());
		assertEquals(used + 1, used());
		assertEquals(R.drawable.detail_parts_on, shadowOf(((ImageView)pit()).getDrawable()).getCreatedFromResId());
		pit().performClick();
		settle(1500);
		assertTrue(top() instanceof CDLPartDetailFragment);
		reload(top());
		assertEquals(used, used());
	}

	@Test
	public void commentsAndDeletesOnlyOwnOrOwnedComments()
	{
		open("p=21");
		int comments = positions(top(), COMMENT).length;
		tap(top(), R.id.common_comment_post_button);
		enter(root(), "");
		assertEquals(comments, positions(top(), COMMENT).length);
		tap(top(), R.id.common_comment_post_button);
		enter(root(), "Strong motor");
		// Unlike the machine page, the part page shows the new comment without a reload.
		assertEquals(comments + 1, positions(top(), COMMENT).length);

		// another racer may not delete it, only its own
		newRacer("p=21");
		// The second racer sees the first racer's comment; the long press is handled, yet no
		// dialog follows, so no delete is offered.
		dialog();
		assertTrue(longClick(top(), COMMENT, rowWith(top(), COMMENT, "Strong motor")));
		assertNull(dialog());
		tap(top(), R.id.common_comment_post_button);
		enter(root(), "Mine");
		assertEquals(comments + 2, positions(top(), COMMENT).length);
		// The second racer's own comment can be deleted: sheet(0) takes the first action and
		// confirm() accepts, which leaves only the first racer's comment.
		longClick(top(), COMMENT, rowWith(top(), COMMENT, "Mine"));
		sheet(0);
		confirm();
		reload(top());
		assertEquals(comments + 1, positions(top(), COMMENT).length);
		assertEquals(-1, rowWith(top(), COMMENT, "Mine"));
	}

	@Test
	public void savesAndUnsavesAPart()
	{
		open("p=22");
		int cools = Integer.parseInt(status(R.id.detail_image_status_status_cool));
		tap(top(), R.id.detail_image_status_head_cool);
		// The count rises by one at once and after reload, and returns to the start after a second
		// tap and reload.
		assertEquals("" + (cools + 1), status(R.id.detail_image_status_status_cool));
		reload(top());
		assertEquals("" + (cools + 1), status(R.id.detail_image_status_status_cool));
		tap(top(), R.id.detail_image_status_head_cool);
		reload(top());
		assertEquals("" + cools, status(R.id.detail_image_status_status_cool));
	}

	@Test
	public void listsWhoSavedAPartAndFollowsThem()
	{
		open("p=20");
		followsTheFirstSaver(R.id.detail_image_status_status_cool_button, CDLPartCoolListFragment.class, "Aki");
	}

	@Test
	public void deletesMyPartOnly()
	{
		open(null);
		post(3, CDLPostPartActivity.class, 2, "My Roller");
		selectTab(root(), "PIT");
		tap(top(), R.id.pit_buttons_part);
		CDLCommonListFragment pit = top();
		assertTrue(pit instanceof CDLPitPartFragment);
		assertTrue(shows(pit).contains("My Roller"));
		click(pit, 2, 0);
		assertEquals(1, positions(top(), EDIT).length);
		assertEquals(0, positions(top(), MACHINES).length);
		assertEquals(0, positions(top(), COMMENT).length);
		// On an own part the pit button is hidden but keeps its place in the layout (INVISIBLE,
		// not GONE).
		assertEquals(View.INVISIBLE, pit().getVisibility());

		tap(top(), R.id.detail_edit_delete);
		confirm();
		// Confirming the delete goes back to the pit's part list, which no longer shows the part
		// after reload.
		assertTrue(top() instanceof CDLPitPartFragment);
		reload(top());
		assertFalse(shows(top()).contains("My Roller"));
	}
}
