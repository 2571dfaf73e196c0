/*
 * Holds an HTTP status code and body text in final fields that the constructor sets once.
 */
package net.jalvovia;

/**
 * The status code and body text of an HTTP response.
 */
public class HttpResponse {
    public final int code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
