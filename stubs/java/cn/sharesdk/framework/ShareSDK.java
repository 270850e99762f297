/* Stand-in for the ShareSDK social sharing SDK: nothing leaves the device, written from this app's callers. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Entry of the sharing SDK.
 */
public class ShareSDK {

    /**
     * No platform needs registering here, so this does nothing.
     */
    public static void initSDK(Context context) {
    }

    /**
     * A new platform for one of the names Wechat.NAME, WechatMoments.NAME, QQ.NAME and
     * SinaWeibo.NAME; null for any other name.
     */
    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }
}
