/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

import java.util.List;

/**
 * Listener for the chat service, registered with GotyeAPI.addListener. Every callback arrives on
 * the main thread; a code of 0 means success. Override only what is needed.
 */
public class GotyeDelegate {

    public void onLogin(int code, GotyeUser user) {
    }

    public void onSendMessage(int code, GotyeMessage message) {
    }

    /**
     * A message from another member of a group the logged-in user belongs to.
     */
    public void onReceiveMessage(GotyeMessage message) {
    }

    public void onDownloadMediaInMessage(int code, GotyeMessage message) {
    }

    /**
     * A finished recording as an unsent voice message (null when recording failed).
     */
    public void onStopTalk(int code, GotyeMessage message, boolean needRecognize) {
    }

    public void onPlayStop(int code) {
    }

    /**
     * pendingUserList holds the members of the requested page, userList all members up to it.
     */
    public void onGetGroupMemberList(int code, GotyeGroup group, int pageIndex,
            List<GotyeUser> pendingUserList, List<GotyeUser> userList) {
    }
}
