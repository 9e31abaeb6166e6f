/*
 * Lets a caller trigger the feed animation after a load, refresh the feed list, set the current
 * Program, and add or remove a Program's alarm.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

import com.cyranor.radio.businesslayer.Program;

public interface ProgramFragmentForTabletCommunicator {
    public void ShowAnimationAfterLoadNewFeeds(boolean firstLoad);
    public void RefreshListViewFeed();
    public void UpdateCurrentProgram(Program currentProgram);
    public void AddAlarm(Program currentProgram);
    public void RemoveAlarm(Program currentProgram);
}
