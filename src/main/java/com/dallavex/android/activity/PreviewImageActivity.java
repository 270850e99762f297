package com.dallavex.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.dallavex.android.R;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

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
        viewPager.setAdapter(new PreviewAdapter());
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

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.layout_preview_image_item, container, false);
            PhotoView photoView = (PhotoView) v.findViewById(R.id.img_cover);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // The spinner shows until the image has loaded or failed.
            BaseApplication.getImageManager().setImage(photoView, mImages.get(position), progressBar);
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
