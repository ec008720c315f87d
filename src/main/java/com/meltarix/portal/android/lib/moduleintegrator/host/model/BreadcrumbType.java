/*
 * Kind of a breadcrumb; GenericBreadcrumb always reports DEFAULT.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

public enum BreadcrumbType {
    DEFAULT, HTTP, NAVIGATION, USER
}
