// Stand-in for Google Play Billing, a service that cannot be had here: only what the app calls.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished(BillingResult billingResult);
	void onBillingServiceDisconnected();
}
