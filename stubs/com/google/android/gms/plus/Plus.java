// Stand-in for Google+ sign-in, with no server: the device's account is whatever the setup puts in signedInAccount.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope();
	public static String signedInAccount;

	public static final class AccountApi {
		public static String getAccountName(GoogleApiClient client) {
			return client.account;
		}

		public static void clearDefaultAccount(GoogleApiClient client) {
			client.account = null;
		}
	}
}
