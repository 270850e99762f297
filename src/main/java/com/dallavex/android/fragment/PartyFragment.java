/*
 * Party menu screen made of six tiles, each wired in onCreateView to its own click listener. Three
 * tiles start their own activities with no extras, and the announcement tile does the same. The
 * branch and center tiles open WebActivity with a fixed address and a title taken from string
 * resources. No state is kept between clicks and nothing is fetched here.
 */
package com.dallavex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallavex.android.R;
import com.dallavex.android.activity.AgencyActivity;
import com.dallavex.android.activity.AnnouncementActivity;
import com.dallavex.android.activity.StationActivity;
import com.dallavex.android.activity.WebActivity;
import com.dallavex.android.activity.WorkActivity;

public class PartyFragment extends BaseFragment {

    public PartyFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Each tile is looked up by id in this inflated layout; a layout without one of these ids
        // would make the matching setOnClickListener call fail.
        View view = inflater.inflate(R.layout.fragment_party, container, false);

        LinearLayout btnWork = (LinearLayout)view.findViewById(R.id.btn_work);
        btnWork.setOnClickListener(mBtnWorkOnClickListener);

        LinearLayout btnAgency = (LinearLayout)view.findViewById(R.id.btn_agency);
        btnAgency.setOnClickListener(mBtnAgencyOnClickListener);

        LinearLayout btnBranch = (LinearLayout)view.findViewById(R.id.btn_branch);
        btnBranch.setOnClickListener(mBtnBranchOnClickListener);

        LinearLayout btnCenter = (LinearLayout)view.findViewById(R.id.btn_center);
        btnCenter.setOnClickListener(mBtnCenterOnClickListener);

        LinearLayout btnStation = (LinearLayout)view.findViewById(R.id.btn_station);
        btnStation.setOnClickListener(mBtnStationOnClickListener);

        LinearLayout btnAnnouncement = (LinearLayout)view.findViewById(R.id.btn_announcement);
        btnAnnouncement.setOnClickListener(mBtnAnnouncementOnClickListener);

        return view;
    }

    private View.OnClickListener mBtnWorkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Started with no extras, so WorkActivity gets nothing from this screen.
            Intent intent = new Intent(getActivity(), WorkActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnAgencyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), AgencyActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnBranchOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // WebActivity takes its title and its address from the "title" and "url" extras, the
            // same keys the list fragments use.
            Intent intent = new Intent(getActivity(), WebActivity.class);

            intent.putExtra("title", getString(R.string.party_branch));
            intent.putExtra("url", "http://portal.example/m/zhibu");

            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnCenterOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Same as the branch tile, with another title resource and another fixed address.
            Intent intent = new Intent(getActivity(), WebActivity.class);

            intent.putExtra("title", getString(R.string.party_center));
            intent.putExtra("url", "http://portal.example/m/jiedao");

            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnStationOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), StationActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnAnnouncementOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Unlike the home screen's announcement tile, this starts AnnouncementActivity with no
            // "index" or "title" extra.
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            startActivity(intent);
        }
    };
}
