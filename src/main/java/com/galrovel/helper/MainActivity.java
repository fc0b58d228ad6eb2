/*
 * Unity's player activity that passes its create, start, stop and activity-result events on to
 * Googlebilling, each after the superclass call. Billing, sign-in and the screens they start for a
 * result therefore follow this activity's life.
 */
package com.galrovel.helper;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Googlebilling.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Googlebilling.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Googlebilling.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Googlebilling.onActivityResult(requestCode, resultCode, data);
	}
}
