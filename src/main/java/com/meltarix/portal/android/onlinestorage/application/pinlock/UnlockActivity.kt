/*
 * Locks the app behind a PIN pad with optional biometric unlock, reacting only to LiveData results
 * posted by UnlockViewModel. A completed PIN goes to the view model, and the pin-check observer
 * either shows an error or continues into the app. A successful biometric prompt continues the
 * same way. Continuing forwards any captured GET_CONTENT or SEND data, either to
 * NewSmartDriveActivity or back to a caller that started this activity for a result. Logout
 * deletes all accounts and opens AuthActivity. Injection must precede view-model creation, and the
 * layout must be set before any lazy view is read.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import com.google.android.material.textview.MaterialTextView
import com.meltarix.portal.android.onlinestorage.R
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider
import com.meltarix.portal.android.onlinestorage.application.pinlock.views.PinLockChangeListener
import com.meltarix.portal.android.onlinestorage.application.pinlock.views.PinPadView
import com.meltarix.portal.android.onlinestorage.application.pinlock.views.ScreenLockIndicatorDotsView
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast
import javax.inject.Inject

/**
 * This activity is used to collect the user pin and try unlocking the app.
 */
class UnlockActivity : AppCompatActivity(), BiometricAuthenticatorCallback, PinLockChangeListener {

    /**
     * Set only for GET_CONTENT or SEND launches; otherwise the forwarded intent gets a null
     * action.
     */
    private var oldIntent: Intent? = null
    /**
     * Filled only for SEND launches, together with oldUri.
     */
    private var oldName: String? = null
    private var oldUri: Uri? = null

    private lateinit var viewModel: UnlockViewModel

    /**
     * Created on the first report that biometrics are enabled and then kept; while null, every ?.
     * call on it does nothing.
     */
    private var biometricAuthenticator: BiometricAuthenticator? = null

    @Inject
    lateinit var viewModelFactory: UnlockViewModelFactory

    @Inject
    lateinit var tracker: Tracker

    private val subTitleView: TextView by lazy { findViewById(R.id.subtitle) }
    private val pinPadView: PinPadView by lazy { findViewById(R.id.pinlock_view) }
    private val indicatorsView: ScreenLockIndicatorDotsView by lazy { findViewById(R.id.dot_indicators) }
    private val topMessageView: MaterialTextView by lazy { findViewById(R.id.message_top) }
    private val bottomMessageView: MaterialTextView by lazy { findViewById(R.id.message_bottom) }
    private val logoutView: MaterialButton by lazy { findViewById(R.id.logout) }

    // region [LiveData observers]
    private val usernameObserver = Observer<String> {
        subTitleView.text = it
    }

    /**
     * True leads to the sign-in screen and closes the lock. False leaves the user here with a
     * toast.
     */
    private val accountDataDeletionObserver = Observer<Boolean> {
        if (it) {
            startActivity(Intent(this, AuthActivity::class.java))
            finish()
        } else {
            StyledToast.make(this, R.string.lock_screen_account_deletion_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Fires after each checkBiometricAuthentication call, and onResume makes one. The prompt text
     * follows the flag before any prompt starts.
     */
    private val biometricEnabledObserver = Observer<Boolean> {

        if (!it) {
            pinPadView.hideBiometricKey()
        } else if (biometricAuthenticator == null) {
            biometricAuthenticator = BiometricAuthenticator(this)
        }

        switchAuthenticationMethod(it)

        biometricAuthenticator?.startAuthentication(this)
    }

    /**
     * A wrong PIN shows a red message, clears the entered digits and shakes the dots. A correct
     * PIN leaves the lock screen.
     */
    private val pinCheckObserver = Observer<Boolean> {
        if (!it) {
            topMessageView.text = getString(R.string.lock_screen_wrong_pin)
            topMessageView.setTextColor(
                MaterialColors.getColor(
                    topMessageView,
                    R.attr.colorError
                )
            )
            topMessageView.visibility = VISIBLE
            pinPadView.reset()
            pinPadView.shakeIndicators()
        } else {
            startAppWithIntents()
        }

        // For example, false (wrong PIN) gives VISIBLE, so logout is offered only after a failed
        // attempt.
        val visibility = if (it) INVISIBLE else VISIBLE
        bottomMessageView.visibility = visibility
        logoutView.visibility = visibility
    }

    private val pinLengthObserver = Observer<Int> {
        pinPadView.setPinLength(it)
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        HostComponentProvider.getHostComponent().inject(this)

        viewModel = ViewModelProvider(this, viewModelFactory)[UnlockViewModel::class.java]

        // Reads the launch intent before anything can unlock, so shared content is kept for
        // forwarding.
        initOldIntent()

        // Every lazy view property resolves through findViewById, so none may be read before this
        // layout is set.
        setContentView(R.layout.host_activity_unlock)
        pinPadView.setPinLockChangeListener(this)
        pinPadView.setIndicatorDotsView(indicatorsView)

        // These loads may post before the observers below attach. LiveData still hands the latest
        // value to an observer when it starts observing.
        viewModel.loadUserName()
        viewModel.loadPinLength()

        viewModel.userNameLiveData.observe(this, usernameObserver)
        viewModel.deleteAccountSuccessLiveData.observe(this, accountDataDeletionObserver)
        viewModel.biometricEnabledLiveData.observe(this, biometricEnabledObserver)
        viewModel.pinCheckLiveData.observe(this, pinCheckObserver)
        viewModel.pinLengthLiveData.observe(this, pinLengthObserver)

        logoutView.setOnClickListener { viewModel.deleteAllAccounts() }
    }

    /**
     * Keeps the launching intent and its shared content for GET_CONTENT and SEND actions.
     */
    private fun initOldIntent() {
        val intent = intent

        if (intent.action != null && intent.action == Intent.ACTION_GET_CONTENT) {
            oldIntent = intent
        }

        if (intent.action != null && intent.action == Intent.ACTION_SEND) {
            oldIntent = intent
            oldUri = intent.getParcelableExtra(Intent.EXTRA_STREAM)
            oldName = intent.getStringExtra(Intent.EXTRA_SUBJECT)
        }
    }

    private fun startAppWithIntents() {
        val newIntent = Intent(this, NewSmartDriveActivity::class.java)
        // Copies only the action; any other extras of the original intent besides the two below
        // are not forwarded.
        newIntent.action = oldIntent?.action

        oldUri?.let { newIntent.putExtra(Intent.EXTRA_STREAM, it) }
        oldName?.let { newIntent.putExtra(Intent.EXTRA_SUBJECT, it) }

        // Records the unlock before leaving, so the next screen is not locked again at once.
        viewModel.setUnlocked()

        // callingActivity is non-null only when this activity was started for a result.
        if (callingActivity == null) {
            // Not started for a result, so open the main module activity
            startActivity(newIntent)
        } else {
            // The result intent names the caller's component, so the caller receives the forwarded
            // content directly.
            newIntent.component = callingActivity
            setResult(Activity.RESULT_OK, newIntent)
        }
        finish()
    }

    private fun switchAuthenticationMethod(useBiometricAuthentication: Boolean) {
        topMessageView.text = getString(
            if (useBiometricAuthentication) R.string.lock_screen_enter_pin_biometric
            else R.string.lock_screen_enter_pin
        )
        topMessageView.setTextColor(MaterialColors.getColor(topMessageView, android.R.attr.textColorPrimary))
        topMessageView.visibility = VISIBLE
        bottomMessageView.visibility = INVISIBLE
        logoutView.visibility = INVISIBLE
        pinPadView.reset()
    }

    // region [BiometricAuthentication callback]
    override fun authenticationSucceeded() {
        startAppWithIntents()
    }

    /**
     * Posts to the main thread because view changes are only allowed there.
     */
    override fun biometricPromptCanceled() {
        runOnUiThread {
            switchAuthenticationMethod(false)
            biometricAuthenticator?.cancelAuthentication()
        }
    }

    override fun biometricPromptError(information: String) {
        runOnUiThread {
            switchAuthenticationMethod(false)
            // Runs after switchAuthenticationMethod so the error text replaces the plain PIN
            // prompt it just set.
            topMessageView.text = information
        }
    }
    // endregion

    // region [Lifecycle callbacks]
    override fun onResume() {
        super.onResume()
        tracker.callTracker(TrackerSection.PI_UNLOCK)
        // Each return to the screen re-checks availability, and the observer then starts the
        // prompt again.
        viewModel.checkBiometricAuthentication()
    }

    override fun onPause() {
        super.onPause()
        // Ends any open prompt so it does not outlive the visible screen.
        biometricAuthenticator?.cancelAuthentication()
    }
    // endregion

    // region [PinLockChangeListener]
    override fun onChanged(length: Int, pin: String) {
        topMessageView.setTextColor(MaterialColors.getColor(topMessageView, android.R.attr.textColorPrimary))
        topMessageView.visibility = INVISIBLE
        bottomMessageView.visibility = INVISIBLE
        logoutView.visibility = INVISIBLE
    }

    override fun onComplete(pin: String) {
        viewModel.checkPin(pin)
    }

    /**
     * Re-checks availability first; an authenticator is only present if biometrics were reported
     * enabled earlier.
     */
    override fun onBiometricAuthenticationRequest() {
        viewModel.checkBiometricAuthentication()
        biometricAuthenticator?.startAuthentication(this)
    }

    override fun onEmpty() {
        // Clearing all digits falls back to the PIN-only prompt text.
        switchAuthenticationMethod(false)
    }
    // endregion
}
