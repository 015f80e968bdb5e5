/*
 * Packs the details of a failed HTTP exchange into an IOException, so any catch for IOException
 * also catches it. Callers that catch this type first, as the data-service code does, can branch
 * on the status code; those callers treat 401 as an authentication failure. All fields start unset
 * and are filled through setters after construction.
 */
package com.dalverix.android.sap.comm.exception;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A SOAP request answered with another HTTP status than 200: code, message, body, headers and url
 * of that response.
 */
public class KsoapIOException extends IOException {

    private int httpResponseCode;

    private String httpResponseMessage;

    private String htmlResponse;

    private Map<String, List<String>> httpHeaders;

    private String url;

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public String getHttpResponseMessage() {
        return httpResponseMessage;
    }

    public void setHttpResponseMessage(String httpResponseMessage) {
        this.httpResponseMessage = httpResponseMessage;
    }

    public String getHtmlResponse() {
        return htmlResponse;
    }

    public void setHtmlResponse(String htmlResponse) {
        this.htmlResponse = htmlResponse;
    }

    public void setHttpHeaders(Map<String, List<String>> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getMessage() {
        // The message is built from the fields on each call, so setters applied after construction
        // still change it. With nothing set it reads "HTTP 0 null from null".
        return "HTTP " + httpResponseCode + " " + httpResponseMessage + " from " + url;
    }
}
