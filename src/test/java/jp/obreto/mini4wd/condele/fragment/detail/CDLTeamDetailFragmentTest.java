/*
 * Robolectric tests that drive team screens through the root activity, moving between racers by
 * keeping a device() map and later handing it to backTo, so that one racer makes a team and others
 * apply, wait, or are approved or rejected. The helpers chain: create taps the ACTION row and
 * hands over to edit, which runs the team editor activity by hand and passes its result back to
 * the root. myTeam and teamOf reach the detail screen, from the PIT team list or from a followed
 * racer's page. Steps mostly wait on shown text or views, with settle pauses around activity
 * switches.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLEditTeamActivity;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitTeamFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerFollowerFragment;
import jp.obreto.mini4wd.condele.fragment.team.CDLTeamApprovalFragment;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;

/**
 * Teams (jobs 75-81) between racers on several devices: made, edited, applied to, answered, left,
 * and their message board; as a member, an applicant and an outsider see them.
 */
@RunWith(RobolectricTestRunner.class)
public class CDLTeamDetailFragmentTest
{
	/** The activity for result the root screen started last (not its permission asks). */
	private static ShadowActivity.IntentForResult forResult(CDLRootActivity root)
	{
		// Drains the queue of intents started for a result until one names a component. Implicit
		// ones, whose getComponent is null, are dropped, and null comes back when the queue runs
		// empty.
		ShadowActivity.IntentForResult i;
		do
		{
			i = shadowOf(root).getNextStartedActivityForResult();
		}
		while (i != null && i.intent.getComponent() == null);
		return i;
	}

	/** Fills the team editor the root screen opened, posts it and hands its result back. */
	private static void edit(CDLRootActivity root, String name, String text, boolean tryNoName)
	{
		// The started intent is taken first because the editor is built from it, and receiveResult
		// later uses the same intent to find the request it answers.
		ShadowActivity.IntentForResult started = forResult(root);
		// The root is paused while the editor runs and resumed only after the result reaches it,
		// as in a real switch between activities.
		rootController().pause();
		ActivityController<CDLEditTeamActivity> editing = Robolectric.buildActivity(CDLEditTeamActivity.class, started.intent).setup();
		CDLEditTeamActivity edit = editing.get();
		// Gives the editor time to lay out its rows, since the taps below pick rows by position.
		settle(300);
		if (tryNoName)
		{
			// a team needs a name: the editor says so and stays open
			tap(shown(edit), R.id.common_button_cell_button);
			assertEquals(edit.getString(R.string.the_team_name_is_required_field),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertFalse(edit.isFinishing());
		}
		// Position 2 takes the name and position 4 the description, each filled by the write call
		// after it.
		tapAt(shown(edit), 2);
		write(edit, name);
		tapAt(shown(edit), 4);
		write(edit, text);
		tap(shown(edit), R.id.common_button_cell_button);
		// The editor finishes only after its post is handled, so its result code and data are read
		// once isFinishing turns true.
		waitUntil(edit::isFinishing);
		editing.pause();
		// The result goes to the root while it is still paused; the editor is then stopped and
		// destroyed, so only the root is left.
		shadowOf(root).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		rootController().resume();
		editing.stop().destroy();
		settle(500);
	}

	/** Makes a team from the ACTION tab. */
	private static void create(CDLRootActivity root, String name, String text)
	{
		selectTab(root, "ACTION");
		// Row 4 exists only once the ACTION list has its adapter, so tapping earlier could miss
		// it.
		waitUntil(() -> list(shown(root)).getAdapter() != null);
		tapAt(shown(root), 4);
		edit(root, name, text, false);
	}

	/** Opens my team from the PIT tab's team list. */
	private static CDLTeamDetailFragment myTeam(CDLRootActivity root, String name, String shows)
	{
		selectTab(root, "PIT");
		waitUntil(() -> list(shown(root)).getAdapter() != null);
		tap(shown(root), R.id.pit_buttons_team);
		// The team list is waited on until the team's name shows, so tapRow finds that row.
		tapRow(await(root, CDLPitTeamFragment.class, name), name);
		return await(root, CDLTeamDetailFragment.class, shows);
	}

	/** Opens, from Aki's followers, that racer's page and from it his team. */
	private static CDLTeamDetailFragment teamOf(CDLRootActivity root, String racer, String shows)
	{
		tapPit(openRacer(root, "Aki"), R.id.racer_detail_pit_follower);
		tapRow(await(root, CDLRacerFollowerFragment.class, racer), racer);
		// The page is ready once it shows a TEAM section with a count of 1. Row 1 holds the teams,
		// and the first child of its teams container is clicked.
		CDLRacerDetailFragment page = await(root, CDLRacerDetailFragment.class, "TEAM\n1\n");
		((ViewGroup)row(page, 1).findViewById(R.id.racer_detail_teams_content)).getChildAt(0).performClick();
		return await(root, CDLTeamDetailFragment.class, shows);
	}

	/** Another device whose racer applies to join the team of the leader. */
	private static String apply(String leader)
	{
		CDLRootActivity root = otherDevice();
		CDLTeamDetailFragment team = teamOf(root, leader, "Dune Riders");
		tap(team, R.id.team_detail_apply_button);
		waitUntil(() -> has(shown(root), R.id.team_detail_apply_cancel_button));
		// me() is read after the apply lands, so callers get the name of the racer on this device,
		// who is now waiting.
		return me();
	}

	@Test
	public void aRacerMakesATeamNamedAndSeesItAsItsMember()
	{
		CDLRootActivity root = launch();
		selectTab(root, "ACTION");
		waitUntil(() -> list(shown(root)).getAdapter() != null);
		tapAt(shown(root), 4);
		// tryNoName is true here, so the empty-name refusal is checked before the real post.
		edit(root, "Dune Riders", "Sand track racing", true);

		CDLTeamDetailFragment team = myTeam(root, "Dune Riders", "Sand track racing");
		// A member sees the edit button, the post box and the button cell, which
		// aMemberLeavesTheTeam uses to leave, but no apply button.
		assertTrue(has(team, R.id.team_detail_edit_edit) && has(team, R.id.common_comment_post_button) && has(team, R.id.common_button_cell_button));
		assertFalse(has(team, R.id.team_detail_apply_button));
	}

	@Test
	public void myTeamEditedComesBackWithItsNewName()
	{
		CDLRootActivity root = launch();
		create(root, "Dune Riders", "Sand track racing");
		CDLTeamDetailFragment team = myTeam(root, "Dune Riders", "Sand track racing");
		tap(team, R.id.team_detail_edit_edit);
		// Tapping edit shows a dialog, and confirm accepts it before edit looks for the started
		// editor.
		confirm();
		edit(root, "Dune Riders II", "Now with a desert loop", false);
		await(root, CDLTeamDetailFragment.class, "Dune Riders II\nNow with a desert loop\n");
	}

	@Test
	public void anOutsiderAppliesAndCancelsAndTheTeamSeesWhoWaits()
	{
		CDLRootActivity first = launch();
		String leader = followAki(first);
		create(first, "Dune Riders", "Sand track racing");
		// The owner's state is kept before otherDevice, so backTo can return to this racer at the
		// end.
		Map<String, ?> owner = device();

		CDLRootActivity root = otherDevice();
		CDLTeamDetailFragment team = teamOf(root, leader, "Dune Riders");
		assertTrue(has(team, R.id.team_detail_apply_button));
		// An outsider can apply but gets none of the member controls.
		assertFalse(has(team, R.id.common_comment_post_button) || has(team, R.id.common_button_cell_button) || has(team, R.id.team_detail_edit_edit));
		tap(team, R.id.team_detail_apply_button);
		waitUntil(() -> has(shown(root), R.id.team_detail_apply_cancel_button));
		assertFalse(has(shown(root), R.id.team_detail_apply_button) || has(shown(root), R.id.common_comment_post_button));
		// Cancelling brings the apply button back, and applying again shows cancel. Both ways are
		// checked before the owner looks.
		tap(shown(root), R.id.team_detail_apply_cancel_button);
		waitUntil(() -> has(shown(root), R.id.team_detail_apply_button));
		tap(shown(root), R.id.team_detail_apply_button);
		waitUntil(() -> has(shown(root), R.id.team_detail_apply_cancel_button));
		String applicant = me();

		CDLRootActivity back = backTo(owner);
		assertTrue(rows(myTeam(back, "Dune Riders", applicant)).contains(applicant));
	}

	@Test
	public void aMemberApprovesOneApplicantInlineAndRejectsAnotherOnTheList()
	{
		CDLRootActivity first = launch();
		String leader = followAki(first);
		create(first, "Dune Riders", "Sand track racing");
		Map<String, ?> owner = device();
		// Two separate applications. joiner is kept between them, so backTo(joiner) returns to the
		// first applicant, while refused is the second.
		String joining = apply(leader);
		Map<String, ?> joiner = device();
		String refused = apply(leader);

		CDLRootActivity root = backTo(owner);
		// The detail is awaited on the second applicant's name, so both waiting rows are there
		// before the first is approved inline.
		CDLTeamDetailFragment team = myTeam(root, "Dune Riders", refused);
		tapIn(team, joining, R.id.team_detail_apply_wait_cell_approval);
		confirm();
		waitUntil(() -> !rows(shown(root)).contains(joining));
		// the row under the waiting racers opens them all
		for (int i = 0; i < list(shown(root)).getCount(); i++)
		{
			// Rows are found by their CDLTypeAdapterData type. If no row has type 6, nothing is
			// tapped and the await below fails.
			if (((CDLTypeAdapterData)list(shown(root)).getAdapter().getItem(i)).type == 6)
			{
				tapAt(shown(root), i);
				break;
			}
		}
		CDLTeamApprovalFragment waiting = await(root, CDLTeamApprovalFragment.class, refused);
		tapIn(waiting, refused, R.id.team_detail_apply_wait_cell_reject);
		confirm();
		waitUntil(() -> !rows(shown(root)).contains(refused));

		CDLRootActivity joined = backTo(joiner);
		// After approval, the first applicant's team page shows the member-only button cell.
		assertTrue(has(myTeam(joined, "Dune Riders", "Sand track racing"), R.id.common_button_cell_button));
	}

	@Test
	public void aMemberLeavesTheTeam()
	{
		CDLRootActivity root = launch();
		create(root, "Dune Riders", "Sand track racing");
		tap(myTeam(root, "Dune Riders", "Sand track racing"), R.id.common_button_cell_button);
		// Leaving lands on the team list. Going back and reopening it makes the list load again.
		waitUntil(() -> shown(root) instanceof CDLPitTeamFragment);
		root.onBackPressed();
		settle(500);
		tap(shown(root), R.id.pit_buttons_team);
		CDLPitTeamFragment teams = await(root, CDLPitTeamFragment.class, "");
		// An empty text gives await nothing to wait for, so the extra settle lets the reloaded
		// list fill before its absence is checked.
		settle(1000);
		assertFalse(rows(teams).contains("Dune Riders"));
	}

	@Test
	public void theBoardShowsThirtyMessagesAndTheOlderOnesOnMore()
	{
		CDLRootActivity root = launch();
		create(root, "Dune Riders", "Sand track racing");
		myTeam(root, "Dune Riders", "Sand track racing");
		// 31 posts, one more than the 30 the board shows. Lap 01, the oldest, is left out until
		// the type 11 row is tapped.
		for (int i = 1; i <= 31; i++)
		{
			tap(shown(root), R.id.common_comment_post_button);
			write(root, String.format("Lap %02d", i));
			await(root, CDLTeamDetailFragment.class, String.format("Lap %02d", i));
		}
		assertFalse(rows(shown(root)).contains("Lap 01"));
		for (int i = 0; i < list(shown(root)).getCount(); i++)
		{
			if (((CDLTypeAdapterData)list(shown(root)).getAdapter().getItem(i)).type == 11)
			{
				tapAt(shown(root), i);
				break;
			}
		}
		await(root, CDLTeamDetailFragment.class, "Lap 01");
	}

	@Test
	public void aMemberPostsAMessageOnTheBoardAndDeletesIt()
	{
		CDLRootActivity root = launch();
		create(root, "Dune Riders", "Sand track racing");
		tap(myTeam(root, "Dune Riders", "Sand track racing"), R.id.common_comment_post_button);
		write(root, "Practice at ten");
		CDLTeamDetailFragment team = await(root, CDLTeamDetailFragment.class, "Practice at ten");
		// A long press opens the row's menu; choose(0) picks its first item and confirm accepts
		// the dialog that follows.
		pressRow(team, "Practice at ten");
		choose(0);
		confirm();
		waitUntil(() -> !rows(shown(root)).contains("Practice at ten"));
	}
}
