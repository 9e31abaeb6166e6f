package com.cyranor.radio.coca_cola.fm_cl.utils;

import java.util.Observable;

/**
 * The playing state the streaming screens observe (CCFMApplication.getStreamingState()).
 */
public class StreamingStatesObservable extends Observable {
}
