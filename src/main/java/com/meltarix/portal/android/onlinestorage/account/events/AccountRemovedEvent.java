package com.meltarix.portal.android.onlinestorage.account.events;

/**
 * Posted on the default EventBus after an account has been removed; subscribers read the
 * remaining accounts themselves.
 */
public class AccountRemovedEvent {
}
