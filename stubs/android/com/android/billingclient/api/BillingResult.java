// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
package com.android.billingclient.api;

public class BillingResult
{
	private final int m_nResponseCode;
	private final String m_strDebugMessage;

	BillingResult(int responseCode, String debugMessage)
	{
		m_nResponseCode = responseCode;
		m_strDebugMessage = debugMessage;
	}

	public int getResponseCode()
	{
		return m_nResponseCode;
	}

	public String getDebugMessage()
	{
		return m_strDebugMessage;
	}

	@Override
	public String toString()
	{
		return "Response Code: " + m_nResponseCode + ", Debug Message: " + m_strDebugMessage;
	}
}
