package com.dallavex.android.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class ViewUtils {
	
	/**
	 * Get if the list is ready to pull at start.
	 *
	 * @return boolean
	 */
	public static boolean isReadyForPullStart(AbsListView listView) {
		// An empty list counts as ready.
		boolean isReady = true;
		if (listView.getChildCount() != 0) {
			if (listView.getFirstVisiblePosition() > 0) {
				isReady = false;
			} else if (listView.getChildAt(0).getTop() < listView.getPaddingTop()) {
				isReady = false;
			}
		}
		return isReady;
	}

	/**
	 * Get if the list is ready to pull at end.
	 *
	 * @return boolean
	 */
	public static boolean isReadyForPullEnd(AbsListView listView) {
		boolean isReady = true;
		if (listView.getChildCount() != 0) {
			int lastItemPosition = listView.getCount() - 1;
			int lastVisiblePosition = listView.getLastVisiblePosition();
			if (lastItemPosition != lastVisiblePosition) {
				isReady = false;
			} else {
				// getChildAt indexes only visible children, so the adapter position is shifted:
				// first visible 10 and last 14 give child 4.
				int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
				int childBottom = listView.getChildAt(childIndex).getBottom();
				int preferredBottom = listView.getBottom() - listView.getPaddingBottom();
				if (childBottom > preferredBottom) {
					isReady = false;
				}
			}
		}
		return isReady;
	}

	/**
	 * Get if the scroll view is ready to pull at start.
	 *
	 * @return boolean
	 */
	public static boolean isReadyForPullStart(ScrollView scrollView) {
		return scrollView.getScrollY() == 0;
	}

	/**
	 * Get if the scroll view is ready to pull at end.
	 *
	 * @return boolean
	 */
	public static boolean isReadyForPullEnd(ScrollView scrollView) {
		View scrollViewChild = scrollView.getChildAt(0);
		int scrollViewChildHeight = 0;
		if (scrollViewChild != null) {
			scrollViewChildHeight = scrollViewChild.getHeight();
		}
		// Ready once the last screenful is shown: a 1500 tall child in a 500 tall view needs
		// scrollY >= 1000. With no child the height is 0, so this always holds.
		return scrollView.getScrollY() >= (scrollViewChildHeight - scrollView.getHeight());
	}

}
