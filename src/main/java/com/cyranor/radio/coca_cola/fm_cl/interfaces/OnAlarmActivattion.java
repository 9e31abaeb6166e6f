/*
 * Five callbacks reporting that a Program's alarm was activated or disabled, split by source. Day
 * parting and streaming report both events, and profile reports disabling only.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

import com.cyranor.radio.businesslayer.Program;

public interface OnAlarmActivattion {

    public void NotifyAlarmActivationFromDayParting(Program active);
    public void NotifyAlarmDisableFromDayParting(Program disable);

    public void NotifyAlarmActivationFromStreaming(Program active);
    public void NotifyAlarmDisableFromStreaming(Program disable);
    public void NotifyAlarmDisableFromProfile(Program disable);


}
