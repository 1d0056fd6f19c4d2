/*
 * Holds a fixed directory path string and returns it through a static getter.
 */
package com.galvizo.data;

public class LocalPath {
    private final static String REQUEST_LOG_PATH = "/eStock/" + "";

    public final static String getRequestLogPath() {
        return REQUEST_LOG_PATH;
    }
}
