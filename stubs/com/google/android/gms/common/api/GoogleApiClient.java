// Stand-in for Google Play services' client, with no server: connect() signs in to the device's account, Plus.signedInAccount.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	public String account;

	public void connect() {
		// Reports on the calling thread before returning, unlike the real client, whose connect()
		// returns at once and calls back later.
		if (account != null) return;
		account = Plus.signedInAccount;
		if (account == null) {
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
		} else {
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}
}
