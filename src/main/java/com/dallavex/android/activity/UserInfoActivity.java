/*
 * Lets the user edit an avatar, name, gender and bio, loading the current values from the server
 * first. onCreate restores any pending camera path and starts GetUserRawRequest under a progress
 * dialog; its reply replaces mUser and fills the fields. Edits collect in mUser until the save
 * menu item validates them and calls updateUser. updateUser is re-entered from callbacks as each
 * step finishes: a file-scheme avatar first needs a QiNiu token, then an upload whose web URL
 * replaces the avatar, and only a non-file avatar is sent with UpdateUserRequest. A success writes
 * the avatar and name into the stored session, and every failure path hides the progress dialog.
 */
package com.dallavex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Session;
import com.dallavex.android.api.User;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.constant.AppConstant;
import com.dallavex.android.constant.GenderType;
import com.dallavex.android.constant.NetworkType;
import com.dallavex.android.manager.ConfigManager;
import com.dallavex.android.request.GetQiNiuTokenRequest;
import com.dallavex.android.request.GetUserRawRequest;
import com.dallavex.android.request.UpdateUserRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.util.ImageUtils;
import com.dallavex.android.util.Scheme;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    /**
     * Request codes told apart in onActivityResult, where camera and library results take
     * different routes to the image file.
     */
    public static final int REQUEST_PHOTO_LIBRARY = 1;
    public static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Holds the edits; the load reply replaces this object wholesale, so values set on it before
     * that reply are lost unless copied across.
     */
    private User mUser = new User();
    private ImageView mImgUser;
    private EditText mEditName;
    private TextView mTxtGender;
    private EditText mEditBio;

    /**
     * Path the camera is told to write to, chosen before capture starts. The capture branch of
     * onActivityResult reads this field rather than the result intent, so it is saved in the
     * instance state in case the activity is recreated meanwhile.
     */
    private String mImagePath = "";
    /**
     * Empty until a token is fetched; once set, it is reused for every later upload while this
     * activity lives.
     */
    private String mQiNiuToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.user_info);

        LinearLayout btnAvatar = (LinearLayout) findViewById(R.id.btn_avatar);
        btnAvatar.setOnClickListener(mBtnAvatarOnClickListener);
        LinearLayout btnGender = (LinearLayout) findViewById(R.id.btn_gender);
        btnGender.setOnClickListener(mBtnGenderOnClickListener);

        mImgUser = (ImageView) findViewById(R.id.img_user);
        mEditName = (EditText) findViewById(R.id.edit_name);
        mTxtGender = (TextView) findViewById(R.id.txt_gender);
        mEditBio = (EditText) findViewById(R.id.edit_bio);

        // The camera may outlive this activity; the path it writes to comes back here.
        if (savedInstanceState != null) {
            // The two-argument getString gives "" when no path was saved, keeping the field
            // non-null.
            mImagePath = savedInstanceState.getString("image_path", "");
        }
        // Runs on every creation, including after recreation, so the form is refilled from the
        // server each time.
        getUserRaw();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_path", mImagePath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item carries R.id.btn_save so onOptionsItemSelected can recognise it.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.btn_save, 0, R.string.save);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.btn_save) {
            saveUpdateUser();
            result = true;
        }
        // Any other item is reported as not handled here.
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        List<View> viewList = new ArrayList<View>();
        viewList.add(mEditName);
        viewList.add(mEditBio);
        // Runs before the normal dispatch, whose result is returned unchanged, so the touch still
        // reaches its target view.
        ActivityHelper.checkNeedHideSoftInput(this, event, viewList);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
            // Capture result: the image sits at mImagePath, chosen before the camera opened.
            // Wrapping it in the file scheme marks the avatar as local, which later makes
            // updateUser upload it.
            mUser.setAvatar(Scheme.wrap(Scheme.FILE, mImagePath));
            BaseApplication.getImageManager().setImage(mImgUser, mUser.getAvatar());
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_LIBRARY) {
            // Library result: the returned Uri is turned into a file path, which then takes the
            // same file-scheme route as a captured image.
            mImagePath = ActivityHelper.getFilePath(this, data.getData());
            mUser.setAvatar(Scheme.wrap(Scheme.FILE, mImagePath));
            BaseApplication.getImageManager().setImage(mImgUser, mUser.getAvatar());
        }
    }

    private void getUserRaw() {
        // The dialog is hidden in both the success and the failure callback of this request.
        showProgressDialog();
        GetUserRawRequest getUserRawRequest = new GetUserRawRequest();
        getUserRawRequest.setListener(mOnGetUserRawFinishedListener);
        getUserRawRequest.send(this);
    }

    private void saveUpdateUser() {
        // Checks run in the order avatar, name, bio; the first empty one shows its hint and stops.
        // Name and bio are trimmed, so text of only spaces counts as empty. Gender is not checked.
        if (TextUtils.isEmpty(mUser.getAvatar())) {
            AppUtils.showAlertDialog(this, R.string.user_avatar_hint);
        } else {
            String name = mEditName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                AppUtils.showAlertDialog(this, R.string.user_name_hint);
            } else {
                String bio = mEditBio.getText().toString().trim();
                if (TextUtils.isEmpty(bio)) {
                    AppUtils.showAlertDialog(this, R.string.user_bio_hint);
                } else {
                    // Name and bio reach mUser only after every check has passed.
                    mUser.setName(name);
                    mUser.setBio(bio);
                    // The dialog stays up across the token, upload and update steps; each of their
                    // end callbacks hides it.
                    showProgressDialog();
                    updateUser();
                }
            }
        }
    }

    private void updateUser() {
        // Example: the avatar is a file-scheme path and there is no token yet, so the token is
        // fetched; its callback calls back here and the upload branch runs; a successful upload
        // replaces the avatar with a web URL and calls back here again, and now the profile
        // request is sent.
        String scheme = Scheme.ofUri(mUser.getAvatar());
        if (Scheme.FILE.equals(scheme) && TextUtils.isEmpty(mQiNiuToken)) {
            getQiNiuToken();
        } else if (Scheme.FILE.equals(scheme)) {
            uploadImage(mUser.getAvatar());
        } else {
            // Reached only once the avatar is not a file-scheme value; gender goes out as whatever
            // mUser holds, from the server or from the gender dialog.
            UpdateUserRequest updateUserRequest = new UpdateUserRequest();
            updateUserRequest.setAvatar(mUser.getAvatar());
            updateUserRequest.setName(mUser.getName());
            updateUserRequest.setGender(mUser.getGender());
            updateUserRequest.setBio(mUser.getBio());
            updateUserRequest.setListener(mOnUpdateUserFinishedListener);
            updateUserRequest.send(this);
        }
    }

    /******************************** QiNiu ***********************************/

    public void getQiNiuToken() {
        GetQiNiuTokenRequest getQiNiuTokenRequest = new GetQiNiuTokenRequest();
        getQiNiuTokenRequest.setListener(mOnGetQiNiuTokenFinishedListener);
        getQiNiuTokenRequest.send(this);
    }

    public void uploadImage(String path) {
        // Strips the file scheme so the compressor gets a plain path.
        path = Scheme.crop(Scheme.FILE, path);

        // The network type picks the compression quality below.
        int type = AppUtils.getNetworkState(this);
        // Uses quality 70 on a mobile network and 100 otherwise.
        int quality = (type == NetworkType.MOBILE) ? 70 : 100;

        // The compressed copy is what gets uploaded, not the picked file itself.
        String filePath = ImageUtils.compressImage(this, path, quality);
        // A random UUID gives each upload its own key under "app/"; the completion handler builds
        // the public URL from this same key.
        String key = String.format("app/%s.jpg", UUID.randomUUID().toString());
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(filePath, key, mQiNiuToken, mUpCompletionHandler, null);
    }

    private void openImageCapture() {
        // The helper returns the path the camera will write to; it is kept for onActivityResult.
        mImagePath = ActivityHelper.openImageCapture(this, REQUEST_IMAGE_CAPTURE);
    }

    private void openPhotoLibrary() {
        ActivityHelper.openPhotoLibrary(this, REQUEST_PHOTO_LIBRARY);
    }

    /********************************* Listener **********************************/

    private GetUserRawRequest.OnFinishedListener mOnGetUserRawFinishedListener
            = new GetUserRawRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, User user) {
            // The server copy replaces mUser, so any gender chosen before loading finished is
            // discarded. A local avatar picked meanwhile (after a restart) is kept.
            if (!TextUtils.isEmpty(mUser.getAvatar()) && Scheme.FILE.equals(Scheme.ofUri(mUser.getAvatar()))) {
                user.setAvatar(mUser.getAvatar());
            }
            // From here on, edits and saves work on the server's object.
            mUser = user;
            BaseApplication.getImageManager().setImage(mImgUser, user.getAvatar());
            mEditName.setText(user.getName());
            // GenderType maps the stored gender value to the string shown.
            mTxtGender.setText(GenderType.getResTextByValue(user.getGender()));
            mEditBio.setText(user.getBio());
            hideProgressDialog();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(UserInfoActivity.this, response);
            hideProgressDialog();
        }
    };

    private UpdateUserRequest.OnFinishedListener mOnUpdateUserFinishedListener
            = new UpdateUserRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response) {
            // The toast shows the server's own message.
            AppUtils.showToast(UserInfoActivity.this, response.getMessage());
            ConfigManager manager = BaseApplication.getConfigManager();
            Session session = manager.getSession();
            // Only avatar and name go into the session, gender and bio do not. By this point the
            // avatar is the uploaded web URL, not a local file path.
            session.setAvatar(mUser.getAvatar());
            session.setName(mUser.getName());
            manager.setSession(session);
            BaseApplication.getMessageManager().updateUserInfo();
            hideProgressDialog();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(UserInfoActivity.this, response);
            hideProgressDialog();
        }
    };

    private GetQiNiuTokenRequest.OnFinishedListener mOnGetQiNiuTokenFinishedListener
            = new GetQiNiuTokenRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, String token) {
            // Cached so later saves skip this request; calling updateUser again now takes the
            // upload branch.
            mQiNiuToken = token;
            updateUser();
        }

        @Override
        public void onFailure(Response response) {
            // The chain ends here: nothing is uploaded or sent.
            AppUtils.handleErrorResponse(UserInfoActivity.this, response);
            hideProgressDialog();
        }
    };

    private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (info.isOK()) {
                // The avatar becomes IMAGE_WEB_URL plus "/" plus the key. Since it is no longer
                // file-scheme, the next updateUser sends the profile, and a retry after a failed
                // update skips the upload.
                String url = String.format("%s/%s", AppConstant.IMAGE_WEB_URL, key);
                mUser.setAvatar(url);
                updateUser();
            } else {
                // Wraps the upload failure in a Response so the usual error handler can show it.
                Response failed = Response.obtainError(getString(R.string.upload_image_failed));
                AppUtils.handleErrorResponse(UserInfoActivity.this, failed);
                hideProgressDialog();
            }
        }
    };

    private View.OnClickListener mBtnAvatarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A sheet with camera, library and cancel choices; each choice dismisses it after
            // acting.
            final Dialog dialog = new Dialog(UserInfoActivity.this, R.style.custom_animation_dialog);
            dialog.setContentView(R.layout.dialog_select_photo);

            View btnImageCapture = dialog.findViewById(R.id.btn_image_capture);
            btnImageCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageCapture();
                    dialog.dismiss();
                }
            });
            View btnPhotoLibrary = dialog.findViewById(R.id.btn_photo_library);
            btnPhotoLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoLibrary();
                    dialog.dismiss();
                }
            });
            View btnCancel = dialog.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Done after setContentView; full width and bottom gravity place the dialog along the
            // screen's bottom edge.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

    private View.OnClickListener mBtnGenderOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(UserInfoActivity.this, R.style.custom_animation_dialog);
            dialog.setContentView(R.layout.dialog_select_gender);

            View btnMale = dialog.findViewById(R.id.btn_male);
            btnMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes only the label and mUser; nothing is sent until save.
                    mTxtGender.setText(R.string.male);
                    mUser.setGender(GenderType.MALE);
                    dialog.dismiss();
                }
            });
            View btnFemale = dialog.findViewById(R.id.btn_female);
            btnFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTxtGender.setText(R.string.female);
                    mUser.setGender(GenderType.FEMALE);
                    dialog.dismiss();
                }
            });
            View btnCancel = dialog.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

}
