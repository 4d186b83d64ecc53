/*
 * Builds the request entities Ad, ClientInfo, Event and InstalledApp. Each one is stamped with
 * device facts, the primary key or app id from SdkController, format "json", version "1" and the
 * current time in milliseconds. Every producer calls SdkController.getInstance(), and all but
 * produceInstalledApp read its context for the device snapshot, so the controller must hold a
 * context first. The caller fills the payload fields such as events or installedApps afterwards.
 */
package com.ixmebex.sdk.model.entity;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.Common;
import com.ixmebex.sdk.controller.SdkController;

import java.lang.ref.SoftReference;

public class EntityProducer {

    /**
     * A SoftReference lets the garbage collector clear the cached device under memory pressure;
     * getDevice then builds a new one.
     */
    private static SoftReference<Device> sDeviceSoft;

    /**
     * Returns the device held by the soft reference if it is set and not cleared. Otherwise it
     * builds a new snapshot through Device.getDevice.
     */
    private static Device getDevice(Context context) {
        Device device = sDeviceSoft != null ? sDeviceSoft.get() : null;
        if (device == null) {
            device = Device.getDevice(context);
        }
        return device;
    }

    /**
     * Get the rotation of the screen from its "natural" orientation.
     * The returned value may be Surface.ROTATION_0 (no rotation), ROTATION_90, ROTATION_180, or ROTATION_270.
     */
    private static int getRotation(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    public static com.ixmebex.sdk.model.entity.Ad produceAd(String adId) {
        Device device = getDevice(SdkController.getInstance().getContext());
        com.ixmebex.sdk.model.entity.Ad ad = new com.ixmebex.sdk.model.entity.Ad();
        ad.adId = adId;
        // The primary key is copied only after AdManager.HAS_INIT is true, so an ad produced
        // before init has a null primaryKey.
        if (AdManager.HAS_INIT) {
            ad.primaryKey = SdkController.getInstance().getPrimaryKey();
        }
        ad.maxPlayTime = 15;
        ad.netType = device.netType;
        ad.networkOperate = device.networkOperate;
        ad.countryCode = device.countryCode;
        ad.metrix = device.metrix;
        ad.ip = device.ip;
        // Location is "latitude,longitude" taken from Common's static fields, not from
        // Device.getLocation.
        ad.location = Common.Latitude + "," + Common.Longitude;
        ad.timeStamp = System.currentTimeMillis();
        ad.format = "json";
        ad.version = "1";
        return ad;
    }

    /**
     * Sets no primaryKey or publicKey, because this is the entity sent to the init URL; every
     * device field is copied across.
     */
    public static com.ixmebex.sdk.model.entity.ClientInfo produceClientInfo() {
        Device device = getDevice(SdkController.getInstance().getContext());
        ClientInfo clientInfo = new com.ixmebex.sdk.model.entity.ClientInfo();
        clientInfo.appId = SdkController.getInstance().getAppId();
        clientInfo.brand = Build.BRAND;
        clientInfo.model = device.model;
        clientInfo.release = device.release;
        clientInfo.metrix = device.metrix;
        clientInfo.dpi = device.dpi;
        clientInfo.xdpi = device.xdpi;
        clientInfo.ydpi = device.ydpi;
        clientInfo.mac = device.mac;
        clientInfo.imei = device.imei;
        clientInfo.androidId = device.androidId;
        clientInfo.netType = device.netType;
        clientInfo.networkOperate = device.networkOperate;
        clientInfo.countryCode = device.countryCode;
        clientInfo.ip = device.ip;
        clientInfo.timeStamp = System.currentTimeMillis();
        clientInfo.format = "json";
        clientInfo.version = "1";
        clientInfo.userAgent = AdManager.getPhoneUA();
        return clientInfo;
    }

    /**
     * Unlike produceAd, this reads the primary key without checking HAS_INIT. The events string
     * stays unset until the caller runs setEvents.
     */
    public static Event produceEvent() {
        Device device = getDevice(SdkController.getInstance().getContext());
        Event event = new Event();
        event.primaryKey = SdkController.getInstance().getPrimaryKey();
        event.netType = device.netType;
        event.networkOperate = device.networkOperate;
        event.countryCode = device.countryCode;
        event.ip = device.ip;
        event.location = Common.Latitude + "," + Common.Longitude;
        event.timeStamp = System.currentTimeMillis();
        event.format = "json";
        event.version = "1";
        return event;
    }

    /**
     * Needs no device snapshot; the caller fills the app list afterwards through setInstalledApps.
     */
    public static InstalledApp produceInstalledApp() {
        InstalledApp installedApp = new InstalledApp();
        installedApp.primaryKey = SdkController.getInstance().getPrimaryKey();
        installedApp.timeStamp = System.currentTimeMillis();
        installedApp.format = "json";
        installedApp.version = "1";
        return installedApp;
    }
}
