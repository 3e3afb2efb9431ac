package cc.bridetec.kuqi.cjsge;

import android.os.Environment;

import cc.bridetec.kuqi.cjsge.util.AppConfig;

import contentserver.ContentServer;

import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part for tests: the content server's stand-in, reached through the JVM's proxy
 * setting, and mounted external storage with free space.
 */
public final class StandIn {
    private static int port;

    public static synchronized int start() throws Exception {
        if (port == 0) {
            port = new ContentServer(Paths.get("stubs", "contentserver")).start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppConfig.init(RuntimeEnvironment.getApplication());
        return port;
    }
}
