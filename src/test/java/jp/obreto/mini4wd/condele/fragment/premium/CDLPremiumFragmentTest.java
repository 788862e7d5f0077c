/*
 * Robolectric tests for the premium screen, which @Before opens from the ACTION tab after closing
 * the help pager. buy scrolls to a product, taps its buy button and waits for the loading overlay,
 * found by tag, to go away. The tests then check the status text, the help overlay, and purchase
 * outcomes set up through the static BillingClient.testPurchase field, reading the racer's premium
 * flag from CDLAccountManager.
 */
package jp.obreto.mini4wd.condele.fragment.premium;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;

@RunWith(RobolectricTestRunner.class)
public class CDLPremiumFragmentTest
{
	private CDLRootActivity m_root;
	private ListView m_list;

	/** Opens the premium screen from the ACTION tab (row 8), as a racer who is not premium. */
	@Before
	public void open()
	{
		m_root = startApp();
		// The help pager is closed first so the tab bar below it takes the tap.
		m_root.findViewById(R.id.help_pager_close).performClick();
		selectTab(m_root, "ACTION");
		ListView action = shown(m_root).getView().findViewById(R.id.cdlcommon_list_list);
		action.performItemClick(null, 8, 0);
		settle(500);
		// m_list is read after the premium screen replaced the ACTION list, so it is the premium
		// screen's list.
		m_list = shown(m_root).getView().findViewById(R.id.cdlcommon_list_list);
	}

	private boolean loading()
	{
		// The overlay is found by its tag on the decor view, so any view tagged CDL_LOADING
		// counts.
		return m_root.getWindow().getDecorView().findViewWithTag("CDL_LOADING") != null;
	}

	/** Taps buy on the first product and waits until the loading overlay is gone again. */
	private void buy()
	{
		// Scrolling to position 5 brings a product row into view, and findViewById then returns
		// the first premium_item_buy in the window.
		m_list.setSelection(5);
		settle(200);
		m_root.findViewById(R.id.premium_item_buy).performClick();
		waitUntil(() -> !loading());
	}

	@Test
	public void showsTheStatusAndProductsAndAPurchaseEndsUnpaid()
	{
		assertTrue(shown(m_root) instanceof CDLPremiumFragment);
		m_root.findViewById(R.id.premium_help_close).performClick();
		assertTrue(texts(m_list).contains(m_root.getString(R.string.not_premium_status_text)));
		// The products sit at the end of the list, so it is scrolled to the last row before their
		// ids are looked for.
		m_list.setSelection(m_list.getCount() - 1);
		settle(200);
		assertTrue(texts(m_list).contains("premium180"));

		// the store's flow ends unpaid (cancelled): no error, still a normal owner
		buy();
		// An unpaid end leaves no alert at all, and the racer is still not premium.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(CDLAccountManager.accountManager().getRacer().premium);
		m_list.setSelection(0);
		settle(200);
		assertTrue(texts(m_list).contains(m_root.getString(R.string.not_premium_status_text)));
	}

	@Test
	public void thePremiumHelpShowsOnOpeningAndFromItsRow()
	{
		assertNotNull(m_root.findViewById(R.id.premium_help_close));
		m_root.findViewById(R.id.premium_help_close).performClick();
		assertNull(m_root.findViewById(R.id.premium_help_close));
		m_list.performItemClick(null, 3, 0);
		settle(200);
		assertNotNull(m_root.findViewById(R.id.premium_help_close));
	}

	@Test
	public void aPaidPurchaseIsRefusedByTheServersCheckAndPremiumStaysOff()
	{
		m_root.findViewById(R.id.premium_help_close).performClick();
		// set to paid by this test alone: the store says the product was bought
		BillingClient.testPurchase = new Purchase(Purchase.PurchaseState.PURCHASED, "test-token",
				"{\"productId\":\"jp.obreto.condele.android.purchase.subscription.premium030\"}", "test-signature");
		buy();
		// chk_google_play_charge.asp refuses: the purchase is not applied
		assertAlert("(code:1030410)");

		// nothing was consumed, so the next purchase stops before the store
		buy();
		// A second code shows that the earlier purchase is still pending.
		assertAlert("(code:1030400)");

		// The flag starts true and only didSuccess can set it false. If the profile load fails or
		// is under maintenance, the wait below never passes.
		final boolean[] premium = {true};
		CDLAccountManager.accountManager().getProfile(m_root, new CDLAccountManager.CDLAccountManagerListener()
		{
			@Override
			public void didSuccess(int identity)
			{
				premium[0] = CDLAccountManager.accountManager().getRacer().premium;
			}

			@Override
			public void didError(int identity) {}

			@Override
			public void didConnectionError(int identity) {}

			@Override
			public void didMaintenance(int identity, String message) {}
		});
		waitUntil(() -> !premium[0]);
	}

	private void assertAlert(String code)
	{
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Both the not-applied text and the code must be in the message, and the message is the
		// failure text.
		assertTrue(message, message.contains(m_root.getString(R.string.the_last_purchase_is_not_applied)) && message.contains(code));
		// The positive button dismisses the alert, so the next buy starts with no dialog up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(200);
	}
}
