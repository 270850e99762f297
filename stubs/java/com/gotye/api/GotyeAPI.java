/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat service and its client in one: users, groups, members and message history are kept in
 * memory for the life of the process. Results reach the listeners on the main thread. There is no
 * microphone or speaker: recording writes an empty voice file and playback only takes the time.
 */
public class GotyeAPI {

    public static final int CODE_OK = 0;

    public static final int CODE_NOT_LOGGED_IN = 1;

    public static final int CODE_FAILED = 2;

    private static final int MEMBER_PAGE_SIZE = 20;

    private static GotyeAPI mInstance = new GotyeAPI();

    /* Server side: stays for the life of the process. */

    private final Map<String, GotyeUser> mUsers = new HashMap<String, GotyeUser>();

    /**
     * Member names per group id, in joining order.
     */
    private final Map<Long, List<String>> mMembers = new HashMap<Long, List<String>>();

    private final Map<Long, List<GotyeMessage>> mHistory = new HashMap<Long, List<GotyeMessage>>();

    /**
     * Messages from other members that came while nobody was logged in.
     */
    private final List<GotyeMessage> mOffline = new ArrayList<GotyeMessage>();

    /* Client side: started afresh by init. */

    private final List<GotyeDelegate> mListeners = new ArrayList<GotyeDelegate>();

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    private String mLoginName;

    private boolean mReceiveOffline;

    private GotyeChatTarget mTalkTarget;

    private long mTalkStart;

    private GotyeMessage mPlayMessage;

    private Runnable mTalkTimeout = new Runnable() {

        @Override
        public void run() {
            stopTalk();
        }
    };

    private Runnable mPlayEnd = new Runnable() {

        @Override
        public void run() {
            stopPlay();
        }
    };

    public static GotyeAPI getInstance() {
        return mInstance;
    }

    /**
     * Starts the client side afresh: no user logged in, no listeners. Users, groups and history
     * stay. Every app key reaches the same in-process service.
     */
    public int init(Context context, String appKey) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        mListeners.clear();
        mLoginName = null;
        mReceiveOffline = false;
        mTalkTarget = null;
        mPlayMessage = null;
        return CODE_OK;
    }

    public void addListener(GotyeDelegate delegate) {
        mListeners.add(delegate);
    }

    public void removeListener(GotyeDelegate delegate) {
        mListeners.remove(delegate);
    }

    /**
     * From now on, messages that came while nobody was logged in are delivered after the next
     * login (after onLogin).
     */
    public void beginReceiveOfflineMessage() {
        mReceiveOffline = true;
        if (mLoginName != null) {
            deliverOffline();
        }
    }

    /**
     * Any name is accepted; the accounts and their passwords belong to the app's backend.
     */
    public int login(String name, String password) {
        mLoginName = name;
        final GotyeUser user = findUser(name).copy();
        post(new Dispatch() {
            @Override
            void call(GotyeDelegate delegate) {
                delegate.onLogin(CODE_OK, user);
            }
        });
        if (mReceiveOffline) {
            deliverOffline();
        }
        return CODE_OK;
    }

    public int logout() {
        mLoginName = null;
        return CODE_OK;
    }

    /**
     * A copy of the logged-in user, or null; changes are saved with reqModifyUserInfo.
     */
    public GotyeUser getLoginUser() {
        return mLoginName == null ? null : findUser(mLoginName).copy();
    }

    /**
     * A copy of the user named by target. The tables are local, so they are always current and
     * forceRequest changes nothing.
     */
    public GotyeUser getUserDetail(GotyeChatTarget target, boolean forceRequest) {
        return findUser(target.getName()).copy();
    }

    /**
     * Saves nickname and info of the given user. Head images are not kept (this app passes null
     * and keeps its avatar URL in the info field).
     */
    public int reqModifyUserInfo(GotyeUser user, String iconPath) {
        if (mLoginName == null) {
            return CODE_NOT_LOGGED_IN;
        }
        GotyeUser stored = findUser(user.getName());
        stored.setNickname(user.getNickname());
        stored.setInfo(user.getInfo());
        return CODE_OK;
    }

    /**
     * Makes the logged-in user a member of the group at once.
     */
    public int joinGroup(GotyeGroup group) {
        if (mLoginName == null) {
            return CODE_NOT_LOGGED_IN;
        }
        addMember(group.getId(), mLoginName);
        return CODE_OK;
    }

    /**
     * Members in joining order, MEMBER_PAGE_SIZE to a page; a page past the end is empty.
     */
    public int reqGroupMemberList(final GotyeGroup group, final int pageIndex) {
        List<String> names = members(group.getId());
        final List<GotyeUser> page = new ArrayList<GotyeUser>();
        final List<GotyeUser> all = new ArrayList<GotyeUser>();
        int end = Math.min(names.size(), (pageIndex + 1) * MEMBER_PAGE_SIZE);
        for (int i = 0; i < end; i++) {
            GotyeUser user = findUser(names.get(i)).copy();
            all.add(user);
            if (i >= pageIndex * MEMBER_PAGE_SIZE) {
                page.add(user);
            }
        }
        post(new Dispatch() {
            @Override
            void call(GotyeDelegate delegate) {
                delegate.onGetGroupMemberList(CODE_OK, group, pageIndex, page, all);
            }
        });
        return CODE_OK;
    }

    /**
     * Marks a chat as open on screen. Nothing is counted as unread here, so this changes nothing.
     */
    public void activeSession(GotyeChatTarget target) {
    }

    /**
     * Ends activeSession; changes nothing either.
     */
    public void deactiveSession(GotyeChatTarget target) {
    }

    /**
     * A new list holding the whole history of the target's chat, oldest first. All of it is
     * local, so asking for more changes nothing.
     */
    public List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean more) {
        return new ArrayList<GotyeMessage>(history(target.getId()));
    }

    /**
     * Adds the message to its chat's history; onSendMessage follows.
     */
    public int sendMessage(final GotyeMessage message) {
        final int code = mLoginName == null ? CODE_NOT_LOGGED_IN : CODE_OK;
        if (code == CODE_OK) {
            history(message.getReceiver().getId()).add(message);
        }
        post(new Dispatch() {
            @Override
            void call(GotyeDelegate delegate) {
                delegate.onSendMessage(code, message);
            }
        });
        return code;
    }

    /**
     * Removes the message from its chat's history; a voice message's file goes too.
     */
    public void deleteMessage(GotyeMessage message) {
        history(message.getReceiver().getId()).remove(message);
        if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
            new File(message.getMedia().getPath()).delete();
        }
    }

    /**
     * Media files are already on this device: reports success when the file exists, failure
     * otherwise (also for text messages).
     */
    public int downloadMediaInMessage(final GotyeMessage message) {
        String path = message.getMedia().getPath();
        final int code = path != null && new File(path).isFile() ? CODE_OK : CODE_FAILED;
        post(new Dispatch() {
            @Override
            void call(GotyeDelegate delegate) {
                delegate.onDownloadMediaInMessage(code, message);
            }
        });
        return code;
    }

    /**
     * Starts a recording for target; it stops by stopTalk or after maxDuration ms. There is no
     * voice changer or live talk, so mode and realtime change nothing.
     */
    public int startTalk(GotyeChatTarget target, WhineMode mode, boolean realtime,
            int maxDuration) {
        if (mTalkTarget != null) {
            return CODE_FAILED;
        }
        mTalkTarget = target;
        mTalkStart = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mTalkTimeout, maxDuration);
        return CODE_OK;
    }

    /**
     * Ends the recording: writes an empty voice file and reports an unsent voice message of the
     * recorded length through onStopTalk.
     */
    public int stopTalk() {
        if (mTalkTarget == null) {
            return CODE_FAILED;
        }
        mHandler.removeCallbacks(mTalkTimeout);
        int duration = (int) (SystemClock.elapsedRealtime() - mTalkStart);
        GotyeMessage message = null;
        try {
            File dir = new File(mContext.getCacheDir(), "gotye");
            dir.mkdirs();
            File file = File.createTempFile("voice", ".amr", dir);
            FileOutputStream out = new FileOutputStream(file);
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.close();
            message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeAudio, mLoginName,
                    mTalkTarget, null, new GotyeMedia(file.getPath(), duration));
        } catch (IOException e) {
            message = null;
        }
        mTalkTarget = null;
        final int code = message != null ? CODE_OK : CODE_FAILED;
        final GotyeMessage result = message;
        post(new Dispatch() {
            @Override
            void call(GotyeDelegate delegate) {
                delegate.onStopTalk(code, result, false);
            }
        });
        return code;
    }

    /**
     * Sound level of the running recording. There is no microphone, so it is always silence.
     */
    public int getTalkingPower() {
        return 0;
    }

    /**
     * Plays a voice message whose file exists: onPlayStop follows after its duration or on
     * stopPlay. A message already playing is stopped first.
     */
    public int playMessage(GotyeMessage message) {
        String path = message.getMedia().getPath();
        if (message.getType() != GotyeMessageType.GotyeMessageTypeAudio || path == null
                || !new File(path).isFile()) {
            return CODE_FAILED;
        }
        stopPlay();
        mPlayMessage = message;
        mHandler.postDelayed(mPlayEnd, message.getMedia().getDuration());
        return CODE_OK;
    }

    /**
     * Stops the playing message, if any, and reports onPlayStop.
     */
    public void stopPlay() {
        if (mPlayMessage == null) {
            return;
        }
        mPlayMessage = null;
        mHandler.removeCallbacks(mPlayEnd);
        post(new Dispatch() {
            @Override
            void call(GotyeDelegate delegate) {
                delegate.onPlayStop(CODE_OK);
            }
        });
    }

    /**
     * Server-side entry (for tests): a text message from another member reaches a group, and the
     * sender (with its nickname and info) becomes a member of it. The message joins the history
     * and goes to the listeners through onReceiveMessage if the logged-in user is in that group;
     * while nobody is logged in it waits for the next login. Callable from any thread.
     */
    public GotyeMessage receiveFromMember(final GotyeUser sender, final long groupId,
            String text) {
        final GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeText,
                sender.getName(), new GotyeGroup(groupId), text, new GotyeMedia(null, 0));
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                GotyeUser user = findUser(sender.getName());
                user.setNickname(sender.getNickname());
                user.setInfo(sender.getInfo());
                addMember(groupId, sender.getName());
                history(groupId).add(message);
                deliver(message);
            }
        });
        return message;
    }

    String getLoginName() {
        return mLoginName;
    }

    private GotyeUser findUser(String name) {
        GotyeUser user = mUsers.get(name);
        if (user == null) {
            user = new GotyeUser(name);
            mUsers.put(name, user);
        }
        return user;
    }

    private List<String> members(long groupId) {
        List<String> names = mMembers.get(groupId);
        if (names == null) {
            names = new ArrayList<String>();
            mMembers.put(groupId, names);
        }
        return names;
    }

    private void addMember(long groupId, String name) {
        List<String> names = members(groupId);
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    private List<GotyeMessage> history(long targetId) {
        List<GotyeMessage> messages = mHistory.get(targetId);
        if (messages == null) {
            messages = new ArrayList<GotyeMessage>();
            mHistory.put(targetId, messages);
        }
        return messages;
    }

    /**
     * Runs on the main thread.
     */
    private void deliver(final GotyeMessage message) {
        if (mLoginName == null) {
            mOffline.add(message);
        } else if (members(message.getReceiver().getId()).contains(mLoginName)) {
            for (GotyeDelegate delegate : new ArrayList<GotyeDelegate>(mListeners)) {
                delegate.onReceiveMessage(message);
            }
        }
    }

    private void deliverOffline() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                List<GotyeMessage> messages = new ArrayList<GotyeMessage>(mOffline);
                mOffline.clear();
                for (GotyeMessage message : messages) {
                    deliver(message);
                }
            }
        });
    }

    private void post(Dispatch dispatch) {
        mHandler.post(dispatch);
    }

    /**
     * One callback, made on the main thread to the listeners registered at that moment.
     */
    private abstract class Dispatch implements Runnable {

        @Override
        public void run() {
            for (GotyeDelegate delegate : new ArrayList<GotyeDelegate>(mListeners)) {
                call(delegate);
            }
        }

        abstract void call(GotyeDelegate delegate);
    }
}
