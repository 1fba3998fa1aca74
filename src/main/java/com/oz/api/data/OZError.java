package com.oz.api.data;

import java.io.Serializable;

/**
 * The error of a failed response: its status code and the "code" of its body.
 */
public class OZError implements Serializable {

    private int statusCode;
    private String errorCode;

    public String getErrorCode() { return errorCode; }
    public int getStatusCode() { return statusCode; }

    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
}
