package stubs;

import android.content.Context;
import android.net.Uri;

import com.meltarix.portal.android.lib.authenticator.oauth2client.JsonOAuth2ClientFactoryFactory;
import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.authenticator.OAuthCredentialStore;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Starts the stand-in servers on the ports that the app's settings (res/values/servers.xml) name,
 * so that the app reaches them as it would reach the real servers.
 */
public final class StandIns implements AutoCloseable {

    public final CocosServer cocos;
    public final PixelSink pixels;
    public final CrashSink crashes;
    public final SignInServer signIn;

    private StandIns(Context context) throws IOException {
        cocos = new CocosServer(port(context, R.string.cocos_endpoint_url));
        pixels = new PixelSink(port(context, R.string.cloud_tracking_url_brain));
        crashes = new CrashSink(port(context, R.string.crash_tracker_server_url));
        // The token endpoint of every brand, and the mobsi server, are on this one port.
        signIn = new SignInServer(Uri.parse(new JsonOAuth2ClientFactoryFactory(new OAuthCredentialStore(context))
                .oAuth2ClientFactory(Brand.MAILCOM.getBrandName()).tokenEndpoint()).getPort());
    }

    public static StandIns start() throws IOException {
        return new StandIns(RuntimeEnvironment.getApplication());
    }

    private static int port(Context context, int setting) {
        return Uri.parse(context.getString(setting)).getPort();
    }

    /**
     * Waits first for the tracker's sending thread: a pixel it could not send would stay queued
     * (statically) for whatever runs next.
     */
    @Override
    public void close() {
        try {
            Thread.sleep(300);
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("TrackerCommon"))) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        cocos.close();
        pixels.close();
        crashes.close();
        signIn.close();
    }
}
