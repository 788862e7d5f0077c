// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
// It answers unpaid: the connection is set up, the products asked for are found, nothing has
// been bought, and a purchase flow ends as cancelled. Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
	public static final class BillingResponseCode
	{
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static final class ProductType
	{
		public static final String INAPP = "inapp";
	}

	public static final class Builder
	{
		private PurchasesUpdatedListener m_listener;

		public Builder enablePendingPurchases()
		{
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			m_listener = listener;
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(m_listener);
		}
	}

	/**
	 * For test code only: when set, the next purchase flow ends as paid with this purchase, and
	 * the field is cleared. The stand-in never sets it.
	 */
	public static Purchase testPurchase = null;

	private static final BillingResult RESULT_OK = new BillingResult(BillingResponseCode.OK, "");

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener m_listener;

	private BillingClient(PurchasesUpdatedListener listener)
	{
		m_listener = listener;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener)
	{
		m_handler.post(() -> listener.onBillingSetupFinished(RESULT_OK));
	}

	public void endConnection()
	{
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
	{
		List<ProductDetails> arrDetails = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.m_arrProducts)
		{
			arrDetails.add(new ProductDetails(product.m_strProductId));
		}
		m_handler.post(() -> listener.onProductDetailsResponse(RESULT_OK, arrDetails));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
	{
		m_handler.post(() -> listener.onQueryPurchasesResponse(RESULT_OK, new ArrayList<>()));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		final Purchase purchase = testPurchase;
		testPurchase = null;
		if (purchase != null)
		{
			m_handler.post(() -> m_listener.onPurchasesUpdated(RESULT_OK, Collections.singletonList(purchase)));
		}
		else
		{
			m_handler.post(() -> m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null));
		}
		return RESULT_OK;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
	{
		m_handler.post(() -> listener.onConsumeResponse(RESULT_OK, params.m_strToken));
	}
}
