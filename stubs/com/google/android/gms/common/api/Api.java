// Stand-in for Google Play services' API token: no service behind it.
package com.google.android.gms.common.api;

public class Api {
}
