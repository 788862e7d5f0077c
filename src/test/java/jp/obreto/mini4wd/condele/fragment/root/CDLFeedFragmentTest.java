/*
 * Robolectric tests of the FEED tab, built on a scene made over two installs with the
 * `CDLPitFeedSteps` helpers. Racer B posts a message to followers; a new install (racer A) follows
 * B and seed racer 3 and starts the app again. The tests check the tab badge, the header buttons
 * that switch the kind of item listed, opening an item or a sender, and translating a message.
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

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.view.layout.CDLPitButtonsLayout;

@RunWith(RobolectricTestRunner.class)
public class CDLFeedFragmentTest
{
	/**
	 * Set by `followerOfBAndChika` while B is still signed in, because after `newInstall` the
	 * account manager returns racer A.
	 */
	private String m_nameB;

	/** The FEED tab's indicator text (its badge when shown). */
	private static String feedTab(CDLRootActivity root)
	{
		try
		{
			// The tab view is a private field, read by reflection; newlines become spaces so that
			// a badge reads "Feed 5" and no badge reads "Feed".
			java.lang.reflect.Field f = CDLRootActivity.class.getDeclaredField("m_feedTab");
			f.setAccessible(true);
			return texts((View)f.get(root)).replace("\n", " ").trim();
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Racer B writes to its followers; racer A follows B and the seed racer Chika (id 3, four
	 * posts) and starts the app again.
	 */
	private CDLRootActivity followerOfBAndChika()
	{
		CDLRootActivity b = open(null);
		// The first start shows the help pager, which must be closed before the tabs can be used.
		b.findViewById(R.id.help_pager_close).performClick();
		// B's id is taken now, before the new install replaces the signed-in racer, so A can open
		// B's detail by link.
		int idB = myId();
		m_nameB = CDLAccountManager.accountManager().getRacer().name;
		selectTab(b, "PIT");
		// PIT row 2's tweet button opens the message screen; position 1 there leads to where
		// `writeMessage` posts to followers.
		row(shown(b), 2).findViewById(R.id.pit_buttons_tweet).performClick();
		settle(1000);
		tap(shown(b), 1);
		writeMessage(b, "Race on Sunday");

		newInstall(b);
		// Each link opens that racer's detail, which `toggleFollow` needs; the last plain start
		// gives the screen the tests use.
		CDLRootActivity a = open("condele://open?r=" + idB);
		toggleFollow(a);
		a = open("condele://open?r=3");
		toggleFollow(a);
		return open(null);
	}

	@Test
	public void feedShowsWhatFollowedRacersPostInItsTabsAndCountsItUnreadUntilShown()
	{
		CDLRootActivity a = followerOfBAndChika();
		// 5 unread matches Chika's four posts plus B's one message.
		assertEquals("Feed 5", feedTab(a));
		selectTab(a, "FEED");
		CDLFeedFragment feed = (CDLFeedFragment)shown(a);
		assertTrue(rows(feed).contains("Green Leaf"));
		// The kind buttons are on row 0; each click switches the listed kind in place. Diary is
		// empty because neither racer posted one.
		row(feed, 0).findViewById(R.id.feed_header_part).performClick();
		assertTrue(rows(feed).contains("Carbon plate"));
		row(feed, 0).findViewById(R.id.feed_header_circuit).performClick();
		assertTrue(rows(feed).contains("Park loop"));
		row(feed, 0).findViewById(R.id.feed_header_event).performClick();
		assertTrue(rows(feed).contains("Harbor cup"));
		row(feed, 0).findViewById(R.id.feed_header_diary).performClick();
		assertEquals("", rows(feed));
		row(feed, 0).findViewById(R.id.feed_header_tweet).performClick();
		// A message row's text is sender name, age and body, one per line.
		assertTrue(rows(feed).contains(m_nameB + "\n0 min ago\nRace on Sunday"));
		// Once every kind has been shown, the badge is gone.
		assertEquals("Feed", feedTab(a));
	}

	@Test
	public void feedOpensAnItemAndAMessagesSenderAndTranslatesIt()
	{
		CDLRootActivity a = followerOfBAndChika();
		selectTab(a, "FEED");
		CDLFeedFragment feed = (CDLFeedFragment)shown(a);
		// Row 1's image opens the machine detail; the feed fragment is read again after back.
		row(feed, 1).findViewById(R.id.item_value_image).performClick();
		settle(1500);
		assertTrue(rows((CDLMachineDetailFragment)shown(a)).contains("Green Leaf"));
		a.onBackPressed();
		settle(1000);

		feed = (CDLFeedFragment)shown(a);
		row(feed, 0).findViewById(R.id.feed_header_tweet).performClick();
		// The translate button opens a dialog that holds the message text.
		row(feed, 1).findViewById(R.id.message_other_trans).performClick();
		settle(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Race on Sunday"));
		dialog.dismiss();

		row(feed, 1).findViewById(R.id.message_other_ic).performClick();
		settle(1500);
		assertTrue(rows((CDLRacerDetailFragment)shown(a)).contains(m_nameB));
	}

	@Test
	public void feedOfARacerWhoFollowsNobodyIsEmptyWithoutBadges()
	{
		// A fresh install that follows nobody has no badge and an empty feed.
		CDLRootActivity a = open(null);
		a.findViewById(R.id.help_pager_close).performClick();
		assertEquals("Feed", feedTab(a));
		selectTab(a, "FEED");
		CDLFeedFragment feed = (CDLFeedFragment)shown(a);
		assertEquals("", rows(feed));
	}
}
