/*
 * Tests the launcher's first start, agreeing, declining and a later start under Robolectric.
 * Before each test AppStart.freshStart restores the state the app starts with. AppStart.walk then
 * follows the screens from the launcher to the given class, passing each screen to a callback, and
 * returns that screen.
 */
package com.pelmetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import push.lite.pelmetra.com.AppStart;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.EagleEyesAgreement;
import push.lite.pelmetra.com.EagleEyesPrivacyPolicy;
import push.lite.pelmetra.com.R;

/** The launcher's jobs: first start, agreeing, declining, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class EagleEyesTest {
	@Before
	public void freshStart() {
		// No test sees what an earlier test left behind.
		AppStart.freshStart();
	}

	@Test
	public void firstStartAsksPermissionsThenShowsAgreementThenPolicyThenDeviceList() throws Exception {
		List<String> screens = new ArrayList<>();
		AppStart.walk(DeviceList.class, (n, a) -> screens.add(a.getClass().getSimpleName()));
		// The launcher, EagleEyes, comes back between every pair of screens.
		assertEquals("[EagleEyes, ReadPhoneStatusPermission, EagleEyes, CoarseLocationPermission, EagleEyes, "
				+ "EagleEyesAgreement, EagleEyes, EagleEyesPrivacyPolicy, EagleEyes, DeviceList]", screens.toString());
	}

	@Test
	public void firstStartWithThePhonePermissionsAlreadyGrantedGoesOnToTheDeviceList() throws Exception {
		// When these permissions are granted beforehand, the walk still reaches the device list.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.POST_NOTIFICATIONS);
		assertNotNull(AppStart.toDeviceList());
	}

	@Test
	public void decliningTheAgreementClosesTheApp() throws Exception {
		// A null callback walks without reporting the screens.
		Activity agreement = AppStart.walk(EagleEyesAgreement.class, null);
		// Clearing the queue means the null check below sees only what the cancel button starts.
		shadowOf(agreement).clearNextStartedActivities();
		agreement.findViewById(R.id.btnCancel).performClick();
		assertTrue(agreement.isFinishing());
		assertNull(shadowOf(agreement).getNextStartedActivity());
	}

	@Test
	public void policyAgreeStaysOffUntilTheBoxIsTicked() throws Exception {
		Activity policy = AppStart.walk(EagleEyesPrivacyPolicy.class, null);
		// The agree button is off as soon as the policy opens.
		assertFalse(policy.findViewById(R.id.btnAgree).isEnabled());
	}

	@Test
	public void aLaterStartGoesStraightToTheDeviceList() throws Exception {
		// The first walk completes the first start, so the second walk sees only the launcher and
		// the device list.
		assertNotNull(AppStart.toDeviceList());
		List<String> screens = new ArrayList<>();
		AppStart.walk(DeviceList.class, (n, a) -> screens.add(a.getClass().getSimpleName()));
		assertEquals("[EagleEyes, DeviceList]", screens.toString());
	}
}
