package com.cyranor.radio.coca_cola.fm_cl.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cyranor.radio.coca_cola.fm_cl.R;

/**
 * Dialog telling the user that the app needs an internet connection. The OK button only closes it.
 */
public class NoInternetConnectionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
