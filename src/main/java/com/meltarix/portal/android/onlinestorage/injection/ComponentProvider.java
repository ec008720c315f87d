/*
 * Process-wide static slot for the ApplicationComponent. setApplicationComponent stores it,
 * getApplicationComponent returns it or throws while it is unset, and isReady lets code test first
 * instead of catching the exception. The field is volatile, so a component set on one thread is
 * visible to readers on any other.
 */
package com.meltarix.portal.android.onlinestorage.injection;

/**
 * Holds the file module's object graph. FileModule.onCreate creates it; nothing of the module is
 * available before.
 */
public final class ComponentProvider {

    private static volatile ApplicationComponent applicationComponent;

    private ComponentProvider() {
    }

    public static void setApplicationComponent(ApplicationComponent component) {
        applicationComponent = component;
    }

    /**
     * @throws IllegalStateException before the file module has been created
     */
    public static ApplicationComponent getApplicationComponent() {
        // Read once into a local so the null check and the return see the same value.
        ApplicationComponent component = applicationComponent;
        if (component == null) {
            throw new IllegalStateException("The file module has not been created yet");
        }
        return component;
    }

    public static boolean isReady() {
        return applicationComponent != null;
    }
}
