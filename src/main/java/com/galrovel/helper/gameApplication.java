/*
 * Reads GAME_ID and CHANNEL_ID from the application's manifest metadata into static fields when
 * the process starts.
 */
package com.galrovel.helper;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class gameApplication extends Application {

	public static String gameID;
	public static String channelID;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// String.valueOf turns a missing key into the text "null" and a numeric value into its
			// digits.
			gameID = String.valueOf(meta.get("GAME_ID"));
			channelID = String.valueOf(meta.get("CHANNEL_ID"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
