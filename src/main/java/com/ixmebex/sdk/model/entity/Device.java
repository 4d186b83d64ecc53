/*
 * Reads hardware, screen, identifier and network facts from Android system services into public
 * string fields, which EntityProducer copies into request entities. getDevice builds a new
 * snapshot on every call and leaves a field null when its source gives nothing. getLocation is
 * separate: it reads a last known position and returns it as a "longitude,latitude" string.
 * getPixelMetric formats the screen size for getDevice.
 */
package com.ixmebex.sdk.model.entity;

import android.Manifest.permission;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ixmebex.sdk.utils.common.AndroidIdUtils;
import com.ixmebex.sdk.utils.common.ImeiUtils;
import com.ixmebex.sdk.utils.common.IpUtils;
import com.ixmebex.sdk.utils.common.PermissionUtils;

public class Device {
    public String model;
    public String release;
    public String metrix;
    public String dpi;
    public String xdpi;
    public String ydpi;
    public String mac;
    public String imei;
    public String androidId;
    public String netType;
    public String countryCode;
    public String networkOperate;
    public String ip;
    public String clientId;

    public static Device getDevice(Context context) {
        Device device = new Device();
        device.model = Build.MODEL;
        // release holds "Android " followed by the platform release string.
        device.release = "Android " + Build.VERSION.RELEASE;
        device.metrix = getPixelMetric(context);
        // densityDpi is an int, while xdpi and ydpi are floats, so dpi reads like "420" and xdpi
        // like "403.4".
        device.dpi = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
        device.xdpi = String.valueOf(context.getResources().getDisplayMetrics().xdpi);
        device.ydpi = String.valueOf(context.getResources().getDisplayMetrics().ydpi);

        device.imei = ImeiUtils.getImei(context);
        device.androidId = AndroidIdUtils.getAndroidId(context);

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getTypeName gives a name such as "WIFI" or "MOBILE"; with no active network netType
        // stays null, although net is marked required in ClientInfo and Event.
        device.netType = networkInfo != null ? networkInfo.getTypeName() : null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorStr = telephonyManager.getSimOperator();
        // The SIM operator string is the country code followed by the network code, so "23410"
        // gives countryCode "234" and networkOperate "10". Only two network digits are kept, so a
        // six-digit value drops its last digit. A shorter or empty string leaves both fields null.
        if (simOperatorStr.length() >= 5) {
            String countryCode = simOperatorStr.substring(0, 3);
            String networkOperate = simOperatorStr.substring(3, 5);
            device.countryCode = countryCode;
            device.networkOperate = networkOperate;
        }

        device.ip = IpUtils.getIp(context);
        return device;
    }

    public static String getLocation(Context context) {
        Location location = null;
        // Any exception from the location service, such as a permission failure, is printed and
        // leaves location null.
        try {

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            //Permission judgment
            if (PermissionUtils.hasPermission(context, permission.ACCESS_FINE_LOCATION)) {	//fine
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else if (PermissionUtils.hasPermission(context, permission.ACCESS_COARSE_LOCATION)){	//coarse
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null location gives "0.0,0.0". Longitude comes first in the result.
        double longitude = 0;
        double latitude = 0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        return longitude + "," + latitude;
    }

    /**
     * Get screen pixels
     */
    private static String getPixelMetric(Context context) {
        String pixelMetric = "";
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = 0, height = 0;
        // When the metrics are null the result is "", otherwise for example "1080x2340".
        if (displayMetrics != null) {
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
            pixelMetric = width + "x" + height;
        }
        return pixelMetric;
    }
}
