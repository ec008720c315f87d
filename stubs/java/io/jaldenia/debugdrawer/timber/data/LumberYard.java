package io.jaldenia.debugdrawer.timber.data;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import timber.log.Timber;

/**
 * Stand-in for the debug drawer's log store (no registry serves it): a Timber tree that keeps the
 * latest log lines in memory for the developer's log view.
 */
public final class LumberYard {

    private static final int BUFFER_SIZE = 200;
    private static LumberYard instance;

    private final Deque<String> entries = new ArrayDeque<>();

    private LumberYard() {
    }

    public static synchronized LumberYard getInstance(Context context) {
        if (instance == null) {
            instance = new LumberYard();
        }
        return instance;
    }

    public Timber.Tree tree() {
        return new Timber.DebugTree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                addEntry(tag + ": " + message);
            }
        };
    }

    private synchronized void addEntry(String entry) {
        entries.addLast(entry);
        if (entries.size() > BUFFER_SIZE) {
            entries.removeFirst();
        }
    }

    public synchronized List<String> bufferedLogs() {
        return new ArrayList<>(entries);
    }
}
