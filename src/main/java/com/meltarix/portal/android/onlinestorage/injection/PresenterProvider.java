/*
 * Maps each PresenterId to one presenter, created lazily through the view's own createPresenter on
 * the first request. Both methods synchronize on this provider, so two views asking for the same
 * id at once still share one presenter. killPresenter removes the entry and detaches the view from
 * it.
 */
package com.meltarix.portal.android.onlinestorage.injection;

import com.meltarix.portal.android.onlinestorage.mvp.MvpView;
import com.meltarix.portal.android.onlinestorage.mvp.Presenter;
import com.meltarix.portal.android.onlinestorage.mvp.PresenterId;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps presenters across view recreation (for example a rotation): a view gets the presenter kept
 * under its id, or a new one it creates, until the view kills it when it leaves for good.
 */
public class PresenterProvider {

    /**
     * A HashMap, so PresenterId's equals and hashCode decide which views share a presenter.
     */
    private final Map<PresenterId, Presenter<?>> presenters = new HashMap<>();

    public synchronized Presenter<?> getPresenter(MvpView view) {
        PresenterId id = view.getPresenterId();
        Presenter<?> presenter = presenters.get(id);
        if (presenter == null) {
            presenter = view.createPresenter();
            presenters.put(id, presenter);
        }
        return presenter;
    }

    /**
     * The next getPresenter for this id creates a new presenter.
     */
    public synchronized void killPresenter(MvpView view) {
        // Killing an id that has no presenter does nothing.
        Presenter<?> presenter = presenters.remove(view.getPresenterId());
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
