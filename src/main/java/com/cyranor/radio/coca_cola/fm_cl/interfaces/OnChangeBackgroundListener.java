/*
 * A single no-argument callback that signals the background should change.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

public interface OnChangeBackgroundListener {

    public void NotifyChangeBackground();

}
