/*
 * Shows one department's details: name, leader, phone, address and an HTML description in a list
 * header, followed by its photos as list rows. onCreate hides the list behind a progress bar and
 * sends GetDepartmentDetailRequest for the id from the intent; the success callback fills the
 * header, stores the detail in mDepartmentDetail and swaps in its photo list. The header buttons
 * and the share menu item read from mDepartmentDetail, so they rely on that reply having arrived.
 * Tapping a photo opens DepartmentPhotoActivity with the image and description lists, while the
 * members button opens DepartmentMemberActivity with the same department id.
 */
package com.dallavex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Department;
import com.dallavex.android.api.DepartmentDetail;
import com.dallavex.android.api.Photo;
import com.dallavex.android.api.Response;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.dialog.ShareDialog;
import com.dallavex.android.request.GetDepartmentDetailRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.AdjustImageView;

import java.util.ArrayList;
import java.util.List;

public class DepartmentDetailActivity extends BaseActivity {

    private int mDepartmentId;
    /**
     * Set only by a successful detail reply and null until then; the share action checks for null,
     * and the phone and address handlers read it directly.
     */
    private DepartmentDetail mDepartmentDetail;

    private TextView mTxtName;
    private TextView mTxtLeader;
    private TextView mTxtPhone;
    private TextView mTxtAddress;
    private TextView mTxtDesc;

    private ProgressBar mProgressBar;

    private ListView mListView;

    /**
     * The inner adapter reads this field on each call, so reassigning it to a new list in the
     * success callback is enough for the adapter to see the new photos.
     */
    private List<Photo> mPhotoList;
    private PhotoAdapter mPhotoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_detail);

        Intent intent = getIntent();
        mDepartmentId = intent.getIntExtra("id", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(intent.getStringExtra("title"));

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mPhotoList = new ArrayList<Photo>();
        mPhotoAdapter = new PhotoAdapter();

        mListView = (ListView) findViewById(R.id.list_view);

        // Inflated against the list for its layout params but not attached, since addHeaderView
        // attaches it below.
        View headerView = getLayoutInflater().inflate(R.layout.layout_department_detail, mListView, false);

        mTxtName = (TextView) headerView.findViewById(R.id.txt_name);
        mTxtLeader = (TextView) headerView.findViewById(R.id.txt_leader);
        mTxtPhone = (TextView) headerView.findViewById(R.id.txt_phone);
        mTxtAddress = (TextView) headerView.findViewById(R.id.txt_address);
        mTxtDesc = (TextView) headerView.findViewById(R.id.txt_desc);

        LinearLayout btnPhone = (LinearLayout) headerView.findViewById(R.id.btn_phone);
        btnPhone.setOnClickListener(mBtnPhoneOnClickListener);

        LinearLayout btnAddress = (LinearLayout) headerView.findViewById(R.id.btn_address);
        btnAddress.setOnClickListener(mBtnAddressOnClickListener);

        LinearLayout btnMembers = (LinearLayout) headerView.findViewById(R.id.btn_members);
        btnMembers.setOnClickListener(mBtnMembersOnClickListener);

        mListView.setOnItemClickListener(mOnItemClickListener);
        // Added before setAdapter and made non-selectable, so the header takes list position 0 and
        // photo rows start at position 1.
        mListView.addHeaderView(headerView, null, false);
        mListView.setAdapter(mPhotoAdapter);
        // The list stays hidden until the detail arrives; on failure only the progress bar is
        // hidden, so the list stays invisible.
        mListView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        getDepartmentDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is created in code with the R.id.btn_share id, which
        // onOptionsItemSelected matches to start sharing.
        MenuItem btnShare = menu.add(Menu.NONE, R.id.btn_share, Menu.NONE, R.string.share);
        MenuItemCompat.setShowAsAction(btnShare, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, such as the home button, returns false here.
        boolean handled = false;

        if (item.getItemId() == R.id.btn_share) {
            shareDepartmentDetail();
            handled = true;
        }

        return handled;
    }

    private void getDepartmentDetail() {
        GetDepartmentDetailRequest request = new GetDepartmentDetailRequest(mDepartmentId);
        request.setListener(mOnGetDepartmentDetailFinishedListener);
        request.send(this);
    }

    private GetDepartmentDetailRequest.OnFinishedListener mOnGetDepartmentDetailFinishedListener = new GetDepartmentDetailRequest.OnFinishedListener() {

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(DepartmentDetailActivity.this, response);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSuccess(Response response, DepartmentDetail departmentDetail) {
            mDepartmentDetail = departmentDetail;
            Department department = departmentDetail.getDepartment();
            mTxtName.setText(department.getName());
            mTxtLeader.setText(department.getLeader());
            mTxtPhone.setText(department.getPhone());
            mTxtAddress.setText(department.getAddress());
            // The description is treated as HTML, so its markup is rendered as styled text rather
            // than shown literally.
            mTxtDesc.setText(Html.fromHtml(department.getDescription()));
            mPhotoList = departmentDetail.getPhotos();

            // Invalidated because the adapter's backing list was replaced wholesale by the line
            // above.
            mPhotoAdapter.notifyDataSetInvalidated();

            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

    };

    private View.OnClickListener mBtnPhoneOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A tel URI with the stored phone number; ACTION_VIEW hands it to whatever app
                // handles phone numbers.
                intent.setData(Uri.parse("tel://" + mDepartmentDetail.getDepartment().getPhone()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no app able to handle the intent, the exception is caught and only its
                // trace is printed, so the tap has no visible effect.
                e.printStackTrace();
            }
        }

    };

    private View.OnClickListener mBtnAddressOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            double latitude = mDepartmentDetail.getDepartment().getLatitude();
            double longitude = mDepartmentDetail.getDepartment().getLongitude();
            String address = mDepartmentDetail.getDepartment().getAddress();

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Built as "geo:lat,lng?q=address". For example, latitude 30.5 and longitude 114.3
                // give "geo:30.5,114.3?q=" followed by the address text, URI-encoded.
                intent.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    };

    private View.OnClickListener mBtnMembersOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes the department id under the same "id" key that DepartmentMemberActivity reads
            // in its onCreate.
            Intent intent = new Intent(DepartmentDetailActivity.this, DepartmentMemberActivity.class);
            intent.putExtra("id", mDepartmentId);
            startActivity(intent);
        }

    };

    private void shareDepartmentDetail() {
        // Nothing to share until the detail has loaded.
        if (mDepartmentDetail == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(this, R.style.custom_animation_dialog);
        dialog.setShareContent(mDepartmentDetail.getShare());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Builds two lists in the order of mPhotoList, so index i in images and index i in
            // descs describe the same photo.
            ArrayList<String> images = new ArrayList<String>();
            for (int i = 0; i < mPhotoList.size(); i++) {
                images.add(mPhotoList.get(i).getLargeImage());
            }

            ArrayList<String> descs = new ArrayList<String>();
            for (int i = 0; i < mPhotoList.size(); i++) {
                descs.add(mPhotoList.get(i).getDescription());
            }

            Intent intent = new Intent(DepartmentDetailActivity.this, DepartmentPhotoActivity.class);
            // Subtracts the header row: tapping the first photo gives position 1, which becomes
            // index 0 in the image lists.
            intent.putExtra("index", position - 1);
            intent.putStringArrayListExtra("images", images);
            intent.putStringArrayListExtra("descs", descs);
            startActivity(intent);
        }

    };

    /**
     * Rows are built from mPhotoList; convertView is reused when the list hands one back, so each
     * call rebinds the image, aspect ratio and text.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_department_photo_item, parent, false);
            }

            AdjustImageView imgCover = (AdjustImageView) convertView.findViewById(R.id.img_cover);
            TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

            Photo photo = mPhotoList.get(position);
            // The photo's scale sets the image view's aspect so each row keeps its proportions
            // before the image loads.
            imgCover.setDesiredAspect((float) photo.getScale());
            BaseApplication.getImageManager().setImage(imgCover, photo.getGalleryImage());
            txtDesc.setText(photo.getDescription());

            return convertView;
        }

    }

}
