// Stand-in for the Play billing library (not served by Maven Central): a store where nobody pays.
package com.android.billingclient.api;

import java.util.List;

/** Only a test's own call makes one (BillingClient.addPurchase). */
public final class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final List<String> products;
	private final int purchaseState;
	private final String purchaseToken;
	boolean acknowledged;

	/**
	 * Built straight from fields here; the library parses a Purchase from its JSON and signature.
	 */
	public Purchase(List<String> products, int purchaseState, String purchaseToken) {
		this.products = products;
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
	}

	public List<String> getProducts() {
		return products;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	@Override
	public String toString() {
		return "Purchase{" + products + ", state " + purchaseState + "}";
	}
}
