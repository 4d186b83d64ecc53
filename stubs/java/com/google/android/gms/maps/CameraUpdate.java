// Stand-in for Google Maps' CameraUpdate: the centre and zoom a camera move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng mTarget;
	private final float mZoom;

	/** A null target or NaN zoom keeps the camera's current one. */
	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	LatLng target(LatLng current) {
		return mTarget != null ? mTarget : current;
	}

	float zoom(float current) {
		return Float.isNaN(mZoom) ? current : mZoom;
	}
}
