/*
 * Writes an error message to the Android log under the tag Helper.
 */
package com.galrovel.helper;

import android.util.Log;

public class Logger {

	public static void LogError(String message)
	{
		Log.e("Helper", message);
	}
}
