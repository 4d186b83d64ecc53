// Stand-in for Google Maps' BitmapDescriptor: names the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Stand-in only: the map reads the icon to show it in a marker's row. */
	public int getResourceId() {
		return resourceId;
	}
}
