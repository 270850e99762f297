/*
 * Shows a swipeable, zoomable gallery of image addresses passed in the starting Intent, with a
 * page counter and a scrolling caption over the images. onCreate reads the "index", "images" and
 * "descs" extras and makes the action bar transparent and overlaid. It then hands the image list
 * to PhotoAdapter and opens the pager at the requested page. Each page selection calls
 * updatePageView, which reads the caption list by the same position, so both lists are expected to
 * line up index for index.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class DepartmentPhotoActivity extends BaseActivity {
    private List<String> mImages;
    private List<String> mDescs;
    private TextView mTxtTitle;
    private TextView mTxtDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is overlaid, and given a transparent background below, so the photo pages
        // draw underneath it rather than below it.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_department_photo);
        Intent intent = getIntent();
        // A missing "index" extra opens the first page.
        int index = intent.getIntExtra("index", 0);
        mImages = intent.getStringArrayListExtra("images");
        mDescs = intent.getStringArrayListExtra("descs");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Drawable drawable = getResources().getDrawable(R.color.transparent);
        actionBar.setBackgroundDrawable(drawable);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtDesc = (TextView) findViewById(R.id.txt_desc);
        // Makes a caption longer than its box scroll inside the TextView instead of being cut off.
        mTxtDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        viewPager.setAdapter(new PhotoAdapter(getLayoutInflater(), mImages));
        viewPager.setCurrentItem(index);
        // Called directly so the counter and caption are filled for the starting page even if no
        // page-change callback fires for it.
        updatePageView(index);
    }

    private void updatePageView(int index) {
        // The counter is one-based over the caption count, for example position 0 of 5 captions
        // reads "1/5".
        mTxtTitle.setText(String.format("%d/%d", index + 1, mDescs.size()));
        mTxtDesc.setText(mDescs.get(index));
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /** Zoomable pages of image addresses; PreviewImageActivity shows its pages with it too. */
    static class PhotoAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;
        private final List<String> mImages;

        PhotoAdapter(LayoutInflater inflater, List<String> images) {
            mInflater = inflater;
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as its key, so a page matches
            // its key only by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mInflater.inflate(R.layout.layout_preview_image_item, container, false);
            PhotoView photoView = (PhotoView) v.findViewById(R.id.img_cover);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // The image manager loads the address for this position into the zoomable view and is
            // given the page's progress bar as well.
            BaseApplication.getImageManager().setImage(photoView, mImages.get(position), progressBar);
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view that instantiateItem added, so it can be cast back and removed
            // from the pager.
            container.removeView((View) object);
        }
    }

}
