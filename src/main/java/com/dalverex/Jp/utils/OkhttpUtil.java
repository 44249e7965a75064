/*
 * Sends form POSTs through one shared OkHttp client and delivers each outcome to CallBack on the
 * main looper, so callers can touch views directly.
 */
package com.dalverex.Jp.utils;

import android.os.Handler;
import android.os.Looper;

import com.dalverex.Jp.Listeners.CallBack;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /** Form POST on OkHttp's thread; the callback runs on the main thread. Unset values go as "". */
    public static void post(String url, Map<String, String> params, final CallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values go as empty fields, so unset settings still send their keys.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread before posting, which keeps the network read
                // off the main thread.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> callBack.onResponse(body, response.code()));
                } else {
                    // Non-2xx answers become errors; for example, a 500 gives "HTTP 500" with id
                    // 500. Successes pass their status as id.
                    main.post(() -> callBack.onError(call, new IOException("HTTP " + response.code()), response.code()));
                }
            }
        });
    }
}
