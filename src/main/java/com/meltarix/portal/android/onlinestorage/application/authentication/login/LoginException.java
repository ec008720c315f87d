/*
 * Carries a LoginErrorType through the command layer so LoginPresenter can read the reason back;
 * any other failed command is shown as GENERIC_ERROR.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import com.meltarix.portal.android.lib.commands.CommandException;

/**
 * A failed login, with the reason LoginPresenter shows to the user.
 */
public class LoginException extends CommandException {

    private final LoginErrorType errorType;

    public LoginException(LoginErrorType errorType) {
        // The message is the constant's name, such as "WRONG_CREDENTIALS"; a null type throws
        // here.
        super(errorType.name());
        this.errorType = errorType;
    }

    public LoginException(LoginErrorType errorType, Throwable cause) {
        super(errorType.name(), cause);
        this.errorType = errorType;
    }

    public LoginErrorType getErrorType() {
        return errorType;
    }
}
