// Stand-in for Play Billing's BillingClient (a billing service that can't be had here). It answers
// unpaid: every purchase flow ends with USER_CANCELED and no purchase. Only a test's own call to
// setPaid(true) makes the next flows end in a purchase, whose receipt the store signs with a key
// of its own; a payment server checks receipts with publicKey(). Answers come on the main
// thread, as the real service's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
	public interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int DEVELOPER_ERROR = 5;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface ProductType {
		String INAPP = "inapp";
	}

	private static boolean paid = false;
	private static KeyPair key;

	/** For tests only: whether the stand-in store takes the payment. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The key that the store's receipts are signed with, as a payment server is given it. */
	public static synchronized PublicKey publicKey() {
		try {
			if (key == null) key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			return key.getPublic();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The store's signature of a receipt (SHA256withRSA, Base64). */
	static synchronized String sign(String receipt) {
		try {
			publicKey();
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(key.getPrivate());
			s.update(receipt.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private final Set<String> unconsumed = new HashSet<String>();
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public Builder enableAutoServiceReconnection() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			return new BillingClient(listener);
		}
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		ready = true;
		main.post(new Runnable() {
			public void run() {
				stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void endConnection() {
		ready = false;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
		final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
		final List<ProductDetails> found = new ArrayList<ProductDetails>();
		if (ready) {
			for (QueryProductDetailsParams.Product p : params.productList)
				found.add(new ProductDetails(p.productId, p.productType));
		}
		main.post(new Runnable() {
			public void run() {
				responseListener.onProductDetailsResponse(new BillingResult(code), new QueryProductDetailsResult(found));
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
		if (params.productDetailsParamsList.isEmpty()) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
		final List<Purchase> purchases = new ArrayList<Purchase>();
		final int code;
		if (paid) {
			code = BillingResponseCode.OK;
			for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
				String token = UUID.randomUUID().toString();
				unconsumed.add(token);
				purchases.add(new Purchase("order-" + token, p.productDetails.getProductId(), token, Purchase.PurchaseState.PURCHASED));
			}
		} else {
			code = BillingResponseCode.USER_CANCELED;
		}
		main.post(new Runnable() {
			public void run() {
				listener.onPurchasesUpdated(new BillingResult(code), code == BillingResponseCode.OK ? Collections.unmodifiableList(purchases) : null);
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
		final int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
				: unconsumed.remove(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(new Runnable() {
			public void run() {
				responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
			}
		});
	}
}
