// Stand-in for the unserved AAC decoder library: the stream player.
// The stream reader is real: playAsync opens the URL on a background thread with
// "Icy-MetaData: 1", reads the body in icy-metaint chunks and each metadata block after them, and
// reports playerStarted (data flows), playerMetadata("StreamTitle", title) for each new title,
// playerException on a failure and playerStopped at the end of every playAsync. The audio device is
// not rebuilt: the audio bytes are read and dropped, no AudioTrack is made.
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MultiPlayer {

    private final PlayerCallback callback;
    private Reader reader;

    public MultiPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops the stream being read, if any, and starts reading url on a new thread.
     */
    public synchronized void playAsync(String url) {
        stop();
        reader = new Reader(url);
        Thread thread = new Thread(reader, "MultiPlayer");
        // A live stream never ends by itself, so the reader does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The reader ends at its next read and then calls playerStopped.
     */
    public synchronized void stop() {
        if (reader != null) {
            reader.stopped = true;
            reader = null;
        }
    }

    private class Reader implements Runnable {

        private final String url;
        volatile boolean stopped = false;

        Reader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            InputStream in = null;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
                int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
                byte[] audio = new byte[metaInt > 0 ? metaInt : 4096];
                boolean started = false;
                String title = null;

                while (!stopped) {
                    int got = 0;
                    while (got < audio.length && !stopped) {
                        int n = in.read(audio, got, audio.length - got);
                        if (n < 0)
                            return;
                        got += n;
                        if (!started) {
                            started = true;
                            callback.playerStarted();
                        }
                    }
                    if (metaInt > 0 && !stopped) {
                        int length = in.read();
                        if (length < 0)
                            return;
                        String newTitle = readStreamTitle(in, length * 16);
                        if (newTitle != null && !newTitle.equals(title) && !stopped) {
                            title = newTitle;
                            callback.playerMetadata("StreamTitle", title);
                        }
                    }
                }
            }
            catch (Throwable t) {
                if (!stopped)
                    callback.playerException(t);
            }
            finally {
                close(in);
                // No decoder runs here, so there is no decoding performance to report.
                callback.playerStopped(0);
            }
        }
    }

    /**
     * Reads the text of one metadata block (its length byte, times 16, was read before) and
     * returns its StreamTitle, or null when the block is empty or has none.
     */
    private static String readStreamTitle(InputStream in, int length) throws IOException {
        byte[] block = new byte[length];
        int got = 0;
        while (got < block.length) {
            int n = in.read(block, got, block.length - got);
            if (n < 0)
                throw new IOException("Stream ended inside the metadata");
            got += n;
        }
        String text = new String(block, "UTF-8");
        int start = text.indexOf("StreamTitle='");
        if (start < 0)
            return null;
        start += "StreamTitle='".length();
        int end = text.indexOf("';", start);
        return end < 0 ? text.substring(start).replace("\0", "") : text.substring(start, end);
    }

    private static void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        }
        catch (IOException e) {
        }
    }
}
