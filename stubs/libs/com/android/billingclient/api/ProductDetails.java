// Stand-in for Play Billing's ProductDetails: one product as the store lists it.
package com.android.billingclient.api;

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

	public String getProductType() {
		return productType;
	}
}
