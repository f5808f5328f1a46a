package com.zaldefen.livewall;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.jobs.SignInJob;
import com.zaldefen.livewall.server.WallServer;

import java.io.IOException;

/**
 * The server replacement for the tests, on free ports; the Dev configurations are pointed at it
 * through their system properties.
 */
public final class TestServer {
    private static WallServer server;

    private TestServer() {
    }

    public static synchronized WallServer get() {
        if (server == null) {
            try {
                server = new WallServer(0, 0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // each Robolectric sandbox loads this class anew, with its own server: point the app at it
        System.setProperty("livewall.dev.host", "127.0.0.1");
        System.setProperty("livewall.dev.port.8080", String.valueOf(server.getApiPort()));
        System.setProperty("livewall.dev.port.8180", String.valueOf(server.getStoragePort()));
        return server;
    }

    /**
     * Waits up to ten seconds for the condition, running the main looper meanwhile.
     */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        await(condition, 10);
    }

    public static void await(java.util.concurrent.Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the app's sign-in to end, on a wall repository of this test's app: the sign-in
     * saves the active wall, and an earlier test's repository would replace its rows.
     */
    public static WallApplication signedIn() throws Exception {
        WallItemsRepository.clearInstance();
        final WallApplication app = WallApplication.getAppContext();
        await(() -> app.getUserInfo().getAuthToken() != null && !app.isValidationInProgress()
            && !SignInJob.getInstance().isActive());
        return app;
    }
}
