// Stand-in for Google Maps' Marker: what a marker was given, and its info window shown by the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap mMap;
	private final MarkerOptions mOptions;

	/** Stand-in only: made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public String getTitle() {
		return mOptions.title;
	}

	public String getSnippet() {
		return mOptions.snippet;
	}

	/** Stand-in only: the icon the map shows in the marker's row (may be null). */
	public BitmapDescriptor getIcon() {
		return mOptions.icon;
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}
}
