/*
 * Lets the user write a status with pictures and either publish it as new or, when started with an
 * "id" extra, load, edit, update or delete that status. Pictures sit in mImageList as
 * scheme-tagged strings: local picks are file-scheme entries, and loaded or uploaded ones are
 * remote URLs. Publishing is a callback chain in which publishStatus uploads the first remaining
 * local picture, fetching an upload token first if none is cached. Each successful upload rewrites
 * its entry to a URL and calls publishStatus again, and only when no local entries remain is the
 * publish or update request sent.
 */
package com.dallavex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dallavex.android.R;
import com.dallavex.android.api.PhotoAttribute;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.StatusRaw;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.constant.ActionType;
import com.dallavex.android.constant.AppConstant;
import com.dallavex.android.constant.NetworkType;
import com.dallavex.android.request.DeleteStatusRequest;
import com.dallavex.android.request.GetQiNiuTokenRequest;
import com.dallavex.android.request.GetStatusRawRequest;
import com.dallavex.android.request.PublishStatusRequest;
import com.dallavex.android.request.UpdateStatusRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.util.ImageUtils;
import com.dallavex.android.util.Scheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class StatusPublishActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct.
     */
    public static final int REQUEST_PHOTO_LIBRARY = 1;
    public static final int REQUEST_IMAGE_CAPTURE = 2;
    public static final int REQUEST_STATUS_DESC = 3;

    /**
     * Value mStatusId keeps when no "id" extra is given; it selects create mode, in which the
     * delete button is hidden, nothing is loaded and saving publishes instead of updating.
     */
    public static final int INVALID_ID = -1;

    /**
     * Path of the picture being added. openImageCapture sets it before the camera opens so the
     * capture result can add it, and the library result overwrites it.
     */
    private String mImagePath = "";
    /**
     * Upload token. Empty means none has been fetched yet, so publishStatus asks for one first;
     * once set it is reused for every later upload on this screen.
     */
    private String mQiNiuToken = "";

    private StatusRaw mStatusRaw;
    /**
     * Photo records of the loaded status, empty in create mode; publishStatus resends each with
     * destroy set before adding the current pictures.
     */
    private List<PhotoAttribute> mPhotoAttributes;
    private List<String> mImageList;
    /**
     * Maps each pending upload key to the local entry it came from, so the completion handler can
     * find which grid entry to rewrite.
     */
    private Map<String, String> mUploadMap;
    private int mStatusId;

    private TextView mTxtDesc;
    private ImageAdapter mImageAdapter;

    private GetStatusRawRequest.OnFinishedListener mOnGetStatusRawFinishedListener = new GetStatusRawRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, StatusRaw statusRaw) {
            mStatusRaw = statusRaw;
            // The loaded records are kept for deletion on save, and their images fill the grid;
            // being remote URLs, they are never uploaded again.
            mPhotoAttributes = statusRaw.getPhotoAttributes();
            mTxtDesc.setText(statusRaw.getBody());
            List<PhotoAttribute> photoAttributes = statusRaw.getPhotoAttributes();
            for (int i = 0; i < photoAttributes.size(); i++) {
                mImageList.add(photoAttributes.get(i).getImage());
            }
            mImageAdapter.notifyDataSetChanged();
            hideProgressDialog();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StatusPublishActivity.this, response);
            hideProgressDialog();
        }
    };

    private View.OnClickListener mTxtDescOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the description editor with the current body; the edited text returns under
            // REQUEST_STATUS_DESC as a "desc" extra.
            Intent intent = new Intent(StatusPublishActivity.this, StatusDescActivity.class);
            intent.putExtra("desc", mStatusRaw.getBody());
            startActivityForResult(intent, REQUEST_STATUS_DESC);
        }
    };

    private View.OnClickListener mBtnDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgressDialog();
            DeleteStatusRequest deleteStatusRequest = new DeleteStatusRequest(mStatusId);
            deleteStatusRequest.setListener(mOnDeleteStatusFinishedListener);
            deleteStatusRequest.send(StatusPublishActivity.this);
        }
    };

    private DeleteStatusRequest.OnFinishedListener mOnDeleteStatusFinishedListener = new DeleteStatusRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response) {
            AppUtils.showToast(StatusPublishActivity.this, response.getMessage());
            // Listeners for DELETE_STATUS get the removed id. The screen closes only on success,
            // so a failure leaves it open for another try.
            Intent intent = new Intent(ActionType.DELETE_STATUS);
            intent.putExtra("id", mStatusId);
            sendBroadcast(intent);
            hideProgressDialog();
            finish();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StatusPublishActivity.this, response);
            hideProgressDialog();
        }
    };

    private View.OnClickListener mBtnPublishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty body stops publishing before any upload starts; the progress dialog shown
            // next stays up until the whole chain ends in success or failure.
            if (TextUtils.isEmpty(mStatusRaw.getBody())) {
                AppUtils.showAlertDialog(StatusPublishActivity.this, R.string.status_desc_empty);
                return;
            }
            showProgressDialog();
            publishStatus();
        }
    };

    private PublishStatusRequest.OnFinishedListener mOnPublishStatusFinishedListener = new PublishStatusRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, int id) {
            // A new status sends no broadcast; instead the detail screen opens with the id the
            // server returned, and this screen closes.
            Intent intent =  new Intent(StatusPublishActivity.this, StatusDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            hideProgressDialog();
            finish();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StatusPublishActivity.this, response);
            hideProgressDialog();
        }
    };

    private UpdateStatusRequest.OnFinishedListener mOnUpdateStatusFinishedListener = new UpdateStatusRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, int id) {
            AppUtils.showToast(StatusPublishActivity.this, response.getMessage());
            // The broadcast carries mStatusId, the id this screen was opened with, not the id
            // passed to this callback.
            Intent intent = new Intent(ActionType.UPDATE_STATUS);
            intent.putExtra("id", mStatusId);
            sendBroadcast(intent);
            hideProgressDialog();
            finish();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StatusPublishActivity.this, response);
            hideProgressDialog();
        }
    };

    private GetQiNiuTokenRequest.OnFinishedListener mOnGetQiNiuTokenFinishedListener = new GetQiNiuTokenRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, String token) {
            // Caches the token and re-enters publishStatus, which now takes the upload branch for
            // the same first local picture.
            mQiNiuToken = token;
            publishStatus();
        }

        @Override
        public void onFailure(Response response) {
            // A failure ends the chain. Pictures already uploaded keep their URLs, so a later
            // publish tap uploads only those still local.
            AppUtils.handleErrorResponse(StatusPublishActivity.this, response);
            hideProgressDialog();
        }
    };

    private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // On success the entry for this key becomes its URL, so the next publishStatus pass
            // skips it and moves on to the next local picture.
            if (info.isOK()) {
                updateImageUrl(key);
                publishStatus();
            } else {
                Response failedResponse = Response.obtainError(getString(R.string.upload_image_failed));
                AppUtils.handleErrorResponse(StatusPublishActivity.this, failedResponse);
                hideProgressDialog();
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Only cells past the current pictures open the picker; tapping an existing picture
            // does nothing. With 2 pictures, positions 0 and 1 are ignored and 2 onward open the
            // dialog.
            if (position >= mImageList.size()) {
                openSelectPhoto();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_publish);
        // Empty defaults let publish and the description editor work in create mode before
        // anything loads.
        mStatusRaw = new StatusRaw();
        mPhotoAttributes = new ArrayList<PhotoAttribute>();
        mStatusId = getIntent().getIntExtra("id", INVALID_ID);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.status_publish);

        Button btnPublish = (Button) findViewById(R.id.btn_publish);
        btnPublish.setOnClickListener(mBtnPublishOnClickListener);

        Button btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(mBtnDeleteOnClickListener);
        btnDelete.setVisibility(mStatusId == INVALID_ID ? View.GONE : View.VISIBLE);

        // The list must exist before the adapter is attached, since getView reads its size.
        mImageList = new ArrayList<String>();
        mUploadMap = new HashMap<String, String>();
        mImageAdapter = new ImageAdapter();
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(mOnItemClickListener);
        gridView.setAdapter(mImageAdapter);
        mTxtDesc = (TextView) findViewById(R.id.txt_desc);
        mTxtDesc.setOnClickListener(mTxtDescOnClickListener);

        if (mStatusId != INVALID_ID) {
            getStatusRaw();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch adds the path stored by openImageCapture and does not read the
        // returned intent, while the library branch resolves the returned URI to a file path. Both
        // wrap the path with the file scheme so publishStatus treats it as needing upload.
        if (resultCode == RESULT_OK && requestCode == StatusPublishActivity.REQUEST_IMAGE_CAPTURE) {
            mImageList.add(Scheme.wrap(Scheme.FILE, mImagePath));
            mImageAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == StatusPublishActivity.REQUEST_PHOTO_LIBRARY) {
            mImagePath = ActivityHelper.getFilePath(this, data.getData());
            mImageList.add(Scheme.wrap(Scheme.FILE, mImagePath));
            mImageAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == StatusPublishActivity.REQUEST_STATUS_DESC) {
            // The edited text goes into mStatusRaw, which is what publishStatus sends as the body.
            mStatusRaw.setBody(data.getStringExtra("desc"));
            mTxtDesc.setText(mStatusRaw.getBody());
        }
    }

    private void getStatusRaw() {
        showProgressDialog();
        GetStatusRawRequest getStatusRawRequest = new GetStatusRawRequest(mStatusId);
        getStatusRawRequest.setListener(mOnGetStatusRawFinishedListener);
        getStatusRawRequest.send(this);
    }

    private void publishStatus() {
        // Each call handles one local picture and returns, and the callbacks call back in here.
        // With two local pictures and no token it runs four passes: fetch the token, upload the
        // first, upload the second, then send.
        for (int i = 0; i < mImageList.size(); i++) {
            String imageUri = mImageList.get(i);
            String scheme = Scheme.ofUri(imageUri);
            if (!Scheme.FILE.equals(scheme)) continue;

            if (TextUtils.isEmpty(mQiNiuToken)) {
                getQiNiuToken();
            } else {
                uploadImage(imageUri);
            }
            return;
        }

        // Every loaded record is sent back with its id and destroy set to "1", then every current
        // picture is added as a new record without an id. Editing a status with 2 old pictures and
        // keeping both therefore sends 4 records, 2 to destroy and 2 to add.
        List<PhotoAttribute> photoAttributes = new ArrayList<PhotoAttribute>();
        for (int i = 0; i < mPhotoAttributes.size(); i ++) {
            PhotoAttribute photoAttribute = new PhotoAttribute();
            photoAttribute.setId(mPhotoAttributes.get(i).getId());
            photoAttribute.setImage(mPhotoAttributes.get(i).getImage());
            photoAttribute.setDestroy("1");
            photoAttributes.add(photoAttribute);
        }
        for (int i = 0; i < mImageList.size(); i++) {
            PhotoAttribute photoAttribute = new PhotoAttribute();
            photoAttribute.setImage(mImageList.get(i));
            photoAttributes.add(photoAttribute);
        }
        // mStatusId picks create or update, and both requests get the same body and photo list.
        if (mStatusId == INVALID_ID) {
            PublishStatusRequest publishStatusRequest = new PublishStatusRequest();
            publishStatusRequest.setBody(mStatusRaw.getBody());
            publishStatusRequest.setPhotoAttributes(photoAttributes);
            publishStatusRequest.setListener(mOnPublishStatusFinishedListener);
            publishStatusRequest.send(this);
        } else {
            UpdateStatusRequest updateStatusRequest = new UpdateStatusRequest(mStatusId);
            updateStatusRequest.setBody(mStatusRaw.getBody());
            updateStatusRequest.setPhotoAttributes(photoAttributes);
            updateStatusRequest.setListener(mOnUpdateStatusFinishedListener);
            updateStatusRequest.send(this);
        }
    }

    public void getQiNiuToken() {
        GetQiNiuTokenRequest getQiNiuTokenRequest = new GetQiNiuTokenRequest();
        getQiNiuTokenRequest.setListener(mOnGetQiNiuTokenFinishedListener);
        getQiNiuTokenRequest.send(this);
    }

    public void uploadImage(String imageUri) {
        // Strips the file scheme to get the disk path. The compressed copy is uploaded, while the
        // map keeps the original wrapped entry so it can be matched in mImageList later.
        String imagePath = Scheme.crop(Scheme.FILE, imageUri);
        // On a mobile network pictures are compressed at quality 70; otherwise at 100.
        int quality = AppUtils.getNetworkState(this) == NetworkType.MOBILE ? 70 : 100;
        String imagePathCompressed = ImageUtils.compressImage(this, imagePath, quality);
        // A random key per upload keeps names distinct and is also the lookup key in mUploadMap
        // when the completion handler runs.
        String key = String.format("app/%s.jpg", UUID.randomUUID().toString());
        mUploadMap.put(key, imageUri);

        UploadManager uploadManager = new UploadManager();
        // The upload runs asynchronously, and mUpCompletionHandler continues the chain.
        uploadManager.put(imagePathCompressed, key, mQiNiuToken, mUpCompletionHandler, null);
    }

    private void updateImageUrl(String key) {
        // Removing the key leaves only pending uploads in the map; the URL is the fixed base
        // address joined with the key. Every grid entry equal to the original is replaced, so a
        // picture added twice is uploaded once and both copies get the URL.
        String imageUri = mUploadMap.remove(key);
        String imageUrl = String.format("%s/%s", "http://cdn.example", key);
        for (int i = 0; i < mImageList.size(); i++) {
            if (TextUtils.equals(mImageList.get(i), imageUri)) {
                mImageList.set(i, imageUrl);
            }
        }
    }

    private void openSelectPhoto() {
        // Full-width dialog anchored to the bottom, offering camera, library or cancel; each
        // button dismisses it after starting its action.
        final Dialog dialog = new Dialog(this, R.style.custom_animation_dialog);
        dialog.setContentView(R.layout.dialog_select_photo);
        dialog.findViewById(R.id.btn_image_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageCapture();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_photo_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoLibrary();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void openImageCapture() {
        // Keeps the path returned by the helper so the capture result can add it.
        mImagePath = ActivityHelper.openImageCapture(this, REQUEST_IMAGE_CAPTURE);
    }

    private void openPhotoLibrary() {
        ActivityHelper.openPhotoLibrary(this, REQUEST_PHOTO_LIBRARY);
    }

    /**
     * Reads mImageList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid always has MAX_PHOTO_COUNT cells. Cells past the end of mImageList get a null
            // image and act as "add picture" slots.
            return AppConstant.MAX_PHOTO_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // The position serves as both item and id, since cells carry no other data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_image_small_item, parent, false);
            }
            ImageView imgPic = (ImageView) convertView.findViewById(R.id.img_cover);
            // Cells past the list get null. Because convertView is reused, the image is set on
            // every call, whether the cell is filled or empty.
            String imageUri = position < mImageList.size() ? mImageList.get(position) : null;
            BaseApplication.getImageManager().setImage(imgPic, imageUri);
            return convertView;
        }
    }
}
