/*
 * Severity of a breadcrumb; GenericBreadcrumb always reports INFO.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

public enum BreadcrumbLevel {
    DEBUG, INFO, WARNING, ERROR, CRITICAL
}
