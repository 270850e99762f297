/*
 * Backs a chat view over Gotye messages, using six row layouts: text, image or voice, each either
 * sent by the session user or received. getItemViewType picks the layout from the message type and
 * the sender, createView inflates it, and getView re-binds the sender header and then the body for
 * that type. Clicks on image rows and voice rows are passed to the preview and play listeners the
 * host registers. The host also records which voice message is playing through setPlayMessageId,
 * which decides the icon of each voice row. The message list is shared with the caller, and the
 * add and update calls change that same list.
 */
package com.dallavex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.dallavex.android.R;
import com.dallavex.android.activity.UserDetailActivity;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.util.Scheme;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * The type ids run from 0 to 5 with no gaps, and TYPE_COUNT is 6. Android requires each
     * getItemViewType result to lie in [0, getViewTypeCount()), so adding a layout means adding an
     * id and raising the count.
     */
    private static final int TYPE_RECEIVE_TEXT = 0;
    private static final int TYPE_RECEIVE_IMAGE = 1;
    private static final int TYPE_RECEIVE_VOICE = 2;
    private static final int TYPE_SEND_TEXT = 3;
    private static final int TYPE_SEND_IMAGE = 4;
    private static final int TYPE_SEND_VOICE = 5;
    private static final int TYPE_COUNT = 6;

    private Context mContext;
    private List<GotyeMessage> mMessageList;
    private LayoutInflater mLayoutInflater;
    /**
     * Read from the session once, at construction; isSelf compares it with each sender's name.
     */
    private String mCurrentUserId;
    /**
     * Id of the voice message drawn as playing. A voice row counts as playing only when its
     * message id equals this value, and the default is 0.
     */
    private long mPlayMessageId;

    private OnPreviewMessageListener mOnPreviewMessageListener;
    private OnPlayMessageListener mOnPlayMessageListener;

    public MessageAdapter(Context context, List<GotyeMessage> messageList) {
        mContext = context;
        mMessageList = messageList;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCurrentUserId = BaseApplication.getConfigManager().getSession().getUid();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list before the icons
     * change.
     */
    public void setPlayMessageId(long playMessageId) {
        mPlayMessageId = playMessageId;
    }

    public long getPlayMessageId() {
        return mPlayMessageId;
    }

    public void setOnPreviewMessageListener(OnPreviewMessageListener listener) {
        mOnPreviewMessageListener = listener;
    }

    public void setOnPlayMessageListener(OnPlayMessageListener listener) {
        mOnPlayMessageListener = listener;
    }

    public void setMessageList(List<GotyeMessage> messageList) {
        mMessageList = messageList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list given to the constructor or to setMessageList, so the caller's list is
     * changed as well.
     */
    public void addMessage(GotyeMessage message) {
        mMessageList.add(message);
        notifyDataSetChanged();
    }

    /**
     * Finds the message with GotyeMessage.equals and replaces the first match in place. A message
     * that is not in the list is ignored, and no refresh happens.
     */
    public void updateMessage(GotyeMessage message) {
        if (mMessageList.contains(message)) {
            int index = mMessageList.indexOf(message);
            mMessageList.set(index, message);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView recycles rows only within the same view type, so a non-null convertView already
        // has the layout for this type and only needs re-binding.
        int type = getItemViewType(position);

        if (convertView == null) {
            convertView = createView(type, parent);
        }

        GotyeMessage message = mMessageList.get(position);
        handleMessage(message, convertView);

        // Any type other than image or audio is bound as text. This matches the fallback in
        // getItemViewType, so the text views are always present in the layout.
        switch (message.getType()) {
            case GotyeMessageTypeImage:
                handleImageMessage(message, convertView);
                break;
            case GotyeMessageTypeAudio:
                handleVoiceMessage(message, convertView);
                break;
            default:
                handleTextMessage(message, convertView);
                break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        GotyeMessage message = mMessageList.get(position);

        // For example, an audio message from the current user maps to TYPE_SEND_VOICE (5), and the
        // same message from someone else maps to TYPE_RECEIVE_VOICE (2).
        switch (message.getType()) {
            case GotyeMessageTypeImage:
                return isSelf(message) ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE;
            case GotyeMessageTypeAudio:
                return isSelf(message) ? TYPE_SEND_VOICE : TYPE_RECEIVE_VOICE;
        }

        return isSelf(message) ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    private void handleMessage(GotyeMessage message, View convertView) {

        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);

        // The sender's details are fetched by name, and the nickname and avatar come from that
        // result rather than from the message.
        GotyeChatTarget target = new GotyeUser(message.getSender().getName());
        GotyeUser user = GotyeAPI.getInstance().getUserDetail(target, false);
        txtName.setText(user.getNickname());

        // The avatar listener is replaced on every bind, so a recycled row always opens the user
        // it now shows.
        imgUser.setOnClickListener(new UserImageOnClickListener(user.getName()));

        BaseApplication.getImageManager().setImage(imgUser, user.getInfo(), R.drawable.img_default_head);
    }

    private void handleTextMessage(GotyeMessage message, View convertView) {
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
        txtBody.setText(message.getText());
    }

    private void handleImageMessage(GotyeMessage message, View convertView) {
        // The listener is set on the whole row and replaced on each bind, so a recycled image row
        // previews its current message.
        convertView.setOnClickListener(new PreviewOnClickListener(message));
        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        // The local media path is wrapped as a file-scheme URI so the image manager can load it
        // from disk.
        String imageUri = Scheme.wrap(Scheme.FILE, message.getMedia().getPath());
        BaseApplication.getImageManager().setImage(imgCover, imageUri, R.drawable.img_default);
    }

    private void handleVoiceMessage(GotyeMessage message, View convertView) {
        convertView.setOnClickListener(new PlayClickListener(message));
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
        ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
        // The duration in milliseconds becomes whole seconds, rounded down with a minimum of 1.
        // For example, 2500 gives 2, and 400 gives 0, which is raised to 1.
        int second = Math.max(message.getMedia().getDuration() / 1000, 1);

        boolean isSelf = isSelf(message);

        int voiceRes = isSelf ? R.drawable.img_message_send_voice :
                R.drawable.img_message_received_voice;
        int imgPlayRes = isSelf ? R.drawable.img_message_send_play :
                R.drawable.img_message_received_play;

        // Renders as, for example, 2" for two seconds.
        txtBody.setText(String.format("%d\"", second));
        // Only the message whose id matches mPlayMessageId gets the voice drawable; every other
        // voice row shows the play drawable for its side.
        imgPlay.setImageResource(message.getId() == mPlayMessageId ? voiceRes : imgPlayRes);
    }

    /**
     * Maps each type id to its sent or received layout. The view is inflated without being
     * attached, and ListView adds it itself.
     */
    private View createView(int type, ViewGroup parent) {

        View view = null;

        switch (type) {
            case TYPE_RECEIVE_TEXT:
                view = mLayoutInflater.inflate(R.layout.layout_message_received_text, parent, false);
                break;
            case TYPE_RECEIVE_IMAGE:
                view = mLayoutInflater.inflate(R.layout.layout_message_received_image, parent, false);
                break;
            case TYPE_RECEIVE_VOICE:
                view = mLayoutInflater.inflate(R.layout.layout_message_received_voice, parent, false);
                break;
            case TYPE_SEND_TEXT:
                view = mLayoutInflater.inflate(R.layout.layout_message_send_text, parent, false);
                break;
            case TYPE_SEND_IMAGE:
                view = mLayoutInflater.inflate(R.layout.layout_message_send_image, parent, false);
                break;
            case TYPE_SEND_VOICE:
                view = mLayoutInflater.inflate(R.layout.layout_message_send_voice, parent, false);
                break;
        }

        return view;
    }

    /**
     * TextUtils.equals accepts null on either side, so a null session uid and a null sender name
     * count as a match.
     */
    private boolean isSelf(GotyeMessage message) {
        return TextUtils.equals(mCurrentUserId, message.getSender().getName());
    }

    /**
     * Opens UserDetailActivity for the tapped avatar, passing the sender's name under the extra
     * key "id".
     */
    private class UserImageOnClickListener implements View.OnClickListener {

        private String mUserId;

        public UserImageOnClickListener(String userId) {
            mUserId = userId;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, UserDetailActivity.class);
            intent.putExtra("id", mUserId);
            mContext.startActivity(intent);
        }
    }

    /**
     * Hands the tapped image message to the preview listener; a listener is expected to have been
     * set through setOnPreviewMessageListener.
     */
    private class PreviewOnClickListener implements View.OnClickListener {

        private GotyeMessage mMessage;

        public PreviewOnClickListener(GotyeMessage message) {
            mMessage = message;
        }

        @Override
        public void onClick(View view) {
            mOnPreviewMessageListener.onPreviewMessage(mMessage);
        }
    }

    /**
     * Hands the tapped voice message to the play listener set through setOnPlayMessageListener;
     * the host is then expected to update setPlayMessageId.
     */
    private class PlayClickListener implements View.OnClickListener {

        private GotyeMessage mMessage;

        public PlayClickListener(GotyeMessage message) {
            mMessage = message;
        }

        @Override
        public void onClick(View view) {
            mOnPlayMessageListener.onPlayMessage(mMessage);
        }
    }

    /**
     * Implemented by the host to show an image message when its row is tapped.
     */
    public interface OnPreviewMessageListener {
        public void onPreviewMessage(GotyeMessage message);
    }

    /**
     * Implemented by the host to start or handle playback when a voice row is tapped.
     */
    public interface OnPlayMessageListener {
        public void onPlayMessage(GotyeMessage message);
    }
}
