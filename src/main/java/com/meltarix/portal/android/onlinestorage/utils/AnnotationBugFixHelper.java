/*
 * A static-only helper with a private constructor. loadAnnotationClasses walks a fixed array of
 * two annotation classes and forces each one to load and initialise, so its caller decides which
 * thread performs the first load.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.greenrobot.eventbus.Subscribe;

/**
 * Loads the annotation classes that are read by reflection (Jackson, EventBus) on the main thread
 * at start, before any worker thread reads them: some Android versions fail when the first load of
 * an annotation class happens on two threads at once.
 */
public final class AnnotationBugFixHelper {

    private AnnotationBugFixHelper() {
    }

    public static void loadAnnotationClasses() {
        for (Class<?> annotationClass : new Class<?>[]{JsonProperty.class, Subscribe.class}) {
            try {
                // Passing true for initialize runs static initialisation now, through each class's
                // own loader.
                Class.forName(annotationClass.getName(), true, annotationClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Rethrown unchecked, so a load failure stops the caller instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
    }
}
