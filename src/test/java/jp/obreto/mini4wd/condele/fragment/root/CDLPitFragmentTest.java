package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.fragment.root.CDLPitFeedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.message.CDLMessageFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;

@RunWith(RobolectricTestRunner.class)
public class CDLPitFragmentTest
{
	// rows: header, status, buttons, notice header, then the notices (newest first)
	private static final int FIRST_NOTICE = 4;

	private String m_nameB;

	/** Racer A, with no notices yet; racer B follows A and sends a message; A's PIT tab. */
	private CDLPitFragment pitAfterFollowAndMessage()
	{
		CDLRootActivity a = startApp();
		a.findViewById(R.id.help_pager_close).performClick();
		int idA = myId();
		Map<String, ?> deviceA = device();
		selectTab(a, "PIT");
		String empty = rows(shown(a));
		assertTrue(empty.contains(CDLAccountManager.accountManager().getRacer().name));
		assertFalse(empty.contains("followed you"));

		newInstall(a);
		CDLRootActivity b = open("condele://open?r=" + idA);
		m_nameB = CDLAccountManager.accountManager().getRacer().name;
		toggleFollow(b);
		sendMessage(b, "Hello from B");

		a = resume(deviceA, null);
		selectTab(a, "PIT");
		return (CDLPitFragment)shown(a);
	}

	private static boolean unread(View row)
	{
		return ((ColorDrawable)row.getBackground()).getColor() == row.getResources().getColor(R.color.color_unread);
	}

	@Test
	public void myPitShowsTheNoticesUnreadWithTheMessageBadgeAndOpensTheRacer()
	{
		CDLPitFragment pit = pitAfterFollowAndMessage();
		String shown = rows(pit);
		assertTrue(shown, shown.contains(m_nameB + " sent you a message."));
		assertTrue(shown, shown.contains(m_nameB + " followed you."));
		assertEquals("1", texts(row(pit, 2)).trim());
		assertTrue(unread(row(pit, FIRST_NOTICE)));

		row(pit, FIRST_NOTICE + 1).findViewById(R.id.pit_notice_icon).performClick();
		settle(1500);
		CDLRacerDetailFragment racer = (CDLRacerDetailFragment)shown(pit.getActivity());
		assertTrue(rows(racer).contains(m_nameB));
	}

	@Test
	public void readingTheMessageOfANoticeClearsTheBadgeAndShownNoticesAreReadOnReload()
	{
		CDLPitFragment pit = pitAfterFollowAndMessage();
		CDLRootActivity a = (CDLRootActivity)pit.getActivity();
		// the message notice shown in a row that the follow notice (no object) had before
		android.widget.ListView list = pit.getView().findViewById(R.id.cdlcommon_list_list);
		View recycled = list.getAdapter().getView(FIRST_NOTICE, row(pit, FIRST_NOTICE + 1), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.pit_notice_object_icon).getVisibility());
		recycled.findViewById(R.id.pit_notice_object_icon).performClick();
		settle(1500);
		CDLMessageFragment message = (CDLMessageFragment)shown(a);
		assertTrue(rows(message).contains("Hello from B"));

		a.onBackPressed();
		settle(1500);
		pit = (CDLPitFragment)shown(a);
		// leaving the message screen sends the read position while the pit asks for the count, and
		// the server may answer either first, so the badge is read after the next refresh
		pit.onPullToRefresh();
		settle(1500);
		assertEquals("", texts(row(pit, 2)).trim());
		assertFalse(unread(row(pit, FIRST_NOTICE)));
		assertTrue(rows(pit).contains(m_nameB + " followed you."));
	}
}
