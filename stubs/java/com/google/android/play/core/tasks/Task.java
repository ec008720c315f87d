/*
 * Listeners run at once on the caller's thread, not on Play Core's main thread.
 */
package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's Task (play-core 1.x is not served): a task that is already complete
 * when it is handed out, so its listeners run at once.
 */
public final class Task<T> {

    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> completed(T result) {
        return new Task<>(result, null);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
