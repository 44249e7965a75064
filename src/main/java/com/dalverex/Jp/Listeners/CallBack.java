/*
 * Implemented by each request's caller; OkhttpUtil passes the HTTP status as id, or 0 when the
 * request itself fails.
 */
package com.dalverex.Jp.Listeners;

import okhttp3.Call;

/** Result of {@link com.dalverex.Jp.utils.OkhttpUtil#post}, delivered on the main thread. */
public interface CallBack {
    void onError(Call call, Exception e, int id);

    void onResponse(String response, int id);
}
