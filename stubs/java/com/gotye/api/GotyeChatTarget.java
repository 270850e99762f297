/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

/**
 * Something a message is addressed to or sent by: a user (known by name) or a group (known by id).
 */
public class GotyeChatTarget {

    private long mId;

    private String mName;

    protected GotyeChatTarget(long id, String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
