/*
 * Backs a feed of status items. Each row shows the author's avatar and name, the status time, an
 * optional category, the body, a strip of photo slots and three counters, all taken from the
 * StatusItem at that position. Rows are recycled, so every view is set again on each bind.
 */
package com.dallavex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Status;
import com.dallavex.android.api.StatusItem;
import com.dallavex.android.api.User;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

public class StatusAdapter extends BaseAdapter {

    private Context mContext;
    private List<StatusItem> mStatusList;

    public StatusAdapter(Context context, List<StatusItem> statusList) {
        mContext = context;
        mStatusList = statusList;
    }

    @Override
    public int getCount() {
        return mStatusList.size();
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

        if (convertView == null) {
            // Inflated only when ListView has no recycled row to reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_status_item, parent, false);
        }

        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
        TextView txtCategory = (TextView) convertView.findViewById(R.id.txt_category);
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
        LinearLayout layoutImages = (LinearLayout) convertView.findViewById(R.id.layout_images);
        TextView txtCommentsCount = (TextView) convertView.findViewById(R.id.txt_comments_count);
        TextView txtViewsCount = (TextView) convertView.findViewById(R.id.txt_views_count);
        TextView txtFavouritesCount = (TextView) convertView.findViewById(R.id.txt_favourites_count);

        StatusItem item = mStatusList.get(position);
        List<String> photos = item.getPhotos();
        Status status = item.getStatus();
        User user = item.getUser();

        BaseApplication.getImageManager().setImage(imgUser, user.getAvatar());
        txtName.setText(user.getName());
        txtTime.setText(status.getTime());
        txtCategory.setText(status.getCategoryName());
        // Hidden when the category name is null or empty, so no empty label takes up space.
        txtCategory.setVisibility(TextUtils.isEmpty(status.getCategoryName()) ? View.GONE : View.VISIBLE);
        txtBody.setText(status.getBody());

        // The number of photo slots comes from the layout's children, not from the photo count.
        // With 3 slots and 1 photo, slot 0 gets that URL and slots 1 and 2 get null, which clears
        // the images a recycled row may still show.
        for (int i=0; i<layoutImages.getChildCount(); i++) {
            // Each child of the photo strip is cast to ImageView.
            ImageView imageView = (ImageView) layoutImages.getChildAt(i);
            String photoUrl = i < photos.size() ? photos.get(i) : null;
            BaseApplication.getImageManager().setImage(imageView, photoUrl);
        }

        // The whole strip is hidden when the item has no photos.
        layoutImages.setVisibility(photos.size() == 0 ? View.GONE : View.VISIBLE);

        // The counts are turned into strings, because setText(int) would treat them as resource
        // ids.
        txtCommentsCount.setText(String.valueOf(status.getCommentsCount()));
        txtViewsCount.setText(String.valueOf(status.getViewsCount()));
        txtFavouritesCount.setText(String.valueOf(status.getFansCount()));

        return convertView;
    }
}
