// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
package com.android.billingclient.api;

public class QueryPurchasesParams
{
	public static final class Builder
	{
		// The stand-in holds no purchases of any type, so the type is not kept.
		public Builder setProductType(String productType)
		{
			return this;
		}

		public QueryPurchasesParams build()
		{
			return new QueryPurchasesParams();
		}
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
