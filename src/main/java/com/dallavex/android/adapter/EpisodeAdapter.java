/*
 * Rows come from getView, which reuses any recycled view and rebinds both text fields. Count and
 * lookup read the shared list directly, so any edit to it must be followed by
 * notifyDataSetChanged.
 */
package com.dallavex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Episode;

import java.util.List;

/**
 * Binds each Episode to a layout_episode_item row (title and description). The given list is kept
 * as is, not copied.
 */
public class EpisodeAdapter extends BaseAdapter {

    private Context mContext;
    private List<Episode> mEpisodeList;

    public EpisodeAdapter(Context context, List<Episode> episodeList) {
        mContext = context;
        mEpisodeList = episodeList;
    }

    @Override
    public int getCount() {
        return mEpisodeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position, not the Episode.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only a missing recycled view triggers inflation; both TextViews are looked up again
            // on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_episode_item, parent, false);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

        // Throws IndexOutOfBoundsException if the list shrank without notifyDataSetChanged, since
        // position comes from the last reported count.
        Episode episode = mEpisodeList.get(position);

        txtName.setText(episode.getTitle());
        txtDesc.setText(episode.getDescription());

        return convertView;
    }
}
