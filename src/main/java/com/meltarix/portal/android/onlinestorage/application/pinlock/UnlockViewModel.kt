/*
 * Backs the lock screen. Each load or check method reads PinlockStore or the account manager once
 * and sets the result on its LiveData, which the screen observes. The PIN is never held here:
 * checkPin compares against the stored value on each call. deleteAllAccounts removes every host
 * account on a background thread and reports the outcome through deleteAccountSuccessLiveData.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * State of the lock screen: the PIN and biometric settings come from [PinlockStore], the user name
 * from the selected account.
 */
class UnlockViewModel(
    private val hostAccountManager: HostAccountManager,
    private val onlineStorageAccountManager: OnlineStorageAccountManager,
    private val pinlockStore: PinlockStore
) : ViewModel() {

    val userNameLiveData = MutableLiveData<String>()
    val deleteAccountSuccessLiveData = MutableLiveData<Boolean>()
    val biometricEnabledLiveData = MutableLiveData<Boolean>()
    /**
     * True when the last checked input equalled the stored PIN. It is false when no PIN is stored.
     */
    val pinCheckLiveData = MutableLiveData<Boolean>()
    val pinLengthLiveData = MutableLiveData<Int>()

    /**
     * Empty when no account is selected.
     */
    fun loadUserName() {
        userNameLiveData.value = onlineStorageAccountManager.selectedAccount?.loginName.orEmpty()
    }

    fun loadPinLength() {
        // A missing PIN gives 0; a stored "1234" gives 4.
        pinLengthLiveData.value = pinlockStore.pin.orEmpty().length
    }

    fun checkPin(pin: String) {
        // LiveData.value may only be set on the main thread, so this method and the other
        // synchronous setters must be called from the UI thread.
        pinCheckLiveData.value = pinlockStore.pin == pin
    }

    fun setUnlocked() {
        pinlockStore.setUnlocked()
    }

    fun checkBiometricAuthentication() {
        biometricEnabledLiveData.value = pinlockStore.isBiometricEnabled
    }

    /**
     * Deleting the last account also wipes the app data, the PIN included, and push messaging is
     * switched off. The deletion runs off the main thread; its outcome arrives on the main thread.
     */
    @SuppressLint("CheckResult")
    fun deleteAllAccounts() {
        // An exception thrown anywhere inside this action goes to the error consumer below.
        Completable.fromAction {
            // toList copies the accounts first, so the loop does not depend on listOfAccounts if
            // deleteAccount changes that collection.
            hostAccountManager.listOfAccounts.toList().forEach { hostAccountManager.deleteAccount(it.uuid) }
            // Runs only after every deletion succeeded. A failing deletion skips this call and
            // goes straight to the error branch.
            ComponentProvider.getApplicationComponent().hostApi.requestInstanceIdRemoval()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { deleteAccountSuccessLiveData.value = true },
                { error ->
                    CrashInfo.submitHandledCrash(error, "Deleting the accounts from the lock screen failed")
                    // False tells the screen that the deletion failed. Accounts deleted before the
                    // failure stay deleted.
                    deleteAccountSuccessLiveData.value = false
                }
            )
    }
}
