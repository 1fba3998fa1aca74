package com.oz.api;

/**
 * The HTTP status code of a response and its raw body.
 */
public class OZResponseStatus {

    private final int statusCode;
    private final String body;

    public OZResponseStatus(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getBody() { return body; }
    public int getStatusCode() { return statusCode; }
}
