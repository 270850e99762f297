/*
 * Runs a group chat screen on GotyeAPI: it opens a session for the group id passed in the intent,
 * lists its messages through MessageAdapter, and sends text, image and hold-to-talk voice
 * messages. User actions call GotyeAPI, and results come back later through mGotyeDelegate, which
 * updates the adapter and finishes work that waited on a media download. An image preview or voice
 * playback that finds no local file records the message id, starts a download, and resumes in
 * onDownloadMediaInMessage. Playback is kept to one message: a tap during playback stops it and
 * queues the tapped message for onPlayStop.
 */
package com.dallavex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.WhineMode;
import com.dallavex.android.R;
import com.dallavex.android.adapter.MessageAdapter;
import com.dallavex.android.adapter.MessageAdapter.OnPlayMessageListener;
import com.dallavex.android.adapter.MessageAdapter.OnPreviewMessageListener;
import com.dallavex.android.constant.NetworkType;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.util.ImageUtils;
import com.dallavex.android.util.Scheme;
import com.dallavex.android.widget.LoadMoreListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity {

    /**
     * Marks "no message" in the adapter's playing id and in both pending-download ids below.
     */
    public static final long INVALID_ID = -1;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult, so each
     * must differ from the others.
     */
    public static final int REQUEST_PHOTO_LIBRARY = 1;

    public static final int REQUEST_IMAGE_CAPTURE = 2;

    public static final int REQUEST_MESSAGE_AT = 3;

    /**
     * Holds the file a camera capture will write to, or the resolved gallery file. It is saved
     * across recreation so that a capture result can still find it.
     */
    private String mImagePath = "";

    /**
     * Holds the id of a message whose image was asked for in a preview but had no local file. When
     * that download succeeds, onDownloadMediaInMessage opens the preview.
     */
    private long mLoadPreviewMessageId = INVALID_ID;

    /**
     * Holds the id of a voice message that was tapped without a local file. When its download
     * succeeds, onDownloadMediaInMessage plays it.
     */
    private long mLoadPlayMessageId = INVALID_ID;

    /**
     * Set to true on touch down and recomputed on each move. onStopTalk sends the recording only
     * while this is true and deletes it otherwise.
     */
    private boolean mNeedSendVoice;

    /**
     * Holds the Y position of the touch down on the speak button, which is the origin for the
     * slide-up cancel distance.
     */
    private float mLastMotion;

    private GotyeAPI mGotyeAPI;

    private GotyeGroup mGotyeGroup;

    /**
     * Holds a message tapped while another was playing. onPlayStop plays it, and it is cleared
     * when playback of a message actually starts.
     */
    private GotyeMessage mNextPlayGotyeMessage;

    private MessageAdapter mMessageAdapter;

    private RecordingTask mRecordingTask;

    private Handler mRecordingHandler;

    private LinearLayout mLayoutRecording;

    private ImageView mImgRecordingCover;

    private TextView mTxtRecordingDesc;

    private SwipeRefreshLayout mLayoutRefresh;

    private LoadMoreListView mListView;

    private Button mBtnSpeak;

    private EditText mEditContent;

    private ImageView mBtnVoice;

    private ImageView mBtnAt;

    private ImageView mBtnImage;

    /**
     * Hold-to-talk. Touch down starts recording and the level meter; sliding up more than the
     * button's own height marks the take for cancel; up or cancel stops recording. Returning false
     * leaves the event to the clickable button, which consumes the down, so move and up events
     * keep arriving here.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any playing voice is stopped before recording starts.
                mGotyeAPI.stopPlay();
                mGotyeAPI.startTalk(mGotyeGroup, WhineMode.DEFAULT, false, 60 * 1000);
                mBtnSpeak.setText(R.string.message_voice_release);
                mBtnSpeak.setBackgroundResource(R.drawable.img_voice_pressed_bg);
                mImgRecordingCover.setImageLevel(0);
                mTxtRecordingDesc.setText(R.string.message_pull_cancel);
                mLayoutRecording.setVisibility(View.VISIBLE);
                // Starts the meter loop in RecordingTask, which keeps re-posting itself until it
                // is removed on up or cancel.
                mRecordingHandler.post(mRecordingTask);
                mLastMotion = event.getY();
                mNeedSendVoice = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward travel is mLastMotion minus the current y. Example: with a 120 px button
                // and a down at y = 400, a move to y = 300 gives 100 and keeps the send, while y =
                // 250 gives 150 and marks a cancel. Moving downward gives a negative value and
                // always keeps the send.
                mNeedSendVoice = (mLastMotion - event.getY()) < mBtnSpeak.getHeight();
                mTxtRecordingDesc.setText(mNeedSendVoice ? R.string.message_pull_cancel
                        : R.string.message_release_cancel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stops the meter and the recording. Whether the take is sent is decided later, in
                // onStopTalk, from mNeedSendVoice.
                mRecordingHandler.removeCallbacks(mRecordingTask);
                mBtnSpeak.setText(R.string.message_voice_pressed);
                mBtnSpeak.setBackgroundResource(R.drawable.img_voice_normal_bg);
                mLayoutRecording.setVisibility(View.GONE);
                mGotyeAPI.stopTalk();
                break;
            }
            return false;
        }
    };

    /**
     * Switches between typing and the hold-to-talk button. While the text field is visible, a tap
     * shows the speak button and a keyboard icon; otherwise it does the reverse. The soft keyboard
     * is hidden either way.
     */
    private OnClickListener mBtnVoiceOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean isShow = mEditContent.getVisibility() == View.VISIBLE;
            mBtnVoice.setImageResource(isShow ? R.drawable.btn_message_keyboard
                    : R.drawable.btn_message_voice);
            mBtnSpeak.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mEditContent.setVisibility(isShow ? View.GONE : View.VISIBLE);
            AppUtils.hideSoftInput(GroupActivity.this);
        }
    };

    /**
     * Opens the member list in select mode. The chosen member comes back under REQUEST_MESSAGE_AT
     * and is appended as a mention.
     */
    private OnClickListener mBtnAtOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(GroupActivity.this, GroupMemberActivity.class);
            intent.putExtra("selectMode", true);
            intent.putExtra("groupId", mGotyeGroup.getId());
            startActivityForResult(intent, REQUEST_MESSAGE_AT);
        }
    };

    private OnClickListener mBtnImageOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Offers camera, gallery or cancel, and each button dismisses the dialog.
            final Dialog dialog = new Dialog(GroupActivity.this, R.style.custom_animation_dialog);
            dialog.setContentView(R.layout.dialog_select_photo);
            dialog.findViewById(R.id.btn_image_capture).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            openImageCapture();
                            dialog.dismiss();
                        }
                    });
            dialog.findViewById(R.id.btn_photo_library).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    openPhotoLibrary();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Window size and gravity are set on the created dialog so that it spans the screen
            // width and sits at the bottom.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

    private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Any editor action sends the trimmed text, if there is any, and consumes the event.
            // Enter's key up then finds the field already emptied by its key down.
            String content = mEditContent.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                sendTextMessage(content);
            }
            return true;
        }
    };

    /**
     * Pull-to-refresh rebuilds the adapter from getMessageList and hides the spinner in the same
     * call.
     */
    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            mMessageAdapter.setMessageList(getMessageList());
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private OnPreviewMessageListener mOnPreviewMessageListener = new OnPreviewMessageListener() {

        @Override
        public void onPreviewMessage(GotyeMessage gotyeMessage) {
            previewMessageImage(gotyeMessage);
        }
    };

    private OnPlayMessageListener mOnPlayMessageListener = new OnPlayMessageListener() {

        @Override
        public void onPlayMessage(GotyeMessage gotyeMessage) {
            playMessageVoice(gotyeMessage);
        }
    };

    /**
     * Callbacks from GotyeAPI for this screen, registered in onCreate and removed in onDestroy.
     */
    private GotyeDelegate mGotyeDelegate = new GotyeDelegate() {

        @Override
        public void onSendMessage(int code, GotyeMessage message) {
            // Refreshes the entry that was added to the adapter when the message was sent.
            mMessageAdapter.updateMessage(message);
        }

        @Override
        public void onReceiveMessage(GotyeMessage message) {
            // Messages whose receiver id differs from this group's are ignored. Media of the kept
            // ones is downloaded at once, so it is ready when tapped.
            if (message.getReceiver().getId() == mGotyeGroup.getGroupID()) {
                mMessageAdapter.addMessage(message);
                mGotyeAPI.downloadMediaInMessage(message);
            }
        }

        @Override
        public void onDownloadMediaInMessage(int code, GotyeMessage message) {
            // Finishes a preview or playback that was waiting on this download, if it succeeded.
            mMessageAdapter.updateMessage(message);
            if (code == 0 && mLoadPreviewMessageId == message.getId()) {
                previewMessageImage(message);
            }
            if (code == 0 && mLoadPlayMessageId == message.getId()) {
                playMessageVoice(message);
            }
        }

        @Override
        public void onStopTalk(int code, GotyeMessage message, boolean needRecognize) {
            // A failed or null recording is dropped. A take cancelled by sliding up is deleted;
            // any other take is sent and shown in the list.
            if (code == 0 && message != null) {
                if (!mNeedSendVoice) {
                    mGotyeAPI.deleteMessage(message);
                } else {
                    mGotyeAPI.sendMessage(message);
                    mMessageAdapter.addMessage(message);
                }
            }

        }

        @Override
        public void onPlayStop(int playState) {
            // Clears the playing mark, then starts the message queued by playMessageVoice, if any.
            // Example: A is playing and B is tapped, so B is queued and A is stopped. Here the id
            // becomes INVALID_ID, so playMessageVoice(B) plays B and clears the queue.
            mMessageAdapter.setPlayMessageId(INVALID_ID);
            mMessageAdapter.notifyDataSetChanged();
            if (mNextPlayGotyeMessage != null) {
                playMessageVoice(mNextPlayGotyeMessage);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        mRecordingHandler = new Handler();
        mRecordingTask = new RecordingTask();

        Intent intent = getIntent();
        // A missing extra falls back to group id 0.
        long groupId = getIntent().getLongExtra("groupId", 0);
        mGotyeAPI = GotyeAPI.getInstance();
        mGotyeGroup = new GotyeGroup(groupId);
        // This session and the delegate are undone by deactiveSession and removeListener in
        // onDestroy.
        mGotyeAPI.activeSession(mGotyeGroup);
        mGotyeAPI.addListener(mGotyeDelegate);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(intent.getStringExtra("title"));

        mLayoutRecording = (LinearLayout) findViewById(R.id.layout_recording);
        mImgRecordingCover = (ImageView) findViewById(R.id.img_cover);
        mTxtRecordingDesc = (TextView) findViewById(R.id.txt_desc);

        mMessageAdapter = new MessageAdapter(this, getMessageList());
        mMessageAdapter.setOnPreviewMessageListener(mOnPreviewMessageListener);
        mMessageAdapter.setOnPlayMessageListener(mOnPlayMessageListener);
        mMessageAdapter.setPlayMessageId(INVALID_ID);
        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setAdapter(mMessageAdapter);
        // Selecting the position equal to the count scrolls the list to its end.
        mListView.setSelection(mMessageAdapter.getCount());

        mBtnSpeak = (Button) findViewById(R.id.btn_message_speak);
        mBtnSpeak.setOnTouchListener(mOnTouchListener);
        mBtnVoice = (ImageView) findViewById(R.id.btn_message_voice);
        mBtnVoice.setOnClickListener(mBtnVoiceOnClickListener);
        mBtnAt = (ImageView) findViewById(R.id.btn_message_at);
        mBtnAt.setOnClickListener(mBtnAtOnClickListener);
        mBtnImage = (ImageView) findViewById(R.id.btn_message_image);
        mBtnImage.setOnClickListener(mBtnImageOnClickListener);

        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContent.setOnEditorActionListener(mOnEditorActionListener);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // The camera may outlive this activity; the path it writes to comes back here.
        if (savedInstanceState != null) {
            mImagePath = savedInstanceState.getString("image_path", "");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_path", mImagePath);
    }

    @Override
    protected void onDestroy() {
        // Undoes, in reverse, the playback, session and listener set up in onCreate.
        mGotyeAPI.stopPlay();
        mGotyeAPI.deactiveSession(mGotyeGroup);
        mGotyeAPI.removeListener(mGotyeDelegate);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, R.id.btn_member, Menu.NONE, R.string.group_member);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the member item is handled here; every other item returns false.
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.btn_member:
            startGroupMemberActivity();
            result = true;
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result carries no path, so the file chosen when the capture was started is
        // used; this is why mImagePath survives recreation.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
            sendImageMessage(mImagePath);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_LIBRARY) {
            // A gallery result is resolved from the returned URI to a file path before sending.
            mImagePath = ActivityHelper.getFilePath(this, data.getData());
            sendImageMessage(mImagePath);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_MESSAGE_AT) {
            String name = data.getStringExtra("name");
            // The picked nickname is appended as a mention followed by a space; for example, nick
            // becomes "@nick ".
            mEditContent.append(String.format("@%s ", name));
        }
    }

    /**
     * Reads the current talking power and uses it as the image level of the recording cover. It
     * then posts itself again with no delay, so it repeats until removeCallbacks runs on up or
     * cancel.
     */
    private class RecordingTask implements Runnable {

        @Override
        public void run() {
            int power = mGotyeAPI.getTalkingPower();
            mImgRecordingCover.setImageLevel(power);
            mRecordingHandler.post(this);
        }

    }

    private void startGroupMemberActivity() {
        Intent intent = new Intent(this, GroupMemberActivity.class);
        intent.putExtra("groupId", mGotyeGroup.getId());
        startActivity(intent);
    }

    private List<GotyeMessage> getMessageList() {
        List<GotyeMessage> messageList = mGotyeAPI.getMessageList(mGotyeGroup, true);
        // A null from the API becomes an empty list, so the adapter is always given a list.
        return messageList == null ? new ArrayList<GotyeMessage>() : messageList;
    }

    private void openImageCapture() {
        // The helper returns the path the camera will write to, and it is kept for
        // onActivityResult.
        mImagePath = ActivityHelper.openImageCapture(this, REQUEST_IMAGE_CAPTURE);
    }

    private void openPhotoLibrary() {
        ActivityHelper.openPhotoLibrary(this, REQUEST_PHOTO_LIBRARY);
    }

    /**
     * Opens the image viewer when the message's file exists locally. Otherwise it records the id
     * and downloads; onDownloadMediaInMessage calls back here on success, this time finding the
     * file.
     */
    private void previewMessageImage(GotyeMessage gotyeMessage) {
        String path = gotyeMessage.getMedia().getPathEx();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // Clearing the pending id keeps a later download of this message from opening the
            // preview again.
            mLoadPreviewMessageId = INVALID_ID;
            ArrayList<String> images = new ArrayList<String>();
            // The viewer gets a one-item list holding the path wrapped in the file scheme.
            images.add(Scheme.wrap(Scheme.FILE, path));
            Intent intent = new Intent(GroupActivity.this, PreviewImageActivity.class);
            intent.putStringArrayListExtra("images", images);
            startActivity(intent);
        } else {
            mLoadPreviewMessageId = gotyeMessage.getId();
            mGotyeAPI.downloadMediaInMessage(gotyeMessage);
        }
    }

    /**
     * A tap on the playing message only stops it. A tap on another message while one plays stops
     * the current one and, if the new file exists, queues it for onPlayStop. With nothing playing,
     * the message plays at once, and the adapter marks it only when playMessage returns 0. A
     * missing file starts a download, and playback resumes from onDownloadMediaInMessage.
     */
    private void playMessageVoice(GotyeMessage gotyeMessage) {
        long playMessageId = mMessageAdapter.getPlayMessageId();
        if (playMessageId != INVALID_ID) {
            mGotyeAPI.stopPlay();
        }

        if (playMessageId != gotyeMessage.getId()) {
            File playFile = new File(gotyeMessage.getMedia().getPath());
            if (playFile.exists() && playFile.isFile()) {
                if (playMessageId != INVALID_ID) {
                    mNextPlayGotyeMessage = gotyeMessage;
                } else {
                    mNextPlayGotyeMessage = null;
                    mLoadPlayMessageId = INVALID_ID;
                    int code = mGotyeAPI.playMessage(gotyeMessage);
                    if (code == 0) {
                        mMessageAdapter.setPlayMessageId(gotyeMessage.getId());
                        mMessageAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                mLoadPlayMessageId = gotyeMessage.getId();
                mGotyeAPI.downloadMediaInMessage(gotyeMessage);
            }
        }
    }

    /**
     * Sends the compressed copy's path rather than the original. The message is listed at once and
     * refreshed later by onSendMessage.
     */
    private void sendImageMessage(String path) {
        // Lower compression quality on a mobile network
        int quality = AppUtils.getNetworkState(this) == NetworkType.MOBILE ? 70 : 100;
        path = ImageUtils.compressImage(this, path, quality);
        GotyeMessage message = GotyeMessage.createImageMessage(mGotyeGroup, path);
        mGotyeAPI.sendMessage(message);
        mMessageAdapter.addMessage(message);
    }

    private void sendTextMessage(String content) {
        GotyeMessage message = GotyeMessage.createTextMessage(mGotyeGroup, content);
        mGotyeAPI.sendMessage(message);
        mMessageAdapter.addMessage(message);
        // The input is cleared only after the message has been sent and listed.
        mEditContent.setText("");
    }

}
