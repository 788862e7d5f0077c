/*
 * Checks the "see all" lists opened from the top page's section footers, each at a fixed row (7
 * for machines, up to 39 for teams). openList starts the app once per test and keeps it in a
 * field, then taps the footer, waits for the list, and checks the title and the names. openItem
 * taps a named cell, waits for the matching detail screen and goes back to the list. Other tests
 * cover tapping a diary after a failed refresh and following a racer from the owners list, where a
 * reopened list shows the follow state again.
 */
package jp.obreto.mini4wd.condele.fragment.top;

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
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.tapItem;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.tapRow;
import static jp.obreto.mini4wd.condele.fragment.top.CDLTopSteps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;

/** The "see all" lists of the top page (its section footers), each opening its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class CDLTopListFragmentsTest
{
	/**
	 * Set by the first openList and used by every helper after it; JUnit makes a new instance for
	 * each test, so each test starts the app once.
	 */
	private CDLRootActivity m_root;

	/** Opens the list behind a footer of the top page; it shows its title and the names. */
	private Fragment openList(int footer, Class<?> c, String title, String... names)
	{
		if (m_root == null)
		{
			m_root = startApp();
		}
		tapRow(top(m_root), footer);
		// Waits on the first name only; the names that follow are then checked against the same
		// screen text.
		Fragment list = opened(m_root, c, names[0]);
		String shown = screen(list);
		// The screen text starts with the header, so the title must be the whole first line, for
		// example "PICKUP MACHINE\n".
		assertTrue(shown, shown.startsWith(title + "\n"));
		for (String name : names)
		{
			assertTrue(shown, shown.contains(name + "\n"));
		}
		return list;
	}

	/** A tap on the named item opens its detail screen; back returns to the list. */
	private void openItem(Fragment list, String name, int cell, Class<?> detail)
	{
		tapItem(list, name, cell);
		opened(m_root, detail, name);
		back(m_root);
		// Back is only done once the list class is on top again, so the next openItem taps a list
		// that is shown.
		waitUntil(() -> list.getClass().isInstance(shown(m_root)));
	}

	@Test
	public void pickupMachines()
	{
		Fragment list = openList(7, CDLTopMachineFragment.class, "PICKUP MACHINE", "Red Comet", "Blue Arrow", "Green Leaf");
		openItem(list, "Blue Arrow", R.id.item_value_image, CDLMachineDetailFragment.class);
	}

	@Test
	public void freePickups()
	{
		// The free pickups list mixes kinds: a machine, a part and a circuit, each opening its own
		// detail class.
		Fragment list = openList(11, CDLTopFreeFragment.class, "PICKUP", "Speed set-ups", "Red Comet", "Low-friction roller", "Harbor 3-lane");
		openItem(list, "Red Comet", R.id.item_value_image, CDLMachineDetailFragment.class);
		// Each later tap uses the list that is shown, which the wait in the previous openItem left
		// on top.
		openItem(shown(m_root), "Low-friction roller", R.id.item_value_image, CDLPartDetailFragment.class);
		openItem(shown(m_root), "Harbor 3-lane", R.id.item_value_image, CDLCircuitDetailFragment.class);
	}

	@Test
	public void pickupEvents()
	{
		Fragment list = openList(15, CDLTopEventFragment.class, "EVENT", "Harbor cup");
		openItem(list, "Harbor cup", R.id.item_value_image, CDLEventDetailFragment.class);
	}

	@Test
	public void pickupDiaries()
	{
		Fragment list = openList(19, CDLTopDiaryFragment.class, "DIARY", "First win");
		openItem(list, "First win", R.id.item_value_image, CDLDiaryDetailFragment.class);
	}

	@Test
	public void aDiaryStillShownAfterARefreshFailedCanBeTappedWithoutACrash() throws Exception
	{
		Fragment list = openList(19, CDLTopDiaryFragment.class, "DIARY", "First win");
		// Writes a file named maintenance into the directory that the system property stub.dir
		// names; with it present, the refresh raises an alert, which the wait below relies on.
		File maintenance = new File(System.getProperty("stub.dir"), "maintenance");
		Files.writeString(maintenance.toPath(), "Back at noon");
		try
		{
			((CDLTopDiaryFragment)list).onPullToRefresh();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		finally
		{
			// Deleted in finally, so the file is gone even when the wait fails and later tests
			// refresh normally.
			maintenance.delete();
		}
		// Dismisses the alert with its positive button before the stale list is tapped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tapItem(list, "First win", R.id.item_value_image);
		settle(500);
		// After settle(500), the diary list is still on top: the tap on the item left over from
		// before the failed refresh opened nothing.
		assertTrue(shown(m_root) instanceof CDLTopDiaryFragment);
	}

	@Test
	public void newMachines()
	{
		Fragment list = openList(23, CDLTopNewMachineFragment.class, "PICKUP NEW MACHINE", "Green Leaf", "Red Comet");
		openItem(list, "Green Leaf", R.id.item_value_image, CDLMachineDetailFragment.class);
	}

	@Test
	public void ownersOpenAndFollowEachOneARow()
	{
		Fragment list = openList(27, CDLTopRacerFragment.class, "PICKUP OWNER", "Aki", "Ben", "Chika");
		// one racer a row, each opening that racer
		int chika = rowOf(list, "Chika");
		// Rows hold one racer each, so tapping the row of Chika opens that racer.
		tapRow(list, chika);
		opened(m_root, CDLRacerDetailFragment.class, "Chika");
		back(m_root);
		waitUntil(() -> shown(m_root) instanceof CDLTopRacerFragment);

		// follow, kept by the server (the list is asked again), then unfollow
		assertEquals(R.drawable.pit_follow_off, follow(shown(m_root), "Chika"));
		tapFollow(shown(m_root), "Chika");
		waitUntil(() -> follow(shown(m_root), "Chika") == R.drawable.pit_follow_on);
		back(m_root);
		// Reopening the list loads it again, so the on drawable here shows the follow was kept,
		// not just drawn after the tap.
		list = openList(27, CDLTopRacerFragment.class, "PICKUP OWNER", "Chika");
		assertEquals(R.drawable.pit_follow_on, follow(list, "Chika"));
		tapFollow(list, "Chika");
		waitUntil(() -> follow(shown(m_root), "Chika") == R.drawable.pit_follow_off);
	}

	private static int rowOf(Fragment list, String name)
	{
		// Starts at row 1, leaving out row 0, and matches a row whose whole text is the name, so
		// Chika will not match a row with more text.
		for (int i = 1; i < list(list).getAdapter().getCount(); i++)
		{
			if (texts(row(list, i)).equals(name + "\n"))
			{
				return i;
			}
		}
		// Fails with the full screen text, so the message shows which rows were there.
		throw new AssertionError(name + " not in " + screen(list));
	}

	private static int follow(Fragment list, String name)
	{
		ImageView button = row(list, rowOf(list, name)).findViewById(R.id.racer_cell_follow);
		// Robolectric's shadow records the drawable resource id the image was made from, which the
		// tests compare with pit_follow_on and pit_follow_off.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static void tapFollow(Fragment list, String name)
	{
		row(list, rowOf(list, name)).findViewById(R.id.racer_cell_follow).performClick();
	}

	@Test
	public void pickupParts()
	{
		Fragment list = openList(31, CDLTopPartFragment.class, "PICKUP PARTS", "Low-friction roller", "Hyper-dash motor", "Carbon plate");
		openItem(list, "Carbon plate", R.id.item_value_image, CDLPartDetailFragment.class);
	}

	@Test
	public void pickupCircuits()
	{
		Fragment list = openList(35, CDLTopCircuitFragment.class, "PICKUP CIRCUIT", "Harbor 3-lane", "Park loop");
		openItem(list, "Park loop", R.id.item_value_image, CDLCircuitDetailFragment.class);
	}

	@Test
	public void pickupTeams()
	{
		Fragment list = openList(39, CDLTopTeamFragment.class, "PICKUP TEAMS", "Harbor Racers");
		// A team row's cell is its icon image, not the value image the other lists use.
		openItem(list, "Harbor Racers", R.id.item_icon_image, CDLTeamDetailFragment.class);
	}
}
