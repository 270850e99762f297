package com.dallavex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that wraps around: after the last page comes the first again, in both directions. The
 * given adapter is repeated many times over, and the pager starts in the middle of the repeats.
 * getAdapter returns the given adapter, and setCurrentItem takes its positions; getCurrentItem
 * stays the position among the repeats (modulo the page count gives the page).
 */
public class LoopViewPager extends ViewPager {
    /**
     * How often the pages are repeated; with 5 s per page the ends are hours away.
     */
    private static final int LOOP_COUNT = 10000;
    private static final long AUTO_SCROLL_INTERVAL = 5000;

    private PagerAdapter mAdapter;
    private LoopAdapter mLoopAdapter;
    private Handler mHandler = new Handler();

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mLoopAdapter.notifyDataSetChanged();
        }
    };

    private Runnable mAutoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getRealCount() > 1) {
                LoopViewPager.super.setCurrentItem(getCurrentItem() + 1, true);
            }
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        // Changes of the given adapter reach the pager through the wrapping one.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mLoopAdapter = new LoopAdapter();
        super.setAdapter(mLoopAdapter);
    }

    @Override
    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Goes to page item of the given adapter. Without smooth scroll it jumps into the middle of
     * the repeats, so there is room both ways; with it, it moves to the nearest repeat of that
     * page. ViewPager's own keyboard paging passes positions among the repeats, which map to the
     * same nearby page.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getRealCount();
        if (count <= 1) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int page = ((item % count) + count) % count;
        int position;
        if (smoothScroll) {
            int current = getCurrentItem();
            int delta = page - current % count;
            if (delta > count / 2) {
                delta -= count;
            } else if (delta < -count / 2) {
                delta += count;
            }
            position = current + delta;
        } else {
            int middle = mLoopAdapter.getCount() / 2;
            position = middle - middle % count + page;
        }
        super.setCurrentItem(position, smoothScroll);
    }

    /**
     * Moves to the next page every few seconds until stopAutoScroll. Starting again restarts the
     * wait.
     */
    public void startAutoScroll() {
        mHandler.removeCallbacks(mAutoScrollTask);
        mHandler.postDelayed(mAutoScrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mAutoScrollTask);
    }

    private int getRealCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        return count == 0 ? 0 : position % count;
    }

    /**
     * Repeats the given adapter LOOP_COUNT times; one page is not repeated.
     */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = getRealCount();
            return count > 1 ? count * LOOP_COUNT : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        /**
         * Every page is rebuilt on a change, since the same page stands at many positions and
         * the given adapter cannot tell which of them changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
