/*
 * Robolectric tests for editing my own posts from their detail screens. Each test posts a named
 * item from the ACTION tab with `postNamed` and opens it from its PIT list. It then starts the
 * edit from the detail fragment, and `rename` saves a new name through the editor. The assertions
 * read the detail's rows, and sometimes a list in another tab or under the detail, to check that
 * the new name replaced the old one.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.fragment.root.CDLPostSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;
import jp.obreto.mini4wd.condele.fragment.top.CDLTopNewMachineFragment;

/** Editing my own posts from their detail screens: the editor's result comes back to the detail. */
@RunWith(RobolectricTestRunner.class)
public class CDLEditFromDetailTest
{
	/** Posts from the ACTION row with one photo and a name (the editor's row of type nameType). */
	static void postNamed(CDLRootActivity root, int row, int nameType, String name)
	{
		// The ACTION row picks the kind of post, and `nameType` is the editor row where the name
		// is entered.
		selectTab(root, "ACTION");
		tapRow(shown(root), row);
		// Every row except 4 goes through cropping an 800x600 gallery image before the editor
		// opens; row 4, the team post in these tests, skips that step.
		if (row != 4)
		{
			cropFromGallery(root, 800, 600);
		}
		// `finish(root, post, 100)` hands the editor's result back to the root screen, so the new
		// post exists before the caller opens it from PIT.
		FragmentActivity post = enter(root);
		tapType(shown(post), nameType);
		type(post, name);
		post(shown(post));
		finish(root, post, 100);
	}

	/** In the editor the detail screen opened: a new name, saved; the result goes back to the detail. */
	static String rename(CDLRootActivity root, int nameType, String name)
	{
		// The caller must already have started the edit from a detail screen, so `enter` here
		// picks up the editor that the detail launched.
		FragmentActivity edit = enter(root);
		tapType(shown(edit), nameType);
		type(edit, name);
		post(shown(edit));
		finish(root, edit, 100);
		// The wait lets the detail reload with the editor's result before its rows are read; the
		// returned text joins the rows, with each name followed by a newline.
		settle(1000);
		return rows(shown(root));
	}

	@Test
	public void editsMyMachineAndMyMachineListInAnotherTabFollows()
	{
		CDLRootActivity root = action();
		postNamed(root, 1, 4, "Old name");
		// PIT: my machine list on my racer screen
		CDLMachineDetailFragment first = (CDLMachineDetailFragment)open(root, pit(root, R.id.pit_buttons_machine), 2);
		// From my machine's detail to my racer screen, then pit button 0 opens my machine list,
		// the list later checked in the PIT tab.
		first.machineDetailAdapter_onRacer(null);
		settle(1500);
		((CDLRacerDetailFragment)shown(root)).racerDetailAdapter_onPitButton(null, 0);
		settle(1500);
		Fragment myMachines = shown(root);
		assertTrue(rows(myMachines).contains("Old name"));
		// TOP: the new machines, mine first, edited from its detail
		selectTab(root, "TOP");
		// TOP row 23 opens the new-machines list; item 0 is expected to be the machine just
		// posted.
		tapRow(shown(root), 23);
		settle(1500);
		((CDLTopNewMachineFragment)shown(root)).onClickItem(0);
		settle(1500);
		((CDLMachineDetailFragment)shown(root)).machineDetailAdapter_onEditMachine(null);
		String shownThere = rename(root, 4, "New name");
		// `startsWith` checks that the machine detail's first row now begins with the new name.
		assertTrue(shownThere, shownThere.startsWith("New name\n"));
		// Back on PIT, the machine list opened earlier must have reloaded without the old name.
		selectTab(root, "PIT");
		settle(1000);
		String list = rows(shown(root));
		assertTrue(list, list.contains("New name") && !list.contains("Old name"));
	}

	@Test
	public void editsMyPart()
	{
		CDLRootActivity root = action();
		postNamed(root, 2, 2, "Old part");
		CDLPartDetailFragment detail = (CDLPartDetailFragment)open(root, pit(root, R.id.pit_buttons_part), 2);
		detail.partDetailAdapter_onEditPart(null);
		String shownThere = rename(root, 2, "New part");
		assertTrue(shownThere, shownThere.contains("New part\n") && !shownThere.contains("Old part"));
	}

	@Test
	public void editsMyCircuit()
	{
		CDLRootActivity root = action();
		postNamed(root, 3, 4, "Old track");
		CDLCircuitDetailFragment detail = (CDLCircuitDetailFragment)open(root, pit(root, R.id.pit_buttons_circuit), 2);
		detail.circuitDetailAdapter_onEditCircuit(null);
		String shownThere = rename(root, 4, "New track");
		assertTrue(shownThere, shownThere.contains("New track\n") && !shownThere.contains("Old track"));
	}

	@Test
	public void editsMyDiary()
	{
		CDLRootActivity root = action();
		postNamed(root, 7, 4, "Old day");
		// The diary is opened at list position 3, where the other kinds use 2.
		CDLDiaryDetailFragment detail = (CDLDiaryDetailFragment)open(root, pit(root, R.id.pit_buttons_diary), 3);
		detail.diaryDetailAdapter_onEditDiary(null);
		String shownThere = rename(root, 4, "New day");
		assertTrue(shownThere, shownThere.contains("New day\n") && !shownThere.contains("Old day"));
	}

	@Test
	public void editsMyTeamAfterConfirming()
	{
		CDLRootActivity root = action();
		postNamed(root, 4, 2, "Old team");
		CDLTeamDetailFragment detail = (CDLTeamDetailFragment)open(root, pit(root, R.id.pit_buttons_team), 2);
		// The team edit asks for confirmation first; in this dialog the negative button is the one
		// that goes on to the editor.
		detail.onTeamEdit();
		settle(300);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(300);
		String shownThere = rename(root, 2, "New team");
		assertTrue(shownThere, shownThere.contains("New team\n"));
		// my team list, under the detail, follows
		root.onBackPressed();
		settle(1500);
		String list = rows(shown(root));
		assertTrue(list, list.contains("New team") && !list.contains("Old team"));
	}
}
