/*
 * Wraps an Apache HttpResponse and gives its status code, its body length, and its body either as
 * an open stream or read fully into a string. A response with no entity or no content stream makes
 * both body methods throw HttpException.
 */
package com.dallavex.android.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;

public class HttpResponseProxy {

    private HttpResponse mHttpResponse;

    public HttpResponseProxy(HttpResponse httpResponse) {
        mHttpResponse = httpResponse;
    }

    public int getStatusCode() {
        return mHttpResponse.getStatusLine().getStatusCode();
    }

    public long getContentLength() {
        final HttpEntity httpEntity = mHttpResponse.getEntity();

        // 0 when there is no entity; otherwise whatever the entity reports, which may be negative
        // when the length is unknown.
        return httpEntity == null ? 0 : httpEntity.getContentLength();
    }

    /**
     * Returns the stream still open; reading it and closing it are left to the caller.
     */
    public InputStream asStream() throws HttpException {
        try {
            final HttpEntity httpEntity = mHttpResponse.getEntity();
            if (httpEntity == null) {
                throw new HttpException();
            }

            final InputStream inputStream = httpEntity.getContent();
            if (inputStream == null) {
                throw new HttpException();
            }

            return inputStream;
        } catch (Exception e) {
            // Wraps every failure, including the HttpException thrown just above, in a new
            // HttpException that carries the message.
            throw new HttpException(e.getMessage(), e);
        }
    }

    public String asString() throws HttpException {
        try {
            final HttpEntity httpEntity = mHttpResponse.getEntity();

            if (httpEntity == null) {
                throw new HttpException();
            }

            final InputStream inputStream = httpEntity.getContent();
            if (inputStream == null) {
                throw new HttpException();
            }

            final Reader reader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8));

            // Only a capacity hint for the builder; an unknown length of -1 falls back to 4096
            // chars.
            int length = (int) httpEntity.getContentLength();
            if (length < 0) {
                length = 4096;
            }

            final StringBuilder stringBuilder = new StringBuilder(length);

            try {
                final char[] chars = new char[1024];
                int readsize = 0;
                // read returns -1 at end of stream, so the loop stops on any value that is not
                // positive.
                while ((readsize = reader.read(chars)) > 0) {
                    stringBuilder.append(chars, 0, readsize);
                }
            } finally {
                reader.close();
            }

            // Runs after the reader is closed, so the whole entity has been consumed before the
            // string is returned.
            httpEntity.consumeContent();

            return stringBuilder.toString();
        } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }
}
