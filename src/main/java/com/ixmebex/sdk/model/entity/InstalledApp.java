/*
 * Builds the installed-app report: the primary key plus an insl string that setInstalledApps
 * builds from App records, sent to the installed-apps URL. updatePk overwrites the key in place.
 */
package com.ixmebex.sdk.model.entity;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.utils.http.params.HttpParam.Param;

import java.util.List;

public class InstalledApp extends TEntity {
    @Param(name = "pk")
    public String primaryKey;
    @Param(name = "insl", required = true)
    public String installedApps;

    @Override
    public String getServerUrl() {
        return Constants.ServerUrls.installedAppsUrl;
    }

    @Override
    public void updatePk(String pk) {
        primaryKey = pk;
    }

    /**
     * Each app adds "packageName,versionName,versionCode;", for example "com.example.app,2.1,21;".
     * Unlike Event.setEvents, the trailing semicolon is kept. A null list leaves "", and a null
     * name shows up as "null".
     */
    public void setInstalledApps(List<App> apps) {
        installedApps = "";
        if (apps != null) {
            for (App app : apps) {
                installedApps += (app.packageName + ",");
                installedApps += (app.versionName + ",");
                installedApps += (app.versionCode + ";");
            }
        }
    }

    public static class App {
        public String packageName;
        public String versionName;
        public int versionCode;
    }
}
