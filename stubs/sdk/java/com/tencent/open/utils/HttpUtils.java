package com.tencent.open.utils;

/**
 * Stand-in for the Tencent QQ SDK's HttpUtils (not served by any registry): only the two
 * failures that Tencent.request declares.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }
}
