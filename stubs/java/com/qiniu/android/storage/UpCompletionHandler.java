/* Stand-in for the Qiniu cloud storage SDK: uploads into a local bucket folder, written from this app's callers. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Receives the outcome of UploadManager.put on the main thread.
 */
public interface UpCompletionHandler {

    /**
     * response holds the stored key on success and is null on failure.
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
