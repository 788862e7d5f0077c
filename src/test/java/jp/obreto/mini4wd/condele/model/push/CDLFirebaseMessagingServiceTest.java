/*
 * Tests the messaging service under Robolectric. A data message builds a notification whose tap
 * brings the root screen to the TOP tab with the screen for that push type. A new token is sent,
 * after which the racer's push flag turns true. On start the root screen asks for notification
 * permission and sends no token until it is granted.
 */
package jp.obreto.mini4wd.condele.model.push;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLCircuitDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLEventDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLPartDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLTeamDetailFragment;
import jp.obreto.mini4wd.condele.fragment.message.CDLMessageFragment;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;

@RunWith(RobolectricTestRunner.class)
public class CDLFirebaseMessagingServiceTest
{
	/** Delivers a data message as the platform does: the service started with the data as extras. */
	private static Notification push(String tp, String val, String args)
	{
		// Builds the intent the service receives for a message: action MESSAGING_EVENT, with the
		// push type, value and args as string extras.
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
		message.putExtra("tp", tp);
		message.putExtra("val", val);
		message.putExtra("args", args);
		// Creates the service and starts it with this intent, so it handles the message as if the
		// platform delivered it.
		Robolectric.buildService(CDLFirebaseMessagingService.class, message).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 0, the id the service is expected to use.
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void aTapOnThePushOfEachTypeOpensItsScreen()
	{
		CDLRootActivity root = startApp();
		// Each entry is a type code, a value and the screen class that a tap on that push must
		// open.
		Object[][] pushes = {
			{"2", "10", CDLMachineDetailFragment.class}, {"6", "11", CDLMachineDetailFragment.class},
			{"3", "60", CDLTeamDetailFragment.class}, {"4", "60", CDLTeamDetailFragment.class},
			{"5", "2", CDLRacerDetailFragment.class}, {"7", "20", CDLPartDetailFragment.class},
			{"8", "30", CDLCircuitDetailFragment.class}, {"9", "2", CDLMessageFragment.class},
			{"10", "40", CDLEventDetailFragment.class}, {"11", "50", CDLDiaryDetailFragment.class},
			{"12", "0", CDLPremiumFragment.class},
		};
		for (Object[] p : pushes)
		{
			// another tab shows, TOP keeping the screen the last push opened
			selectTab(root, "OTHER");
			Notification n = push((String)p[0], (String)p[1], "Ben");
			// The args value "Ben" must appear in the notification's text for every type.
			assertTrue(p[0] + ": " + shadowOf(n).getContentText(), shadowOf(n).getContentText().toString().contains("Ben"));
			// the tap: the root screen is running, so it gets the intent as a new one (singleTop)
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(CDLRootActivity.class.getName(), tap.getComponent().getClassName());
			// Calls Activity's performNewIntent through reflection, which delivers the intent to
			// the running activity as a new one.
			ReflectionHelpers.callInstanceMethod(Activity.class, root, "performNewIntent", ClassParameter.from(Intent.class, tap));
			settle(300);
			// Whatever tab was chosen, a tap switches to TOP before the screen opens.
			assertEquals("TOP", ((TabHost)root.findViewById(android.R.id.tabhost)).getCurrentTabTag());
			assertEquals("type " + p[0], p[2], shown(root).getClass());
		}
	}

	@Test
	public void aNewTokenIsSentAndTheProfileShowsPushOn()
	{
		startApp();
		// Before any token arrives, the racer's push flag is false.
		assertFalse(CDLAccountManager.accountManager().getRacer().push);
		// Calls onNewToken straight on a created service instead of sending a message.
		Robolectric.buildService(CDLFirebaseMessagingService.class).create().get().onNewToken("token-1");
		// set_push_token, then get_profile from the stand-in
		waitUntil(() -> CDLAccountManager.accountManager().getRacer().push);
	}

	@Test
	public void theTokenIsSentOnceNotificationsAreAllowed()
	{
		CDLRootActivity root = startApp();
		// the root screen asked for the permission (request code 0) and sent nothing yet
		assertEquals(0, shadowOf(root).getLastRequestedPermission().requestCode);
		settle(300);
		// Waits 300 ms and checks that the push flag is still false, showing that no token was
		// sent while the permission was missing.
		assertFalse(CDLAccountManager.accountManager().getRacer().push);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// After granting the permission, delivers the result for request code 0, which makes the
		// root screen send the token.
		root.onRequestPermissionsResult(0, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
		waitUntil(() -> CDLAccountManager.accountManager().getRacer().push);
	}
}
