/*
 * Walks a throwable's cause chain, testing the class at each link.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

/**
 * Questions about an exception and its causes.
 */
class ThrowableHelper {
    companion object {
        /**
         * True if the throwable or any throwable in its cause chain is an instance of [causeClass].
         */
        fun containsCause(throwable: Throwable?, causeClass: Class<out Throwable>): Boolean {
            // A null throwable skips the loop and returns false.
            var current = throwable
            while (current != null) {
                // isInstance also matches subclasses; e.g. asking for IOException finds a
                // SocketTimeoutException cause.
                if (causeClass.isInstance(current)) {
                    return true
                }
                // A throwable that is its own cause ends the chain.
                current = current.cause.takeIf { it !== current }
            }
            return false
        }
    }
}
