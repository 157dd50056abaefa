// Stand-in for the Play billing library (not served by Maven Central): a store where nobody pays.
package com.android.billingclient.api;

/**
 * Id and type only; no prices or offers.
 */
public final class ProductDetails {
	private final String productId;
	private final String productType;

	ProductDetails(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "ProductDetails{" + productId + ", " + productType + "}";
	}
}
