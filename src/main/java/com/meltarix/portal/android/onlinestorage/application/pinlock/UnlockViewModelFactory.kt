package com.meltarix.portal.android.onlinestorage.application.pinlock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore

/**
 * This viewmodel factory is used to create the [UnlockViewModel] for the [UnlockActivity].
 *
 * @param onlineStorageAccountManager The online storage account manager.
 * @param modulesManager The modules manager providing the host account manager.
 * @param pinlockStore The store for loading and updating pin related configurations.
 */
@Suppress("UNCHECKED_CAST")
class UnlockViewModelFactory(
    private val onlineStorageAccountManager: OnlineStorageAccountManager,
    private val modulesManager: ModulesManager,
    private val pinlockStore: PinlockStore
) : ViewModelProvider.Factory {

    /**
     * Only UnlockViewModel (or a supertype of it) can be built. Any other class throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UnlockViewModel::class.java)) {
            // The host account manager is read from modulesManager each time a model is created.
            return UnlockViewModel(
                modulesManager.accountManager,
                onlineStorageAccountManager,
                pinlockStore
            ) as T
        } else {
            // canonicalName is null for local and anonymous classes, so the message then shows
            // "null".
            throw RuntimeException("${modelClass.canonicalName} is not assignable from SharedWithMeViewModel")
        }
    }
}
