/*
 * Tests the launcher activity. On a first start, "agree" works only once the box is checked, then
 * registers and opens the root screen. The agreement text asks before opening the terms page. A
 * later start logs in with the stored account and skips the agreement. A maintenance answer shows
 * its message and can be retried. A login token the server refuses shows the server error with a
 * retry button. Robolectric does not start the activities the app asks for, so
 * `CDLTestSupport.waitStarted` returns the requested intent for the checks.
 */
package jp.obreto.mini4wd.condele.activity;

import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.CDLTestSupport;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class CDLStartActivityTest
{
	@Test
	public void agreeRegistersAfterTheBoxIsCheckedAndOpensTheRootScreen()
	{
		CDLStartActivity activity = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		View base = activity.findViewById(R.id.activity_cdlstart_base);
		// `texts` collects only visible texts, so this also proves the agreement text is on show.
		assertTrue(texts(base).contains(activity.getString(R.string.user_agreement_main)));

		// "agree" does nothing until the box is checked
		activity.findViewById(R.id.agreement_button).performClick();
		// No overlay means the click sent no request.
		assertNull(activity.m_loading.getParent());

		activity.findViewById(R.id.agreement_check).performClick();
		activity.findViewById(R.id.agreement_button).performClick();
		// The overlay attaches as soon as the registering request starts.
		assertNotNull(activity.m_loading.getParent());

		// set_account, login and get_profile through the API stand-in, then the root screen
		Intent next = CDLTestSupport.waitStarted();
		assertEquals(CDLRootActivity.class.getName(), next.getComponent().getClassName());
		// Registration is stored, and the racer it received has a positive identity.
		assertTrue(CDLAccountManager.accountManager().isRegist());
		assertTrue(CDLAccountManager.accountManager().getRacer().identity > 0);
	}

	@Test
	public void agreementTextOpensTheTermsPageAfterOK()
	{
		CDLStartActivity activity = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		activity.findViewById(R.id.agreement_info).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.jump_agreement_page), shadowOf(dialog).getMessage().toString());
		// The test name calls this "after OK", and the test presses the button in the dialog's
		// negative slot to go on to the page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		CDLTestSupport.settle(100);
		// Read from the activity's own shadow; this is a page for another app and has no
		// component, so `waitStarted` would pass over it.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://app.example/agreement.html", page.getDataString());
	}

	@Test
	public void laterStartLogsInWithoutTheAgreement()
	{
		// Leaves a registered account behind, so the next start is a later start.
		CDLTestSupport.startApp();
		int racer = CDLAccountManager.accountManager().getRacer().identity;

		CDLStartActivity again = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		// The agreement layout is not even in the view tree.
		assertNull(again.findViewById(R.id.agreement_base));
		assertEquals(CDLRootActivity.class.getName(), CDLTestSupport.waitStarted().getComponent().getClassName());
		// Same identity, so the start logged in to the existing account and did not register a new
		// one.
		assertEquals(racer, CDLAccountManager.accountManager().getRacer().identity);
	}

	@Test
	public void maintenanceShowsItsMessageAndRetryLogsInOnceItIsOver() throws Exception
	{
		CDLTestSupport.startApp();
		File maintenance = new File(System.getProperty("stub.dir"), "maintenance");
		// While this file exists in the `stub.dir` directory, the API answers with maintenance and
		// this text as its message.
		Files.writeString(maintenance.toPath(), "Back at noon");
		CDLStartActivity activity;
		try
		{
			activity = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		finally
		{
			// Deleted even if the wait times out, so the retry below, and later tests, find
			// maintenance over.
			maintenance.delete();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.maintenance), shadowOf(dialog).getTitle().toString());
		assertEquals("Back at noon", shadowOf(dialog).getMessage().toString());

		// The file is already gone, so the retry logs in and the root screen is asked for.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(CDLRootActivity.class.getName(), CDLTestSupport.waitStarted().getComponent().getClassName());
	}

	@Test
	public void aTokenTheServerRefusesShowsTheServerErrorAndRetry()
	{
		// an install whose account the server no longer knows
		CDLPreferencesManager.getManager().setLoginToken("no-such-token");
		// A token set before the activity starts makes it log in with that token at once.
		CDLStartActivity activity = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error_message_server), shadowOf(dialog).getMessage().toString());
		// The error clears the loading overlay, so the dialog is not left behind it.
		assertNull(activity.m_loading.getParent());
		assertEquals(activity.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
