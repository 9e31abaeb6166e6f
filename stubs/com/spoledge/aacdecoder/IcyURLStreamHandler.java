// Stand-in for the unserved AAC decoder library: the URL handler for the "icy" protocol.
// An icy:// URL is opened as the http:// URL with the same host, port and file.
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
    }
}
