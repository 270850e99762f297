package com.dallavex.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.AppConstant;
import com.dallavex.android.constant.NetworkType;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * App工具类.
 *
 */
public final class AppUtils {

	/**
	 * Shows the message of a failed response as a toast.
	 */
	public static void handleErrorResponse(Context context, Response response) {
		showToast(context, response.getMessage());
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A plain dialog with the message and an OK button that only closes it.
	 */
	public static void showAlertDialog(Context context, int messageId) {
		new AlertDialog.Builder(context)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * One of NetworkType.NONE, WIFI or MOBILE; any connected network that is not Wi-Fi counts as
	 * mobile.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return NetworkType.NONE;
		}
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
	}

	/**
	 * Hides the keyboard of the focused view; does nothing when no view has focus.
	 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * True when this app's process is running with foreground importance.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The app's folder (AppConstant.EXT_STORAGE_DIR) on external storage, created when missing.
	 *
	 * @throws IOException
	 *             when the folder does not exist and cannot be created
	 */
	public static File getExternalStoragePath() throws IOException {
		File path = new File(Environment.getExternalStorageDirectory(), AppConstant.EXT_STORAGE_DIR);
		if (!path.isDirectory() && !path.mkdirs()) {
			throw new IOException("Cannot create " + path.getAbsolutePath());
		}
		return path;
	}

}
