/*
 * Declares pause and resume for animations and the player, plus video-start, start-animation and
 * service-availability flags. It also has Program callbacks to show the current program, disable
 * one and update its activated alarm.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

import com.cyranor.radio.businesslayer.Program;

public interface StreamingFragmentCommunicator {
    public void PauseAnimations();
    public void ResumeAnimations();
    public void PausePlayer();
    public void ResumePlayer();
    public void VideoStarted();
    public void allowStartPlayingAnimation(boolean needsToBeShown);
    public void setStreamingServiceAvailable(boolean streamingServiceAvailable);
    public void ShowCurrentProgram(Program currentProgram);
    public void DisableProgram(Program disableProgram);
    public void UpdateAlarmsActivated(Program active);

}
