/*
 * Shows a caller-owned list of User objects as AdapterView rows with avatar, name and department
 * name. getView recycles any given row, then rebinds every view from the user at that position.
 * getCount reads the shared list directly, so its owner must call notifyDataSetChanged after
 * changing it.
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
import com.dallavex.android.api.User;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

/**
 * Binds each User (a department member or a star) to a layout_member_item row: avatar, name and
 * department. The given list is kept as is, not copied.
 */
public class MemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> mUserList;

    public MemberAdapter(Context context, List<User> userList) {
        mContext = context;
        mUserList = userList;
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the User.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_member_item, parent, false);
        }

        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtDepartment = (TextView) convertView.findViewById(R.id.txt_department);

        User user = mUserList.get(position);

        // Unlike the cover rows in BookAdapter and StationAdapter, this call also hands the image
        // manager the img_default_head drawable along with the avatar address.
        BaseApplication.getImageManager().setImage(imgUser, user.getAvatar(),
                R.drawable.img_default_head);
        txtName.setText(user.getName());
        txtDepartment.setText(user.getDepartmentName());

        return convertView;
    }
}
