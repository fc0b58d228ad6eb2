/*
 * Robolectric tests that drive Googlebilling as Unity would. Each test starts MainActivity through
 * UnityHostExample against a PlayStoreStandIn that owns and sells nothing. The tests then check
 * the messages sent to Unity, the store calls recorded, and the sign-in, leaderboard and
 * achievement classes under com.google.android.gms. settle must follow billing calls, because
 * queries and consumes finish on other threads and on the main looper.
 */
package com.galrovel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.galrovel.helper.UnityHostExample.settle;
import static com.galrovel.helper.UnityHostExample.unityMessages;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreStandIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.googlebilling.helper.IabHelperTest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglebillingTest {
	ActivityController<MainActivity> controller;
	PlayStoreStandIn store;

	@Before
	public void setUp() throws Exception {
		controller = UnityHostExample.start();
		store = UnityHostExample.store;
	}

	/**
	 * Takes the next activity started for a result, or null if there is none, so each screen is
	 * seen by only one call.
	 */
	IntentForResult shown() {
		return shadowOf(controller.get()).getNextStartedActivityForResult();
	}

	@Test
	public void startUpSetsBillingUpAndFindsNothingToConsume() {
		assertSame(store, Googlebilling.mHelper.getService());
		// Setup makes exactly these two store calls, in this order; no consume follows, because
		// getPurchases lists nothing.
		assertEquals(Arrays.asList("isBillingSupported", "getPurchases"), store.calls);
	}

	@Test
	public void unpaidOrUnknownProductEndsInFailure() throws Exception {
		Googlebilling.google_pay("removeads");
		Googlebilling.google_pay("gems");
		settle();
		// Unity gets failure state 1 for each name, whether the product is priced in the store or
		// not known at all.
		assertEquals(Arrays.asList("PlatformSDK.Unity_BillingCallBack 1|removeads", "PlatformSDK.Unity_BillingCallBack 1|gems"),
				unityMessages());
	}

	@Test
	public void purchaseSignedWithAnotherKeyIsRefusedAndNotConsumed() throws Exception {
		Googlebilling.google_pay("removeads");
		// Signed with a newly generated key pair, which cannot match the key Googlebilling's
		// helper holds, so verify fails.
		String data = "{\"productId\":\"com.galrovel.wallsballs.noads\",\"purchaseToken\":\"forged\"}";
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", IabHelperTest.sign(IabHelperTest.keys().getPrivate(), data));
		// This must be the request code of the flow that google_pay launched, or
		// handleActivityResult would ignore the result.
		controller.get().onActivityResult(10001, Activity.RESULT_OK, result);
		settle();
		// There are two messages: the first from the store refusing the buy intent, the second
		// from the forged result. The call list has no consumePurchase, so the forged token was
		// never consumed.
		assertEquals(2, unityMessages().size());
		assertEquals("PlatformSDK.Unity_BillingCallBack 1|removeads", unityMessages().get(1));
		assertEquals(Arrays.asList("isBillingSupported", "getPurchases", "getBuyIntent com.galrovel.wallsballs.noads"), store.calls);
	}

	@Test
	public void pricesReachUnityInOrderWithABlankForAnUnlistedOne() throws Exception {
		Googlebilling.GetOrder();
		settle();
		// Prices are joined by bars; the blank middle entry is a product that has no price in the
		// store's list.
		assertEquals(Arrays.asList("PlatformSDK.Unity_GetBillingOrderCallBack $0.99| |$4.99"), unityMessages());
	}

	@Test
	public void signInFollowsTheActivityAndTheAccount() {
		assertEquals("player@example.com", Googlebilling.mAccountName);
		Plus.signedInAccount = "other@example.com";
		Googlebilling.LoginOut();
		assertEquals("other@example.com", Googlebilling.mAccountName);
		controller.stop();
		// Cleared so the next assertion proves that onStart fills the name in again.
		Googlebilling.mAccountName = "";
		controller.start();
		assertEquals("other@example.com", Googlebilling.mAccountName);
		Googlebilling.mAccountName = "";
		Googlebilling.Login();
		assertEquals("other@example.com", Googlebilling.mAccountName);
		Plus.signedInAccount = null;
		Googlebilling.LoginOut();
		assertEquals(Googlebilling.RC_SIGN_IN, shown().requestCode);
		// Cancelling the sign-in screen must not throw; the test ends there.
		controller.get().onActivityResult(Googlebilling.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void committedScoreShowsAtTheNextSignInAndNoneIsSubmittedOffline() {
		// 700 is submitted while connected and kept as the best score. After stop the client is
		// disconnected, so 900 is never submitted and the next start still loads 700.
		Googlebilling.commit("leaderboard_hard_ranking", 700);
		Googlebilling.LoginOut();
		assertEquals(700, Googlebilling.mAccountScore);
		controller.stop();
		Googlebilling.commit("leaderboard_hard_ranking", 900);
		controller.start();
		assertEquals(700, Googlebilling.mAccountScore);
	}

	@Test
	public void leaderboardsShowWhenConnectedElseConnect() {
		Googlebilling.showLeaderboards("leaderboard_easy_ranking");
		IntentForResult leaderboards = shown();
		// While connected, showLeaderboards starts the leaderboards screen under request code 100.
		assertEquals(100, leaderboards.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
		controller.stop();
		Googlebilling.mAccountName = "";
		Googlebilling.showLeaderboards("leaderboard_easy_ranking");
		// While disconnected, it connects instead and shows nothing; the account name being filled
		// again proves the connect happened.
		assertNull(shown());
		assertEquals("player@example.com", Googlebilling.mAccountName);
	}

	@Test
	public void achievementsUnlockAddStepsAndShow() {
		Googlebilling.UnLockAchievement("achievement_stage_10");
		Googlebilling.IncrementAchievement("achievement_stage_20", "3");
		Googlebilling.ShowAchievementWin();
		// The test checks the ids these names resolve to in Googlebilling; the step count is
		// passed as text and stored as the number 3.
		assertTrue(Games.Achievements.unlocked.contains("CgkIht6pqpQJEAIQBA"));
		assertEquals(Integer.valueOf(3), Games.Achievements.steps.get("CgkIht6pqpQJEAIQBQ"));
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown().intent.getAction());
	}
}
