// Stand-in for Play Billing's Purchase: one purchase as the store reports it, its receipt (the
// original JSON) signed by the stand-in store.
package com.android.billingclient.api;

public final class Purchase {
	public interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String orderId;
	private final String productId;
	private final String purchaseToken;
	private final int purchaseState;

	Purchase(String orderId, String productId, String purchaseToken, int purchaseState) {
		this.orderId = orderId;
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.purchaseState = purchaseState;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
				+ "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"" + purchaseToken + "\"}";
	}

	public String getSignature() {
		return BillingClient.sign(getOriginalJson());
	}
}
