/*
 * A single no-argument callback that refreshes which alarms are activated.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

public interface ProfileFragmentCommunicator {

    public void UpdateAlarmsActivated();

}
