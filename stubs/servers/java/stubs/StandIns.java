package stubs;

import android.content.Context;
import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.R;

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

    private StandIns(Context context) throws IOException {
        cocos = new CocosServer(port(context, R.string.cocos_endpoint_url));
        pixels = new PixelSink(port(context, R.string.cloud_tracking_url_brain));
        crashes = new CrashSink(port(context, R.string.crash_tracker_server_url));
    }

    public static StandIns start() throws IOException {
        return new StandIns(RuntimeEnvironment.getApplication());
    }

    private static int port(Context context, int setting) {
        return Uri.parse(context.getString(setting)).getPort();
    }

    @Override
    public void close() {
        cocos.close();
        pixels.close();
        crashes.close();
    }
}
