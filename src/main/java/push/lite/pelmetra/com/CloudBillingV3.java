/*
 * Runs one in-app purchase for a product passed in the launching intent, then reports the receipt
 * to a payment server. onCreate connects the Play BillingClient; when setup returns OK,
 * queryProducts looks up the product and launches the billing flow. onPurchasesUpdated consumes
 * each purchased item, stores the receipt query under CLOUD_CONSUME_RESULT with count 1, and
 * starts GetKeyTask, whose reply yields a session id for ReceiptConfirmTask. Only an OK
 * confirmation resets count to 0; while count stays above zero, the next onCreate refuses to start
 * a purchase. ErrorFinish shows a dialog whose OK button closes the activity.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.common.collect.ImmutableList;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.pelmetra.main.EagleEyes;

import java.security.SecureRandom;
import java.util.List;

/**
 * Registered as the billing client's purchases listener in onCreate, so every purchase result
 * launched from here arrives in onPurchasesUpdated.
 */
public class CloudBillingV3 extends Activity implements TypeDefine, PurchasesUpdatedListener {

    private static final String TAG = CloudBillingV3.class.getSimpleName();
    private boolean DEBUG = false;

    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    /**
     * Copied from the intent extras in onCreate; the id picks which queried product starts the
     * billing flow, while name and price are sent to the server as given.
     */
    private String mProId = "";
    private String mProName = "";
    private String mProPrice = "";

    /**
     * Only created after the pending-sync check passes, so it stays null when onCreate returns
     * early, which onDestroy checks for.
     */
    private BillingClient billingClient;

    protected void LOG(String msg) {
        PelmetraLib.LOG(LL.D, TAG, msg);
    }

    static final int RC_REQUEST = 10001;

    /**
     * Held in fields for the length of the exchange; GetKeyTask is created after a successful
     * consume and ReceiptConfirmTask after GetKeyTask gets a reply.
     */
    private GetKeyTask getKeyTask = null;
    private ReceiptConfirmTask receiptConfirmTask = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.device_login);

        // The activity must be started with the three billing_product_* extras, since the bundle
        // is read without a null check.
        Bundle b = getIntent().getExtras();
        mProId = b.getString("billing_product_id");
        mProName = b.getString("billing_product_name");
        mProPrice = b.getString("billing_product_price");

        // A count above zero means an earlier consumed purchase was never confirmed, because only
        // ReceiptConfirmTask resets it; the activity then shows an error and returns before any
        // billing client exists.
        SharedPreferences settings1 = getApplicationContext().getSharedPreferences("CLOUD_CONSUME_RESULT", 0);
        int consume_count = settings1.getInt("count", 0);
        if (consume_count > 0) {
            ErrorFinish("Payment server has failed to sync the data.");
            return;
        }

        // Pending one-time purchases are enabled, so onPurchasesUpdated can see PENDING states,
        // and the client is asked to reconnect to the service automatically.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .setListener(this)
                .build();

        // The purchase only starts from this callback; a non-OK setup code is just logged and
        // leaves the activity open with nothing started.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int iResponseCode = billingResult.getResponseCode();
                LOG("onBillingSetupFinished -> responseCode = " + iResponseCode);
                if (iResponseCode == BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                LOG("Billing service disconnected.");
                // A lost connection ends the screen through the error dialog rather than retrying
                // here.
                ErrorFinish("Billing service disconnected.");
            }
        });
    }

    /**
     * Requests details for the single INAPP product mProId and starts the billing flow for the
     * returned entry whose id matches.
     */
    private void queryProducts() {
        List<QueryProductDetailsParams.Product> productList;
        productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(mProId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                        final int iResponseCode = billingResult.getResponseCode();
                        LOG("onProductDetailsResponse -> responseCode = " + iResponseCode);
                        if (iResponseCode == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> productDetailsList = result.getProductDetailsList();
                            // Only an exact id match launches the flow; an empty list or one with
                            // no match does nothing further and shows no error.
                            for (ProductDetails productDetails : productDetailsList) {
                                final String sku = productDetails.getProductId();
                                LOG("onProductDetailsResponse -> mProId = " + mProId + ", sku = " + sku);
                                if (mProId.equals(sku)) {
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
                                    productDetailsParamsList = ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                    .setProductDetails(productDetails)
                                                    .build());
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    // The outcome of the flow is delivered to onPurchasesUpdated
                                    // through the listener set on the builder.
                                    billingClient.launchBillingFlow(CloudBillingV3.this, billingFlowParams);
                                }
                            }
                        } else {
                            LOG("onProductDetailsResponse -> Error.");
                        }
                    }

                    // List-based variant of the product details callback
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        final int iResponseCode = billingResult.getResponseCode();
                        LOG("onProductDetailsResponse -> responseCode = " + iResponseCode);
                        // Matches products the same way as the result-based callback, but also
                        // guards against a null list.
                        if (iResponseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                            for (ProductDetails productDetails : productDetailsList) {
                                final String sku = productDetails.getProductId();
                                LOG("onProductDetailsResponse -> mProId = " + mProId + ", sku = " + sku);
                                if (mProId.equals(sku)) {
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
                                    productDetailsParamsList = ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build());
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    billingClient.launchBillingFlow(CloudBillingV3.this, billingFlowParams);
                                }
                            }
                        } else {
                            LOG("onProductDetailsResponse -> Error.");
                        }
                    }
                }
        );
    }


    /**
     * Static, so they outlive the activity; each PURCHASED purchase overwrites them before its
     * consume call, and the consume callback and ReceiptConfirmTask read them instead of the
     * Purchase object.
     */
    public static String signature = "", signedData = "";

    /**
     * Only an OK code with a non-null list is processed; USER_CANCELED and ITEM_ALREADY_OWNED are
     * only logged and leave the activity open, and other codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        final int iResponseCode = billingResult.getResponseCode();
        LOG("onPurchasesUpdated -> responseCode = " + iResponseCode);
        if (iResponseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                switch (purchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PURCHASED:
                        // Consuming the token lets the same one-time product be bought again; the
                        // server report is prepared only after the consume returns OK.
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        signedData = purchase.getOriginalJson();
                        signature = purchase.getSignature();
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                final int iResponseCode = billingResult.getResponseCode();
                                LOG("onConsumeResponse -> responseCode = " + iResponseCode);
                                LOG("onConsumeResponse -> signedData = " + signedData);
                                LOG("onConsumeResponse -> signature = " + signature);
                                if (iResponseCode == BillingClient.BillingResponseCode.OK) {
                                    String id = "";
                                    // HttpPushFlag decides which id is reported as TokenID;
                                    // ReceiptConfirmTask repeats the same choice.
                                    if (DeviceList.HttpPushFlag) {
                                        id = EagleEyes.PrefTokenID;
                                    } else {
                                        id = EagleEyes.DevRegisterID;
                                    }
                                    // This query holds the receipt fields but no session id or
                                    // server address; it is saved as data1, while
                                    // ReceiptConfirmTask builds its own request from the same
                                    // fields.
                                    String uri = "&Account-Name=" + PelmetraLib.UrlEncode(PelmetraLib.pref_cloud_username);
                                    uri += "&Account-Password=" + PelmetraLib.UrlEncode(PelmetraLib.pref_cloud_password);
                                    uri += "&Receipt-Type=" + PelmetraLib.UrlEncode("GooglePlay");
                                    uri += "&ProductName=" + PelmetraLib.UrlEncode(mProName);
                                    uri += "&LocalPrice=" + PelmetraLib.UrlEncode(mProPrice);
                                    uri += "&TokenID=" + PelmetraLib.UrlEncode(id);
                                    uri += "&Signature=" + PelmetraLib.UrlEncode(signature);
                                    // The raw purchase JSON is first Base64-encoded with
                                    // Base64Coder and then URL-encoded.
                                    uri += "&SignedData=" + PelmetraLib.UrlEncode(Base64Coder.encodeString(signedData));

                                    SharedPreferences settings1 = getApplicationContext().getSharedPreferences("CLOUD_CONSUME_RESULT", 0);
                                    SharedPreferences.Editor editor1 = settings1.edit();
                                    // commit() writes synchronously, so the outstanding-sync
                                    // marker is on disk before any network call starts, and a
                                    // failure later leaves count at 1.
                                    editor1.putInt("count", 1);
                                    editor1.putString("data1", uri);
                                    editor1.commit();

                                    // Starts the two-step server exchange: GetKeyTask, then
                                    // ReceiptConfirmTask from its onPostExecute.
                                    getKeyTask = new GetKeyTask();
                                    PelmetraLib.executeAsyncTask(getKeyTask, 0);
                                }
                            }
                        });
                        break;
                    case Purchase.PurchaseState.PENDING:
                        // Pending purchases are only logged, not consumed, and the activity stays
                        // open.
                        LOG("Purchase is pending: " + purchase.getOrderId());
                        break;
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        LOG("Purchase is in an unspecified state: " + purchase.getOrderId());
                        ErrorFinish("Purchase is in an unknown state.");
                        break;
                }
            }
        } else if (iResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            LOG("User Canceled.");
        } else if (iResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            LOG("Item Already Owned.");
        }
    }

    /**
     * The activity finishes only when the dialog's OK button is pressed, so callers that return
     * right after this call rely on the dialog to close it.
     */
    private void ErrorFinish(String msg) {
        AlertDialog.Builder build = PelmetraLib.NewAlertDialogBuilder(CloudBillingV3.this);
        build.setMessage(msg);
        build.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        LOG("Showing alert dialog: " + msg);
        build.create().show();
    }

    public void onDestroy() {
        super.onDestroy();
        // Skips the disconnect when onCreate returned early and no client exists, and ends the
        // connection only on a ready client.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Takes the Base64 session id from GetKeyTask as params[0], sends the stored receipt fields
     * with it, and clears the outstanding-sync marker on success.
     */
    private class ReceiptConfirmTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String SessionID = (String) params[0];
                String id = "";
                if (DeviceList.HttpPushFlag) {
                    id = EagleEyes.PrefTokenID;
                } else {
                    id = EagleEyes.DevRegisterID;
                }
                // The session id comes first, followed by the same receipt fields that
                // onPurchasesUpdated stored as data1.
                String uri = "https://payment.vendor.example/cgi-bin/ReceiptConfirm.cgi?SESSIONID=" + PelmetraLib.UrlEncode(SessionID);
                uri += "&Account-Name=" + PelmetraLib.UrlEncode(PelmetraLib.pref_cloud_username);
                uri += "&Account-Password=" + PelmetraLib.UrlEncode(PelmetraLib.pref_cloud_password);
                uri += "&Receipt-Type=" + PelmetraLib.UrlEncode("GooglePlay");
                uri += "&ProductName=" + PelmetraLib.UrlEncode(mProName);
                uri += "&LocalPrice=" + PelmetraLib.UrlEncode(mProPrice);
                uri += "&TokenID=" + PelmetraLib.UrlEncode(id);
                uri += "&Signature=" + PelmetraLib.UrlEncode(signature);
                uri += "&SignedData=" + PelmetraLib.UrlEncode(Base64Coder.encodeString(signedData));

                // keep the account password out of the log
                String logUri = uri.replaceAll("Account-Password=[^&]*", "Account-Password=***");
                LOG("ReceiptConfirmTask uri=" + logUri);
                // Any exception while building or sending the request makes doInBackground return
                // null, which onPostExecute treats as a failure.
                String strResult = PelmetraLib.GetHttpResponse(uri, null, null);
                return strResult;

            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Success needs a non-null reply whose Receipt-Confirm-Result value is exactly OK; count
         * then returns to 0, data1 is emptied and the activity finishes without a dialog, while
         * every other path, exceptions included, reaches ErrorFinish with count left at 1.
         */
        protected void onPostExecute(final String strResult) {
            try {
                LOG("ReceiptConfirmTask strResult=" + strResult);
                LOG("iResponseStatusCode = " + PelmetraLib.iResponseStatusCode);
                String okStr = "";
                if (strResult != null) {
                    okStr = PelmetraLib.getCgiVal(strResult, "Receipt-Confirm-Result=");
                    LOG("VS: okStr = " + okStr);
                    if (okStr.equals("OK")) {
                        SharedPreferences settings1 = getApplicationContext().getSharedPreferences("CLOUD_CONSUME_RESULT", 0);
                        SharedPreferences.Editor editor1 = settings1.edit();
                        editor1.putInt("count", 0);
                        editor1.putString("data1", "");
                        editor1.commit();
                        finish();
                        return;
                    }
                }
            } catch (Exception e) {
                PelmetraLib.ELog(getApplicationContext(), "ReceiptConfirmTask onPostExecute()", e);
            }
            ErrorFinish("Error while sync. to server(C).");
        }
    }

    /**
     * Sends a client key to the server and turns the reply into the session id that
     * ReceiptConfirmTask needs.
     */
    private class GetKeyTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Made once per task instance as K followed by a SecureRandom double in [0, 1) as a
         * decimal string, for example K0.25, so onPostExecute hashes the same key that was sent.
         */
        String KEY = "K" + new SecureRandom().nextDouble();

        @Override
        protected String doInBackground(Integer... params) {
            try {
                String uri = "https://payment.vendor.example/cgi-bin/GetKey.cgi?KEY=" + KEY;
                LOG("GetKeyTask uri=" + uri);
                String strResult = PelmetraLib.GetHttpResponse(uri, null, null);
                return strResult;

            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(final String strResult) {
            try {
                LOG("GetKeyTask strResult=" + strResult);
                if (strResult != null) {
                    // The trimmed reply is joined to the client key with an underscore, so K0.25
                    // and abc give K0.25_abc, which goes through getMD5Str and Base64Coder to
                    // become the session id.
                    final String KEY2 = strResult.trim();
                    LOG("KEY2 = " + KEY2);
                    String SESSIONID = PelmetraLib.getMD5Str(KEY + "_" + KEY2);
                    LOG("md5Str = " + SESSIONID);
                    String SessionID64 = Base64Coder.encodeString(SESSIONID);
                    LOG("SessionID = " + SessionID64);
                    receiptConfirmTask = new ReceiptConfirmTask();
                    PelmetraLib.executeAsyncTask(receiptConfirmTask, SessionID64);
                    return;
                }
            } catch (Exception e) {
                PelmetraLib.ELog(getApplicationContext(), "GetKeyTask onPostExecute()", e);
            }
            // Reached on a null reply or an exception, so the sync stays outstanding.
            ErrorFinish("Error while sync. to server(K).");
        }
    }

}
