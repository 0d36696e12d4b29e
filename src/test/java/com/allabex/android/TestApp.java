/*
 * Shared setup for the app tests. server() starts GameServer on Connection951.HOST. start() makes
 * sure it is up, then builds MainActivity through Robolectric and calls init on its wrapper as the
 * engine would. signIn and await poll the main looper, where the wrapper's results arrive, so
 * tests can wait on asynchronous work.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordetec.mobile951.Connection951;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.GameServer;

/** Starts the app as the launcher and the engine do, against the game server stand-in on this machine. */
public final class TestApp {
    private TestApp() {}

    public static GameServer server() {
        try {
            return GameServer.start(Connection951.HOST);
        } catch (IOException e) {
            // An IOException becomes an AssertionError, so tests need not declare it.
            throw new AssertionError(e);
        }
    }

    /** A started MainActivity whose wrapper the engine has initialised. */
    public static MainActivity start() {
        // The server is started before the activity, so the relay has something to reach.
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.wrapper.init("client", "mobile951", "secret", "en", "android", "live", "951", "", "");
        return activity;
    }

    /** Gets a game token as the engine does. */
    public static void signIn(JagexMobileSDKWrapper wrapper) {
        wrapper.requestGameToken();
        await(() -> wrapper.getResultCode() != -2);
        assertEquals(0, wrapper.getResultCode());
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    public static void await(BooleanSupplier condition) {
        // Ten-second deadline; passing it throws "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs queued main-thread work, then sleeps 10 ms so background threads can progress
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
