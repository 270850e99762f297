/*
 * A ListView whose footer shows either a tap-to-load text or a progress bar, and which asks a
 * listener for the next page when the user scrolls to the end or taps the text. The list registers
 * itself as its own scroll listener and forwards every event to any listener set from outside
 * before running its own load check. mHasMore and mIsLoadingMore decide what the footer shows. The
 * caller sets mHasMore through setHasMore and must call setLoadingMore(false) once a page arrives,
 * or no further load can start.
 */
package com.dallavex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavex.android.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
	
	private OnLoadMoreListener mOnLoadMoreListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private boolean mHasMore = false;
	private boolean mIsLoadingMore = false;
	private int mCurrentScrollState;
	
	public LoadMoreListView(Context context) {
		super(context);
		initListView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListView(context);
	}
	
	private void initListView(Context context) {
		// Uses super because the overridden setOnScrollListener only stores an outer listener;
		// calling it here would not hook this list up to its own scroll events.
		super.setOnScrollListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_load_more_footer, this, false);
		mProgressBar = (ProgressBar) v.findViewById(R.id.load_more_progress_bar);
		mTextView = (TextView) v.findViewById(R.id.load_more_text_view);
		mTextView.setOnClickListener(mBtnMoreOnClickListener);
		
		// Passing false makes the footer unselectable; it still counts in totalItemCount, so the
		// end-of-list check in onScroll includes it.
		addFooterView(v, null, false);
		setFooterDividersEnabled(false);
	}
	
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
		//记录当前滚动状态, onScroll中据此判断是否加载更多
		mCurrentScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

		//滚动到底部, 还有更多数据且不处于静止状态时, 开始加载更多.
		if (mOnLoadMoreListener != null && (firstVisibleItem + visibleItemCount >= totalItemCount) && mHasMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
			// setLoadingMore acts only on a change, so the repeated onScroll calls made while a
			// load is running start no second load; the idle-state check keeps onScroll calls made
			// without a scroll in progress, such as after a layout, from starting one.
			setLoadingMore(true);
			
		}
	}
	
	public void setHasMore(boolean value) {
		if (mHasMore != value) {
			mHasMore = value;
			updateLoadMoreView();
		}
	}
	
	/**
	 * Only a change of value has any effect: setting true updates the footer and calls the
	 * listener once, while setting false only updates the footer, because onLoadMore checks the
	 * flag.
	 */
	public void setLoadingMore(boolean value) {
		if (mIsLoadingMore != value) {
			mIsLoadingMore = value;
			updateLoadMoreView();
			//如果为true , 才进行数据的加载.
			onLoadMore();
		}
	}
	
	/**
	 * With mHasMore false both views are hidden; otherwise the text shows while idle and the
	 * progress bar while loading.
	 */
	private void updateLoadMoreView() {
		
		//visibility用来设置组件的显示或影藏.
		//这里,当不在加载中并且mHasMore 为true的时候, 显示text部分.
		//否则影藏.
		mTextView.setVisibility(mIsLoadingMore || !mHasMore ? View.GONE : View.VISIBLE);
		
		//这里是正在加载, 且mHasMore 为true的时候.,进度条显示.
		//否则,进度条影藏.
		mProgressBar.setVisibility(mIsLoadingMore && mHasMore ? View.VISIBLE : View.GONE);
	}
	
	private void onLoadMore() {
		if (mIsLoadingMore && mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}
	
	/**
	 * Tapping the text starts a load the same way that scrolling to the end does.
	 */
	private View.OnClickListener mBtnMoreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setLoadingMore(true);
		}
	};
}
