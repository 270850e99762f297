/* Stand-in for the Qiniu cloud storage SDK: uploads into a local bucket folder, written from this app's callers. */
package com.qiniu.android.http;

/**
 * Outcome of an upload: status 200 means stored.
 */
public class ResponseInfo {

    private final int mStatusCode;

    public ResponseInfo(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isOK() {
        return mStatusCode == 200;
    }
}
