// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
package com.android.billingclient.api;

public class ConsumeParams
{
	public static final class Builder
	{
		private final ConsumeParams m_params = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken)
		{
			m_params.m_strToken = purchaseToken;
			return this;
		}

		public ConsumeParams build()
		{
			return m_params;
		}
	}

	String m_strToken;

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
