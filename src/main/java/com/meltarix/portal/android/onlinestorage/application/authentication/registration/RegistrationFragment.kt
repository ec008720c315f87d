/*
 * Shows the sign-up web page in a WebView and hands the new credentials back to AuthActivity. The
 * page reports username and password through a JavaScript interface, which stores them in email
 * and password. They are passed to AuthActivity.onRegistrationFinished when the page navigates to
 * the close action URL, or when the toolbar close button is pressed with both values non-empty.
 * Links marked target=_blank open in a custom tab instead of the WebView, and page progress drives
 * the progress bar. Views are bound in onCreateView and configured and loaded in onViewCreated, so
 * the lateinit fields are set before use.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.registration

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.onlinestorage.R
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher

import kotlin.jvm.JvmStatic

import timber.log.Timber

class RegistrationFragment : Fragment() {

    private lateinit var webView: WebView

    private lateinit var progressBar: ProgressBar

    private lateinit var toolbar: Toolbar

    // we just store credentials here to propagate them to the activity
    var email: String? = null

    /**
     * Set together with email by the JavaScript interface callback; it stays null until the page
     * reports credentials.
     */
    var password: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_login_registration, container, false)
        findViews(view)
        return view
    }

    private fun findViews(view: View) {
        webView = view.findViewById(R.id.registration_webview)
        progressBar = view.findViewById(R.id.progress_bar)
        toolbar = view.findViewById(R.id.toolbar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpToolbar(toolbar)

        prepareWebView(webView)

        loadContent(webView)
    }

    private fun loadContent(webView: WebView) {
        val configuredSignUpUrl = ComponentProvider.getApplicationComponent()
            .registrationConfig
            .registrationUrl
        // Use a fallback url to ensure starting the activity will never crash.
        val url = configuredSignUpUrl ?: getString(R.string.signup_url)
        webView.loadUrl(url, additionalHeaders)
    }

    /**
     * Built fresh on each access, so the header is read with the current context; requireContext
     * throws if the fragment is detached.
     */
    private val additionalHeaders: Map<String, String>
        get() {
            val headers = HashMap<String, String>()
            headers["X-UI-APP"] = HeaderProvider(requireContext()).xuiAppHeader
            return headers
        }

    @SuppressLint("SetJavaScriptEnabled")
    private fun prepareWebView(webView: WebView) {
        val webSettings = webView.settings
        // With JavaScript on, the page can call the interface registered below; file access stays
        // off for every page loaded here.
        webSettings.javaScriptEnabled = true

        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowFileAccess = false

        webSettings.userAgentString =
            generateUserAgentString(webSettings.userAgentString)

        // Called from page script with the username and password; the crash breadcrumb records
        // only whether the username is empty, not the values.
        val javascriptInterface = RegistrationWebInterface { username, password ->
            val breadcrumb = GenericBreadcrumb(
                "Registration credentials, username isEmpty: " + username.isEmpty(),
                "ACLOUD-3110"
            )
            CrashInfo.addBreadcrumb(breadcrumb)
            this.email = username
            this.password = password
        }

        webView.addJavascriptInterface(
            javascriptInterface,
            REG_FINISHED_JAVASCRIPT_INTERFACE_NAME
        )

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                updateProgress(progressBar, newProgress)
            }
        }

        webView.webViewClient = CustomWebViewClient()
    }

    private inner class CustomWebViewClient : WebViewClient() {

        /**
         * Checking at page start catches the close URL before it loads, since its .invalid host is
         * reserved and cannot resolve. Missing credentials are passed on as empty strings.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (matchesCloseUri(url)) {
                Timber.d("onPageStarted: user finished the welcome screen")
                val username = email ?: ""
                val password = password ?: ""
                onRegistrationFinished(username, password)
            }
        }

        /**
         * String overload used by older platform versions; both overloads apply the same
         * target=_blank rule, and returning true keeps the WebView from also loading the link.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (matchesTargetBlankUri(url)) {
                Timber.d("matchesTargetBlankUri %s", url)

                CustomTabsLauncher().launch(url, requireActivity())

                return true
            }

            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            if (matchesTargetBlankUri(url)) {
                Timber.d("matchesTargetBlankUri %s", request.url)

                CustomTabsLauncher().launch(url, requireActivity())

                return true
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        private fun matchesTargetBlankUri(url: String?): Boolean {
            return url?.contains(TARGET_BLANK_QUERY_PARAMETER) == true
        }

        private fun matchesCloseUri(url: String?): Boolean {
            // Prefix match, so further query parameters after the action are still accepted.
            return url?.startsWith(
                "https://mobileapp.action.invalid/" +
                        "?mobileAction=mobile:registration:close"
            ) == true
        }
    }

    private fun updateProgress(progressBar: ProgressBar, newProgress: Int) {
        // The bar hides only at exactly 100; at 99 it stays visible.
        val visible = newProgress != 100
        progressBar.progress = newProgress
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setUpToolbar(toolbar: Toolbar) {
        toolbar.setNavigationIcon(R.drawable.cloud_ic_action_close)
        toolbar.title = getString(R.string.sign_up)
        toolbar.setNavigationOnClickListener { closeRegistration() }
    }

    /**
     * Closing counts as a finished registration when the page has already reported both
     * credentials; otherwise the fragment is popped off the back stack.
     */
    private fun closeRegistration() {
        val email = this.email
        val password = this.password

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            onRegistrationFinished(email!!, password!!)
        } else {
            onRegistrationCanceled()
        }
    }

    private fun onRegistrationCanceled() {
        fragmentManager?.popBackStack()
    }

    private fun onRegistrationFinished(username: String, password: String) {
        (activity as AuthActivity).onRegistrationFinished(username, password)
    }

    private fun generateUserAgentString(userAgentString: String?): String? {
        return userAgentString
    }

    companion object {

        /**
         * Page script reaches the interface object under this name, so it must match the name the
         * sign-up page calls.
         */
        const val REG_FINISHED_JAVASCRIPT_INTERFACE_NAME = "MaM_Mail_App"
        const val TARGET_BLANK_QUERY_PARAMETER = "target=_blank"

        @JvmStatic
        fun newInstance(): RegistrationFragment {
            return RegistrationFragment()
        }
    }
}
