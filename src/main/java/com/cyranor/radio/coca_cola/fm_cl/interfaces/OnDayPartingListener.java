/*
 * A single callback that delivers the Program found to be current.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

import com.cyranor.radio.businesslayer.Program;

public interface OnDayPartingListener {

    public void OnFindCurrentProgram(Program current);

}
