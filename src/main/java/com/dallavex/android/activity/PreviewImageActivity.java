package com.dallavex.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Window;

import com.dallavex.android.R;

import java.util.List;

/**
 * Full-screen, zoomable pages of the "images" extra, opened at "index" (default 0). The title
 * shows the page number, e.g. "2/5".
 */
public class PreviewImageActivity extends BaseActivity {
    private List<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_preview_image);

        Intent intent = getIntent();
        int index = intent.getIntExtra("index", 0);
        mImages = intent.getStringArrayListExtra("images");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.color.transparent);
        actionBar.setBackgroundDrawable(drawable);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
        viewPager.setAdapter(new DepartmentPhotoActivity.PhotoAdapter(getLayoutInflater(), mImages));
        // onPageSelected does not fire for a start page that is already current (index 0), so the
        // title is set directly too.
        viewPager.setCurrentItem(index);
        updateTitle(index);
    }

    private void updateTitle(int index) {
        getSupportActionBar().setTitle(String.format("%d/%d", index + 1, mImages.size()));
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTitle(position);
        }
    };
}
