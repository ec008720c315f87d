/*
 * Keeps one process-wide host component. Call init before reading it: init builds the component
 * from the application and stores it, and getHostComponent hands it out. Callers that may run
 * earlier check isComponentReady first.
 */
package com.meltarix.portal.android.onlinestorage.application.injection;

import android.app.Application;

import com.meltarix.portal.android.onlinestorage.application.injection.module.HostModule;

/**
 * Holds the host graph. The component is stored before anything in it is built, because
 * FileHostApi's constructor asks for it while the application is being injected.
 */
public final class HostComponentProvider {

    /**
     * Volatile, so a component that init assigns on one thread is seen by readers on other
     * threads. It stays null until init has run.
     */
    private static volatile HostComponent hostComponent;

    private HostComponentProvider() {
    }

    public static void init(Application application) {
        hostComponent = DaggerHostComponent.builder()
                .hostModule(new HostModule(application))
                .build();
    }

    /**
     * Returns null before init.
     */
    public static HostComponent getHostComponent() {
        return hostComponent;
    }

    public static boolean isComponentReady() {
        return hostComponent != null;
    }
}
