/*
 * Robolectric tests that walk the PIT tab's buttons row: `button` taps one button and returns the
 * screen it opens, `rows` reads that screen's list as text, and `back` presses back and returns
 * what is then shown. The first test builds its state across two installs: racer A saves a machine
 * and follows racer 3, a fresh install as B follows A, and A's device is resumed to check the
 * saved, follower and follow lists, including an unfollow. The second test checks a new racer's
 * empty post lists, the dialog behind each post button, the Premium notice on events and the team
 * editor launch.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.fragment.root.CDLPitFeedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLEditTeamActivity;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitFollowFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;

/** The screens behind the PIT tab's buttons. */
@RunWith(RobolectricTestRunner.class)
public class CDLPitScreensTest
{
	/** A button of the PIT tab's buttons row, tapped; the screen it opens. */
	private static Fragment button(CDLRootActivity root, int id)
	{
		// Row 2 of the PIT list is the buttons row (header, status, buttons); the settle lets the
		// opened screen load before shown reads it.
		row(shown(root), 2).findViewById(id).performClick();
		settle(1500);
		return shown(root);
	}

	private static Fragment back(CDLRootActivity root)
	{
		// Callers may ignore the returned screen; several backs in a row unwind one screen each.
		root.onBackPressed();
		settle(1000);
		return shown(root);
	}

	@Test
	public void myPitListsWhatISavedWhomIFollowAndWhoFollowsMe()
	{
		// racer A saves the seed machine Red Comet and follows Chika; racer B follows A
		CDLRootActivity a = open(null);
		a.findViewById(R.id.help_pager_close).performClick();
		int idA = myId();
		a = open("condele://open?m=10");
		((CDLMachineDetailFragment)shown(a)).machineDetailAdapter_onMachineSave(null);
		settle(1000);
		a = open("condele://open?r=3");
		toggleFollow(a);
		// Captured after A has saved and followed and before the new install, so resume can bring
		// A's device back with that state.
		Map<String, ?> deviceA = device();
		newInstall(a);
		open("condele://open?r=" + idA);
		String nameB = CDLAccountManager.accountManager().getRacer().name;
		// The link has just opened A's racer page on B's install, so this follows A.
		toggleFollow(shownRoot());
		a = resume(deviceA, null);
		selectTab(a, "PIT");

		Fragment cool = button(a, R.id.pit_buttons_cool);
		assertTrue(rows(cool).contains("Red Comet"));
		// Row 1 of the saved list holds Red Comet's image cell, which opens its machine detail.
		row(cool, 1).findViewById(R.id.item_value_image).performClick();
		settle(1500);
		assertTrue(rows((CDLMachineDetailFragment)shown(a)).contains("Light and fast."));
		// One back closes the machine detail and the next closes the saved list, leaving the PIT
		// tab for the next button.
		back(a);
		back(a);

		assertTrue(rows(button(a, R.id.pit_buttons_follower)).contains(nameB));
		back(a);

		CDLPitFollowFragment follow = (CDLPitFollowFragment)button(a, R.id.pit_buttons_follow);
		assertTrue(rows(follow).contains("Chika"));
		// Row 0 is Chika, the only racer A follows, so this unfollows her; the follow list is
		// reopened below to see it gone.
		follow.pitFollowAdapter_onFollow(null, 0);
		settle(1500);
		back(a);
		assertFalse(rows(button(a, R.id.pit_buttons_follow)).contains("Chika"));
	}

	@Test
	public void myPitShowsMyEmptyListsAndTheirPostButtons()
	{
		CDLRootActivity a = open(null);
		a.findViewById(R.id.help_pager_close).performClick();
		selectTab(a, "PIT");
		// Granted before any post button is tapped; each tap in the loop is then expected to show
		// a dialog of 2 items.
		shadowOf(a.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
			"android.permission.READ_MEDIA_VIDEO", "android.permission.CAMERA");
		int[] buttons = {R.id.pit_buttons_machine, R.id.pit_buttons_part, R.id.pit_buttons_circuit, R.id.pit_buttons_diary};
		// Titles pair with buttons by index, and the whole list reads as just this title row (name
		// and count 0) with nothing after it.
		String[] titles = {"Posted machines\n0", "Posted parts\n0", "Posted circuits\n0", "Posted diaries\n0"};
		for (int i = 0; i < buttons.length; i++)
		{
			Fragment list = button(a, buttons[i]);
			assertEquals(titles[i] + "\n", rows(list));
			row(list, 1).findViewById(R.id.common_post_button_button).performClick();
			settle(500);
			assertEquals(2, ((android.app.AlertDialog)ShadowDialog.getLatestDialog()).getListView().getCount());
			ShadowDialog.getLatestDialog().dismiss();
			back(a);
		}

		// Events differ from the other lists: no post button is checked, the list shows the
		// Premium notice instead.
		assertTrue(rows(button(a, R.id.pit_buttons_event)).contains("Posting an event requires Premium membership."));
		back(a);

		Fragment teams = button(a, R.id.pit_buttons_team);
		assertEquals("Teams\n0\n", rows(teams));
		row(teams, 1).findViewById(R.id.common_post_button_button).performClick();
		// The team post button starts an activity rather than a dialog; the shadow records its
		// intent, so the target class is checked without launching it.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CDLEditTeamActivity.class.getName(), started.getComponent().getClassName());
	}
}
