/*
 * Robolectric tests that open a seed racer's page fresh for each case, tap one pit section, and
 * check the list it shows and the detail screen one of its items opens. open starts the app and
 * stores m_root, which opens and the tests use afterwards, so open must run before them. The
 * follow test toggles state that a reload of the racer page is expected to show.
 */
package jp.obreto.mini4wd.condele.fragment.racer;

import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.*;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;

/**
 * The lists a racer's page opens (jobs 62-71), each from the app's start: the seed racers' posts,
 * saved items, teams and follows, and the screen a row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CDLRacerListsTest
{
	private CDLRootActivity m_root;

	/** Opens the racer's page from the top page, then the list behind a pit section. */
	private <T extends Fragment> T open(String racer, int section, Class<T> c, String shows)
	{
		// Each call starts the app anew, so every test begins with the seed data.
		m_root = started(startApp());
		tapPit(openRacer(m_root, racer), section);
		return await(m_root, c, shows);
	}

	/** Taps the item's picture, as its row holds two items. */
	private void opens(Fragment list, String item, Class<? extends Fragment> detail, String shows)
	{
		// Team rows are tapped on their icon image and every other list on its value image. A new
		// list class needs its image id picked here.
		tapItem(list, item, list instanceof CDLRacerTeamFragment ? R.id.item_icon_image : R.id.item_value_image);
		await(m_root, detail, shows);
	}

	@Test
	public void newItemsOfARacer()
	{
		m_root = started(startApp());
		CDLRacerDetailFragment aki = openRacer(m_root, "Aki");
		// row 5 is the "more" under the three newest
		list(aki).performItemClick(row(aki, 5), 5, 5);
		// Waiting for more than one row makes sure the list has items before the first grid image
		// is tapped.
		waitUntil(() -> shown(m_root) instanceof CDLRacerNewFragment && list(shown(m_root)).getAdapter().getCount() > 1);
		tap(shown(m_root), R.id.cdlcommon_grid3_image1);
		await(m_root, CDLDiaryDetailFragment.class, "First win");
	}

	@Test
	public void machinesOfARacer()
	{
		opens(open("Aki", R.id.racer_detail_pit_machine, CDLRacerMachineFragment.class, "Posted machines\n1\nRed Comet\n"),
			"Red Comet", CDLMachineDetailFragment.class, "Light and fast.");
	}

	@Test
	public void partsInARacersPit()
	{
		opens(open("Chika", R.id.racer_detail_pit_part, CDLRacerPartFragment.class, "Posted parts\n1\nCarbon plate\n"),
			"Carbon plate", CDLPartDetailFragment.class, "Carbon plate");
	}

	@Test
	public void savedItemsOfARacer()
	{
		CDLRacerCoolFragment cools = open("Aki", R.id.racer_detail_pit_cool, CDLRacerCoolFragment.class, "Low-friction roller");
		String shown = rows(cools);
		// The shown text is the failure message, so a missing item is easy to see.
		assertTrue(shown, shown.contains("Harbor cup") && shown.contains("Harbor 3-lane") && shown.contains("Blue Arrow"));
		opens(cools, "Harbor 3-lane", CDLCircuitDetailFragment.class, "Long straight, two slopes.");
	}

	@Test
	public void teamsOfARacer()
	{
		opens(open("Ben", R.id.racer_detail_pit_team, CDLRacerTeamFragment.class, "Teams\n1\nHarbor Racers\n2\n"),
			"Harbor Racers", CDLTeamDetailFragment.class, "We race at the harbor track.");
	}

	@Test
	public void racersARacerFollowsCanBeFollowedFromTheList()
	{
		CDLRacerFollowFragment follows = open("Aki", R.id.racer_detail_pit_follow, CDLRacerFollowFragment.class, "Following\n2\n");
		// Follows from the list row first; opening the page afterwards checks that the page shows
		// the follow.
		tapIn(follows, "Chika", R.id.racer_cell_follow);
		tapRow(follows, "Chika");
		await(m_root, CDLRacerDetailFragment.class, "Chika");
		// the stand-in holds the follow: her page, loaded anew, shows it
		waitUntil(() -> followShown(shown(m_root)) == R.drawable.pit_follow_on);
		// The head follow button is tapped once more after the check.
		tap(shown(m_root), R.id.racer_detail_head_follow);
	}

	@Test
	public void followersOfARacer()
	{
		// The follower row opens that racer's page, which is awaited by its description text.
		tapRow(open("Ben", R.id.racer_detail_pit_follower, CDLRacerFollowerFragment.class, "Followers\n1\nAki\n"), "Aki");
		await(m_root, CDLRacerDetailFragment.class, "Racing on weekends.");
	}

	@Test
	public void circuitsOfARacer()
	{
		opens(open("Ben", R.id.racer_detail_pit_circuit, CDLRacerCircuitFragment.class, "Posted circuits\n1\nHarbor 3-lane\n"),
			"Harbor 3-lane", CDLCircuitDetailFragment.class, "Long straight, two slopes.");
	}

	@Test
	public void eventsOfARacer()
	{
		opens(open("Chika", R.id.racer_detail_pit_event, CDLRacerEventFragment.class, "Posted events\n1\nHarbor cup\n"),
			"Harbor cup", CDLEventDetailFragment.class, "Open race, all classes.");
	}

	@Test
	public void diariesOfARacer()
	{
		opens(open("Aki", R.id.racer_detail_pit_diary, CDLRacerDiaryFragment.class, "Posted diaries\n1\nFirst win\n"),
			"First win", CDLDiaryDetailFragment.class, "Won the heat with Red Comet.");
	}
}
