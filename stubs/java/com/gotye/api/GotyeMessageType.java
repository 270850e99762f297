/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

/**
 * Kind of a message, as returned by GotyeMessage.getType().
 */
public enum GotyeMessageType {
    GotyeMessageTypeText,
    GotyeMessageTypeImage,
    GotyeMessageTypeAudio
}
