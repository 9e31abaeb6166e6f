package com.cyranor.radio.coca_cola.fm_cl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.cyranor.radio.businesslayer.Country;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * Static helpers shared by the screens and the service.
 */
public class CCFMUtils {

    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Downloads and decodes an image; null on any failure.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            InputStream input = new URL(strURL).openStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The station of this build: Chile.
     */
    public static Country getDefaultCountry() {
        Country country = new Country();
        country.setCountry_id("1");
        country.setCountry_code("CL");
        country.setCountry_name("Chile");
        return country;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Today as an index of the grid's days, which run Monday (0) to Sunday (6), the order of
     * dias_array and of the schedule's "dayparting" list (whose "day" numbers are 1 to 7).
     */
    public static int GetCurrentDay() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
