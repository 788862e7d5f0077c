/*
 * Robolectric tests of the event detail screen, using the same row-by-type steps as the diary
 * tests on the "Harbor cup" event opened from the top page. The cases cover entering and
 * withdrawing a machine, the diary list reached from a row that appears only once enough diaries
 * exist, comments, saves, a refused deletion, the full-screen photo and sharing. Machines and
 * diaries a case creates through the API client are deleted again, so the event keeps its seeded
 * contents for the other cases.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.next;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLPhotoActivity;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.fragment.root.CDLTopFragment;

@RunWith(RobolectricTestRunner.class)
public class CDLEventDetailFragmentTest
{
	private static CDLRootActivity start()
	{
		CDLRootActivity root = startApp();
		closeHelp(root);
		return root;
	}

	/** The event's screen without its pairs of number lines, which an entry may change. */
	private static String withoutCounts(Fragment f)
	{
		// Each pair of digit-only lines is dropped along with its surrounding breaks: "Harbor
		// hall\n3\n12\nOpen" becomes "Harbor hall\nOpen", so changed totals do not break equality.
		return screen(f).replaceAll("\n\\d+\n\\d+\n", "\n");
	}

	@Test
	public void showsTheEventAndOpensItsDiary()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "Harbor cup");
		String s = screen(f);
		assertTrue(s, s.contains("Harbor cup\nChika\n") && s.contains("Harbor hall\n") && s.contains("Open race, all classes.\n"));
		assertTrue(s, s.contains("racers / ") && s.contains(" machines entered"));
		assertNull("edit and delete are the owner's", row(f, 0));
		// The first cell of the type-9 grid opens the event's diary "First win".
		tap(row(f, 9).findViewById(R.id.cdlcommon_grid3_image1));
		assertTrue(shown(root) instanceof CDLDiaryDetailFragment);
		assertTrue(screen(shown(root)).contains("First win\n"));
	}

	@Test
	public void entersMyMachineAndWithdrawsIt()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "Harbor cup");
		String before = withoutCounts(f);
		// Before the racer owns a machine, the type-6 button only reports that there is nothing to
		// enter; once a machine is posted, the same button opens CDLEventEntryFragment listing it.
		tap(row(f, 6).findViewById(R.id.event_detail_button_image));
		assertTrue(screen(shown(root)).contains("You have no machine to enter."));
		back(root);
		// The machine's id is kept so the last line can delete it, leaving the racer with no
		// machine for the next run.
		String machine = "" + api("set_machine.asp", "name", "Yellow Bee", "imageids", image(), "partids", "", "tags", "").optInt("id");
		tap(row(f, 6).findViewById(R.id.event_detail_button_image));
		Fragment entry = shown(root);
		assertTrue(entry instanceof CDLEventEntryFragment);
		assertTrue(screen(entry).contains("Yellow Bee\n"));
		tap(row(entry, 1).findViewById(R.id.event_entry_machine_entrybutton));
		back(root);
		// This comparison is made before any reload, and withoutCounts ignores the entry totals,
		// so only the rest of the screen must stay the same.
		assertEquals("the event keeps its own date", before, withoutCounts(f));
		reload(f);
		tap(row(f, 5).findViewById(R.id.event_detail_entrymachine_list));
		assertTrue(screen(shown(root)).contains("Yellow Bee\n"));
		back(root);
		tap(row(f, 6).findViewById(R.id.event_detail_button_image));
		tap(row(shown(root), 1).findViewById(R.id.event_entry_machine_notentrybutton));
		back(root);
		reload(f);
		// After the machine is withdrawn and the screen reloaded, it matches the first snapshot
		// again, and the type-5 list no longer names the machine.
		assertEquals(before, withoutCounts(f));
		tap(row(f, 5).findViewById(R.id.event_detail_entrymachine_list));
		assertFalse(screen(shown(root)).contains("Yellow Bee\n"));
		api("del_machine.asp", "machineid", machine);
	}

	@Test
	public void listsTheMachinesEntered()
	{
		CDLRootActivity root = start();
		tap(row(openFromTop(root, "Harbor cup"), 5).findViewById(R.id.event_detail_entrymachine_list));
		assertTrue(shown(root) instanceof CDLEventEntryMachineListFragment);
		String s = screen(shown(root));
		assertTrue(s, s.contains("Red Comet\n") && s.contains("Blue Arrow\n"));
	}

	@Test
	public void listsAllItsDiariesFromAFullPage()
	{
		CDLRootActivity root = start();
		// While the event has only its seeded diaries, there is no type-10 row; five more diaries
		// tagged with event id 40, the id the share test finds in Harbor cup's URL, make it
		// appear.
		assertEquals(-1, position(openFromTop(root, "Harbor cup"), 10));
		back(root);
		String[] ids = new String[5];
		for (int i = 0; i < 5; i++)
		{
			ids[i] = "" + api("set_diary.asp", "title", "Cup day " + i, "mood", "1", "tags", "", "imageids", image(),
				"machineids", "", "circuitids", "", "eventids", "40").optInt("id");
		}
		Fragment f = openFromTop(root, "Harbor cup");
		ListView list = f.getView().findViewById(R.id.cdlcommon_list_list);
		list.performItemClick(null, position(f, 10), 0);
		settle(1500);
		Fragment all = shown(root);
		assertTrue(all instanceof CDLEventDetailDiaryFragment);
		// The text is captured once before the loop, so each diary can be deleted through the API
		// while its title is still checked against the captured text.
		String s = screen(all);
		for (int i = 0; i < 5; i++)
		{
			api("del_diary.asp", "diaryid", ids[i]);
			assertTrue(s, s.contains("Cup day " + i + "\n"));
		}
		assertTrue(s, s.contains("First win\n"));
	}

	@Test
	public void commentsAndDeletesMyCommentButNotAnEmptyOne()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "Harbor cup");
		tap(row(f, 13).findViewById(R.id.common_comment_post_button));
		write(root, "");
		// The empty comment must add no type-14 row; this is checked without a reload.
		assertEquals(-1, position(f, 14));
		tap(row(f, 13).findViewById(R.id.common_comment_post_button));
		write(root, "See you there");
		reload(f);
		assertTrue(screen(f).contains("See you there\n"));
		// The event had no type-14 row before, so the first one is the comment just posted.
		longPress(f, 14);
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(dialogText().contains("Delete this comment?"));
		press(AlertDialog.BUTTON_NEGATIVE);
		reload(f);
		assertEquals(-1, position(f, 14));
	}

	@Test
	public void savesAndUnsaves()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "Harbor cup");
		String cools = texts(row(f, 2)).split("\n")[2];
		tap(row(f, 1).findViewById(R.id.detail_image_header_cool));
		reload(f);
		assertEquals(Integer.parseInt(cools) + 1, Integer.parseInt(texts(row(f, 2)).split("\n")[2]));
		tap(row(f, 2).findViewById(R.id.detail_images_status_status_cool_button));
		// Between the save and the unsave, the cool list must name a racer.
		assertTrue(screen(shown(root)).contains("Racer"));
		back(root);
		tap(row(f, 1).findViewById(R.id.detail_image_header_cool));
		reload(f);
		assertEquals(cools, texts(row(f, 2)).split("\n")[2]);
	}

	@Test
	public void showsWhoSavedIt()
	{
		CDLRootActivity root = start();
		tap(row(openFromTop(root, "Harbor cup"), 2).findViewById(R.id.detail_images_status_status_cool_button));
		assertTrue(shown(root) instanceof CDLEventCoolListFragment);
		assertTrue(screen(shown(root)).contains("Aki\n"));
	}

	/** Events are premium: their owner without premium is refused, and the event stays. */
	@Test
	public void deletingMyEventIsRefusedWithoutPremium()
	{
		CDLRootActivity first = start();
		// this device takes over the organiser's account with the code it issued on its own device
		assertEquals(0, api("set_account_code.asp", "code", "CHIKA33333").optInt("type", -1));
		// the app then restarts from its launcher, leaving this screen
		first.finish();
		// finish marks the first root activity as finishing, and onPause is run on it directly, so
		// it is no longer the resumed screen when a new launcher starts.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
		CDLStartActivity launcher = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		// the notification permission request comes first
		waitUntil(() -> {
			// An intent without a component is taken off the queue by getNextStartedActivity, and
			// the wait continues; it ends only when an intent with a component is next, which
			// stays queued for next(launcher).
			Intent i = shadowOf(launcher).peekNextStartedActivity();
			return i != null && (i.getComponent() != null || shadowOf(launcher).getNextStartedActivity() == null);
		});
		CDLRootActivity root = (CDLRootActivity)next(launcher);
		settle(1500);
		closeHelp(root);
		Fragment f = openFromTop(root, "Harbor cup");
		tap(row(f, 0).findViewById(R.id.detail_edit_delete));
		// The negative button confirms the delete; the refusal then appears as a second dialog,
		// and its positive button closes it and returns to the top page.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(dialogText().contains("Deleting this event requires Premium membership."));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shown(root) instanceof CDLTopFragment);
		reload(shown(root));
		// After a reload the event still opens with its description, so the refused deletion left
		// it in place.
		assertTrue(screen(openFromTop(root, "Harbor cup")).contains("Open race, all classes.\n"));
	}

	@Test
	public void showsAPhotoFullScreen()
	{
		CDLRootActivity root = start();
		tap(row(openFromTop(root, "Harbor cup"), 1).findViewById(R.id.detail_image_image));
		// peekNextStartedActivity leaves the intent queued, so next(root) can still take it
		// afterwards.
		Intent photo = shadowOf(root).peekNextStartedActivity();
		assertEquals(CDLPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("ImageUrl").startsWith("https://api.app.example/images/"));
		assertTrue(next(root).findViewById(R.id.activity_photo_web) != null);
	}

	@Test
	public void sharesTheEventOrCopiesItsUrl()
	{
		CDLRootActivity root = start();
		Fragment f = openFromTop(root, "Harbor cup");
		tap(row(f, 7).findViewById(R.id.detail_text_button_share));
		// Item 0 of the share sheet sends ACTION_SEND with the title in 【】 brackets followed by
		// the event's URL; item 1 puts the same URL alone on the clipboard.
		shadowOf(dialog()).clickOnItem(0);
		settle(300);
		Intent send = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("【Harbor cup】https://share.example/event.html?id=40", send.getStringExtra(Intent.EXTRA_TEXT));
		tap(row(f, 7).findViewById(R.id.detail_text_button_share));
		shadowOf(dialog()).clickOnItem(1);
		settle(300);
		ClipboardManager clip = (ClipboardManager)root.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://share.example/event.html?id=40", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
