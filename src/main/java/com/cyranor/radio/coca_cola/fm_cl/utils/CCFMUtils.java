package com.cyranor.radio.coca_cola.fm_cl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.cyranor.radio.businesslayer.Country;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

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
     * The country of the device when the app serves it, else Chile, the station of this build.
     * The ids are the stations' ids.
     */
    public static Country getDefaultCountry() {
        String[] codes = {"CL", "PE", "AR", "CO", "EC", "MX", "BR"};
        String[] names = {"Chile", "Perú", "Argentina", "Colombia", "Ecuador", "México", "Brasil"};
        int index = Math.max(0, Arrays.asList(codes).indexOf(Locale.getDefault().getCountry()));
        Country country = new Country();
        country.setCountry_id(String.valueOf(index + 1));
        country.setCountry_code(codes[index]);
        country.setCountry_name(names[index]);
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
