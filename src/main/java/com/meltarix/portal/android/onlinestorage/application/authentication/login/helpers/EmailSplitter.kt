package com.meltarix.portal.android.onlinestorage.application.authentication.login.helpers

/**
 * Splits an e-mail address at its last '@' into local part and domain.
 */
class EmailSplitter {

    /**
     * Always returns two elements; without an '@' the domain is empty.
     */
    fun split(emailAddress: String): Array<String> {
        val at = emailAddress.lastIndexOf('@')
        return if (at < 0) {
            arrayOf(emailAddress, "")
        } else {
            arrayOf(emailAddress.substring(0, at), emailAddress.substring(at + 1))
        }
    }
}
