/*
 * Lets a caller hand over the current Program and add or remove an alarm for a given Program.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

import com.cyranor.radio.businesslayer.Program;

public interface CurrentProgramCommunicator {
    public void UpdateCurrentProgram(Program currentProgram);
    public void AddAlarm(Program currentProgram);
    public void RemoveAlarm(Program currentProgram);
}
