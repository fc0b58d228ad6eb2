/*
 * Sends messages to Unity, every one addressed to the scene object PlatformSDK. A billing result
 * goes as the state and the product joined by a bar, so state 1 for product gems arrives as
 * 1|gems.
 */
package com.galrovel.helper;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class U3dPlugin {

	static final String CALLBACK_OBJECT = "PlatformSDK";

	public static Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}

	public static void SendMessage(String method, String message)
	{
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, method, message);
	}

	public static void Android_BillingCallBack(String state, String product)
	{
		SendMessage("Unity_BillingCallBack", state + "|" + product);
	}

	public static void Android_GetBillingOrderCallBack(String prices)
	{
		SendMessage("Unity_GetBillingOrderCallBack", prices);
	}
}
