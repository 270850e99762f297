/* Stand-in for the Qiniu cloud storage SDK: uploads into a local bucket folder, written from this app's callers. */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stores files in a local bucket folder, target/qiniu-bucket. Nothing goes over the network.
 */
public class UploadManager {

    /**
     * Copies the file to the bucket under its key (a key like "app/x.jpg" makes a sub folder),
     * then reports to the handler on the main thread. An empty token (401) or a file that cannot
     * be read or written (-1) is reported as a failure. The options are not read.
     */
    public void put(String filePath, final String key, String token,
            final UpCompletionHandler handler, Object options) {
        ResponseInfo info;
        JSONObject response = null;
        if (token == null || token.length() == 0) {
            info = new ResponseInfo(401);
        } else {
            try {
                File target = new File("target/qiniu-bucket", key);
                target.getParentFile().mkdirs();
                Files.copy(new File(filePath).toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                response = new JSONObject().put("key", key);
                info = new ResponseInfo(200);
            } catch (IOException | JSONException e) {
                info = new ResponseInfo(-1);
            }
        }
        final ResponseInfo result = info;
        final JSONObject body = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                handler.complete(key, result, body);
            }
        });
    }
}
