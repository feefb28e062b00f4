/*
 * Sends one HTTP request and turns the reply into an HttpResponse. execute opens a connection to
 * the request's URL and applies the shared timeouts and HttpSettings. It then sets the fixed
 * headers followed by the per-request values, so a value in the config replaces a fixed header of
 * the same name. It reads the whole reply into a string before the connection is closed. Two
 * failure types are translated so that callers can tell them apart: read or connect timeouts and
 * certificate errors. Every other exception passes through unchanged.
 */
package com.ralsatec.global.httplibrary.request;

import com.ralsatec.global.httplibrary.HttpClientConfig;
import com.ralsatec.global.httplibrary.HttpRequest;
import com.ralsatec.global.httplibrary.HttpResponse;
import com.ralsatec.global.httplibrary.HttpSettings;
import com.ralsatec.global.httplibrary.StreamUtils;
import com.ralsatec.global.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * One request sent with HttpURLConnection.
 */
public class RequestCall {
    public HttpClientConfig config;
    public HttpRequest request;

    public RequestCall(HttpClientConfig config, HttpRequest request) {
        this.config = config;
        this.request = request;
    }

    /**
     * Returns a response for every HTTP status (the error body for 4xx/5xx). A timeout is raised as
     * TimeoutException, and a certificate failure as the CertificateException that caused it.
     */
    public HttpResponse execute() throws Exception {
        HttpSettings settings = HttpSettings.getInstance();
        // Opening the connection does not contact the server yet; that first happens when the
        // response code is requested.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // Both timeouts come from the HttpClientConfig this call was made with, not from
            // HttpSettings.
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.readTimeout);
            conn.setRequestMethod(request.getMethod());
            conn.setUseCaches(settings.cacheEnabled);
            if (settings.userAgent != null) {
                conn.setRequestProperty("User-Agent", settings.userAgent);
            }
            if (request.getHeaders() != null) {
                // Fixed headers are set first so that the config's values, set next, override
                // them.
                setHeaders(conn, request.getHeaders().getValues());
            }
            if (request.getConfig() != null) {
                setHeaders(conn, request.getConfig().getValues());
                // The same "Host" value has just been sent as a header, and here it also becomes
                // the name the certificate is checked against.
                final String host = request.getConfig().getValues().get("Host");
                // Connecting by IP: the certificate is checked against the original host name.
                if (host != null && conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).setHostnameVerifier((name, session) ->
                            HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
                }
            }
            if (settings.logEnabled) {
                Logger.d("hgsdk.RequestCall", request.getMethod() + " " + request.getUrl());
            }
            if ("POST".equals(request.getMethod())) {
                conn.setDoOutput(true);
                // The stream is opened and closed with nothing written, so a POST goes out with an
                // empty body and everything the request carries travels in its headers.
                OutputStream out = conn.getOutputStream();
                out.close();
            }
            int code = conn.getResponseCode();
            // For codes of 400 and up the error stream holds the body, and it can be null; in that
            // case the body becomes "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in != null ? StreamUtils.readString(in) : "";
            return new HttpResponse(code, body);
        } catch (SocketTimeoutException e) {
            // The original SocketTimeoutException is kept as the cause, so its details are not
            // lost.
            TimeoutException te = new TimeoutException(e.getMessage());
            te.initCause(e);
            throw te;
        } catch (SSLException e) {
            // Walks the cause chain and throws the first CertificateException found; an SSL
            // failure with none in its chain is rethrown as it is.
            for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
                if (t instanceof CertificateException) {
                    throw (CertificateException) t;
                }
            }
            throw e;
        } finally {
            // Runs after the body has been read into a string, so disconnecting loses no data, and
            // it also runs on every failure.
            conn.disconnect();
        }
    }

    public static void setHeaders(HttpURLConnection conn, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Entries with a null name or value are skipped rather than sent.
            if (e.getKey() != null && e.getValue() != null) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
    }
}
