package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CocaFMRestClient;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.CurrentProgramCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnAlarmActivattion;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;
import com.cyranor.radio.coca_cola.fm_cl.views.AlarmDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.AlertaEliminadaDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularImageView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/* Este fragmento permite mostrar el programa actual que se está emitiendo. Permite agrear una alarma para el programa
si es el caso.
 */
public class CurrentProgramFragment extends Fragment implements CurrentProgramCommunicator{
    // Claves de los argumentos del fragmento
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    boolean booAlarmActivated = false;
    Animation animationFadeFromTop;
    //Views
    private TextView txvProgramAndHostName;
    private TextView txvSchedual;
    private ImageView imgAlarm;
    private RelativeLayout layoutAlarm;
    // Listener heredado al momento de activar o desactivar una alerta en este fragmento
    OnAlarmActivattion alarmActivationListener;
    // Imagen del anfitrión del programa
    CircularImageView imgHostPicture;
    File filHostPictureFile;
    // Objeto programa, respresenta el programa actual
    Program prgProgram = null;
    // Google analítics - seguimiento de eventos
    Tracker googleAnalyticsTracker;
    // Handler del inicio retardado de las animaciones, se cancela al destruir la vista
    Handler hndAnimations = new Handler();
    // Instanciar fragmento
    public static CurrentProgramFragment newInstance(String param1, String param2) {
        // Both values go into the arguments Bundle so they survive re-creation of the fragment;
        // onCreate reads them back.
        CurrentProgramFragment fragment = new CurrentProgramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    // Crear fragmento
    public CurrentProgramFragment() {
        //Requerido al instanciar
    }
    // Crear fragmento
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The tracker is kept because the alarm confirmation uses it later. The cast requires the
        // application to be a CCFMApplication.
        googleAnalyticsTracker = ((CCFMApplication)getActivity().getApplication()).getTracker(
                CCFMApplication.TrackerName.APP_TRACKER);
    }
    // Obtener vista XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtener XML como vista
        ViewGroup vgrView = (ViewGroup)inflater.inflate(R.layout.fragment_current_program, container, false);
        //  Imagen del anfitrión
        imgHostPicture = (CircularImageView)vgrView.findViewById(R.id.civHostPicture);
        //  Etiquetas
        txvProgramAndHostName = (TextView)vgrView.findViewById(R.id.txvProgramAndHost);
        txvSchedual = (TextView)vgrView.findViewById(R.id.txvSchedual);
        // Alarma
        imgAlarm = (ImageView)vgrView.findViewById(R.id.imbAlarm);
        layoutAlarm = (RelativeLayout)vgrView.findViewById(R.id.layoutAlarm);
        //  Asignar listener
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleAlarmClick();
            }
        });
        layoutAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleAlarmClick();
            }
        });

        // Asignar fuentes para las etiquetas
        txvProgramAndHostName.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext()
                .getAssets(), "fonts/Gotham-Bold.ttf"));
        txvSchedual.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext()
                .getAssets(), "fonts/Gotham-Book.ttf"));
        // Evento al tocar la imagen del anfitrión, sin acción
        imgHostPicture.setOnClickListener(new View.OnClickListener() {
            // Setting a listener makes the picture clickable, so its taps are consumed here rather
            // than reaching the views behind it.
            @Override
            public void onClick(View v) {
            }
        });
        // Las vistas al comenzar son invisibles, se muestran con las animaciones
        imgHostPicture.setVisibility(View.INVISIBLE);
        txvProgramAndHostName.setVisibility(View.INVISIBLE);
        txvSchedual.setVisibility(View.INVISIBLE);
        imgAlarm.setVisibility(View.INVISIBLE);
        // Retornar vista inflada
        return vgrView;
    }
    // Lógica para activar o desactivar una alarma
    private void HandleAlarmClick(){
        // Desactivar alarma - remover programa de la lista
        if(booAlarmActivated){
            RemoveProgramAdded();
            // Activar alarma - mostrar alerta de confirmación
        } else {
            // Mostrar alerta para confirmación de la ccción
            ShowAlarmConfirmation();
        }
    }

    //**
    // Métodos para animación de la vista al ser mostrados.
    //**
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Crear hilo y agregar un delay.
        hndAnimations.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartAnimations();
            }
        }, 500);
    }
    // Cancelar el inicio de las animaciones si la vista se destruye antes
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hndAnimations.removeCallbacksAndMessages(null);
    }
    //Método iniciador de la animación
    private void StartAnimations(){
        // The reveal is a chain: schedule, then name and host, then picture, then alarm icon. Each
        // step starts from the previous one's onAnimationEnd, so reordering means editing those
        // callbacks.
        AnimateProgramDaysAndSchedule();
    }
    //Animación de la etiqueta con días y horario.
    private void AnimateProgramDaysAndSchedule(){
        // Cargar animación desde
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        // Liste de para completar acción
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Animar etiqueta con horario
                txvSchedual.setVisibility(View.VISIBLE);
                AnimateProgramHost();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Iniciar animación
        txvSchedual.startAnimation(animationFadeFromTop);
    }
    //Animación etiqueta con nombre del programa y nombre del anfrizión.
    private void AnimateProgramHost(){
        // Cargar animación desde
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        // Liste de para completar acción
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Animar etiqueta con nombre de progra y anfitrión
                txvProgramAndHostName.setVisibility(View.VISIBLE);
                AnimateProgramHostPicture();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Iniciar animación
        txvProgramAndHostName.startAnimation(animationFadeFromTop);
    }
    //Animación de la imagen del anfitrión.
    private void AnimateProgramHostPicture(){
        // Cargar animación desde
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        // Liste de para completar acción
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                imgHostPicture.setVisibility(View.VISIBLE);
                AnimateAlarmIcon();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Iniciar animación
        imgHostPicture.startAnimation(animationFadeFromTop);
    }
    //Animación del icono alarma.
    private void AnimateAlarmIcon(){
        // Cargar animación desde
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        // Liste de para completar acción
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imgAlarm.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Iniciar animación
        imgAlarm.startAnimation(animationFadeFromTop);
    }
    //**
    //Métodos del listener del evento descarte del alerta del programa actual.
    //**
    @Override
    public void RemoveAlarm(Program program) {
        // An alarm removed elsewhere only matters here if it belongs to the program on screen. An
        // alpha of .5 always goes with booAlarmActivated false, and 1 with true.
        if(prgProgram != null) {
            if (prgProgram.getId() == program.getId()) {
                imgAlarm.setAlpha(.5f);
                booAlarmActivated = false;
            }
        }
    }
    //**
    //Métodos del listener del evento agregado del alerta del programa actual.
    //**
    @Override
    public void AddAlarm(Program program) {
        // Validar si el programa notificado es el mismo que tenemos como actual. Cargar si es así.
        if(prgProgram != null) {
            if (prgProgram.getId() == program.getId()) {
                imgAlarm.setAlpha(1f);
                booAlarmActivated = true;
            }
        }
    }

    //**
    //Métodos del listener del evento cambiar el programa actual.
    //**
    @Override
    public void UpdateCurrentProgram(Program program){
        // The program must be non-null and the views must already exist, since
        // UpdateViewsForProgram reads the program name outside the try.
        prgProgram = program;
        // Actualizar programa actual
        UpdateViewsForProgram(prgProgram);
    }
    // Acualizar vistas para mostrar nuevo programa eligido
    private void UpdateViewsForProgram(Program program){
        prgProgram = program;
        // Descargar y mostrar imagen del nuevo anfitrión
        try {
            // The download is asynchronous; the texts below are set before it finishes. Any
            // Exception or AssertionError thrown while starting the request is dropped, so the
            // texts and alarm state are still updated.
            CocaFMRestClient.getKokoService(prgProgram.getProgram_picture_big(), new FileAsyncHttpResponseHandler(getActivity()) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // The previous program's picture is not kept for the new program.
                    imgHostPicture.setImageResource(R.drawable.no_picture_default);
                    filHostPictureFile = null;
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // On success, the picture shown and filHostPictureFile both come from the
                    // downloaded file, and that file is what AlarmDialog receives.
                    Uri uri = Uri.parse(file.getPath());
                    imgHostPicture.setImageURI(uri);
                    filHostPictureFile = file;
                }
            });
        }
        catch(Exception e){}
        catch(AssertionError e){}
        // Asignar textos con información del programa.
        txvProgramAndHostName.setText(prgProgram.getProgram_name() + " - " + prgProgram.getHost_name());
        txvSchedual.setText(prgProgram.getProgram_days() + " " + prgProgram.getProgram_hour_start() + " - " + prgProgram.getProgram_hour_end());
        // A TextView only runs a marquee while selected or focused, so this keeps long texts
        // scrolling when the layout uses marquee ellipsizing.
        txvProgramAndHostName.setSelected(true);
        txvSchedual.setSelected(true);
        // Mostrar alarma - activa o desactivada
        if(AlarmasManager.isProgramAdded(getActivity(), prgProgram)){
            imgAlarm.setAlpha(1f);
            booAlarmActivated = true;
        } else {
            imgAlarm.setAlpha(.5f);
            booAlarmActivated = false;
        }
    }

    // Método evocado de la vista de streaming para eliminar una notificación.
    private void RemoveProgramAdded(){
        // Without a current program, nothing happens. Otherwise the order is: show the notice,
        // clear the icon and flag, delete the stored alarm, then tell the activity.
        if(prgProgram != null) {
            // Desplegar alerta
            AlertaEliminadaDialog dialog = new AlertaEliminadaDialog();
            dialog.SetParameters(prgProgram);
            dialog.show(getActivity().getFragmentManager(), "");
            // Desmarcar la imagen de la alarma
            imgAlarm.setAlpha(.5f);
            booAlarmActivated = false;
            // Eliminar notificación
            AlarmasManager.DeleteProgramAlarm(getActivity(), prgProgram);
            // Notificar evento - modificación lista de notificaciones
            if (alarmActivationListener != null) {
                alarmActivationListener.NotifyAlarmDisableFromStreaming(prgProgram);
            }
        }
    }
    // Método evocado de la vista de streaming para crear una notificación.
    private void ShowAlarmConfirmation(){
        // Nothing changes until the user accepts. onCancel leaves the flag, icon and stored alarms
        // as they were.
        if(prgProgram != null) {
            // Crear y desplegar alerta
            AlarmDialog dialog = new AlarmDialog();
            // // Pasar parámetros, información de la nueva notificación.
            dialog.SetParameters(prgProgram, filHostPictureFile);
            // Validar que botón presionó
            dialog.addAlarmDialogListener(new AlarmDialog.AlarmDialogListener() {
                // REGISTRAR ALARMA
                @Override
                public void onAccept() {
                    // Marcar imagen del botón alarma
                    imgAlarm.setAlpha(1f);
                    booAlarmActivated = true;
                    // Agrear alarma
                    AlarmasManager.addAlarm(getActivity().getApplicationContext(), prgProgram);
                    //Registrar actividad del usuario.
                    FlurryAgent.logEvent("Alarma agendada", true);
                    googleAnalyticsTracker.setScreenName("Alarma agendada");
                    googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
                    // Callback de cambio
                    if (alarmActivationListener != null) {
                        alarmActivationListener.NotifyAlarmActivationFromStreaming(prgProgram);
                    }
                }
                // CANCELAR - NO HACER NADA
                @Override
                public void onCancel() {}
            });
            // Desplegar alerta
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }
    // Método de interacción, pasar URI
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    // Preparar el fragmento para unirse a su padre.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement OnAlarmActivattion and be a StreamingTabletActivity. If the
        // first cast fails, nothing is registered. If only the second fails, the listener is set
        // but this fragment never receives program or alarm updates.
        try {
            // Asignar listener de cambio de actividad el actual
            alarmActivationListener = (OnAlarmActivattion) activity;
            // Asignar comqunicador para obtener el programa actual
            ((StreamingTabletActivity)getActivity()).currentProgramCommunicator = this;
        } catch (ClassCastException e) {
        }
    }
    // Preparar el fragmento para desadjuntarse.
    @Override
    public void onDetach() {
        super.onDetach();
        // Only mListener is cleared here.
        mListener = null;
    }
    // Interface para escucha de metodos propios del fragmento.
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
