/*
 * Wraps one Apache DefaultHttpClient that is configured once in the constructor and shared by
 * every send method. Its thread-safe connection manager lets calls come from several threads. Each
 * send method builds a request, executes it synchronously and wraps the raw response in
 * HttpResponseProxy; any exception thrown while building or executing it is rethrown as
 * HttpException. Headers given to setDefaultHeaders go on every later request until
 * removeDefaultHeaders clears them. shutdown closes the pooled connections, so it belongs after
 * the final request.
 */
package com.dallavex.android.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpClientProxy {

    /**
     * Used as both the per-route and the total limit, so a single host can take all 10 pooled
     * connections.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 10;
    private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
    private static final int DEFAULT_CONNECTION_TIMEOUT = 30 * 1000;
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
    /**
     * Counted in executions, not retries: with 3, a request runs at most three times, the first
     * try plus two retries.
     */
    private static final int DEFAULT_MAX_RETRIES = 3;

    private DefaultHttpClient mHttpClient;

    /**
     * The checks run in order: the attempt limit first, then a dropped connection is retried, then
     * an SSL handshake failure is not. Any other IOException is retried only for requests without
     * a body.
     */
    private static HttpRequestRetryHandler sHttpRequestRetryHandler = new HttpRequestRetryHandler() {
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            boolean retry = false;
            if (executionCount >= DEFAULT_MAX_RETRIES) {
                retry = false;
            } else if (exception instanceof NoHttpResponseException) {
                // Retry if the server dropped connection on us
                retry = true;
            } else if (exception instanceof SSLHandshakeException) {
                // Do not retry on SSL handshake exception
                retry = false;
            } else {
                HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                // POST and PUT carry an entity, so they are not retried here, since resending a
                // body may repeat its effect; GET and DELETE are retried. A
                // NoHttpResponseException is still retried for any method, up to the limit.
                boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                if (idempotent) {
                    // Retry if the request is considered idempotent
                    retry = true;
                }
            }
            return retry;
        }
    };

    public HttpClientProxy() {
        HttpParams httpParams = new BasicHttpParams();

        // This sets how long to wait for a free pooled connection, reusing the socket timeout
        // value.
        ConnManagerParams.setTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
        ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // With stale checking off, a closed pooled connection can show up as an exception such as
        // NoHttpResponseException, which the retry handler above retries.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        // Redirects are not followed, so a 3xx response reaches the caller unchanged.
        HttpClientParams.setRedirecting(httpParams, false);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final ThreadSafeClientConnManager clientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        // The same params object serves both the connection manager and the client, so the limits
        // and timeouts above apply to both.
        mHttpClient = new DefaultHttpClient(clientConnManager, httpParams);
        mHttpClient.setHttpRequestRetryHandler(sHttpRequestRetryHandler);
    }

    public void shutdown() {
        mHttpClient.getConnectionManager().shutdown();
    }

    /**
     * Replaces the whole default header set, one header per map entry; an empty map installs an
     * empty list.
     */
    public void setDefaultHeaders(Map<String, String> headerMap) {
        final List<BasicHeader> headers = new ArrayList<BasicHeader>();

        for (String key : headerMap.keySet()) {
            headers.add(new BasicHeader(key, headerMap.get(key)));
        }

        mHttpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);
    }

    public void removeDefaultHeaders() {
        mHttpClient.getParams().removeParameter(ClientPNames.DEFAULT_HEADERS);
    }

    public HttpResponseProxy sendGetRequest(String url) throws HttpException {
        try {
            HttpGet httpGet = new HttpGet(url);

            HttpResponse httpResponse = mHttpClient.execute(httpGet);

            return new HttpResponseProxy(httpResponse);
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendPutRequest(String url, List<NameValuePair> data) throws HttpException {
        try {
            HttpPut httpPut = new HttpPut(url);

            // The body is form-encoded as UTF-8, and encoding failures are wrapped like network
            // ones.
            httpPut.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

            HttpResponse httpResponse = mHttpClient.execute(httpPut);

            return new HttpResponseProxy(httpResponse);
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendPostRequest(String url, List<NameValuePair> data) throws HttpException {
        try {
            HttpPost httpPost = new HttpPost(url);

            httpPost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

            HttpResponse httpResponse = mHttpClient.execute(httpPost);

            return new HttpResponseProxy(httpResponse);
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendPostRequest(String url, JSONObject jsonObject) throws HttpException {
        try {
            HttpPost httpPost = new HttpPost(url);

            // The content type is set explicitly, and the JSON text is sent as a UTF-8 string
            // entity.
            httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json");
            httpPost.setEntity(new StringEntity(jsonObject.toString(), HTTP.UTF_8));

            HttpResponse httpResponse = mHttpClient.execute(httpPost);

            return new HttpResponseProxy(httpResponse);
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendDeleteRequest(String url) throws HttpException {
        try {
            HttpDelete httpDelete = new HttpDelete(url);

            HttpResponse httpResponse = mHttpClient.execute(httpDelete);

            return new HttpResponseProxy(httpResponse);
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }
}
