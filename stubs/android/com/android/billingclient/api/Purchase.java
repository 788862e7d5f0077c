// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
// Only test code makes one (see BillingClient.testPurchase); the stand-in itself never does.
package com.android.billingclient.api;

public class Purchase
{
	public static final class PurchaseState
	{
		public static final int PURCHASED = 1;
	}

	private final int m_nState;
	private final String m_strToken;
	private final String m_strOriginalJson;
	private final String m_strSignature;

	public Purchase(int purchaseState, String purchaseToken, String originalJson, String signature)
	{
		m_nState = purchaseState;
		m_strToken = purchaseToken;
		m_strOriginalJson = originalJson;
		m_strSignature = signature;
	}

	public int getPurchaseState()
	{
		return m_nState;
	}

	public boolean isAcknowledged()
	{
		return false;
	}

	public String getPurchaseToken()
	{
		return m_strToken;
	}

	public String getOriginalJson()
	{
		return m_strOriginalJson;
	}

	public String getSignature()
	{
		return m_strSignature;
	}
}
