/*
 * HTTP helpers built on the Apache client. createHttpClient builds a new client with fixed
 * timeouts, a user agent and redirects turned off. executeRequest creates a fresh client for each
 * request and sends only a 200 response to callback.onResponse; other statuses and exceptions go
 * to onError. Afterwards it aborts the request and shuts the client down. getResponseStream and
 * readStream turn a response into bytes, unwrapping gzip when the entity declares it.
 */
package com.zaltavia.statistics.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import com.zaltavia.statistics.core.callback.HttpCallback;
import com.zaltavia.statistics.exception.HttpStatusException;

public class HttpUtils {

    /**
     * Connect timeout is 10 s, socket read timeout 15 s and the socket buffer 2048 bytes. With
     * redirects off, a 3xx response is returned as-is and then fails the 200-only check.
     */
    public static DefaultHttpClient createHttpClient() {
        String userAgent = CommonUtils.getUserAgent(CommonUtils.buildUserAgent());
        BasicHttpParams params = new BasicHttpParams();

        // Stale-connection checking is off; executeRequest shuts each client down after one
        // request, so pooled connections are not reused there.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);

        HttpConnectionParams.setSoTimeout(params, 15 * 1000);

        HttpConnectionParams.setSocketBufferSize(params, 2048);
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, userAgent);

        return new DefaultHttpClient(params);
    }

    public static InputStream getResponseStream(HttpResponse response) throws IOException{
        // A null response maps to status -1, so it falls into the else branch and becomes an
        // IOException.
        int statusCode = HttpUtils.getStatusCode(response);

        if (isHttpOk(statusCode)) {
            HttpEntity httpEntity = response.getEntity();
            if(httpEntity ==null){
                throw new IOException("httpEntity is null");
            }
            InputStream inputStream = httpEntity.getContent();

            // The raw stream is wrapped in gzip decoding only when the Content-Encoding header
            // says so; otherwise the entity stream is returned directly.
            if (isGzipEncoded(httpEntity)) {
                return new BufferedInputStream(new GZIPInputStream(inputStream));
            } else {
                return inputStream;
            }
        } else {
            throw new IOException("error httpStatusCode = "+ statusCode);
        }
    }

    private static boolean isGzipEncoded(HttpEntity entity) {
        boolean isGzip = false;
        Header header = entity.getContentEncoding();
        if (header != null) {
            // This is a substring match after lowercasing, so values such as "GZIP" or "x-gzip"
            // also count as gzip.
            isGzip = header.getValue().toLowerCase(Locale.CHINESE).indexOf("gzip") != -1;
        }
        return isGzip;
    }

    public static int getStatusCode(HttpResponse response) {
        // -1 can never equal 200, so isHttpOk rejects a missing response.
        if (response == null) {
            return -1;
        }
        return response.getStatusLine().getStatusCode();
    }

    public static String getStatusHeader(HttpResponse response){
        // Reads a header literally named "status" and returns "" when it is absent; the response
        // itself must not be null.
        Header header = response.getFirstHeader("status");
        if(header == null){
            return "";
        }
        return header.getValue();
    }

    /**
     * The finally block aborts the request and shuts the client down after the callback returns,
     * so onResponse must read the body before returning. An exception thrown by onResponse is caught
     * and passed to onError.
     */
    public static void executeRequest(HttpRequestBase request,HttpCallback callback) {
        DefaultHttpClient httpClient = HttpUtils.createHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            int statusCode = getStatusCode(httpResponse);
            // Only exactly 200 counts; a 201 or 204 goes to onError as an HttpStatusException.
            if (isHttpOk(statusCode)) {
                callback.onResponse(httpResponse);
            }else {
                callback.onError(new HttpStatusException("httpStatusCode is wrong "+ statusCode));
            }
        } catch (Exception e) {
            callback.onError(e);
        }finally{
            // This runs after onResponse returns, so any stream taken from the response must
            // already be fully read.
            HttpUtils.abortRequest(request);
            HttpUtils.shutdownClient(httpClient);
        }
    }

    public static void abortRequest(HttpRequestBase request) {
        if (CommonUtils.isNull(request)){
            return;
        }
        if (!request.isAborted()) {
            request.abort();
        }
    }

    public static void shutdownClient(DefaultHttpClient client) {
        if (CommonUtils.isNull(client)){
            return;
        } 
        client.getConnectionManager().shutdown();
    }

    /**
     * Reads one byte per read() call until -1. Both streams are closed in finally, also when a
     * read throws.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int cur;
            while ((cur = inputStream.read()) != -1) {
                out.write(cur);
            }
            out.flush();
            return out.toByteArray();
        }finally{
            CommonUtils.closeQuietly(inputStream,out);
        }
    }

    /**
     * Any status other than 200, including other 2xx codes, is treated as failure.
     */
    public static boolean isHttpOk(int statusCode) {
        if (statusCode == HttpStatus.SC_OK) {
            return true;
        }
        return false;
    }
}
