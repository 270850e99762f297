/*
 * Backs a list of hotspots: each row is a reused or freshly inflated item view, filled with the
 * cover image, title and description of the Hotspot at that position in the list passed to the
 * constructor.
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
import com.dallavex.android.api.Hotspot;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

public class HotspotAdapter extends BaseAdapter {

    private Context mContext;
    private List<Hotspot> mHotspotList;

    public HotspotAdapter(Context context, List<Hotspot> hotspotList) {
        mContext = context;
        mHotspotList = hotspotList;
    }

    @Override
    public int getCount() {
        return mHotspotList.size();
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

        // A recycled row is re-bound as is, so inflation happens only when ListView has no view to
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_hotspot_item, parent, false);
        }

        // Children are looked up again on every bind, because a recycled row may come from any
        // position.
        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

        // getCount and this lookup read the same list, which keeps every requested position in
        // range.
        Hotspot hotspot = mHotspotList.get(position);

        BaseApplication.getImageManager().setImage(imgCover, hotspot.getCover());
        txtName.setText(hotspot.getTitle());
        txtDesc.setText(hotspot.getDescription());

        return convertView;
    }
}
