/*
 * Each test signs ann in from the quick setup screen and lets the offer page pass a product
 * through its bridge. It then opens the billing screen that the page starts, with the store's
 * answer set by BillingClient.setPaid. Results are read from ann's purchases on the Cloud server
 * and from the receipt count kept in the CLOUD_CONSUME_RESULT preferences.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.android.billingclient.api.BillingClient;
import java.util.Arrays;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Cloud;

/** Buying cloud service: the offer page hands the pick to the store, and a paid receipt goes to the account. */
@RunWith(RobolectricTestRunner.class)
public class CloudBillingV3Test {
	static final String PRODUCT = "android_50_giga_bytes_data_transfer_lite";
	Cloud cloud;

	@Before
	public void start() {
		cloud = Cloud.start();
		cloud.account("ann", "secret1");
		CloudTest.track();
	}

	@After
	public void stop() throws Exception {
		CloudTest.settled();
		// Set back to unpaid, which the first test relies on without setting it.
		BillingClient.setPaid(false);
		cloud.stop();
	}

	@Test
	public void theStoreAnswersUnpaidSoNoPurchaseGoesThrough() throws Exception {
		Activity billing = pick(() -> {});
		CloudTest.settled(); // the store has answered
		assertFalse(billing.isFinishing());
		// An unpaid answer leaves nothing waiting to send and nothing on the account.
		assertEquals(0, billing.getSharedPreferences("CLOUD_CONSUME_RESULT", 0).getInt("count", 0));
		assertTrue(cloud.purchases("ann").isEmpty());
	}

	@Test
	public void aPaidPurchaseIsConfirmedToTheAccount() throws Exception {
		BillingClient.setPaid(true);
		Activity billing = pick(() -> {});
		// The billing screen finishes once the purchase has gone through.
		AppStart.waitFor(billing::isFinishing);
		// The account records the product name that ProductStatus gave.
		assertEquals(Arrays.asList("50 GB"), cloud.purchases("ann"));
		assertEquals(0, billing.getSharedPreferences("CLOUD_CONSUME_RESULT", 0).getInt("count", 0));
	}

	@Test
	public void aReceiptTheAccountRefusesIsKeptToSendAgain() throws Exception {
		BillingClient.setPaid(true);
		// Changing ann's password after she has signed in leaves the app holding the old one.
		Activity billing = pick(() -> cloud.account("ann", "changed"));
		AppStart.waitFor(() -> CloudTest.shown("Error while sync. to server(C)."));
		// waitFor gives up without failing, so the alert is asserted again here.
		assertTrue(CloudTest.shown("Error while sync. to server(C)."));
		// The refused receipt stays saved as the one entry to send again.
		assertEquals(1, billing.getSharedPreferences("CLOUD_CONSUME_RESULT", 0).getInt("count", 0));
		assertTrue(cloud.purchases("ann").isEmpty());
	}

	@Test
	public void aMadeUpReceiptLeftInTheSettingsIsRefusedAtStart() throws Exception {
		String receipt = "{\"orderId\":\"order-1\",\"productId\":\"" + PRODUCT + "\",\"purchaseState\":1,\"purchaseToken\":\"t1\"}";
		// Saved before the app starts, as one waiting entry (count 1, data1) that names ann with
		// the password start() gave her.
		RuntimeEnvironment.getApplication().getSharedPreferences("CLOUD_CONSUME_RESULT", 0).edit().putInt("count", 1)
				.putString("data1", "&Account-Name=ann&Account-Password=secret1&Receipt-Type=GooglePlay&ProductName=50+GB"
						+ "&LocalPrice=US%2419.99&TokenID=&Signature=" + Base64.getEncoder().encodeToString(new byte[256])
						+ "&SignedData=" + Base64.getEncoder().encodeToString(receipt.getBytes()))
				.commit();
		DeviceList list = AppStart.toDeviceList(); // the list sends the receipt again
		CloudTest.settled();
		assertTrue(cloud.purchases("ann").isEmpty());
		assertEquals(1, list.getSharedPreferences("CLOUD_CONSUME_RESULT", 0).getInt("count", 0));
	}

	/** Signs in, opens Buy on the quick setup screen, and picks 50 GB on the offer page as its script would. */
	static Activity pick(Runnable signedIn) throws Exception {
		DeviceList list = AppStart.toDeviceList();
		Activity ez = CloudTest.signIn(list, "secret1");
		// The sign-in's sync has answered before signedIn runs, so any change it makes comes after
		// the sign-in.
		CloudTest.settled();
		signedIn.run();
		ez.findViewById(R.id.btnBuy).performClick();
		Activity offer = AppStart.open(shadowOf(ez).getNextStartedActivityForResult(), ez);
		CloudTest.page(offer, "SetProductInfo", PRODUCT);
		CloudTest.page(offer, "ProductStatus", "ProductID=" + PRODUCT + ";ProductName=50 GB;ProductPrice=US$19.99");
		// The product status makes the offer page finish after it has started the billing screen,
		// which the next line builds.
		assertTrue(offer.isFinishing());
		return AppStart.open(shadowOf(offer).getNextStartedActivityForResult(), offer);
	}
}
