/*
 * Declares player controls for an implementer: reset, stop, pause and resume playback, and flag a
 * video start, the start animation and streaming-service availability. It also lets callers query
 * the playing state and now-playing content, and load views for a Country.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

import com.cyranor.radio.businesslayer.Country;
import com.cyranor.radio.businesslayer.TrackContent;

public interface DiskFragmentCommunicator {
    public void ResetStreaming();
    public void StopStreaming();
    public void ResumePlayer();
    public void PausePlayer();
    public void VideoStarted();
    public void allowStartPlayingAnimation(boolean needsToBeShown);
    public void setStreamingServiceAvailable(boolean streamingServiceAvailable);
    public boolean MediaPlayerIsPlaying();
    public TrackContent getNowPlayingContent();
    public void LoadViews(Country country);


}
