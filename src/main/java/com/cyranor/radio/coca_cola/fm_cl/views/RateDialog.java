/*
 * Dialog asking the user to rate the app, with three buttons that each write to PreferencesManager
 * and then close it. Rating and "no thanks" both set the rate flag to true. The reminder button
 * resets the launch count and first-launch date to 0, the same values their getters return when
 * nothing is stored.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.utils.PreferencesManager;

/**
 * Dialog asking the user to rate the application
 *
 */

public class RateDialog extends DialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //
        // Inflate the layout for this fragment
        //

        View rootView = inflater.inflate(R.layout.rate_alert, container, false);

        //
        // Remove border from our dialog
        //

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //
        // Disable cancell dialog
        //

        setCancelable(false);
        // With setCancelable(false) the back button cannot close it and this also blocks taps
        // outside, so only the three buttons dismiss it.
        getDialog().setCanceledOnTouchOutside(false);

        //
        // Write in market
        //

        Button btnAceptDialog = (Button) rootView.findViewById(R.id.btnWriteDialog);
        btnAceptDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //
                // Launch app store
                //

                PreferencesManager.getInstance().setRateApp(getActivity(),true);

                // The rate flag above is saved before any store is opened, so it stays true even
                // when both attempts fail.
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse("market://details?id=com.cyranor.radio.coca_cola.fm_cl"));

                // First tries the store app's market URI; if no activity handles it, the same
                // intent is retried with the store's web address, and a toast appears only when
                // both fail.
                if (MyStartActivity(intent) == false)
                {


                    // Market (Google play) app seems not installed, lets try to open a webbrowser
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cyranor.radio.coca_cola.fm_cl"));

                    if (MyStartActivity(intent) == false) {
                        Toast.makeText(getActivity(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();

                    }
                }
                // Dismisses whether or not a store opened.
                dismiss();
            }
        });

        //
        // Reminder alert
        //

        Button btnReminderDialog = (Button) rootView.findViewById(R.id.btnReminderDialog);
        btnReminderDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Zero for both values is indistinguishable from never stored, because their
                // getters default to 0.
                PreferencesManager.getInstance().setLaunchCount(getActivity(),0l);
                PreferencesManager.getInstance().setDateFirstLaunch(getActivity(),0l);
                dismiss();

            }
        });

        //
        // No thank you
        //

        Button btnCancelDialog = (Button) rootView.findViewById(R.id.btnNothanksDialog);
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //
                // Update shared preferences
                //

                PreferencesManager.getInstance().setRateApp(getActivity(),true);

                //
                // Dismmis dialog
                //

                dismiss();

            }
        });


        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //
        // Create the dialog and set its animation
        //

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;

    }



    /**
     * Only defers to the superclass; no dialog state is added to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true when startActivity succeeds and false only when no activity can handle the
     * intent; other exceptions still propagate.
     */
    private boolean MyStartActivity(Intent aIntent)
    {
        try
        {

           startActivity(aIntent);

            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }


}
