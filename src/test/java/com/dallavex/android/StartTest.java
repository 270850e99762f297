/*
 * Smoke test: launching through AppDriver from the splash must end on MainActivity with the home
 * tiles shown, and the home carousel must receive at least one banner from the backend.
 */
package com.dallavex.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallavex.android.activity.MainActivity;
import com.dallavex.android.widget.LoopViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void finishRequests() throws Exception {
        AppDriver.finishRequests();
    }

    @Test
    public void splashLeadsToMainActivityOnHome() {
        Activity activity = AppDriver.launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.findViewById(R.id.btn_party).isShown());
        // The seed home banners arrive from the backend.
        LoopViewPager pager = (LoopViewPager) activity.findViewById(R.id.view_pager);
        // The adapter is null-checked first, because the banners arrive asynchronously and the
        // pager may not have an adapter yet.
        AppDriver.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
    }
}
