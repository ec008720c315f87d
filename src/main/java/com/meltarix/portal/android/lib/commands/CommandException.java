/*
 * Checked failure of Command.doCommand; RxCommandExecutor hands it to subscribers as the Single's
 * error rather than throwing it.
 */
package com.meltarix.portal.android.lib.commands;

/**
 * A command that failed.
 */
public class CommandException extends Exception {

    public CommandException() {
    }

    public CommandException(String message) {
        super(message);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
