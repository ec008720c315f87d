/*
 * Implemented by the work units that RxCommandExecutor runs off the main thread.
 */
package com.meltarix.portal.android.lib.commands;

/**
 * A unit of work that gives a result or fails with a CommandException.
 */
public interface Command<T> {

    T doCommand() throws CommandException;
}
