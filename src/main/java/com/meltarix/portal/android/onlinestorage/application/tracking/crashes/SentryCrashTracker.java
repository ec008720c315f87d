/*
 * Forwards crash reporting to Sentry's static client behind the CrashTracker interface. register
 * must run first: it starts Sentry with the server URL and a custom client factory, and sets the
 * installation id as the user id on the context. After that, handled exceptions become WARNING
 * events and generic breadcrumbs are translated into Sentry breadcrumbs on the shared context;
 * deregister closes the client.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.BreadcrumbLevel;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.BreadcrumbType;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.CustomSentryClientFactory;
import com.meltarix.portal.android.onlinestorage.monitoring.Installation;

import io.sentry.Sentry;
import io.sentry.event.Breadcrumb;
import io.sentry.event.BreadcrumbBuilder;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.User;
import io.sentry.event.interfaces.ExceptionInterface;

public class SentryCrashTracker implements CrashTracker {

    private final Context context;
    private final String sentryServerUrl;
    private final Installation installation;

    SentryCrashTracker(Context context, String sentryServerUrl, Installation installation) {
        this.context = context;
        this.sentryServerUrl = sentryServerUrl;
        this.installation = installation;
    }

    /**
     * The description is attached both as a tag and as an extra, while the exception's own
     * message, which may be null, becomes the event message.
     */
    @Override
    public void submitHandledCrash(Throwable ex, String description) {
        EventBuilder eventBuilder = new EventBuilder()
                .withMessage(ex.getMessage())
                .withLevel(Event.Level.WARNING)
                .withTag("description", description)
                .withExtra("handled_crash_description", description)
                .withSentryInterface(new ExceptionInterface(ex));

        Sentry.capture(eventBuilder);
    }

    @Override
    public void addBreadcrumb(GenericBreadcrumb genericCrumb) {
        Breadcrumb breadcrumb = new BreadcrumbBuilder()
                .setTimestamp(genericCrumb.getTimestamp())
                .setLevel(mapGenericToSentryLevel(genericCrumb.getLevel()))
                .setType(mapGenericToSentryType(genericCrumb.getType()))
                .setMessage(genericCrumb.getMessage())
                .setCategory(genericCrumb.getCategory())
                .setData(genericCrumb.getData())
                .build();

        // Breadcrumbs are recorded on the shared Sentry context, so they go out with events
        // captured afterwards.
        Sentry.getContext().recordBreadcrumb(breadcrumb);
    }

    @Override
    public void register() {
        Sentry.init(sentryServerUrl, new CustomSentryClientFactory(context));
        Sentry.getContext().setUser(new User(installation.getId(), null, null, null));
    }

    @Override
    public void deregister() {
        Sentry.close();
    }

    /**
     * Each link of the chain is checked before the next is read, so without a stored client,
     * context or user this returns null instead of throwing.
     */
    @Override
    public String getUserId() {
        String userId = null;
        if (Sentry.getStoredClient() != null &&
                Sentry.getStoredClient().getContext() != null &&
                Sentry.getStoredClient().getContext().getUser() != null) {
            userId = Sentry.getStoredClient().getContext().getUser().getId();
        }
        return userId;
    }

    /**
     * Types without a case here fall back to DEFAULT; a null type makes the enum switch throw
     * NullPointerException.
     */
    private Breadcrumb.Type mapGenericToSentryType(BreadcrumbType type) {
        Breadcrumb.Type sentryType = Breadcrumb.Type.DEFAULT;

        switch (type) {
            case HTTP:
                sentryType = Breadcrumb.Type.HTTP;
                break;
            case NAVIGATION:
                sentryType = Breadcrumb.Type.NAVIGATION;
                break;
            case USER:
                sentryType = Breadcrumb.Type.USER;
                break;
            default: //do nothing

        }

        return sentryType;
    }

    /**
     * INFO, WARNING, ERROR and CRITICAL map by name and any other level ends up as DEBUG; a null
     * level throws NullPointerException, as in the type mapping.
     */
    private Breadcrumb.Level mapGenericToSentryLevel(BreadcrumbLevel level) {
        Breadcrumb.Level sentryLevel = Breadcrumb.Level.DEBUG;
        switch (level) {
            case INFO:
                sentryLevel = Breadcrumb.Level.INFO;
                break;
            case WARNING:
                sentryLevel = Breadcrumb.Level.WARNING;
                break;
            case ERROR:
                sentryLevel = Breadcrumb.Level.ERROR;
                break;
            case CRITICAL:
                sentryLevel = Breadcrumb.Level.CRITICAL;
                break;
            default: //do nothing
        }

        return sentryLevel;
    }
}
