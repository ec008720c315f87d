/*
 * Built by module code and passed to CrashReporter.addBreadcrumb, which reads it through the
 * getters; every field is set once, at construction.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * A step recorded for crash reports, independent of the crash reporting service. Timestamped when
 * created; level INFO, type DEFAULT.
 */
public class GenericBreadcrumb {

    /**
     * Set when the object is built, not when the reporter receives it, so a breadcrumb added later
     * still carries the earlier time.
     */
    private final Date timestamp = new Date();
    private final String message;
    private final String category;
    /**
     * The map is kept by reference without a copy, so later changes to the caller's map show up
     * here; the two-argument constructor passes an immutable empty map, never null.
     */
    private final Map<String, String> data;

    public GenericBreadcrumb(String message, String category) {
        this(message, category, Collections.emptyMap());
    }

    public GenericBreadcrumb(String message, String category, Map<String, String> data) {
        this.message = message;
        this.category = category;
        this.data = data;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public BreadcrumbLevel getLevel() {
        return BreadcrumbLevel.INFO;
    }

    public BreadcrumbType getType() {
        return BreadcrumbType.DEFAULT;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }

    public Map<String, String> getData() {
        return data;
    }
}
