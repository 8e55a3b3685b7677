/*
 * Host stand-in: Robolectric is this app's host here. Start runs the gateway stand-in on
 * 127.0.0.1, points the app at it (homer.server) and launches StartActivity the way the launcher
 * would, then follows the splash to the screen it opens and says which one is up.
 */
package com.calsatix.homer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calsatix.homer.activity.StartActivity;
import com.calsatix.homer.gateway.Gateway;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

/**
 * Finds a free port by briefly binding port 0, starts the gateway on it, then runs Launch through
 * JUnitCore, which idles the main looper for two seconds so any activity the splash starts in that
 * time gets built; it exits 1 on any failure.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("homer.server", "http://127.0.0.1:" + port);
        Gateway gateway = new Gateway(port, 1, System.out).start();
        System.out.println("Gateway stand-in on http://127.0.0.1:" + port + " (demo owner " + Gateway.DEMO_MOBILE
                + " / " + Gateway.DEMO_PASSWORD + ")");
        Result result = new JUnitCore().run(Launch.class);
        gateway.stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
            System.out.println("Up: " + splash.getClass().getSimpleName() + " (splash)");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            System.out.println("Up after the splash: " + screen.getClass().getSimpleName());
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> classOf(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
