/*
 * Declares the callback that HttpUtil.sendGet uses to report a response body or a failure text.
 */
package com.obsavel.videoeditor.http;

public class HttpRequestHelper {

    public interface HttpCallback {
        void onSuccess(Object response);

        void onFailure(String message);
    }
}
