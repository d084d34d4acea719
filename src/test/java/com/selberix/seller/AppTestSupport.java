package com.selberix.seller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Starts the shop server replacement once per test JVM, before ApiEndpoint reads its base URL,
 * and waits for answers that arrive on Volley's threads.
 */
public final class AppTestSupport {

    private static ShopServer server;

    /** Starts the server (or resets it to its seed data) and points the app at it. */
    public static synchronized ShopServer startServer() throws Exception {
        if (server == null) {
            server = ShopServer.start(0, "stubs/shopserver/seed.json");
            System.setProperty("seller.base_url", "http://127.0.0.1:" + server.getPort());
        } else {
            server.reset();
        }
        return server;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
