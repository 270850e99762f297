/*
 * Fills AdapterView rows from a caller-owned list of Work objects. Because the list is shared
 * rather than copied, getCount follows its current size, and callers signal changes with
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
import com.dallavex.android.api.Work;

import java.util.List;

/**
 * Binds each Work to a layout_work_item row (title and description). The given list is kept as is,
 * not copied.
 */
public class WorkAdapter extends BaseAdapter {

    private Context mContext;
    private List<Work> mWorkList;

    public WorkAdapter(Context context, List<Work> workList) {
        mContext = context;
        mWorkList = workList;
    }

    @Override
    public int getCount() {
        return mWorkList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, boxed, instead of the Work.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // With attachToRoot false the row takes the parent's layout params but is attached by
            // the AdapterView itself, not here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_work_item, parent, false);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

        Work work = mWorkList.get(position);

        txtName.setText(work.getTitle());
        txtDesc.setText(work.getDescription());

        return convertView;
    }
}
