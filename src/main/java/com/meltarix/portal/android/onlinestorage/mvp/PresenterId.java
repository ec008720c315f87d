/*
 * Wraps a string so that presenters can be stored and found by key. The only factory, fromClass,
 * uses a class name, and equals and hashCode both rely on that string alone, as hash maps require.
 */
package com.meltarix.portal.android.onlinestorage.mvp;

import androidx.annotation.NonNull;

/**
 * The key under which a presenter is kept: views with equal ids share one presenter.
 */
public final class PresenterId {

    private final String value;

    private PresenterId(String value) {
        this.value = value;
    }

    /**
     * The id of a view type, for example the view interface, so that every view of that type gets
     * the same presenter.
     */
    @NonNull
    public static PresenterId fromClass(Class<?> viewClass) {
        // getName gives the fully qualified name, so classes with the same simple name in
        // different packages get different ids.
        return new PresenterId(viewClass.getName());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PresenterId && value.equals(((PresenterId) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
