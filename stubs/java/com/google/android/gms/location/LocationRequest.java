// Stand-in for Google Play services' LocationRequest (Play services are not served here).
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long fastestInterval = 600000;
	float smallestDisplacement = 0;
	int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}

	/**
	 * Any int is kept here, while Play services rejects an unknown priority with
	 * IllegalArgumentException.
	 */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
