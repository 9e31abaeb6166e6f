package com.cyranor.radio.coca_cola.fm_cl.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.R;

/**
 * Class designed to show a dialog in order to inform the user program was deleted
 */
public class AlertaEliminadaDialog extends DialogFragment
{

    //
    // Private members
    //

    Program prgProgram;

    //
    // Public members
    //

    public void SetParameters(Program prgCurrentProgram)
    {

        //
        // Program to be used on underneath  dialog
        //

        prgProgram = prgCurrentProgram;
    }


    /**
     * SetParameters gives the program before the dialog is shown. Re-created by the framework (e.g.
     * on rotation) without it, the dialog closes instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        //
        // Inflate the layout for this fragment
        //

        View rootView = inflater.inflate(R.layout.alerta_eliminada_layout, container, false);

        //
        // Remove border from our dialog
        //

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(prgProgram == null)
        {
            setShowsDialog(false);
            dismiss();
            return null;
        }

        //
        // Add references
        //

        TextView txvProgramName =  (TextView)rootView.findViewById(R.id.txvAlarmProgramName);
        // This dialog has only the accept button. It reports nothing back and only dismisses.
        Button btnAccept = (Button)rootView.findViewById(R.id.btnAlarmAceptar);

        //
        // Update program name label
        //

        txvProgramName.setText(prgProgram.getProgram_name());

        //
        // Add listener
        //

        btnAccept.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {

                dismiss();

            }

        });


        return rootView;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        //
        // Create the dialog and set its animation
        //

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Uses the same animation style as AlarmDialog, set before onCreateView runs.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;

    }


}
