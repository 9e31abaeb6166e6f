package com.cyranor.radio;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;

import com.cyranor.radio.coca_cola.LoaderActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the launcher and the tests: starts activities, creates the services the
 * app starts, and runs the main looper (its clock in step with real time) while the app's
 * background requests come back.
 */
public abstract class AppHost {
    private static final Map<String, Service> services = new HashMap<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The app's services end with the test, as they end with the app's process. */
    @After
    public void stopServices() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }

    /** Launches the app as a user does and returns the streaming screen once it is up. */
    public static Activity openStreamingScreen() throws Exception {
        launch();
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            run(1);
        }
        Activity screen = startNext();
        run(30);
        return screen;
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) throws Exception {
        return start(Robolectric.buildActivity(type, intent));
    }

    private static <T extends Activity> ActivityController<T> start(ActivityController<T> controller) throws Exception {
        controller.create();
        startServices();
        return controller.start().postCreate(null).resume().visible();
    }

    /**
     * Launches the app. As on a device, a request for landscape turns a device in portrait and
     * recreates the loader, which keeps the request; a device already in landscape does neither.
     */
    public static ActivityController<LoaderActivity> launch() throws Exception {
        ActivityController<LoaderActivity> loader = start(LoaderActivity.class, null);
        int requested = loader.get().getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && loader.get().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            loader.pause().stop().destroy();
            loader = Robolectric.buildActivity(LoaderActivity.class);
            loader.get().setRequestedOrientation(requested);
            start(loader);
        }
        return loader;
    }

    public static Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
    }

    public static void run(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
            Thread.sleep(100);
        }
    }

    private static void startServices() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            Service running = services.get(name);
            if (running == null || running.getApplication() != RuntimeEnvironment.getApplication()) {
                running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().get();
                services.put(name, running);
            }
            running.onStartCommand(started, 0, 1);
        }
    }

    /** Sends requests for the given paths to the proxy at the given address, the rest as direct would. */
    protected static ProxySelector selector(final Map<String, String> files, final InetSocketAddress proxy, final ProxySelector direct) {
        return new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return files.containsKey(uri.getPath()) ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy)) : direct.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }
}
