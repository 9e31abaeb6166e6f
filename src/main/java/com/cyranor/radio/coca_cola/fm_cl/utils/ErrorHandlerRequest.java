package com.cyranor.radio.coca_cola.fm_cl.utils;

/**
 * Tells which HTTP statuses mean the server itself failed, so the backup stream is used.
 */
public class ErrorHandlerRequest {

    public static boolean isErrorServer(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }
}
