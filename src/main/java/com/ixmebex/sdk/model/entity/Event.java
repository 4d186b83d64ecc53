/*
 * Builds an event-report request from a primary key, network and location fields, and a trks
 * string packed by setEvents from EventBody records. Each record becomes nine comma-separated
 * values closed by a semicolon. The records are joined together, then the final semicolon is
 * removed. updatePk overwrites the primary key in place.
 */
package com.ixmebex.sdk.model.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.utils.http.params.HttpParam.Param;

import java.util.List;

public class Event extends TEntity {
    @Param(name = "pk")
    public String primaryKey;
    @Param(name = "trks")
    public String events;
    @Param(name = "net", required = true)
    public String netType;
    @Param(name = "mnc")
    public String networkOperate;
    @Param(name = "mcc")
    public String countryCode;
    @Param(name = "ip")
    public String ip;
    @Param(name = "lct")
    public String location;

    @Override
    public String getServerUrl() {
        return Constants.ServerUrls.reportEventsUrl;
    }

    @Override
    public void updatePk(String pk) {
        primaryKey = pk;
    }

    /**
     * Example: one body with eventType 1, adId 42, msg "a b" and every other field null gives
     * "1,42,,,,,,a%20b,;", which is trimmed to "1,42,,,,,,a%20b,". A null or empty list leaves
     * events as "".
     */
    public void setEvents(List<EventBody> eventBodies) {
        events = "";
        if (eventBodies != null) {
            for (EventBody eventBody : eventBodies) {
                events += (getNodeValue(eventBody.eventType) + ",");
                events += (getNodeValue(eventBody.adId) + ",");
                events += (getNodeValue(eventBody.biddingId) + ",");
                events += (getNodeValue(eventBody.creativeId) + ",");
                events += (getNodeValue(eventBody.mediaId) + ",");
                events += (getNodeValue(eventBody.mediaIndex) + ",");
                events += (getNodeValue(eventBody.timeStamp) + ",");
                // Only msg goes through Uri.encode, so commas and semicolons inside it cannot
                // break the separators.
                events += (getNodeValue(Uri.encode(eventBody.msg)) + ",");
                events += (getNodeValue(eventBody.extMessage) + ";");
            }
            // The string is non-empty only when at least one body was added, so the trim always
            // removes that body's closing semicolon.
            if (!TextUtils.isEmpty(events)) {
                events = events.substring(0, events.length() - 1);
            }
        }
    }

    private String getNodeValue(Object value) {
        // Null becomes an empty slot; any other value is turned into text by string concatenation.
        return value == null ? "" : value + "";
    }

    public static class EventBody {
        public Integer eventType;
        public Long adId;
        public Long biddingId;
        public Long creativeId;
        public Long mediaId;
        public Long mediaIndex;
        public String timeStamp;
        public String msg;
        public String extMessage;

        /**
         * Returns true for every body.
         */
        public boolean isCriticalEvent() {
            return true;
        }
    }

    public static class TrackBody {
        public String url;
        public String timeStamp;
    }

}
