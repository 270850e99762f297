/* Stand-in for the ShareSDK social sharing SDK: nothing leaves the device, written from this app's callers. */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * A social platform, known by its name. Sharing sends nothing: the params are kept and the share
 * is reported complete to the listener.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 1;

    public static final int ACTION_SHARE = 1;

    private static String sLastShare;

    private final String mName;

    private PlatformActionListener mPlatformActionListener;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mPlatformActionListener = listener;
    }

    /**
     * The last share: the platform's name, then its params, as "Wechat {title=..., url=...}".
     */
    public static String getLastShare() {
        return sLastShare;
    }

    public void share(ShareParams params) {
        sLastShare = mName + " " + new java.util.TreeMap<String, Object>(params.mParams);
        if (mPlatformActionListener != null) {
            mPlatformActionListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * What to share; each setter fills one field.
     */
    public static class ShareParams {

        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }
    }
}
