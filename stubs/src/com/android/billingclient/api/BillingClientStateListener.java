// Stand-in for the Play billing library (not served by Maven Central): a store where nobody pays.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);
	void onBillingServiceDisconnected();
}
