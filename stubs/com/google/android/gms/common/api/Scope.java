// Stand-in for Google Play services' OAuth scope: no server behind it.
package com.google.android.gms.common.api;

public class Scope {
}
