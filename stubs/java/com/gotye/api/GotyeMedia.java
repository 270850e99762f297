/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

/**
 * Local file of an image or voice message. Path is the file shown or played, pathEx the full-size
 * file; files never leave this device, so both name the same file. Duration is in milliseconds.
 * A text message has an empty media (null paths, duration 0).
 */
public class GotyeMedia {

    private String mPath;

    private String mPathEx;

    private int mDuration;

    GotyeMedia(String path, int duration) {
        mPath = path;
        mPathEx = path;
        mDuration = duration;
    }

    public String getPath() {
        return mPath;
    }

    public String getPathEx() {
        return mPathEx;
    }

    public int getDuration() {
        return mDuration;
    }
}
