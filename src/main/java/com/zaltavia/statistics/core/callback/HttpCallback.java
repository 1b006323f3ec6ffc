/*
 * Callers subclass it; the status code and whether the request threw decide which method runs.
 */
package com.zaltavia.statistics.core.callback;

import org.apache.http.HttpResponse;

/**
 * Receives the outcome of HttpUtils.executeRequest on the calling thread: onResponse for HTTP 200,
 * onError for any other status or a failed request.
 */
public abstract class HttpCallback {

    public abstract void onResponse(HttpResponse response);

    public abstract void onError(Exception e);
}
