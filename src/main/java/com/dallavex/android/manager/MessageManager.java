/*
 * Connects the app user to the messaging SDK. onInit initializes it with the app key, starts
 * receiving offline messages and registers the delegate. login signs in as the session uid. When
 * the SDK reports a successful login, the delegate joins the four fixed groups and pushes the
 * session name and avatar. Group joining and profile updates therefore happen asynchronously,
 * after login's callback, not inside login.
 */
package com.dallavex.android.manager;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeUser;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;

public class MessageManager implements BaseManager {

    public static final String GOTYE_APP_KEY = "YOUR_GOTYE_APP_KEY";

    public static final long GROUP_JIEDAO = 376393L;
    public static final long GROUP_LIANGXIN = 376367L;
    public static final long GROUP_JUMING = 376365L;
    public static final long GROUP_JIGUAN = 376362L;

    private GotyeAPI mGotyeAPI;

    /**
     * Joins the groups and updates the user's info once a login succeeds (code 0).
     */
    private GotyeDelegate mGotyeDelegate = new GotyeDelegate() {
        @Override
        public void onLogin(int code, GotyeUser user) {
            if (code != 0) {
                return;
            }
            joinAllGroups();
            updateUserInfo();
        }
    };

    @Override
    public void onInit() {
        // The SDK is used as a shared singleton.
        mGotyeAPI = GotyeAPI.getInstance();
        mGotyeAPI.init(BaseApplication.getInstance(), GOTYE_APP_KEY);
        mGotyeAPI.beginReceiveOfflineMessage();
        // Registered during init, before any login call, so the first onLogin reaches the
        // delegate.
        mGotyeAPI.addListener(mGotyeDelegate);
    }

    @Override
    public void onExit() {

    }

    public void login() {
        Session session = BaseApplication.getConfigManager().getSession();
        String username = session.getUid();
        // Logs in with the uid and a null second argument.
        mGotyeAPI.login(username, null);
    }

    public void logout() {
        mGotyeAPI.logout();
    }

    /**
     * Needs a logged-in user, and does nothing without one. The session avatar goes into the
     * user's info field.
     */
    public void updateUserInfo() {
        Session session = BaseApplication.getConfigManager().getSession();
        GotyeUser user = mGotyeAPI.getLoginUser();
        if (user == null) {
            return;
        }
        user.setNickname(session.getName());
        user.setInfo(session.getAvatar());
        mGotyeAPI.reqModifyUserInfo(user, null);
    }

    /**
     * One joinGroup call per fixed group id; the calls are made without waiting for replies.
     */
    public void joinAllGroups() {
        mGotyeAPI.joinGroup(new GotyeGroup(GROUP_JIEDAO));
        mGotyeAPI.joinGroup(new GotyeGroup(GROUP_LIANGXIN));
        mGotyeAPI.joinGroup(new GotyeGroup(GROUP_JUMING));
        mGotyeAPI.joinGroup(new GotyeGroup(GROUP_JIGUAN));
    }

}
