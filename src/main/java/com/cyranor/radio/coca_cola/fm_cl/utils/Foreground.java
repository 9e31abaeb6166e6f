/*
 * Keeps one shared instance that counts activities between resume and pause; isForeground is true
 * while that count is above zero. init must run before get, which returns null until then.
 */
package com.cyranor.radio.coca_cola.fm_cl.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether an activity of the app is resumed. CCFMApplication registers it in onCreate.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;
    /**
     * Resumes not yet matched by a pause, for example 1 while a single screen is shown.
     */
    private int resumed;

    public static void init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return resumed > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Guarded, so the count never goes below zero.
        if (resumed > 0) {
            resumed--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
