/*
 * Callers queue a pixel with addToWorkQueue and then call spawnWorkerThread, because queuing alone
 * never starts sending. The queue, the worker reference and the cookie store are static and shared
 * by the whole process; the queue and the worker reference are guarded by the class lock. A worker
 * ends when the queue is empty, the device is offline or a send fails, so later pixels wait for
 * the next spawnWorkerThread.
 */
package com.meltarix.portal.android.lib.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Sends tracking pixels: a queue of pixel URLs that one worker thread at a time sends as HTTP GET
 * requests, in the order they were queued. Whether a pixel sends and stores cookies is the
 * cookie setting at the time it was queued. Without a network, or when a request can't be sent,
 * the pixels wait in the queue for the next worker; a pixel whose URL is no http URL is dropped.
 */
public final class TrackerCommon {

    /**
     * Applies to connecting and to reading separately, so a single pixel can hold the worker for
     * about 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15_000;
    /**
     * ArrayDeque is not thread-safe; every access holds the class lock.
     */
    private static final Deque<Pixel> QUEUE = new ArrayDeque<>();
    /**
     * A null store gives CookieManager its in-memory default, so cookies last only as long as the
     * process; only the single running worker touches it.
     */
    private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * Volatile because setUseCookies writes it without taking the lock.
     */
    private static volatile boolean useCookies;
    /**
     * Non-null exactly while a worker runs; it is set and cleared only under the class lock.
     */
    private static Thread worker;

    private TrackerCommon() {
    }

    public static void setUseCookies(boolean use) {
        useCookies = use;
    }

    public static synchronized void addToWorkQueue(URI uri) {
        QUEUE.add(new Pixel(uri, useCookies));
    }

    /**
     * Starts a worker that sends the queued pixels, unless one is running.
     */
    public static synchronized void spawnWorkerThread(Context context) {
        if (worker == null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            worker = new Thread(() -> work(connectivity), "TrackerCommon");
            worker.start();
        }
    }

    private static void work(ConnectivityManager connectivity) {
        while (true) {
            Pixel pixel;
            synchronized (TrackerCommon.class) {
                // Connectivity is checked before every pixel, so going offline stops the worker at
                // the next one; a null ConnectivityManager ends it at once.
                NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
                pixel = network != null && network.isConnected() ? QUEUE.poll() : null;
                if (pixel == null) {
                    // Cleared under the same lock as the poll, so a pixel queued right after is
                    // picked up by the next spawned worker instead of being stranded between the
                    // two.
                    worker = null;
                    return;
                }
            }
            try {
                send(pixel);
            } catch (MalformedURLException | IllegalArgumentException e) {
                Timber.e(e, "Pixel dropped: %s", pixel.uri);
            } catch (IOException e) {
                // Timeouts, unknown hosts and refused connections land here.
                Timber.i(e, "Pixel not sent, kept for later: %s", pixel.uri);
                synchronized (TrackerCommon.class) {
                    // Put back at the head so the order is kept, and the worker ends instead of
                    // retrying at once.
                    QUEUE.addFirst(pixel);
                    worker = null;
                    return;
                }
            }
        }
    }

    private static void send(Pixel pixel) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) pixel.uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            if (pixel.useCookies) {
                for (Map.Entry<String, List<String>> header : COOKIES.get(pixel.uri, Collections.emptyMap()).entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            // Sends the request; an error status such as 404 or 500 still returns normally, so
            // that pixel counts as sent and is not retried.
            int status = connection.getResponseCode();
            if (pixel.useCookies) {
                // Stores any Set-Cookie headers of the response for later pixels to the same site.
                COOKIES.put(pixel.uri, connection.getHeaderFields());
            }
            Timber.v("Pixel %s: %d", pixel.uri, status);
        } finally {
            connection.disconnect();
        }
    }

    private static final class Pixel {
        final URI uri;
        final boolean useCookies;

        Pixel(URI uri, boolean useCookies) {
            this.uri = uri;
            this.useCookies = useCookies;
        }
    }
}
