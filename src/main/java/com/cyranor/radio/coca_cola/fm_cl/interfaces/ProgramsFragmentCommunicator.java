/*
 * Callbacks to refresh view values, to reflect an alarm added or activated for a Program, and to
 * load the current day's programs.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

import com.cyranor.radio.businesslayer.Program;

public interface ProgramsFragmentCommunicator {

    public void RefreshViewsValues();
    public void UpdateAlarmsAdded(Program program);
    public void UpdateAlarmsActivated(Program program);
    public void LoadProgramsCurrentDay();

}
