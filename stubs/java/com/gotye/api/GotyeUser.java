/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

/**
 * A chat user. The name is the account (this app uses the session uid); the info field is free text
 * (this app keeps the avatar URL there).
 */
public class GotyeUser extends GotyeChatTarget {

    private String mNickname;

    private String mInfo;

    public GotyeUser(String name) {
        super(0, name);
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    GotyeUser copy() {
        GotyeUser user = new GotyeUser(getName());
        user.mNickname = mNickname;
        user.mInfo = mInfo;
        return user;
    }
}
