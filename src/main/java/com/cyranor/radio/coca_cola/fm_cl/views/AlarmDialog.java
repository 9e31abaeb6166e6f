package com.cyranor.radio.coca_cola.fm_cl.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.R;

import java.io.File;

/**
 * Class designed to show a dialog to allow to user set alarm from one program
 */
public class AlarmDialog extends DialogFragment
{

    /**
     * Each button calls its method once, before the dialog is dismissed.
     */
    public interface AlarmDialogListener
    {

        void onAccept();
        void onCancel();

    }

    //
    // Private variables
    //

    private Program prgProgram;
    private AlarmDialogListener listener;
    private File filPicture;
    private Bitmap bitmap;

    //
    // ###################################################
    // Public members
    // ###################################################
    //

    public void SetParameters(Program prgCurrentProgram, File filHostPiscture)
    {

        //
        // Program and picture of the host
        //

        prgProgram = prgCurrentProgram;
        // The file picture takes precedence over a bitmap passed in an earlier call.
        filPicture = filHostPiscture;

    }

    public void SetParameters(Program prgCurrentProgram, Bitmap bitmap)
    {

        //
        // Program and picture of the host
        //

        prgProgram = prgCurrentProgram;
        // The bitmap is shown only when no file picture has been set.
        this.bitmap = bitmap;

    }

    //
    // Method to add listener
    //

    public void addAlarmDialogListener(AlarmDialogListener alarmListener)
    {

        // Only one listener is kept, so a later call replaces the earlier one. With none set, the
        // buttons just dismiss the dialog.
        listener = alarmListener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        //
        // Inflate the layout for this fragment
        //

        View rootView = inflater.inflate(R.layout.alerta_layout, container, false);

        //
        // Remove border from our dialog
        //

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //
        // Re-created by the framework (e.g. on rotation) without SetParameters: there is no program
        // nor listener, so the dialog closes instead of showing
        //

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
        TextView txvHostName = (TextView)rootView.findViewById(R.id.txvAlarmHostName);
        TextView txvDaysName = (TextView) rootView.findViewById(R.id.txvAlarmDayss);
        TextView txvHourName = (TextView) rootView.findViewById( R.id.txvAlarmHours);
        Button btnAccept = (Button)rootView.findViewById(R.id.btnAlarmAceptar);
        Button btnCancel = (Button)rootView.findViewById(R.id.btnCancelAlarm);
        CircularImageView civPicture =  (CircularImageView)rootView.findViewById(R.id.imgAlarmHostFoto);

        //
        // Update labels and picture if is available
        //

        txvProgramName.setText(prgProgram.getProgram_name());
        txvHostName.setText(prgProgram.getHost_name());
        txvDaysName.setText(prgProgram.getProgram_days());
        // For example, a start of 10:00 and an end of 12:00 give "10:00 - 12:00 hrs.".
        txvHourName.setText(prgProgram.getProgram_hour_start() + " - "+ prgProgram.getProgram_hour_end() + " hrs.");

        //
        // Create file and update image view
        //

        if(filPicture != null)
        {

            // The file path is handed to setImageURI as a URI with no scheme.
            Uri myUri =  Uri.parse(filPicture.getPath());
            civPicture.setImageURI(myUri);

        }else if(bitmap != null)
        {

            civPicture.setImageBitmap(bitmap);

        }

        //
        // Add listener
        //

        btnAccept.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {

                //
                // Accept action
                //

                if(listener != null)
                {

                    listener.onAccept();

                }
                // The listener runs before dismiss, so it still sees the dialog attached.
                dismiss();
            }

        });

        btnCancel.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                //
                // Cancel action
                //

                if(listener != null)
                {

                    listener.onCancel();

                }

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
        // Set here because DialogFragment creates the dialog before onCreateView runs.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;

    }


}
