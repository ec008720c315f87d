/*
 * The init block replaces WorkManager with a test instance whose executors run every task on the
 * calling thread. initAndDownload then starts the library with a configuration aimed at the given
 * CocosServer and polls WorkManager until the config download work ends. Every tracking call made
 * along the way is recorded in tracked.
 */
package com.meltarix.portal.android.inapppurchase

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.inapppurchase.cocos.DownloadIAPConfigWorker
import com.meltarix.portal.android.inapppurchase.tracking.ExtendedTrackingInfo
import com.meltarix.portal.android.inapppurchase.tracking.TrackAction
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.CocosServer
import java.util.concurrent.Executor

/** Wires the library as the host app does, against the CoCos stand-in, and records tracking. */
class IapTestSupport(private val server: CocosServer) {
    val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Every tracked action with its info, in call order; tests read it after initAndDownload.
     */
    val tracked = mutableListOf<Pair<TrackAction, ExtendedTrackingInfo>>()

    init {
        // Runs each task at once on the thread that submits it, so work completes without
        // background threads.
        val direct = Executor { it.run() }
        val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        // Set in init, so it is in place before initAndDownload starts any work.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(context, configuration, WorkManagerTaskExecutor(direct)))
    }

    /** Tells the connectivity listeners (WorkManager's network constraint) that the device is online. */
    private fun goOnline() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // A capabilities object with INTERNET and VALIDATED, handed to each callback as the active
        // network's state.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Only callbacks registered at this moment are notified, which is why the polling loop
        // calls goOnline again in every round.
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onAvailable(connectivity.activeNetwork!!)
            it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities)
        }
    }

    /** InAppPurchaseLibInitializer.init with the stand-in's bundle, then waits for the download work. */
    fun initAndDownload(bundleId: String): WorkInfo {
        val configuration = object : CocosConfiguration {
            override val cocosEndpointUrl = server.url()
            override val cocosBundleId = bundleId
            override val xUiAppHeader = "storageapp"
            override val defaultUserAgent = "Agent/1"
            override val cocosContext = CocosContextBuilder().setAppName("storage").setVersionName("6.3.0")
                .setVersionCode(38125).setAppBrand(AppBrand.MAILCOM).setLanguage("en").setDeviceType("Phone")
                .setOsVersion(35).setManufacturer("robolectric").setModel("test").build()
        }
        val listener = object : TrackIapActionListener {
            override fun trackAction(action: TrackAction, trackingInfo: ExtendedTrackingInfo) {
                tracked += action to trackingInfo
            }
        }
        InAppPurchaseLibInitializer.init(context, listOf(configuration), OkHttpClient(), emptyMap(), listener)
        val workManager = WorkManager.getInstance(context)
        var work: WorkInfo? = null
        // At most 1500 rounds with a 10 ms sleep each, about 15 seconds plus each round's own
        // work, before giving up.
        repeat(1500) {
            // Runs the tasks posted to the main looper, which Robolectric holds until it is idled.
            shadowOf(Looper.getMainLooper()).idle()
            goOnline()
            // last() takes the newest work tagged with the worker's class name and throws if none
            // is enqueued, so the work must exist by the first round.
            work = workManager.getWorkInfosByTag(DownloadIAPConfigWorker::class.java.name).get().last()
            // Any finished state counts, failed or cancelled included, so callers check the
            // returned state themselves.
            if (work!!.state.isFinished) {
                return work!!
            }
            Thread.sleep(10)
        }
        // The message carries the last WorkInfo seen, including its state.
        throw AssertionError("the download did not finish: $work")
    }
}
