/*
 * Presents a caller-owned list of Station objects as AdapterView rows. Each getView call reuses
 * the offered row if there is one, looks its three views up again and fills them from the station
 * at that position. Count and lookup go straight to the shared list.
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
import com.dallavex.android.api.Station;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

/**
 * Binds each Station to a layout_station_item row (cover, name and description). The given list is
 * kept as is, not copied.
 */
public class StationAdapter extends BaseAdapter {

    private Context mContext;
    private List<Station> mStationList;

    public StationAdapter(Context context, List<Station> stationList) {
        mContext = context;
        mStationList = stationList;
    }

    @Override
    public int getCount() {
        return mStationList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Station; getItemId below returns the
        // same number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_station_item, parent, false);
        }

        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

        Station station = mStationList.get(position);

        // Called on every bind, so a reused row never keeps the previous station's cover address.
        BaseApplication.getImageManager().setImage(imgCover, station.getCover());
        txtName.setText(station.getName());
        txtDesc.setText(station.getDescription());

        return convertView;
    }
}
