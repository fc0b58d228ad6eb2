/*
 * Tests IabHelper's signature check with freshly generated RSA keys, and its setup when the bind
 * action cannot be bound. keys and sign are also used by GooglebillingTest to forge a purchase.
 */
package com.googlebilling.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	public static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// Each call makes a new pair, so two calls never share a key; the wrong-key case relies on
		// this.
		return generator.generateKeyPair();
	}

	public static String sign(PrivateKey key, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes());
		// Encoded with Base64.DEFAULT, the same form verify decodes.
		return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
	}

	@Test
	public void purchaseDataVerifiesOnlyWithItsSignatureUnderTheHelpersKey() throws Exception {
		KeyPair keys = keys();
		IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		String data = "{\"productId\":\"gems\",\"purchaseToken\":\"t\"}";
		// One valid case, then three failures: changed data, a signature made with another key,
		// and a null signature, which verify must turn into false rather than an exception.
		assertTrue(helper.verify(data, sign(keys.getPrivate(), data)));
		assertFalse(helper.verify(data.replace("gems", "gold"), sign(keys.getPrivate(), data)));
		assertFalse(helper.verify(data, sign(keys().getPrivate(), data)));
		assertFalse(helper.verify(data, null));
	}

	@Test
	public void setupFailsWhenTheStoreCannotBeBound() {
		// Robolectric then makes bindService return false for this action, the path where
		// startSetup answers at once.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		final List<IabResult> results = new ArrayList<IabResult>();
		// An empty key does no harm here, because verify is never reached.
		new IabHelper(RuntimeEnvironment.getApplication(), "").startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				results.add(result);
			}
		});
		// The listener ran exactly once, before startSetup returned.
		assertEquals(1, results.size());
		assertTrue(results.get(0).isFailure());
	}
}
