// Stand-in for Google Play services' ConnectionResult (Play services are not served here).
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
