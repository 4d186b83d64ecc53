/*
 * Carries the device and app description that EntityProducer.produceClientInfo fills from a Device
 * snapshot, the app id, the build brand and the phone user agent. Each public field is bound to a
 * short wire name by @Param or @Key, and TEntity adds the shared format, version and timestamp
 * fields. getServerUrl sends this entity to the init URL.
 */
package com.ixmebex.sdk.model.entity;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.utils.http.params.HttpParam.Param;
import com.ixmebex.sdk.utils.http.params.Json.Key;

/**
 * Device and app details sent to the init URL. Fields marked required must be set before the
 * request is built.
 */
public class ClientInfo extends TEntity {
    @Param(name = "appid")
    public String appId;
    @Param(name = "bn")
    public String brand;
    @Param(name = "mn", required = true)
    public String model;
    @Param(name = "os", required = true)
    public String release;
    @Param(name = "rs")
    public String metrix;
    @Param(name = "dpi")
    public String dpi;
    @Param(name = "xdpi")
    public String xdpi;
    @Param(name = "ydpi")
    public String ydpi;
    @Param(name = "mac", required = true)
    public String mac;
    @Param(name = "imei", required = true)
    public String imei;
    @Param(name = "anid", required = true)
    public String androidId;
    @Param(name = "net", required = true)
    public String netType;
    @Param(name = "mnc")
    public String networkOperate;
    @Param(name = "mcc")
    public String countryCode;
    @Param(name = "ip")
    public String ip;
    @Param(name = "ua", required = true)
    public String userAgent;
    @Param(name = "ctmid", required = true)
    public String clientId;
    /**
     * pk and pubk carry the Json Key annotation instead of Param, so they are mapped like
     * TEntity's errcode and status rather than like the request params above; produceClientInfo
     * sets neither.
     */
    @Key(name = "pk")
    public String primaryKey;
    @Key(name = "pubk")
    public String publicKey;

    @Override
    public String getServerUrl() {
        return Constants.ServerUrls.initUrl;
    }

    /**
     * Unlike Event and InstalledApp, this entity ignores the key passed to updatePk, so primaryKey
     * is never changed through this hook.
     */
    @Override
    public void updatePk(String pk) {
        //Did not use
    }
}
