/*
 * One instance per process; each tree() call makes a new DebugTree.
 */
package io.jaldenia.debugdrawer.timber.data;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for the debug drawer's log store (no registry serves it): its tree logs to logcat, as
 * no drawer shows the lines here.
 */
public final class LumberYard {

    private static LumberYard instance;

    private LumberYard() {
    }

    public static synchronized LumberYard getInstance(Context context) {
        if (instance == null) {
            instance = new LumberYard();
        }
        return instance;
    }

    public Timber.Tree tree() {
        return new Timber.DebugTree();
    }
}
