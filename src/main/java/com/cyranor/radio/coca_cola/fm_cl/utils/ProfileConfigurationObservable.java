/*
 * Broadcasts profile events to registered observers as a short code: "B" for a background change,
 * "L" for a language change and "PD" for a deleted program alarm, whose program observers then
 * read through getProgramDeleted.
 */
package com.cyranor.radio.coca_cola.fm_cl.utils;

import com.cyranor.radio.businesslayer.Program;

import java.util.Observable;

public class ProfileConfigurationObservable extends Observable
{

    //
    // Private variables
    //

    Program programDeleted;

    public void changeBackground(){

        // setChanged must come first, because java.util.Observable delivers nothing unless the
        // object is marked changed.
        setChanged();
        notifyObservers("B");

    }

    public void changeLanguage()
    {

        setChanged();
        notifyObservers("L");

    }

    //
    // Method designed toe delete program's alarm
    //

    public void deleteProgramAlarm(Program paramProgramDeleted){

        //
        // Initialize program variable
        //

        programDeleted = paramProgramDeleted;

        //
        // Set identifier and nofify observers
        //

        setChanged();
        notifyObservers("PD");

    }

    public Program getProgramDeleted(){

        return programDeleted;

    }


}
