// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
	public static final class ProductDetailsParams
	{
		public static final class Builder
		{
			// The stand-in's flow never charges, so the product is not kept.
			public Builder setProductDetails(ProductDetails productDetails)
			{
				return this;
			}

			public ProductDetailsParams build()
			{
				return new ProductDetailsParams();
			}
		}

		public static Builder newBuilder()
		{
			return new Builder();
		}
	}

	public static final class Builder
	{
		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
		{
			return this;
		}

		public BillingFlowParams build()
		{
			return new BillingFlowParams();
		}
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
