/*
 * Base for every request entity: shared format, version and timestamp params, errcode and status
 * mapped by Json keys, and two hooks each subclass fills, its server URL and primary-key update.
 */
package com.ixmebex.sdk.model.entity;

import com.ixmebex.sdk.utils.http.params.HttpParam.Param;
import com.ixmebex.sdk.utils.http.params.Json.Key;

public abstract class TEntity {
    @Param(name = "fmt")
    public String format;
    @Param(name = "ver")
    public String version;
    @Param(name = "ts")
    public Long timeStamp;
    @Key(name = "errcode")
    public Integer code;
    @Key(name = "status")
    public String status;

    public abstract String getServerUrl();

    public abstract void updatePk(String pk);
}
