// Stand-in for the Play billing library (not served by Maven Central): a store where nobody pays.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
