package com.dallavex.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.dallavex.android.R;
import com.dallavex.android.constant.TargetType;
import com.dallavex.android.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the screens: the top screen, push targets, camera and photo library,
 * and hiding the soft keyboard.
 */
public final class ActivityHelper {

    /**
     * Live screens in the order they were last resumed; the last one is the top.
     */
    private static final List<Activity> sActivityList = new ArrayList<Activity>();

    static void onActivityResumed(Activity activity) {
        sActivityList.remove(activity);
        sActivityList.add(activity);
    }

    static void onActivityDestroyed(Activity activity) {
        sActivityList.remove(activity);
    }

    /**
     * The screen resumed last that is not destroyed yet, or null when the app has none.
     */
    public static Activity getTopActivity() {
        return sActivityList.isEmpty() ? null : sActivityList.get(sActivityList.size() - 1);
    }

    /**
     * Opens what a push names in its extras from the given screen, e.g.
     * {"target_type":"Status","target_id":12} opens that status. Unknown targets and extras that
     * are not JSON open nothing. Without a live screen nothing opens here: the splash that
     * PushBroadcastReceiver starts hands the extras on once MainActivity is started.
     */
    public static void skipPush(Activity activity, String extras) {
        if (activity == null || TextUtils.isEmpty(extras)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String targetType = jsonObject.optString("target_type");
            int targetId = jsonObject.optInt("target_id");
            if (TargetType.STATUS.equals(targetType)) {
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("id", targetId);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera writing to a new jpg in the app's external folder and returns that file's
     * path, which holds the photo once the result is RESULT_OK. Returns null, after a toast, when
     * the folder cannot be had.
     */
    public static String openImageCapture(Activity activity, int requestCode) {
        File dir;
        try {
            dir = AppUtils.getExternalStoragePath();
        } catch (IOException e) {
            AppUtils.showToast(activity, R.string.sdcard_error);
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }

    /**
     * Lets the user pick one image; the result's data is its Uri (see getFilePath).
     */
    public static void openPhotoLibrary(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path behind a picked Uri: a file: Uri gives its path, a content: Uri the DATA column
     * of the media store. Null when neither gives one.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * On a touch down outside every one of the given views, hides the soft keyboard, so tapping
     * beside the input fields closes it.
     */
    public static void checkNeedHideSoftInput(Activity activity, MotionEvent event, List<View> viewList) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        for (View view : viewList) {
            if (isTouchInView(view, event)) {
                return;
            }
        }
        AppUtils.hideSoftInput(activity);
    }

    private static boolean isTouchInView(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
