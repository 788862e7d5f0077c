// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
package com.android.billingclient.api;

public class ProductDetails
{
	public static final class OneTimePurchaseOfferDetails
	{
		private final String m_strFormattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice)
		{
			m_strFormattedPrice = formattedPrice;
		}

		public String getFormattedPrice()
		{
			return m_strFormattedPrice;
		}
	}

	private final String m_strProductId;
	private final OneTimePurchaseOfferDetails m_offer = new OneTimePurchaseOfferDetails("\u00a5120");

	ProductDetails(String productId)
	{
		m_strProductId = productId;
	}

	public String getProductId()
	{
		return m_strProductId;
	}

	// Title: the last part of the id; description: the whole id.
	public String getTitle()
	{
		return m_strProductId.substring(m_strProductId.lastIndexOf('.') + 1);
	}

	public String getDescription()
	{
		return m_strProductId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
	{
		return m_offer;
	}
}
