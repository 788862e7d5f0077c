/*
 * Robolectric tests of the OTHER tab. `start` launches the app, empties the queue of started
 * activities, closes the help pager and selects OTHER; later URL and restart checks then see only
 * launches that the test itself triggered. The helpers find list rows by their adapter data type,
 * answer alerts by message resource, and read `ACTION_VIEW` launches. The tests cover the header
 * text, the push switch with and without the notification permission, the terms and credit links,
 * and the help pager. They also move an account to a second install with a changeover code.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.newInstall;
import static jp.obreto.mini4wd.condele.CDLTestSupport.next;
import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.fragment.other.CDLOtherChangeMobileFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostTextEditFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.other.CDLOtherAdapter;

@RunWith(RobolectricTestRunner.class)
public class CDLOtherFragmentTest
{
	/**
	 * Replaced when a test calls `start` again after a new install.
	 */
	private CDLRootActivity m_root;

	@Before
	public void start()
	{
		// Draining before and after the start leaves the permission request of the root screen out
		// of later checks.
		drain();
		m_root = startApp();
		drain();
		m_root.findViewById(R.id.help_pager_close).performClick();
		selectTab(m_root, "OTHER");
	}

	private ListView list()
	{
		return shown(m_root).getView().findViewById(R.id.cdlcommon_list_list);
	}

	/** The row of the given type in the shown list, scrolled into view, or null. */
	private View row(int type)
	{
		// A linear scan for the first item whose `CDLTypeAdapterData` type matches; it returns
		// null when none does, and tests use that null to check a row is absent.
		ListView lv = list();
		for (int i = 0; i < lv.getCount(); i++)
		{
			Object item = lv.getItemAtPosition(i);
			if (item instanceof CDLTypeAdapterData && ((CDLTypeAdapterData)item).type == type)
			{
				// A row that is off screen has no child view, so the list scrolls to it and is
				// laid out before the child index is taken relative to the first visible position.
				if (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition())
				{
					lv.setSelection(i);
					settle(100);
				}
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
			}
		}
		return null;
	}

	private void tapRow(int type)
	{
		View row = row(type);
		ListView lv = list();
		// The click uses the list position of the found child, so it works after `row` has
		// scrolled.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		settle(300);
	}

	/** Forgets the activities started so far (the permission request of the root screen). */
	private static void drain()
	{
		// Each call pops one started intent; the empty body loops until the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
	}

	/** Waits for the alert with the given text, then taps its button (0: none). */
	private static void answer(int text, int button)
	{
		// Alerts may appear only after background work, hence the wait. The message must contain
		// the resource's string, and button 0 leaves the alert open.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains(RuntimeEnvironment.getApplication().getString(text)));
		if (button != 0)
		{
			d.getButton(button).performClick();
			settle(300);
		}
	}

	private static String openedUrl(Activity activity)
	{
		// Popping the intent means that consecutive calls check launches in order, as the credit
		// loop needs.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private CDLOtherChangeMobileFragment openChangeMobile()
	{
		tapRow(CDLOtherAdapter.CDL_TYPE_OTHER_CHANGE_MOBILE);
		return (CDLOtherChangeMobileFragment)shown(m_root);
	}

	/** Step 2: the code entered through the text editor, then the changeover button (row 8). */
	private void enterCode(String code)
	{
		// Row type 7 opens the text editor, and its set button returns to the changeover screen.
		// Row 8, the changeover button, is tapped only when it exists, which an empty code
		// prevents.
		tapRow(7);
		CDLPostTextEditFragment editor = (CDLPostTextEditFragment)shown(m_root);
		((EditText)editor.getView().findViewById(R.id.post_edit_text_box)).setText(code);
		editor.getView().findViewById(R.id.cdlcommon_simple_header_set).performClick();
		settle(500);
		View button = row(8);
		if (button != null)
		{
			button.findViewById(R.id.common_button_cell_button).performClick();
		}
	}

	private String issueCode()
	{
		// Row 3's button issues a code; the wait ends once the static `accountCode` is set and row
		// 5 has appeared to show it.
		row(3).findViewById(R.id.common_button_cell_button).performClick();
		waitUntil(() -> CDLOtherChangeMobileFragment.accountCode != null && row(5) != null);
		return CDLOtherChangeMobileFragment.accountCode;
	}

	@Test
	public void showsTheAppNameAndVersion()
	{
		String shown = texts(row(CDLOtherAdapter.CDL_TYPE_OTHER_HEADER));
		assertTrue(shown, shown.contains("concours d'Elegance") && shown.contains("Version 2.1.1"));
	}

	@Test
	public void thePushSwitchSendsAndClearsTheToken()
	{
		// without the permission, turning it on only tells why
		m_root.findViewById(R.id.other_push_cell_switch).performClick();
		// Without the permission the switch only raises an explanation alert.
		answer(R.string.push_error_permission, AlertDialog.BUTTON_POSITIVE);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		m_root.findViewById(R.id.other_push_cell_switch).performClick();
		// set_push_token with the token, then the profile from the stand-in rebuilds the list
		waitUntil(() -> CDLAccountManager.accountManager().getRacer().push && switchShows(R.drawable.other_push_on));

		// Turning it off is checked on both the racer's flag and the switch image.
		m_root.findViewById(R.id.other_push_cell_switch).performClick();
		waitUntil(() -> !CDLAccountManager.accountManager().getRacer().push && switchShows(R.drawable.other_push_off));
	}

	private boolean switchShows(int resId)
	{
		ImageView swit = m_root.findViewById(R.id.other_push_cell_switch);
		// The switch state is compared by the resource id its drawable was created from.
		return swit != null && shadowOf(swit.getDrawable()).getCreatedFromResId() == resId;
	}

	@Test
	public void theNotesRowAsksThenOpensTheTerms()
	{
		tapRow(CDLOtherAdapter.CDL_TYPE_OTHER_NOTE);
		// In this alert the negative button opens the page.
		answer(R.string.jump_agreement_page, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("https://app.example/agreement.html", openedUrl(m_root));
	}

	@Test
	public void theHelpRowShowsTheSevenPageTutorial()
	{
		tapRow(CDLOtherAdapter.CDL_TYPE_OTHER_HELP);
		ViewPager pager = m_root.findViewById(R.id.help_pager_pager);
		// Seven pages; one right-arrow tap moves to page index 1, and closing removes the pager
		// from the screen.
		assertEquals(7, pager.getAdapter().getCount());
		m_root.findViewById(R.id.help_pager_arrow_right).performClick();
		settle(300);
		assertEquals(1, pager.getCurrentItem());
		m_root.findViewById(R.id.help_pager_close).performClick();
		assertNull(m_root.findViewById(R.id.help_pager_pager));
	}

	@Test
	public void theCreditLinksOpenTheirPages()
	{
		ListView lv = list();
		// Called only to scroll the credit row into view, so the link views can be found.
		row(CDLOtherAdapter.CDL_TYPE_OTHER_CREDIT);
		int[] links = {R.id.other_credit_tamiya_tamiya, R.id.other_credit_tamiya_mini4wd, R.id.other_credit_mini4, R.id.other_credit_ns};
		String[] urls = {"https://tamiya.example/", "https://tamiya.example/mini4wd/", "https://mini4club.example/", "https://ns.example/"};
		// `links` and `urls` are matched by index, and each click must produce exactly its own
		// launch.
		for (int i = 0; i < links.length; i++)
		{
			m_root.findViewById(links[i]).performClick();
			assertEquals(urls[i], openedUrl(m_root));
		}
	}

	@Test
	public void changeMobileMovesTheAccountToASecondInstall()
	{
		int first = CDLAccountManager.accountManager().getRacer().identity;
		openChangeMobile();
		// step 1 on the old device: the code is issued and shown
		String code = issueCode();
		assertTrue(texts(row(5)).contains(code));

		// A new install followed by `start` signs in a different racer, which the next assertion
		// confirms.
		newInstall();
		start();
		assertNotEquals(first, CDLAccountManager.accountManager().getRacer().identity);
		// step 2 on the new device: the code entered, the app restarts as the first racer
		openChangeMobile();
		enterCode(code);
		// Clearing the queue here makes the launch from the success alert the next one that `next`
		// reads.
		drain();
		answer(R.string.account_code_swap_success, AlertDialog.BUTTON_POSITIVE);
		// The success alert finishes the root and launches `CDLStartActivity`, which then launches
		// the next screen signed in as the first racer.
		assertTrue(m_root.isFinishing());
		CDLStartActivity restart = (CDLStartActivity)next(m_root);
		waitUntil(() -> shadowOf(restart).peekNextStartedActivity() != null);
		assertNotNull(next(restart));
		assertEquals(first, CDLAccountManager.accountManager().getRacer().identity);
	}

	@Test
	public void changeMobileRefusesAnEmptyAnUnknownOrItsOwnCode()
	{
		int me = CDLAccountManager.accountManager().getRacer().identity;
		openChangeMobile();
		// empty: the changeover button stays off
		enterCode("");
		assertNull(row(8));
		assertNotNull(row(9));

		// unknown: the stand-in refuses, the app says so
		enterCode("NOSUCHCODE");
		answer(R.string.error_message_server, AlertDialog.BUTTON_POSITIVE);

		// its own code: the same device
		enterCode(issueCode());
		answer(R.string.account_code_same_alert, 0);
		assertFalse(m_root.isFinishing());
		assertEquals(me, CDLAccountManager.accountManager().getRacer().identity);
	}
}
