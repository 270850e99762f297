/*
 * Sends API requests described by BaseRequest objects in the background and hands the parsed
 * responses back to them. In-flight tasks are tracked per Context so they can be cancelled
 * together. send creates an HttpRequestTask, whose constructor registers it. doInBackground builds
 * the URL, sends a GET or POST, and builds a Response from the JSON body, turning network and
 * parse errors into error Responses. onPostExecute routes the result to the request's success or
 * failure handler, then unregisters the task. initDefaultHeaders needs an existing session, so
 * that later requests carry its token and uid.
 */
package com.dallavex.android.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.ResponseBuilder;
import com.dallavex.android.http.HttpClientProxy;
import com.dallavex.android.http.HttpException;
import com.dallavex.android.request.BaseRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager implements BaseManager {

    /**
     * Values expected from getHttpMethod; sendRequest returns null for any other value.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    private HttpClientProxy mHttpClientProxy;

    /**
     * Context to its pending tasks. An entry is added in the task constructor and removed in
     * onPostExecute or cancel.
     */
    private Map<Context, List<HttpRequestTask>> mRequestMap;

    @Override
    public void onInit() {
        mHttpClientProxy = new HttpClientProxy();
        mRequestMap = new HashMap<Context, List<HttpRequestTask>>();
    }

    @Override
    public void onExit() {
        mHttpClientProxy.shutdown();
    }

    public void initDefaultHeaders() {
        Session session = BaseApplication.getConfigManager().getSession();
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Http-X-User-Access-Token", session.getAuthenticationToken());
        headerMap.put("Http-X-User-Access-Login", session.getUid());
        mHttpClientProxy.setDefaultHeaders(headerMap);
    }

    public void removeDefaultHeaders() {
        mHttpClientProxy.removeDefaultHeaders();
    }

    private static String buildGetRequestUrl(String baseUrl, JSONObject payload) {
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        if(payload == null) {
            return stringBuilder.toString();
        }
        Iterator<String> iterator = payload.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = payload.optString(key);
            // The first pair gets "?" because nothing has been appended yet, and later pairs get
            // "&". For example, base "/a" with {"k":"v w","n":"1"} gives "/a?k=v+w&n=1".
            stringBuilder.append((stringBuilder.length() == baseUrl.length() ? "?" : "&"));
            stringBuilder.append(URLEncoder.encode(key)).append("=");
            stringBuilder.append(URLEncoder.encode(value));
        }
        return stringBuilder.toString();
    }

    private String sendRequest(String url, int method, JSONObject payload) throws HttpException {
        String responseBody = null;
        switch (method) {
            case GET:
                // For GET the payload goes into the query string; for POST the JSON object itself
                // is passed to the proxy.
                responseBody = mHttpClientProxy.sendGetRequest(buildGetRequestUrl(url, payload)).asString();
                break;
            case POST:
                responseBody = mHttpClientProxy.sendPostRequest(url, payload).asString();
                break;
        }
        return responseBody;
    }

    private void addRequestMap(Context context, HttpRequestTask requestTask) {
        List<HttpRequestTask> requestList = mRequestMap.get(context);
        if(requestList == null) {
            requestList = new LinkedList<HttpRequestTask>();
            mRequestMap.put(context, requestList);
        }
        requestList.add(requestTask);
    }

    /**
     * Drops the Context's entry once its list empties, so the map keeps no Context that has no
     * pending tasks.
     */
    private void removeRequestMap(Context context, HttpRequestTask requestTask) {
        List<HttpRequestTask> requestList = mRequestMap.get(context);
        if(requestList != null) {
            requestList.remove(requestTask);
        }
        if(requestList != null && requestList.size() == 0) {
            mRequestMap.remove(context);
        }
    }

    public void cancel(Context context) {
        List<HttpRequestTask> requestList = mRequestMap.get(context);
        if(requestList == null) {
            return;
        }
        for(HttpRequestTask task : requestList) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so it never
            // unregisters itself, and the whole list is removed below.
            task.cancel(true);
        }
        mRequestMap.remove(context);
    }

    public void send(Context context, BaseRequest request) {
        HttpRequestTask requestTask = new HttpRequestTask(context, request);
        // executeParallel uses the thread-pool executor, so several requests can run at once
        // instead of one after another.
        AsyncTaskCompat.executeParallel(requestTask);
    }

    private class HttpRequestTask extends AsyncTask<Void, Void, Response> {

        private Context mContext;
        private BaseRequest mBaseRequest;

        public HttpRequestTask(Context context, BaseRequest request) {
            mContext = context;
            mBaseRequest = request;
            // Registering at construction makes the task cancellable through cancel even before it
            // starts running.
            addRequestMap(mContext, this);
        }

        @Override
        protected Response doInBackground(Void... params) {
            try {
                // The request's API type is appended as the path to a fixed host.
                String url = "https://backend.example" + mBaseRequest.getApiType();
                int method = mBaseRequest.getHttpMethod();
                JSONObject payload = mBaseRequest.onBuildRequest();
                String responseBody = sendRequest(url, method, payload);
                JSONObject jsonObject = new JSONObject(responseBody);
                return BuilderUnit.build(ResponseBuilder.class, jsonObject);
            } catch (HttpException e) {
                String message = mContext.getString(R.string.network_error);
                return Response.obtainError(message);
            } catch (JSONException e) {
                String message = mContext.getString(R.string.json_parse_error);
                return Response.obtainError(message);
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            try {
                if(response.isSuccess()) {
                    mBaseRequest.onRequestSuccess(response);
                } else {
                    mBaseRequest.onRequestFailed(response);
                }
            } catch (JSONException e) {
                String message = mContext.getString(R.string.json_parse_error);
                response = Response.obtainError(message);
                mBaseRequest.onRequestFailed(response);
            } finally {
                removeRequestMap(mContext, this);
            }
        }

    }

}
