/*
 * Holds one tracking pixel: its section, its labels with spaces turned into '+', and its creation
 * time. generateDerivedEvent renders it as a URL segment whose p value is the offset from a batch
 * base time.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import com.meltarix.portal.android.lib.string.StringUtils;

public class TrackingEvent {
    private final String section;
    private final long timestamp;
    private String labels = "";

    public TrackingEvent(String section, String labels) {
        this.section = section;

        if (!StringUtils.isEmpty(labels)) {
            this.labels = labels.replace(" ", "+");
        }

        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "?n=" + section + "&" + labels + "&t=" + timestamp;
    }

    public String generateDerivedEvent(long basetimeStamp) {
        // For example, an event created at 5000 with a base of 2000 gets p=3000. A base later than
        // creation gives a negative p.
        final long pValue = timestamp - basetimeStamp;

        StringBuilder derivedEvent = new StringBuilder();
        derivedEvent.append("?");               // start-separator
        derivedEvent.append("n=").append(section);
        derivedEvent.append("&p=").append(pValue);
        if (!StringUtils.isEmpty(labels)) {
            derivedEvent.append("&").append(labels);
        }

        return derivedEvent.toString();
    }

    public boolean forceSend() {
        return labels != null && labels.contains("status=spring.CLOSED");
    }
}
