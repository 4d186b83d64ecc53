/*
 * Finds the device's last known position and checks for, or prompts the user to enable, location
 * services. getCurrentLocation asks checkLocationService first and caches its result in a static
 * field shared by every caller.
 */
package tw.com.garvalia.youbike.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import tw.com.garvalia.youbike.R;

public class LocationHelper {
	
	/**
	 * The last location found, kept across calls. When no provider is usable, getCurrentLocation
	 * returns this previous value, or null if none was ever found.
	 */
	public static Location location = null;
	
	public static Location getCurrentLocation(Context context){	
		if(context == null){
			return null;
		}
		
		if(checkLocationService(context)){
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
			Criteria criteria = new Criteria();
			// With an empty Criteria and enabledOnly set to true, only a currently enabled
			// provider is chosen; null means none is enabled.
			String provider = locationManager.getBestProvider(criteria, true);
			
			if(provider != null){
				// getLastKnownLocation may return null, which then replaces the cached value.
				location = locationManager.getLastKnownLocation(provider);
			}
		}
		
		return location;
	}

	/**
	 * The dialog is not cancelable, so only its buttons close it. The positive button just
	 * dismisses it, and the negative one opens the system location settings.
	 */
	public static void alertLocationService(final Context context){
		if(context == null){
			return;
		}
	
		final AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(R.string.msg_title);
		MyAlertDialog.setMessage(R.string.open_gps);
		
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
			}
		};		
			
		MyAlertDialog.setPositiveButton(R.string.close, null);
		MyAlertDialog.setNegativeButton(R.string.open, OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
	
	public static boolean checkLocationService(Context context) {
		HLLog.v();
		if(context == null){
			return false;
		}
	
		return locationServiceEnable(context);
	}
	
	private static boolean locationServiceEnable(Context context){
		HLLog.v();
		
		if(context == null){
			return false;
		}
		
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if(lm != null){
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			// Either the GPS or the network provider being on is enough.
			if(gps_enabled || network_enabled){
				return true;
			}
		}
		
		return false;
	}
}
