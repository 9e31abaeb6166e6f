/*
 * Sends screen open and close events to the Tag Manager data layer. Both public methods go through
 * push, which gets the data layer of the TagManager singleton for the given context and pushes one
 * map with the keys event and screenName.
 */
package com.cyranor.radio.tagmanager;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * Pushes screen open/close events with the screen name to the Tag Manager data layer.
 */
public class TagManagerUtils {

    private TagManagerUtils() {
    }

    public static void pushOpenScreenEvent(Context context, String screenName) {
        push(context, "openScreen", screenName);
    }

    public static void pushCloseScreenEvent(Context context, String screenName) {
        push(context, "closeScreen", screenName);
    }

    private static void push(Context context, String event, String screenName) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push(DataLayer.mapOf("event", event, "screenName", screenName));
    }
}
