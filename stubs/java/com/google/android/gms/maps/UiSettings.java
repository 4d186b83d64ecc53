// Stand-in for Google Maps' UiSettings: whether the map shows its zoom buttons.
package com.google.android.gms.maps;

public final class UiSettings {
	private final GoogleMap mMap;
	boolean zoomControlsEnabled = true;

	UiSettings(GoogleMap map) {
		mMap = map;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		mMap.showCamera();
	}
}
