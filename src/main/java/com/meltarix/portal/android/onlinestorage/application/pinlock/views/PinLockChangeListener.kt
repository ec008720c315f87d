/*
 * Callbacks from PinPadView. Every digit or delete press that changes the PIN triggers exactly one
 * of onChanged, onComplete or onEmpty.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock.views

/**
 * Receives the input of a [PinPadView].
 */
interface PinLockChangeListener {

    /**
     * A key changed the entered PIN, which is not complete yet.
     */
    fun onChanged(length: Int, pin: String)

    /**
     * The entered PIN reached the expected length.
     */
    fun onComplete(pin: String)

    fun onBiometricAuthenticationRequest()

    /**
     * The last digit was deleted.
     */
    fun onEmpty()
}
