/*
 * Backs a list of announcements: each row gets a reused or newly inflated item view, which is
 * filled from the Announcement at that position in the list passed to the constructor. The adapter
 * holds that list by reference, so items the caller adds show up only after the host list view
 * refreshes.
 */
package com.dallavex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Announcement;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

public class AnnouncementAdapter extends BaseAdapter {

    private Context mContext;
    private List<Announcement> mAnnouncementList;

    public AnnouncementAdapter(Context context, List<Announcement> announcementList) {
        mContext = context;
        mAnnouncementList = announcementList;
    }

    @Override
    public int getCount() {
        return mAnnouncementList.size();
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

        // ListView hands back a recycled row when one is free, so the layout is inflated only when
        // there is none; every view must then be re-bound below, because it may still show an
        // earlier item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_announcement_item, parent, false);
        }

        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        ImageView imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtFrom = (TextView) convertView.findViewById(R.id.txt_from);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);

        // The row count and this lookup use the same list, so any position ListView requests is
        // within range.
        Announcement announcement = mAnnouncementList.get(position);

        // The cover is loaded before its visibility is set. Exactly one of cover and arrow is
        // visible: an empty or null cover URL hides the cover and shows the arrow, and a non-empty
        // URL does the reverse.
        BaseApplication.getImageManager().setImage(imgCover, announcement.getCover());
        imgCover.setVisibility(TextUtils.isEmpty(announcement.getCover()) ? View.GONE : View.VISIBLE);
        imgArrow.setVisibility(!TextUtils.isEmpty(announcement.getCover()) ? View.GONE : View.VISIBLE);
        txtName.setText(announcement.getTitle());
        txtFrom.setText(announcement.getFrom());
        txtTime.setText(announcement.getTime());

        return convertView;
    }
}
