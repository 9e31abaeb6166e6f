package com.cyranor.radio.coca_cola.fm_cl.utils;

import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;

/**
 * The app's one streaming player, hosted by StreamingService: it exists once playback was set up.
 */
public class MediaPlayerStreaming {

    public static StreamingService get() {
        return StreamingService.getInstance();
    }

    public static boolean existsMediaPlayerInstance() {
        return get() != null;
    }
}
