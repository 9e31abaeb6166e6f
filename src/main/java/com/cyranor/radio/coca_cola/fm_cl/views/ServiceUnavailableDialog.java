package com.cyranor.radio.coca_cola.fm_cl.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cyranor.radio.coca_cola.fm_cl.R;

/**
 * Dialog telling the user that the streaming service is not available right now. The OK button only closes it.
 */
public class ServiceUnavailableDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.servicio_no_disponible)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
