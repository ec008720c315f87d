/*
 * Wraps a Command in an RxJava Single: nothing runs until subscription, each subscription runs
 * doCommand again, and a thrown CommandException reaches the subscriber as onError on the main
 * thread.
 */
package com.meltarix.portal.android.lib.commands;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs commands off the main thread and hands their result or failure back on it.
 */
public class RxCommandExecutor {

    /**
     * Runs when subscribed to, on the io scheduler; the command must not return null.
     */
    public <T> Single<T> execute(Command<T> command) {
        return Single.fromCallable(command::doCommand)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
