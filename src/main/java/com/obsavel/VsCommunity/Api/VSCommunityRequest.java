/*
 * Sends a JSON POST to the server on a background thread and reports the answer to a callback on
 * the main thread. Callers first store the request object, a context and the callback on the
 * shared instance with putParam, then call sendRequest with an action id that is appended to the
 * configured base URL. sendRequest reads the stored values before its thread starts, so a later
 * putParam does not change a request already sent.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obsavel.videoeditor.http.HttpUtil;
import com.obsavel.videoeditor.tool.DebugLog;
import com.obsavel.videoeditor.util.ConfigUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 通用请求: 把参数以JSON POST到服务器, 在主线程回调
 */
public class VSCommunityRequest {
    private static final String TAG = "VSCommunityRequest";
    /** 请求失败时的code */
    public static final int REQUEST_FAILED = -1;

    private static VSCommunityRequest instance;

    private Object param;
    private Context context;
    private VSApiInterFace callback;

    public static VSCommunityRequest getInstance() {
        if (instance == null) {
            instance = new VSCommunityRequest();
        }
        return instance;
    }

    public void putParam(Object param, Context context, VSApiInterFace callback) {
        this.param = param;
        this.context = context;
        this.callback = callback;
    }

    public void sendRequest(final String actionId) {
        final String url = ConfigUtil.getString(context, "VS_SERVER_URL", "") + actionId;
        final String body = new Gson().toJson(param);
        final VSApiInterFace listener = callback;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String result;
                try {
                    result = HttpUtil.request(url, body);
                    // A body that parses but has no retCode also gives REQUEST_FAILED, and result
                    // keeps that body; only an IOException or JSONException empties result.
                    code = new JSONObject(result).optInt("retCode", REQUEST_FAILED);
                } catch (IOException | JSONException e) {
                    DebugLog.e(TAG, actionId + " failed: " + e);
                    code = REQUEST_FAILED;
                    result = "";
                }
                final int answerCode = code;
                final String answer = result;
                // The callback always runs on the main looper, whichever path set code and result.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.VideoShowActionApiCallBake(actionId, answerCode, answer);
                    }
                });
            }
        }).start();
    }
}
