package com.cyranor.radio;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the launcher and the tests: starts activities, creates the services the
 * app starts, and runs the main looper (its clock in step with real time) while the app's
 * background requests come back.
 */
public class AppHost {
    private static final Map<String, Service> services = new HashMap<>();

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        startServices();
        return controller.start().postCreate(null).resume().visible();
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
}
