/*
 * Returns a new random UUID string on each call, so no two calls are linked.
 */
package com.obsavel.videoeditor.util;

import java.util.UUID;

public class RequestIdUtil {

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
