/*
 * Shares a Share object's link, title, description and image to one of four ShareSDK platforms and
 * reports the outcome as a toast. setShareContent must be called before any button is tapped,
 * because every share method reads mShare. onCreate builds the view and the handler, and each
 * button passes a platform name to one of three share methods. Each of these fills ShareParams in
 * the form that platform takes, attaches the listener, starts the share and dismisses the dialog.
 * The listener turns each result into a message for mShareHandler, which shows the toast on the
 * handler's thread.
 */
package com.dallavex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dallavex.android.R;
import com.dallavex.android.api.Share;
import com.dallavex.android.util.AppUtils;

import java.util.HashMap;

/**
 * ShareDialog
 *
 * 分享提示框
 */
public class ShareDialog extends Dialog {

    /**
     * Message codes for share results; MSG_SHARE_NONE matches no case in the callback, so it shows
     * no toast.
     */
    private static final int MSG_SHARE_NONE = 0;
    private static final int MSG_SHARE_CANCEL = 1;
    private static final int MSG_SHARE_ERROR = 2;
    private static final int MSG_SHARE_COMPLETE = 3;

    private Share mShare;

    public void setShareContent(Share share) {
        mShare = share;
    }

    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // The handler is bound to the thread running onCreate, so listener callbacks reach the
        // toast code on that thread whatever thread they arrive on.
        mShareHandler = new Handler(mShareCallback);
        // Makes the dialog span the full window width while its height follows the layout content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout btnShareWechat = (LinearLayout) findViewById(R.id.btn_share_wechat);
        btnShareWechat.setOnClickListener(mBtnShareWechatOnClickListener);

        LinearLayout btnShareMoments = (LinearLayout) findViewById(R.id.btn_share_moments);
        btnShareMoments.setOnClickListener(mBtnShareMomentsOnClickListener);

        LinearLayout btnShareTencent = (LinearLayout) findViewById(R.id.btn_share_tencent);
        btnShareTencent.setOnClickListener(mBtnShareTencentOnClickListener);

        LinearLayout btnShareSina = (LinearLayout) findViewById(R.id.btn_share_sina);
        btnShareSina.setOnClickListener(mBtnShareSinaOnClickListener);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(mBtnCancelOnClickListener);
    }

    private View.OnClickListener mBtnShareWechatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // WeChat chat and Moments use the same share method and differ only in the platform
            // name passed.
            shareByWechat(Wechat.NAME);
        }
    };

    private View.OnClickListener mBtnShareMomentsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareByWechat(WechatMoments.NAME);
        }
    };

    private View.OnClickListener mBtnShareTencentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareByTencent(QQ.NAME);
        }
    };

    private View.OnClickListener mBtnShareSinaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareByOther(SinaWeibo.NAME);
        }
    };

    private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * Sends a web-page share: the link goes in the URL field, the description becomes the text,
     * and the image is given by URL.
     */
    private void shareByWechat(String name) {
        Platform platform = ShareSDK.getPlatform(getContext(), name);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setUrl(mShare.getUrl());
        shareParams.setTitle(mShare.getTitle());
        shareParams.setText(mShare.getDesc());
        shareParams.setImageUrl(mShare.getImage());
        platform.setPlatformActionListener(mPlatformActionListener);
        platform.share(shareParams);
        // The dialog closes right after the share starts, so the result arrives later through the
        // listener and handler, with toasts using the dialog's context.
        dismiss();
    }

    /**
     * QQ gets no web-page share type; the link is attached to the title through titleUrl instead.
     */
    private void shareByTencent(String name) {
        Platform platform = ShareSDK.getPlatform(getContext(), name);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(mShare.getTitle());
        shareParams.setTitleUrl(mShare.getUrl());
        shareParams.setText(mShare.getDesc());
        shareParams.setImageUrl(mShare.getImage());
        platform.setPlatformActionListener(mPlatformActionListener);
        platform.share(shareParams);
        dismiss();
    }

    private void shareByOther(String name) {
        Platform platform = ShareSDK.getPlatform(getContext(), name);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setText(mShare.getDesc() + mShare.getUrl());
        shareParams.setImageUrl(mShare.getImage());
        platform.setPlatformActionListener(mPlatformActionListener);
        platform.share(shareParams);
        dismiss();
    }

    // 分享平台事件监听器
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int action) {
            mShareHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // A completed Weibo share maps to MSG_SHARE_NONE, so it shows no toast, while every
            // other platform shows the completed text.
            boolean isSinaWeibo = SinaWeibo.NAME.equals(platform.getName());
            mShareHandler.sendEmptyMessage(isSinaWeibo ? MSG_SHARE_NONE : MSG_SHARE_COMPLETE);
        }

        @Override
        public void onError(Platform platform, int action, Throwable error) {
            // The throwable travels as msg.obj so the handler can inspect its class.
            Message.obtain(mShareHandler, MSG_SHARE_ERROR, error).sendToTarget();
        }
    };

    private Handler mShareHandler;
    private Handler.Callback mShareCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_CANCEL:
                    AppUtils.showToast(getContext(), R.string.share_canceled);
                    break;
                case MSG_SHARE_COMPLETE:
                    AppUtils.showToast(getContext(), R.string.share_completed);
                    break;
                case MSG_SHARE_ERROR:
                    // Only the simple class name is compared: WechatClientNotExistException
                    // selects the WeChat-unavailable text, and any other error selects the generic
                    // failure text.
                    String expName = msg.obj.getClass().getSimpleName();
                    boolean isWechatNotExist = "WechatClientNotExistException".equals(expName);
                    AppUtils.showToast(getContext(),
                            isWechatNotExist ? R.string.wechat_client_inavailable : R.string.share_failed);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    };
}
