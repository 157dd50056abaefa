// Stand-in for the Play billing library (not served by Maven Central): a store where nobody pays.
// Like the real client it answers later, on the main looper. Nobody buys anything: the purchase
// flow always ends cancelled, and the only purchases there are come from a test's own addPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Purchase> purchases = new ArrayList<>();
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is ignored; the library binds to the store service through it.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			// A no-op here; the library turns on pending purchases.
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static BillingResult result(int code) {
		return new BillingResult(code, "");
	}

	/** For tests only: a purchase the store then reports. */
	public void addPurchase(Purchase purchase) {
		purchases.add(purchase);
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		// Always answers OK and never calls onBillingServiceDisconnected, unlike the library's
		// service connection.
		handler.post(() -> {
			ready = true;
			stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
		});
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
		final List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			details.add(new ProductDetails(product.productId, product.productType));
		}
		handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
		// The product type in params is ignored, and every added purchase is returned.
		final List<Purchase> owned = new ArrayList<>(purchases);
		handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// No purchase screen appears: the answer is always USER_CANCELED with a null list.
		handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
		return result(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
		handler.post(() -> {
			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
					// This changes the shared object, so Purchases handed out by earlier queries
					// change too.
					purchase.acknowledged = true;
				}
			}
			responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
		});
	}
}
