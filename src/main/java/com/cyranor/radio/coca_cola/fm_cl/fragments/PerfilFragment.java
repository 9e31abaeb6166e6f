package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.activities.PerfilActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.ProfileFragmentCommunicator;

import java.util.Observable;
import java.util.Observer;

/**
 * The pagers' profile page. The profile screen is PerfilActivity: the page opens it each time it
 * becomes the visible page. The hosts handle its result by result code (100 shows the first page).
 * The tablet host observes the profile's changes itself; for the phone host the page passes them
 * on (background, language, deleted alarm), on the main thread.
 */
public class PerfilFragment extends Fragment implements ProfileFragmentCommunicator, Observer {

    private static final int PROFILE_REQUEST_CODE = 8;

    public static PerfilFragment newInstance() {
        return new PerfilFragment();
    }

    public PerfilFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CCFMApplication.getProfileConfigurationObservable().addObserver(this);
    }

    @Override
    public void onDestroy() {
        CCFMApplication.getProfileConfigurationObservable().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, final Object code) {
        final Program deleted = CCFMApplication.getProfileConfigurationObservable().getProgramDeleted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(getActivity() instanceof StreamingActivity)) {
                    return;
                }
                StreamingActivity host = (StreamingActivity) getActivity();
                if ("B".equals(code)) {
                    host.NotifyChangeBackground();
                } else if ("L".equals(code)) {
                    host.Change();
                } else if ("PD".equals(code)) {
                    host.NotifyAlarmDisableFromProfile(deleted);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed() keeps a hint given while the pager is still building its pages from opening
        // the screen before the host is up.
        if (isVisibleToUser && isResumed()) {
            getActivity().startActivityForResult(new Intent(getActivity(), PerfilActivity.class), PROFILE_REQUEST_CODE);
        }
    }

    @Override
    public void UpdateAlarmsActivated() {
        // PerfilActivity reads the active alarms from AlarmasManager each time it opens, so there
        // is nothing to refresh here.
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StreamingActivity) {
            ((StreamingActivity) activity).profileFragmentCommunicator = this;
        } else if (activity instanceof StreamingTabletActivity) {
            ((StreamingTabletActivity) activity).profileFragmentCommunicator = this;
        }
    }
}
