/*
 * Two no-argument callbacks: one updates the background and one refreshes view values.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

public interface HangoutsFragmentCommunicator {

    public void UpdateBackground();
    public void RefreshViewValues();

}
