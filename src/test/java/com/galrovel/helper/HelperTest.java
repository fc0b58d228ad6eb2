/*
 * Robolectric tests of Helper's static queries (platform type, manifest ids, SIM operator, version
 * and network state) and of Googlebilling.Exit, each run after UnityHostExample has started
 * MainActivity.
 */
package com.galrovel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = UnityHostExample.start().get();
	}

	@Test
	public void platformTypeCanBeSet() {
		assertEquals("Google", Helper.GetPlatformType());
		Helper.SetPlatformType("Amazon");
		assertEquals("Amazon", Helper.GetPlatformType());
	}

	@Test
	public void gameAndChannelIdsComeFromTheManifest() {
		assertEquals("wallsballs", Helper.GetGameID());
		assertEquals("googleplay", Helper.GetChannelID());
	}

	@Test
	public void simTypeNamesTheOperator() {
		// Each pair is a SIM operator code and the type GetSIMType should give for it; 46000,
		// 46002 and 46007 all give CM, and an unlisted code gives an empty string.
		String[][] cases = {{"46000", "CM"}, {"46002", "CM"}, {"46007", "CM"}, {"46001", "CU"}, {"46003", "CT"}, {"31026", ""}};
		for (String[] operatorAndType : cases) {
			shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operatorAndType[0]);
			assertEquals(operatorAndType[1], Helper.GetSIMType());
		}
	}

	@Test
	public void versionIsTheManifestsVersionName() {
		assertEquals("1.0", Helper.GetVersion());
	}

	@Test
	public void networkIsSeenOnlyWhenConnected() {
		assertTrue(Helper.isNetwork());
		// With the active network info cleared, isNetwork turns false, so it depends on an active
		// network being present.
		shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Helper.isNetwork());
	}

	@Test
	public void exitReachesUnity() {
		Googlebilling.Exit();
		// Exit answers Unity with 1 on Unity_ExitAppCallBack.
		assertEquals(Arrays.asList("PlatformSDK.Unity_ExitAppCallBack 1"), UnityHostExample.unityMessages());
	}
}
