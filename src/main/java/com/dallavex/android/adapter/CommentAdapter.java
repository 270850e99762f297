/*
 * Supplies list rows for a list of comments: getCount reports the list size, and getView inflates
 * or reuses a row, then fills it from the comment at that position and its author. The author's
 * avatar goes through the shared image manager from BaseApplication with img_default_head as the
 * extra drawable, and the name, time and body are written as plain text.
 */
package com.dallavex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Comment;
import com.dallavex.android.api.User;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

/**
 * Binds each Comment to a layout_comment_item row (author, time and body). The given list is kept
 * as is, not copied.
 */
public class CommentAdapter extends BaseAdapter {

    /**
     * Used only to inflate rows, so it must stay valid while the list is shown.
     */
    private Context mContext;
    /**
     * Read live by getCount and getView, so changes made by the owner show after
     * notifyDataSetChanged.
     */
    private List<Comment> mCommentList;

    public CommentAdapter(Context context, List<Comment> commentList) {
        mContext = context;
        mCommentList = commentList;
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Comment; a caller needing the comment
        // indexes the list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so row 2 has id 2 whatever comment sits there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate only when no row is offered for reuse; a reused row is fully overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment_item, parent, false);
        }

        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);

        Comment comment = mCommentList.get(position);

        // Each comment in the list needs a user here: a null user makes the avatar call below
        // throw NullPointerException.
        User user = comment.getUser();
        BaseApplication.getImageManager().setImage(imgUser, user.getAvatar(),
                R.drawable.img_default_head);
        txtName.setText(user.getName());
        // The time string is shown exactly as stored, with no formatting.
        txtTime.setText(comment.getTime());
        txtBody.setText(comment.getBody());

        return convertView;
    }
}
