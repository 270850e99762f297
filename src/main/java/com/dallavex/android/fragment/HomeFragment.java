/*
 * Home screen with six navigation tiles, three new-item badges and an auto-scrolling banner
 * carousel under pull-to-refresh. Banners are fetched by getBanners on the first posted load and
 * on each swipe, and the reply swaps mBannerList, which BannerAdapter reads on every call. A
 * receiver registered in onCreate and unregistered in onDestroy listens for UPDATE_GLOBAL
 * broadcasts and shows or hides each badge from boolean extras. Auto-scroll is stopped in onPause
 * and started in onResume, and after new banners arrive it is started only while the fragment is
 * resumed. Four tiles bring MainActivity back with a tab index; two open AnnouncementActivity.
 */
package com.dallavex.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.activity.AnnouncementActivity;
import com.dallavex.android.activity.MainActivity;
import com.dallavex.android.api.Banner;
import com.dallavex.android.api.Response;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.constant.ActionType;
import com.dallavex.android.request.GetHomeBannersRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.AdjustImageView;
import com.dallavex.android.widget.CirclePageIndicator;
import com.dallavex.android.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private TextView mTxtStatusCount;
    private TextView mTxtNotificationCount;
    private TextView mTxtAnnouncementCount;
    private LoopViewPager mLoopViewPager;
    /**
     * Replaced as a whole on each successful fetch; the adapter reads this field on every call, so
     * the new list is used without copying.
     */
    private List<Banner> mBannerList;
    private BannerAdapter mBannerAdapter;
    private CirclePageIndicator mPageIndicator;

    public HomeFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionType.UPDATE_GLOBAL);
        // Registered on the activity and paired with the unregister in onDestroy, so the receiver
        // stays active for this fragment's whole lifetime, not just while its view is shown.
        getActivity().registerReceiver(mHandleMessageReceiver, intentFilter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        FrameLayout btnParty = (FrameLayout)view.findViewById(R.id.btn_party);
        btnParty.setOnClickListener(mBtnPartyOnClickListener);

        FrameLayout btnStatus = (FrameLayout)view.findViewById(R.id.btn_status);
        btnStatus.setOnClickListener(mBtnStatusOnClickListener);

        FrameLayout btnStudy = (FrameLayout)view.findViewById(R.id.btn_study);
        btnStudy.setOnClickListener(mBtnStudyOnClickListener);

        FrameLayout btnProfile = (FrameLayout)view.findViewById(R.id.btn_profile);
        btnProfile.setOnClickListener(mBtnProfileOnClickListener);

        FrameLayout btnNotification = (FrameLayout)view.findViewById(R.id.btn_notification);
        btnNotification.setOnClickListener(mBtnNotificationOnClickListener);

        FrameLayout btnAnnouncement = (FrameLayout)view.findViewById(R.id.btn_announcement);
        btnAnnouncement.setOnClickListener(mBtnAnnouncementOnClickListener);

        // Each badge is the txt_count view inside its own tile, found within that tile, so the
        // three lookups get different views even though they share one id.
        mTxtStatusCount = (TextView)btnStatus.findViewById(R.id.txt_count);
        mTxtNotificationCount = (TextView)btnNotification.findViewById(R.id.txt_count);
        mTxtAnnouncementCount = (TextView)btnAnnouncement.findViewById(R.id.txt_count);

        mBannerList = new ArrayList<>();
        mBannerAdapter = new BannerAdapter();

        mLoopViewPager = (LoopViewPager)view.findViewById(R.id.view_pager);
        mLoopViewPager.setAdapter(mBannerAdapter);

        mPageIndicator = (CirclePageIndicator)view.findViewById(R.id.page_indicator);
        mPageIndicator.setViewPager(mLoopViewPager);

        mLayoutRefresh = (SwipeRefreshLayout)view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted so that the first fetch and its spinner start after the view is attached.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getActivity still returns the activity the
        // receiver was registered on.
        getActivity().unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops auto-scroll while the fragment is not in the foreground; onResume starts it again.
        mLoopViewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();

        mLoopViewPager.startAutoScroll();
    }

    private BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra counts as false, so a broadcast carrying only some flags hides the
            // other badges.
            boolean hasNewStatus = intent.getBooleanExtra("hasNewStatus", false);
            boolean hasNewNotification = intent.getBooleanExtra("hasNewNotification", false);
            boolean hasNewAnnouncement = intent.getBooleanExtra("hasNewAnnouncement", false);

            mTxtStatusCount.setVisibility(hasNewStatus ? View.VISIBLE : View.GONE);
            mTxtNotificationCount.setVisibility(hasNewNotification ? View.VISIBLE : View.GONE);
            mTxtAnnouncementCount.setVisibility(hasNewAnnouncement ? View.VISIBLE : View.GONE);
        }
    };

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            // The spinner is set by hand because only a user swipe starts it by itself.
            mLayoutRefresh.setRefreshing(true);

            getBanners();
        }
    };

    private GetHomeBannersRequest.OnFinishedListener mOnGetHomeBannersFinishedListener =
            new GetHomeBannersRequest.OnFinishedListener() {

        @Override
        public void onFailure(final Response response) {
            AppUtils.handleErrorResponse(getActivity(), response);

            // On failure the current banners stay in place and only the spinner stops.
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(final Response response, final List<Banner> bannerList) {
            mBannerList = bannerList;
            // The page indicator is notified as well, so its dots match the new banner count.
            mBannerAdapter.notifyDataSetChanged();
            mPageIndicator.notifyDataSetChanged();
            // Jumps to the first banner without animation, so the carousel starts from the
            // beginning after each reload.
            mLoopViewPager.setCurrentItem(0, false);
            // While paused, onResume starts it instead.
            if (isResumed()) {
                mLoopViewPager.startAutoScroll();
            }

            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A swipe reloads the banners only; the badges change only through the broadcast.
            getBanners();
        }
    };

    private View.OnClickListener mBtnPartyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), MainActivity.class);

            // With CLEAR_TOP and SINGLE_TOP an existing MainActivity in the task is brought
            // forward with the activities above it cleared, and it receives this intent instead of
            // a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The four MainActivity tiles differ only in this value: party 1, status 2, study 3,
            // profile 4.
            intent.putExtra("index", 1);

            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnStatusOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("index", 2);

            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnStudyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("index", 3);

            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnProfileOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("index", 4);

            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnNotificationOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);

            // This tile and the announcement tile open the same activity and differ only in
            // "index" (TYPE_NOTIFICATION here, TYPE_ANNOUNCEMENT there) and the title string.
            intent.putExtra("index", AnnouncementActivity.TYPE_NOTIFICATION);
            // The title is sent along with the type, so the opened screen is labelled from this
            // fragment's string resources.
            intent.putExtra("title", getString(R.string.party_notification));

            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnAnnouncementOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);

            intent.putExtra("index", AnnouncementActivity.TYPE_ANNOUNCEMENT);
            intent.putExtra("title", getString(R.string.party_announcement));

            startActivity(intent);
        }
    };

    private void getBanners() {
        GetHomeBannersRequest request = new GetHomeBannersRequest();

        request.setListener(mOnGetHomeBannersFinishedListener);
        // Takes no page number; each reply carries the whole banner list, which onSuccess swaps in
        // wholesale.
        request.send(getActivity());
    }

    /**
     * Pages over mBannerList, building one image view per banner; that view is also the key object
     * ViewPager passes back to isViewFromObject and destroyItem.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBannerList.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Identity check works because instantiateItem returns the view itself as the page's
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            AdjustImageView imageView = new AdjustImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is loaded from the banner's URL through the shared image manager instead
            // of being decoded here.
            imageView.setDesiredAspect(2.5f);
            BaseApplication.getImageManager().setImage(imageView,
                    mBannerList.get(position).getImageUrl());

            // Added to the container before it is returned, as PagerAdapter requires, so
            // destroyItem can later remove the same view.
            container.addView(imageView, 0);

            return imageView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View)object);
        }
    }
}
