package jp.obreto.mini4wd.condele.activity;

import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;

@RunWith(RobolectricTestRunner.class)
public class CDLStartActivityTest
{
	@Test
	public void agreeRegistersAfterTheBoxIsCheckedAndOpensTheRootScreen()
	{
		CDLStartActivity activity = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		View base = activity.findViewById(R.id.activity_cdlstart_base);
		assertTrue(texts(base).contains(activity.getString(R.string.user_agreement_main)));

		// "agree" does nothing until the box is checked
		activity.findViewById(R.id.agreement_button).performClick();
		assertNull(activity.m_loading.getParent());

		activity.findViewById(R.id.agreement_check).performClick();
		activity.findViewById(R.id.agreement_button).performClick();
		assertNotNull(activity.m_loading.getParent());

		// set_account, login and get_profile through the API stand-in, then the root screen
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CDLRootActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(CDLAccountManager.accountManager().isRegist());
		assertTrue(CDLAccountManager.accountManager().getRacer().identity > 0);
	}
}
