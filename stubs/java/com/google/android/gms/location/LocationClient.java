// Stand-in for Google Play services' LocationClient: connects at once (onConnected comes on the
// main looper) and hands on the LocationManager's locations.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;

public class LocationClient implements GooglePlayServicesClient {
	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<android.location.LocationListener> mUpdates = new ArrayList<android.location.LocationListener>();
	private boolean mConnected;
	private boolean mConnecting;

	private final Runnable mConnect = new Runnable() {
		public void run() {
			mConnecting = false;
			mConnected = true;
			mCallbacks.onConnected(null);
		}
	};

	/**
	 * failedListener is dropped and no failure is ever reported, whereas Play services call
	 * onConnectionFailed when connecting fails.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public void connect() {
		if (!mConnected && !mConnecting) {
			mConnecting = true;
			mHandler.post(mConnect);
		}
	}

	public void disconnect() {
		mHandler.removeCallbacks(mConnect);
		mConnecting = false;
		mConnected = false;
		LocationManager lm = locationManager();
		for (android.location.LocationListener l : mUpdates) {
			lm.removeUpdates(l);
		}
		mUpdates.clear();
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** The newer of the GPS and network providers' last known locations, or null. */
	public Location getLastLocation() {
		// This works before onConnected, unlike Play services' LocationClient, which throws
		// IllegalStateException when not connected.
		LocationManager lm = locationManager();
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null || (net != null && net.getTime() > gps.getTime())) {
			return net;
		}
		return gps;
	}

	/** Hands the last location to the listener at once, then each new one the system reports. */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		final Location last = getLastLocation();
		if (last != null) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mConnected) {
						listener.onLocationChanged(last);
					}
				}
			});
		}
		android.location.LocationListener forward = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.fastestInterval,
				request.smallestDisplacement, forward, Looper.getMainLooper());
		mUpdates.add(forward);
	}

	private LocationManager locationManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
}
