package com.meltarix.portal.android.onlinestorage.mvp;

import androidx.annotation.NonNull;

/**
 * A view that gets its presenter from
 * {@link com.meltarix.portal.android.onlinestorage.injection.PresenterProvider}.
 */
public interface MvpView {

    /**
     * The key the presenter is kept under.
     */
    @NonNull
    PresenterId getPresenterId();

    /**
     * Makes the presenter when none is kept under the id yet.
     */
    @NonNull
    Presenter<?> createPresenter();
}
