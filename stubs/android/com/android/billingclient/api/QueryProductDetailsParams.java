// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams
{
	public static final class Product
	{
		public static final class Builder
		{
			private final Product m_product = new Product();

			public Builder setProductId(String productId)
			{
				m_product.m_strProductId = productId;
				return this;
			}

			/**
			 * The type is dropped in this stub, unlike Play Billing, which keeps it on the
			 * product.
			 */
			public Builder setProductType(String productType)
			{
				return this;
			}

			public Product build()
			{
				return m_product;
			}
		}

		String m_strProductId;

		public static Builder newBuilder()
		{
			return new Builder();
		}
	}

	public static final class Builder
	{
		private final QueryProductDetailsParams m_params = new QueryProductDetailsParams();

		public Builder setProductList(List<Product> productList)
		{
			m_params.m_arrProducts = productList;
			return this;
		}

		public QueryProductDetailsParams build()
		{
			return m_params;
		}
	}

	List<Product> m_arrProducts;

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
