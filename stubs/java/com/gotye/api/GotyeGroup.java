/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

/**
 * A chat group, known by its id.
 */
public class GotyeGroup extends GotyeChatTarget {

    public GotyeGroup(long groupId) {
        super(groupId, null);
    }

    /**
     * Same value as getId().
     */
    public long getGroupID() {
        return getId();
    }
}
