/*
 * A single no-argument callback named Change, used to notify a language change.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

public interface OnChangeLanguageListener {

    public void Change();

}
