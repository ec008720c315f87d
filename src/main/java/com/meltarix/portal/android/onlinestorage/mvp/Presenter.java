/*
 * Holds a presenter's one view reference. attachView sets it, detachView clears it, and subclasses
 * read it through getView, so every use of the view has to handle null.
 */
package com.meltarix.portal.android.onlinestorage.mvp;

import androidx.annotation.Nullable;

/**
 * The logic behind a view. It outlives the view: the view attaches itself while it is shown and
 * detaches when it goes away, and it may attach again later (see
 * {@link com.meltarix.portal.android.onlinestorage.injection.PresenterProvider}).
 */
public abstract class Presenter<V> {

    @Nullable
    private V view;

    /**
     * Replaces any view attached before.
     */
    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Dropping the reference stops a presenter that outlives its view from keeping that view
     * reachable.
     */
    public void detachView() {
        view = null;
    }

    /**
     * The attached view, or null between detachView and the next attachView.
     */
    @Nullable
    protected V getView() {
        return view;
    }
}
