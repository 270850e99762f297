/*
 * Shows a looping, auto-scrolling banner carousel above four buttons, each of which opens its own
 * screen. onCreateView builds the views and posts a runnable that shows the refresh spinner and
 * fetches banners, and pull-to-refresh runs the same fetch. On success the fetched list replaces
 * mBannerList, the pager adapter and the indicator are told to redraw, the pager jumps to the
 * first banner, and auto-scroll starts only if the fragment is resumed. onPause stops auto-scroll
 * and onResume starts it again. On failure the error goes to AppUtils and only the spinner is
 * hidden, so the banners already shown stay in place.
 */
package com.dallavex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallavex.android.R;
import com.dallavex.android.activity.BookActivity;
import com.dallavex.android.activity.EpisodeActivity;
import com.dallavex.android.activity.HotspotActivity;
import com.dallavex.android.activity.StoneActivity;
import com.dallavex.android.api.Banner;
import com.dallavex.android.api.Response;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.request.GetStudyBannersRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.AdjustImageView;
import com.dallavex.android.widget.CirclePageIndicator;
import com.dallavex.android.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class StudyFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private BannerAdapter mBannerAdapter;
    private LoopViewPager mLoopViewPager;
    private CirclePageIndicator mPageIndicator;

    /**
     * Swapped for a new list on each successful fetch rather than merged; BannerAdapter reads this
     * field on every call, so the swap takes effect once notifyDataSetChanged runs.
     */
    private List<Banner> mBannerList;

    /**
     * Queued through post from onCreateView, so it runs on a later pass of the UI thread, after
     * the view has been returned and attached. It runs once for each time the view is created.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getBanners();
        }
    };

    /**
     * Both callbacks hide the spinner; a failure leaves mBannerList and the pages untouched.
     */
    private GetStudyBannersRequest.OnFinishedListener mOnGetStudyBannersFinishedListener = new GetStudyBannersRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(getActivity(), response);
            mLayoutRefresh.setRefreshing(false);
        }
        @Override
        public void onSuccess(Response response, List<Banner> bannerList) {
            mBannerList = bannerList;
            mBannerAdapter.notifyDataSetChanged();
            // The indicator keeps its own page count, so it needs its own notify besides the
            // adapter's.
            mPageIndicator.notifyDataSetChanged();
            // Jumps back to the first banner without animation, because the old position may be
            // past the end of a shorter new list.
            mLoopViewPager.setCurrentItem(0, false);
            // While paused, onResume starts it instead.
            if (isResumed()) {
                mLoopViewPager.startAutoScroll();
            }
            mLayoutRefresh.setRefreshing(false);
        }
    };

    /**
     * The pull gesture already shows the spinner, so unlike mInitDataRunnable this only calls
     * getBanners.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getBanners();
        }
    };

    /**
     * This and the three listeners below each start one activity with no extras.
     */
    private View.OnClickListener mBtnEpisodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), EpisodeActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnHotspotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), HotspotActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnBookOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), BookActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnStoneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), StoneActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study, container, false);

        LinearLayout btnEpisode = (LinearLayout) view.findViewById(R.id.btn_episode);
        btnEpisode.setOnClickListener(mBtnEpisodeOnClickListener);

        LinearLayout btnHotspot = (LinearLayout) view.findViewById(R.id.btn_hotspot);
        btnHotspot.setOnClickListener(mBtnHotspotOnClickListener);

        LinearLayout btnBook = (LinearLayout) view.findViewById(R.id.btn_book);
        btnBook.setOnClickListener(mBtnBookOnClickListener);

        LinearLayout btnStone = (LinearLayout) view.findViewById(R.id.btn_stone);
        btnStone.setOnClickListener(mBtnStoneOnClickListener);

        // Created before the adapter is attached, so getCount never reads null; it stays empty,
        // giving a count of 0, until the first fetch succeeds.
        mBannerList = new ArrayList<Banner>();

        mBannerAdapter = new BannerAdapter();
        mLoopViewPager = (LoopViewPager) view.findViewById(R.id.view_pager);
        mLoopViewPager.setAdapter(mBannerAdapter);

        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        // Bound after setAdapter, so the indicator is attached to a pager that already has its
        // adapter.
        mPageIndicator.setViewPager(mLoopViewPager);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // The first fetch starts from mInitDataRunnable, not directly here.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * Builds a new image view for each page in instantiateItem and removes it in destroyItem. The
     * view itself is returned as the page key, which is why isViewFromObject compares by identity.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdjustImageView imageView = new AdjustImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setDesiredAspect(2.5f);

            // position is used directly as an index into mBannerList, and the image is loaded by
            // URL through the application's image manager.
            BaseApplication.getImageManager().setImage(imageView, mBannerList.get(position).getImageUrl());

            // Inserted at child index 0 of the pager container.
            container.addView(imageView, 0);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the carousel while the fragment is not in the foreground.
        mLoopViewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also covers a fetch that finished while paused, since onSuccess skips startAutoScroll
        // then.
        mLoopViewPager.startAutoScroll();
    }

    /**
     * Sends a new request on each call. The reply arrives in mOnGetStudyBannersFinishedListener,
     * and this method leaves the spinner alone.
     */
    private void getBanners() {
        GetStudyBannersRequest getStudyBannersRequest = new GetStudyBannersRequest();
        getStudyBannersRequest.setListener(mOnGetStudyBannersFinishedListener);
        getStudyBannersRequest.send(getActivity());
    }
}
