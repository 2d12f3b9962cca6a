package com.obsavel.videoeditor.http;

public class HttpRequestHelper {

    public interface HttpCallback {
        void onSuccess(Object paramObject);

        void onFailure(String paramString);
    }
}
