/*
 * Two no-argument callbacks that signal the player was paused or resumed.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

public interface OnChangePlayerListener {

    public void NotifyPausePlayer();
    public void NotifyResumePlayer();

}
