/*
 * The status code and body text of one finished request; the body is "" when no stream could be
 * read.
 */
package com.ralsatec.global.httplibrary;

public class HttpResponse {
    public int code;
    public String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        // Redirect and informational codes, 304 for example, count as unsuccessful.
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
