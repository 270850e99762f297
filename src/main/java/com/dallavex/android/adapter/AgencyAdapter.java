/*
 * Feeds an AdapterView from a caller-owned list of Agency objects, giving one row per entry.
 * getCount reads the live list size on each call, so changes to that list reach the screen only
 * after its owner calls notifyDataSetChanged.
 */
package com.dallavex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Agency;

import java.util.List;

/**
 * Binds each Agency to a layout_agency_item row (title and description). The given list is kept as
 * is, not copied.
 */
public class AgencyAdapter extends BaseAdapter {

    private Context mContext;
    private List<Agency> mAgencyList;

    public AgencyAdapter(Context context, List<Agency> agencyList) {
        mContext = context;
        mAgencyList = agencyList;
    }

    @Override
    public int getCount() {
        return mAgencyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Agency; the element itself is reached
        // only through the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates only when no recycled row is offered. attachToRoot false keeps the parent's
            // layout params without adding the view, which an AdapterView does itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_agency_item, parent, false);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

        Agency agency = mAgencyList.get(position);

        txtName.setText(agency.getTitle());
        txtDesc.setText(agency.getDescription());

        return convertView;
    }
}
