package com.evlavan.live.weather.forecast.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evlavan.live.weather.forecast.BaseApplication;

/** A GET request on the application's Volley queue, answered through an ApiCallback. */
public class ApiRequest {

    public void request(String url, String tag, boolean shouldCache, ApiCallback callback,
                        RequestType requestType) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> callback.onSuccess(requestType, response, tag),
                error -> callback.onFailure(requestType, statusCode(error), String.valueOf(error.getMessage())));
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /** The HTTP status of a failed request, or -1 when no answer came. */
    static int statusCode(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }
}
