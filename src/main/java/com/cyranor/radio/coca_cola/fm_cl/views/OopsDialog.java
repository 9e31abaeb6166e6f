package com.cyranor.radio.coca_cola.fm_cl.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cyranor.radio.coca_cola.fm_cl.R;

/**
 * Dialog telling the user that the service is not offered for the detected country. The OK button only closes it.
 */
public class OopsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.oops_mensaje)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
