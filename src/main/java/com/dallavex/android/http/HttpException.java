package com.dallavex.android.http;

/**
 * Any failure while sending a request or reading its response; the cause, if any, is kept.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException() {
        super();
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
