/*
 * Robolectric tests for direct and broadcast messages between racers. Each state is kept with
 * device() and returned to with backTo, and threads are reached from a followed racer's page or
 * from the PIT tab's message list. A message's effects are checked on the other side: the unread
 * badge, the translation dialog, and whether the thread shows it after leaving and reopening. The
 * private helpers post, back and position work on the shown fragment's views by index or text.
 */
package jp.obreto.mini4wd.condele.fragment.message;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.pit.CDLPitMessageFragment;
import jp.obreto.mini4wd.condele.fragment.racer.CDLRacerFollowerFragment;

/**
 * Messages (jobs 72-74) between two racers on two devices: a direct message sent from the
 * other's page, read, translated and deleted; a message to all followers; the thread list.
 */
@RunWith(RobolectricTestRunner.class)
public class CDLMessageFragmentTest
{
	/** Opens, from Aki's followers, the page of that racer and its message screen. */
	private static CDLMessageFragment messageTo(CDLRootActivity root, String racer)
	{
		// The racer page is awaited on the MESSAGE label before its pit button is tapped, and the
		// thread is awaited on the racer's name.
		tapPit(openRacer(root, "Aki"), R.id.racer_detail_pit_follower);
		tapRow(await(root, CDLRacerFollowerFragment.class, racer), racer);
		tapPit(await(root, CDLRacerDetailFragment.class, "MESSAGE"), R.id.racer_detail_pit_tweet);
		return await(root, CDLMessageFragment.class, racer);
	}

	/**
	 * Opens the PIT tab's message list once its adapter is set and waits for the given text in it.
	 */
	private static CDLPitMessageFragment myThreads(CDLRootActivity root, String shows)
	{
		selectTab(root, "PIT");
		waitUntil(() -> list(shown(root)).getAdapter() != null);
		tap(shown(root), R.id.pit_buttons_tweet);
		return await(root, CDLPitMessageFragment.class, shows);
	}

	@Test
	public void aDirectMessageIsSentReadMarkedReadAndTranslated()
	{
		CDLRootActivity root = started(startApp());
		String reader = followAki(root);
		// The reader's state is kept before otherDevice, so backTo can return to read the message.
		Map<String, ?> readerDevice = device();

		root = otherDevice();
		// The sender's name is read on the sending device, because the reader's thread list is
		// searched by it.
		String sender = me();
		CDLMessageFragment thread = messageTo(root, reader);
		post(thread);
		write(root, "Hello from the harbor");
		await(root, CDLMessageFragment.class, "Hello from the harbor");

		root = backTo(readerDevice);
		CDLPitMessageFragment threads = myThreads(root, sender);
		// Before the thread is opened, the sender's row shows the unread badge.
		assertEquals(View.VISIBLE, row(threads, position(threads, sender)).findViewById(R.id.message_list_other_badge).getVisibility());
		tapRow(threads, sender);
		thread = await(root, CDLMessageFragment.class, "Hello from the harbor");
		tapIn(thread, "Hello from the harbor", R.id.message_other_trans);
		// Translating shows an alert, and the test waits until it is up before reading its
		// message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Hello from the harbor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// leaving the thread marks it read: the list, asked anew, shows no unread badge
		back(root, 2);
		// The list is opened again so that it reflects the read state.
		threads = myThreads(root, sender);
		assertFalse(row(threads, position(threads, sender)).findViewById(R.id.message_list_other_badge).getVisibility() == View.VISIBLE);
	}

	@Test
	public void iDeleteMyOwnMessageAndAnEmptyOneIsNotSent()
	{
		String other = followAki(started(startApp()));
		CDLRootActivity root = otherDevice();
		CDLMessageFragment thread = messageTo(root, other);
		post(thread);
		// An empty text is posted; the thread then still has only 2 adapter rows, so nothing was
		// sent.
		write(root, "");
		thread = await(root, CDLMessageFragment.class, other);
		assertEquals(2, list(thread).getAdapter().getCount());

		post(thread);
		write(root, "Sent by mistake");
		thread = await(root, CDLMessageFragment.class, "Sent by mistake");
		pressRow(thread, "Sent by mistake");
		choose(0);
		confirm();
		waitUntil(() -> !rows(shown(root)).contains("Sent by mistake"));
		// Going back to the racer page and reopening the thread makes the list load again, so the
		// deletion is checked after a reload.
		root.onBackPressed();
		settle(500);
		tapPit(shown(root), R.id.racer_detail_pit_tweet);
		thread = await(root, CDLMessageFragment.class, other);
		settle(1000);
		assertFalse(rows(thread).contains("Sent by mistake"));
	}

	@Test
	public void aLongThreadShowsTwentyAndLoadsTheOlderOnesAtTheBottom()
	{
		CDLRootActivity root = started(startApp());
		tapPit(openRacer(root, "Chika"), R.id.racer_detail_pit_tweet);
		// 21 posts, one more than the 20 the thread shows; Lap 01 appears only after scrolling to
		// the bottom.
		for (int i = 1; i <= 21; i++)
		{
			post(await(root, CDLMessageFragment.class, "Chika"));
			write(root, String.format("Lap %02d", i));
			await(root, CDLMessageFragment.class, String.format("Lap %02d", i));
		}
		CDLMessageFragment thread = (CDLMessageFragment)shown(root);
		assertFalse(rows(thread).contains("Lap 01"));
		scrollToBottom(thread);
		await(root, CDLMessageFragment.class, "Lap 01");
		// header and 21 messages, no loading row any more
		assertEquals(22, list(thread).getAdapter().getCount());
	}

	@Test
	public void aMessageToAllMyFollowersIsKeptAndCountedInMyThreads()
	{
		CDLRootActivity root = started(startApp());
		CDLPitMessageFragment threads = myThreads(root, me());
		// the row with my name is the one to all my followers
		tapRow(threads, me());
		waitUntil(() -> shown(root) instanceof CDLMessageFragment);
		post(shown(root));
		write(root, "Race this Sunday");
		await(root, CDLMessageFragment.class, "Race this Sunday");
		back(root, 2);
		// The list is awaited until the followers row shows my name and a count of 1, the one
		// message just sent.
		tapRow(myThreads(root, "Messages to followers\n" + me() + "\n1\n"), me());
		await(root, CDLMessageFragment.class, "Race this Sunday");
	}

	private static void back(CDLRootActivity root, int times)
	{
		// Each back press gets 500 ms to settle before the next one.
		for (int i = 0; i < times; i++)
		{
			root.onBackPressed();
			settle(500);
		}
	}

	/** Taps the post button in the bar under the list. */
	static void post(androidx.fragment.app.Fragment f)
	{
		// The post bar is the second-to-last child of the list base, and its first child is the
		// post button. A layout with fewer than two children would break this.
		android.view.ViewGroup base = f.getView().findViewById(R.id.cdlcommon_list_base);
		((android.view.ViewGroup)base.getChildAt(base.getChildCount() - 2)).getChildAt(0).performClick();
		settle(300);
	}

	/**
	 * Returns the first adapter position whose row text contains the given text, or -1. Callers
	 * pass the result straight to row.
	 */
	private static int position(CDLPitMessageFragment f, String text)
	{
		for (int i = 0; i < list(f).getAdapter().getCount(); i++)
		{
			if (jp.obreto.mini4wd.condele.CDLTestSupport.texts(row(f, i)).contains(text))
			{
				return i;
			}
		}
		return -1;
	}
}
