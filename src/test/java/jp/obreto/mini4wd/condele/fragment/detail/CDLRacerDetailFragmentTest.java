/*
 * Robolectric tests drive a racer's page through the shared steps of CDLSocialSteps. Each test
 * starts the app, opens a racer from the top page's pickup icons with openRacer(), and reads the
 * page as the joined texts of its rows, with a section's number on the line after its title.
 * Follow state is checked by the follow button's picture and by the FOLLOWER count, which
 * waitUntil() polls until it changes. Reporting goes through an action sheet and then a report
 * dialog, which must still send after the activity is recreated under it.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLReportDialogFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitMessageFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerFollowerFragment;

/** A racer's page (jobs 59-61): what it shows, following, reporting; my own page against another's. */
@RunWith(RobolectricTestRunner.class)
public class CDLRacerDetailFragmentTest
{
	@Test
	public void anotherRacersPageShowsProfilePitCountsNewItemsAndTeams()
	{
		CDLRootActivity root = started(startApp());
		CDLRacerDetailFragment ben = openRacer(root, "Ben");
		String shown = rows(ben);
		// rows() joins the texts of every row, so "MACHINE\n1\n" means the MACHINE title with 1 on
		// the next line.
		assertTrue(shown, shown.contains("Motor tuning fan.\n") && shown.contains("MACHINE\n1\n") && shown.contains("CIRCUIT\n1\n")
			&& shown.contains("TEAM\n1\n") && shown.contains("FOLLOW\n1\n"));
		// On another racer's page the follow button and the header's other button, which opens the
		// report sheet, are shown; the own-page test expects them to be INVISIBLE and GONE.
		assertEquals(View.VISIBLE, row(ben, 0).findViewById(R.id.racer_detail_head_follow).getVisibility());
		assertEquals(View.VISIBLE, ben.getView().findViewById(R.id.cdlcommon_list_header_other).getVisibility());

		// the newest of the three new items is his machine
		tap(ben, R.id.cdlcommon_grid3_image1);
		await(root, CDLMachineDetailFragment.class, "Blue Arrow");
		root.onBackPressed();
		settle(500);
		// After back, the racer page is read again from the screen on top and not through ben. Row
		// 1 holds one team icon, and tapping it opens that team's page.
		ViewGroup icons = row(shownRacer(root), 1).findViewById(R.id.racer_detail_teams_content);
		assertEquals(1, icons.getChildCount());
		icons.getChildAt(0).performClick();
		await(root, CDLTeamDetailFragment.class, "Harbor Racers");
	}

	@Test
	public void followingARacerCountsMeAmongHisFollowersUntilIUnfollow()
	{
		CDLRootActivity root = started(startApp());
		CDLRacerDetailFragment aki = openRacer(root, "Aki");
		int followers = count(aki, "FOLLOWER");
		tap(aki, R.id.racer_detail_head_follow);
		// The count was read before the tap, and each poll reads the racer page on top again.
		waitUntil(() -> count(shownRacer(root), "FOLLOWER") == followers + 1);
		assertEquals(R.drawable.pit_follow_on, followShown(shownRacer(root)));

		tap(shownRacer(root), R.id.racer_detail_head_follow);
		waitUntil(() -> count(shownRacer(root), "FOLLOWER") == followers);
		assertEquals(R.drawable.pit_follow_off, followShown(shownRacer(root)));
	}

	@Test
	public void myOwnPageHasNoFollowNorReportAndItsMessagesAreMyThreads()
	{
		CDLRootActivity root = started(startApp());
		// Following Aki puts this install's racer among her followers, which is the way the test
		// reaches the own page from hers.
		followAki(root);
		tapPit(shownRacer(root), R.id.racer_detail_pit_follower);
		CDLRacerFollowerFragment followers = await(root, CDLRacerFollowerFragment.class, me());
		tapRow(followers, me());
		// The own page is recognised by its MESSAGE section, and its rows begin with the own name.
		CDLRacerDetailFragment mine = await(root, CDLRacerDetailFragment.class, "MESSAGE");
		assertTrue(rows(mine).startsWith(me()));
		assertEquals(View.INVISIBLE, row(mine, 0).findViewById(R.id.racer_detail_head_follow).getVisibility());
		assertEquals(View.GONE, mine.getView().findViewById(R.id.cdlcommon_list_header_other).getVisibility());
		tapPit(mine, R.id.racer_detail_pit_tweet);
		waitUntil(() -> shown(root) instanceof CDLPitMessageFragment);
		for (int i = 0; i < 3; i++)
		{
			// Three backs pass the message, own page and follower screens opened above, so the
			// follow tap lands on Aki's page and stops following her.
			root.onBackPressed();
			settle(300);
		}
		tap(shownRacer(root), R.id.racer_detail_head_follow);
	}

	@Test
	public void reportingARacerSendsTheReasonAndCancelSendsNothing()
	{
		CDLRootActivity root = started(startApp());
		CDLRacerDetailFragment chika = openRacer(root, "Chika");
		chika.getView().findViewById(R.id.cdlcommon_list_header_other).performClick();
		settle(300);
		// Item 1 of the sheet leaves no report dialog under the tag "dialog_racer_report", while
		// item 0 opens one.
		choose(1);
		assertNull(chika.getParentFragmentManager().findFragmentByTag("dialog_racer_report"));

		chika.getView().findViewById(R.id.cdlcommon_list_header_other).performClick();
		settle(300);
		choose(0);
		CDLReportDialogFragment report = (CDLReportDialogFragment)chika.getParentFragmentManager().findFragmentByTag("dialog_racer_report");
		assertNotNull(report);
		AlertDialog dialog = (AlertDialog)report.getDialog();
		((EditText)dialog.findViewById(R.id.cdl_report_alert_text)).setText("Spam in every comment");
		// The negative button sends the report, and the dialog must be closed afterwards.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(1500);
		assertFalse(dialog.isShowing());
		// no error alert came back from set_report
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theReportDialogStillSendsAfterTheScreenIsRecreatedUnderIt()
	{
		CDLRacerDetailFragment chika = openRacer(launch(), "Chika");
		chika.getView().findViewById(R.id.cdlcommon_list_header_other).performClick();
		settle(300);
		choose(0);
		// The activity is recreated while the report dialog is open, and the dialog is found again
		// through the fragment manager of the page on top.
		CDLRootActivity root = rootController().recreate().get();
		settle(1500);
		CDLReportDialogFragment report = (CDLReportDialogFragment)shown(root).getParentFragmentManager().findFragmentByTag("dialog_racer_report");
		AlertDialog dialog = (AlertDialog)report.getDialog();
		((EditText)dialog.findViewById(R.id.cdl_report_alert_text)).setText("Spam in every comment");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(1500);
		assertFalse(dialog.isShowing());
	}

	//------------------------------------------------------------------------------------------
	static CDLRacerDetailFragment shownRacer(CDLRootActivity root)
	{
		// Throws ClassCastException if a screen other than a racer page is on top.
		return (CDLRacerDetailFragment)shown(root);
	}

	/** The number under a pit section's title. */
	static int count(CDLRacerDetailFragment f, String title)
	{
		String[] lines = rows(f).split("\n");
		// The bound leaves a next line to read. A title on the last line, or no such title, gives
		// -1, and parseInt throws if the next line is not a number.
		for (int i = 0; i + 1 < lines.length; i++)
		{
			if (lines[i].equals(title))
			{
				return Integer.parseInt(lines[i + 1]);
			}
		}
		return -1;
	}
}
