/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A chat message. Ids are unique within the process and start at 1; two messages are equal when
 * their ids are.
 */
public class GotyeMessage {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long mId = NEXT_ID.getAndIncrement();

    private final GotyeMessageType mType;

    private final GotyeUser mSender;

    private final GotyeChatTarget mReceiver;

    private final String mText;

    private final GotyeMedia mMedia;

    GotyeMessage(GotyeMessageType type, String senderName, GotyeChatTarget receiver, String text,
            GotyeMedia media) {
        mType = type;
        mSender = new GotyeUser(senderName);
        mReceiver = receiver;
        mText = text;
        mMedia = media;
    }

    /**
     * A text message from the logged-in user; it goes out through GotyeAPI.sendMessage.
     */
    public static GotyeMessage createTextMessage(GotyeChatTarget receiver, String text) {
        return new GotyeMessage(GotyeMessageType.GotyeMessageTypeText,
                GotyeAPI.getInstance().getLoginName(), receiver, text, new GotyeMedia(null, 0));
    }

    /**
     * An image message from the logged-in user showing the file at imagePath.
     */
    public static GotyeMessage createImageMessage(GotyeChatTarget receiver, String imagePath) {
        return new GotyeMessage(GotyeMessageType.GotyeMessageTypeImage,
                GotyeAPI.getInstance().getLoginName(), receiver, null, new GotyeMedia(imagePath, 0));
    }

    public long getId() {
        return mId;
    }

    public GotyeMessageType getType() {
        return mType;
    }

    public GotyeUser getSender() {
        return mSender;
    }

    public GotyeChatTarget getReceiver() {
        return mReceiver;
    }

    /**
     * The text of a text message; null for image and voice messages.
     */
    public String getText() {
        return mText;
    }

    public GotyeMedia getMedia() {
        return mMedia;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GotyeMessage && ((GotyeMessage) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }
}
