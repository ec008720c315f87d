/*
 * Builds a PIN pad from plain Buttons in code and keeps the entered digits as a string. Digit keys
 * go through addDigit and the delete key through deleteDigit. Both update the attached dots view
 * first, then report to the listener. setPinLength and setIndicatorDotsView work in either order,
 * since each pushes the current length to the dots view. The listener and the dots view are
 * optional; without them, keys still change the PIN.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.meltarix.portal.android.onlinestorage.R

/**
 * Used until setPinLength is called. It matches the dots view's own starting length of 4.
 */
private const val DEFAULT_PIN_LENGTH = 4

/**
 * Number pad for the PIN: rows 1-3, 4-6, 7-9 and a last row with the biometric key, 0 and delete.
 * The entered digits are shown by the attached [ScreenLockIndicatorDotsView].
 */
class PinPadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var pinLockChangeListener: PinLockChangeListener? = null
    private var indicatorDotsView: ScreenLockIndicatorDotsView? = null
    private var pinLength = DEFAULT_PIN_LENGTH
    private var pin = ""

    /**
     * Kept as a property rather than a local so that hideBiometricKey can reach it after init.
     */
    private val biometricKey = createKey(context.getString(R.string.pin_pad_biometric_key)) {
        pinLockChangeListener?.onBiometricAuthenticationRequest()
    }

    init {
        orientation = VERTICAL
        // Each index equals its digit, so digitKeys[1] is the 1 key. The subLists below rely on
        // this to form the rows 1-3, 4-6 and 7-9.
        val digitKeys = (0..9).map { digit -> createKey(digit.toString()) { addDigit(digit) } }
        val deleteKey = createKey(context.getString(R.string.pin_pad_delete_key)) { deleteDigit() }
        listOf(
            digitKeys.subList(1, 4),
            digitKeys.subList(4, 7),
            digitKeys.subList(7, 10),
            listOf(biometricKey, digitKeys[0], deleteKey)
        ).forEach { keys ->
            val row = LinearLayout(context)
            // Width 0 with weight 1 splits each row equally among its three keys.
            keys.forEach { row.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setPinLockChangeListener(listener: PinLockChangeListener) {
        pinLockChangeListener = listener
    }

    fun setIndicatorDotsView(dotsView: ScreenLockIndicatorDotsView) {
        indicatorDotsView = dotsView
        dotsView.setPinLength(pinLength)
        dotsView.updateDots(pin.length)
    }

    fun setPinLength(length: Int) {
        pinLength = length
        indicatorDotsView?.setPinLength(length)
        // Discards any partly entered PIN, so the new length never sees more digits than it
        // allows.
        reset()
    }

    /**
     * The key keeps its place, so the other keys don't move.
     */
    fun hideBiometricKey() {
        biometricKey.visibility = INVISIBLE
    }

    /**
     * Clears the entered digits without notifying the listener.
     */
    fun reset() {
        pin = ""
        indicatorDotsView?.updateDots(0)
    }

    fun shakeIndicators() {
        // 12dp converted to pixels; at density 3 this is 36px.
        val offset = 12 * resources.displayMetrics.density
        indicatorDotsView?.let {
            // Swings the dots right, left, right, left and back to rest within 400ms.
            ObjectAnimator.ofFloat(it, TRANSLATION_X, 0f, offset, -offset, offset, -offset, 0f)
                .setDuration(400)
                .start()
        }
    }

    private fun addDigit(digit: Int) {
        // Presses are ignored once the PIN is full, so onComplete is reported once until a delete
        // or reset frees a place.
        if (pin.length >= pinLength) {
            return
        }
        pin += digit
        indicatorDotsView?.updateDots(pin.length)
        // With length 4, the first three digits call onChanged with lengths 1 to 3, and the fourth
        // calls onComplete instead.
        if (pin.length == pinLength) {
            pinLockChangeListener?.onComplete(pin)
        } else {
            pinLockChangeListener?.onChanged(pin.length, pin)
        }
    }

    private fun deleteDigit() {
        // Delete on an empty PIN is ignored, so onEmpty comes only from the delete that removes
        // the last digit.
        if (pin.isEmpty()) {
            return
        }
        pin = pin.dropLast(1)
        indicatorDotsView?.updateDots(pin.length)
        if (pin.isEmpty()) {
            pinLockChangeListener?.onEmpty()
        } else {
            pinLockChangeListener?.onChanged(pin.length, pin)
        }
    }

    private fun createKey(label: String, onClick: () -> Unit) = Button(context).apply {
        text = label
        setOnClickListener { onClick() }
    }
}
