/* Stand-in for the ShareSDK social sharing SDK: nothing leaves the device, written from this app's callers. */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action such as Platform.ACTION_SHARE.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
