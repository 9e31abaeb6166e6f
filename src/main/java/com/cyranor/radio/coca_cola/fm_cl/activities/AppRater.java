/*
 * Decides at each launch whether to show the rating dialog. It returns at once when the rate-app
 * preference is set. Otherwise it increments the stored launch count, records the first-launch
 * time if none is stored, and shows RateDialog on the activity's fragment manager once ten days
 * have passed since then.
 */
package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.app.Activity;
import android.content.Context;

import com.cyranor.radio.coca_cola.fm_cl.utils.PreferencesManager;
import com.cyranor.radio.coca_cola.fm_cl.views.RateDialog;

public class AppRater {

    public static void app_launched(Context mContext, Activity activity) {
        Boolean rate_app = PreferencesManager.getInstance().getRateApp(mContext);
            if (rate_app) {
                return;
            }

            // Increment launch counter
            long launch_count = PreferencesManager.getInstance().getLaunchCount(mContext) + 1;
            PreferencesManager.getInstance().setLaunchCount(mContext, launch_count);

            // Get date of first launch
            long date_first_launch = PreferencesManager.getInstance().getDateFirstLaunch(mContext);
            // A stored 0 means no first launch has been recorded, so the current time becomes the
            // start of the wait.
            if (date_first_launch == 0) {
                date_first_launch = System.currentTimeMillis();
                PreferencesManager.getInstance().setDateFirstLaunch(mContext, date_first_launch);
            }

            // Wait at least 10 days after the first launch before opening
            if (launch_count >= 0) {
                // Ten days is 864,000,000 ms, which still fits in an int; the dialog appears on
                // every qualifying launch until the rate-app flag is set.
                if (System.currentTimeMillis() >= (date_first_launch +
                        (10 * 24 * 60 * 60 * 1000))) {

                    RateDialog rateDialog = new RateDialog();
                    rateDialog.show(activity.getFragmentManager(), "");

                }
            }
    }
}
