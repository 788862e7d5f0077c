/*
 * Robolectric tests of the diary detail screen, built on the steps in CDLEventDiarySteps: each
 * case starts the app, closes the help pager and opens a diary by tapping its picture in the top
 * page's grids. Rows are found by adapter type number, not by position; for example, type 1 holds
 * the save button, type 2 the save count, type 17 the comment post button and type 18 the
 * comments. Cases that add comments, saves or diaries undo them before ending, because later cases
 * expect the seeded diary's data to be unchanged.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLEventDiarySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerDiaryFragment;
import jp.obreto.mini4wd.condele.fragment.root.CDLTopFragment;

@RunWith(RobolectricTestRunner.class)
public class CDLDiaryDetailFragmentTest
{
	private static CDLRootActivity start()
	{
		CDLRootActivity root = startApp();
		closeHelp(root);
		return root;
	}

	@Test
	public void showsTheDiaryAndOpensItsMachineEventAndCircuit()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "First win");
		String s = screen(f);
		assertTrue(s, s.contains("First win\nAki\n") && s.contains("Won the heat with Red Comet.\n") && s.contains("Congratulations!\n"));
		// row returns null when the adapter has no type-0 row, the row holding the owner's edit
		// and delete buttons that deletesMyDiary taps.
		assertNull("edit and delete are the owner's", row(f, 0));
		// The three grid row types are paired by index with the screen class and name expected
		// after tapping their first picture, and each round goes back so the next tap starts from
		// the diary again.
		int[] rows = {5, 8, 11};
		Class<?>[] screens = {CDLMachineDetailFragment.class, CDLEventDetailFragment.class, CDLCircuitDetailFragment.class};
		String[] names = {"Red Comet\n", "Harbor cup\n", "Harbor 3-lane\n"};
		for (int i = 0; i < 3; i++)
		{
			tap(row(f, rows[i]).findViewById(R.id.cdlcommon_grid3_image1));
			assertTrue(screens[i].isInstance(shown(root)));
			assertTrue(screen(shown(root)).contains(names[i]));
			back(root);
		}
	}

	@Test
	public void commentsAndDeletesMyCommentOnly()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "First win");
		// position stops at the first type-18 row, which is another racer's comment here, so no
		// action sheet may be showing.
		longPress(f, 18);
		assertNull("another's comment on another's diary offers nothing", dialog());
		tap(row(f, 17).findViewById(R.id.common_comment_post_button));
		write(root, "Well done");
		reload(f);
		assertTrue(screen(f).contains("Well done\n"));
		// The new comment must now be the first type-18 row; item 0 of its sheet asks to delete
		// it, and the negative button confirms, as the reload then shows it gone and the older
		// comment kept.
		longPress(f, 18);
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(dialogText().contains("Delete this comment?"));
		press(AlertDialog.BUTTON_NEGATIVE);
		reload(f);
		String s = screen(f);
		assertTrue(s, !s.contains("Well done\n") && s.contains("Congratulations!\n"));
	}

	@Test
	public void aCommentShowsTheTimeItWasWrittenOnADeviceOutsideTokyo() throws Exception
	{
		TimeZone zone = TimeZone.getDefault();
		// TimeZone.setDefault changes the zone for the whole JVM, so the old zone is put back in
		// finally even when an assertion fails.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try
		{
			CDLRootActivity root = start();
			Fragment f = openFromTop(root, "First win");
			tap(row(f, 17).findViewById(R.id.common_comment_post_button));
			write(root, "Right on time");
			reload(f);
			String shown = ((TextView)row(f, 18).findViewById(R.id.status_cell_date)).getText().toString();
			// The shown time is parsed with the app's own format in the default zone, now UTC, so
			// a time drawn in Tokyo's zone would be nine hours off and miss the ten-minute window
			// (10 × 60 × 1000 = 600000 ms).
			long written = new SimpleDateFormat(root.getString(R.string.mmm_dd_yyyy_hh_mm_ss)).parse(shown).getTime();
			assertTrue(shown, Math.abs(System.currentTimeMillis() - written) < 10 * 60 * 1000);
			// the comment goes again, so the other cases find the diary's comments as they were
			longPress(f, 18);
			shadowOf(dialog()).clickOnItem(0);
			press(AlertDialog.BUTTON_NEGATIVE);
			reload(f);
			assertFalse(screen(f).contains("Right on time\n"));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void savesAndUnsaves()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "First win");
		// The save count is the third line of the status row's texts (index 2 after splitting on
		// newlines), kept as a string so the last check compares it exactly.
		String cools = texts(row(f, 2)).split("\n")[2];
		tap(row(f, 1).findViewById(R.id.detail_image_header_cool));
		reload(f);
		assertEquals(Integer.parseInt(cools) + 1, Integer.parseInt(texts(row(f, 2)).split("\n")[2]));
		tap(row(f, 1).findViewById(R.id.detail_image_header_cool));
		reload(f);
		assertEquals(cools, texts(row(f, 2)).split("\n")[2]);
	}

	@Test
	public void showsWhoSavedItNobodyFirst()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "First win");
		tap(row(f, 2).findViewById(R.id.detail_images_status_status_cool_button));
		assertTrue(shown(root) instanceof CDLDiaryCoolListFragment);
		String empty = screen(shown(root));
		assertFalse(empty, empty.contains("Racer"));
		back(root);
		tap(row(f, 1).findViewById(R.id.detail_image_header_cool));
		tap(row(f, 2).findViewById(R.id.detail_images_status_status_cool_button));
		assertTrue(screen(shown(root)).contains("Racer"));
		back(root);
		// This tap unsaves the diary again, so other cases see the save count they expect.
		tap(row(f, 1).findViewById(R.id.detail_image_header_cool));
	}

	/** Ben's diary is locked for a racer without premium: the overlay says since when and offers premium. */
	@Test
	public void aLockedDiaryTellsSinceWhenAndOffersPremium() throws Exception
	{
		CDLRootActivity root = start();
		CDLSocialSteps.tapPit(CDLSocialSteps.openRacer(root, "Ben"), R.id.racer_detail_pit_diary);
		CDLSocialSteps.tapItem(CDLSocialSteps.await(root, CDLRacerDiaryFragment.class, "Break-in notes"), "Break-in notes", R.id.item_value_image);
		waitUntil(() -> shown(root) instanceof CDLDiaryDetailFragment && shown(root).getView().findViewById(R.id.common_limit_text) != null);
		SimpleDateFormat jst = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		jst.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		// A fixed Tokyo time is re-formatted with the app's format in the device's default zone,
		// so the expected text holds whatever zone the test machine runs in.
		String date = new SimpleDateFormat(root.getString(R.string.mmm_dd_yyyy_hh_mm_ss)).format(jst.parse("2026/12/01 09:00:00"));
		View lock = shown(root).getView();
		assertEquals("Diaries since " + date + " are for premium racers.\nJoin premium to read this one.",
			((TextView)lock.findViewById(R.id.common_limit_text)).getText().toString());
		tap(lock.findViewById(R.id.common_limit_premium));
		waitUntil(() -> shown(root) instanceof CDLPremiumFragment);
	}

	/** Posting a diary needs no premium, so its owner may delete it. */
	@Test
	public void deletesMyDiary()
	{
		CDLRootActivity root = start();
		// The diary is created through the API client with a freshly uploaded image and empty id
		// lists, then the top page is reloaded so its grid includes it.
		api("set_diary.asp", "title", "My day", "mood", "2", "tags", "", "imageids", image(),
			"machineids", "", "circuitids", "", "eventids", "");
		reload(shown(root));
		Fragment f = openFromTop(root, "My day");
		tap(row(f, 0).findViewById(R.id.detail_edit_delete));
		assertTrue(dialogText().contains("Delete this diary?"));
		// The negative button confirms; the screen returns to the top page, and after a reload
		// openFromTop finds no cell named "My day" and returns null.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shown(root) instanceof CDLTopFragment);
		reload(shown(root));
		assertNull(openFromTop(root, "My day"));
	}

	@Test
	public void translatesTheTextAndAComment()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "First win");
		tap(row(f, 3).findViewById(R.id.detail_text_button_trans));
		// dialogText joins every text in the dialog window, so the title, the translated body and
		// the OK label come as three lines.
		assertEquals("Translation\nWon the heat with Red Comet.\nOK\n", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		tap(row(f, 18).findViewById(R.id.status_cell_translate));
		assertEquals("Translation\nCongratulations!\nOK\n", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
	}
}
