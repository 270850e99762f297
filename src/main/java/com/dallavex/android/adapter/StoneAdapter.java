/*
 * Backs a list of stones: each row is a reused or newly inflated item view, filled with the cover
 * image, title and description of the Stone at that position in the list passed to the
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
import com.dallavex.android.api.Stone;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

public class StoneAdapter extends BaseAdapter {

    private Context mContext;
    private List<Stone> mStoneList;

    public StoneAdapter(Context context, List<Stone> stoneList) {
        mContext = context;
        mStoneList = stoneList;
    }

    @Override
    public int getCount() {
        return mStoneList.size();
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
            // Inflated only when ListView offers no recycled row; a reused row is re-bound below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_stone_item, parent, false);
        }

        // Child views are looked up on every bind, because a recycled row may have come from any
        // position.
        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

        // The same list backs getCount, so positions from ListView always index a valid element.
        Stone stone = mStoneList.get(position);

        BaseApplication.getImageManager().setImage(imgCover, stone.getCover());
        txtName.setText(stone.getTitle());
        txtDesc.setText(stone.getDescription());

        return convertView;
    }
}
