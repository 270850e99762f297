/*
 * Drives the app's account screens under Robolectric, then checks each step through views, toasts,
 * alerts, the stored session and direct calls to the backend through AppDriver.backend. Each test
 * starts from the Profile tab or from AppDriver.signIn and clicks views and menu items. Because
 * replies arrive asynchronously, the tests run the main looper with idleUntil until a toast
 * appears or a screen finishes. Toasts are cleared before every test, and AppDriver.finishRequests
 * runs after each one. Robolectric does not pass results between screens, so the tests hand them
 * over with receiveResult or callOnActivityResult, and the Gallery provider answers photo-library
 * queries.
 */
package com.dallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallavex.android.activity.DepartmentDetailActivity;
import com.dallavex.android.activity.LoginActivity;
import com.dallavex.android.activity.MainActivity;
import com.dallavex.android.activity.ResetPasswordCheckActivity;
import com.dallavex.android.activity.ResetPasswordSubmitActivity;
import com.dallavex.android.activity.SettingActivity;
import com.dallavex.android.activity.UpdatePasswordActivity;
import com.dallavex.android.activity.UserDetailActivity;
import com.dallavex.android.activity.UserInfoActivity;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.manager.ConfigManager;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The account jobs from the app's start: sign in, sign out, reset and change password, own
 * profile, and the Profile tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Without this, a toast left by an earlier test could satisfy the latest-toast checks;
        // assertNull on the latest toast also depends on this reset.
        ShadowToast.reset();
    }

    @After
    public void finishRequests() throws Exception {
        // Runs after every test, whether it passed or failed.
        AppDriver.finishRequests();
    }

    @Test
    public void signInFromProfileTab() throws Exception {
        MainActivity main = AppDriver.profileTab();
        // While signed out, the Profile tab shows the sign-in prompt instead of a name.
        assertTrue(AppDriver.screen(main).contains("点击登录"));
        main.findViewById(R.id.btn_user).performClick();
        LoginActivity login = (LoginActivity) AppDriver.next(main);

        // Empty fields: an alert names the first one, and nothing is sent.
        login.findViewById(R.id.btn_sign_in).performClick();
        // Validation runs before any request is sent; with both fields empty, the alert names the
        // login field, so the login field is checked before the password.
        assertEquals("请输入手机号或邮箱", alertMessage());
        type(login, R.id.edit_login, "13800000003");
        login.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("请输入密码", alertMessage());
        AppDriver.settle();
        // No toast after settling confirms that neither empty-field click got a reply.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A wrong password: the server's message, still signed out.
        type(login, R.id.edit_password, "wrong999");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The reply is asynchronous, so the looper runs until a toast shows up instead of checking
        // at once.
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(BaseApplication.getConfigManager().isLogined());
        // A failed sign-in keeps the login screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.edit_password, "wang1234");
        login.findViewById(R.id.btn_sign_in).performClick();
        // On success the login screen closes, and its finishing is the sign that the reply was
        // handled.
        AppDriver.idleUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // main was paused under the login screen; resuming it lets it show the signed-in user.
        resume(main);
        assertTrue(AppDriver.screen(main).contains("王强"));

        // The chat service is logged in with the uid and takes the name.
        AppDriver.settle();
        GotyeUser chatUser = GotyeAPI.getInstance().getLoginUser();
        assertEquals("u1003", chatUser.getName());
        assertEquals("王强", chatUser.getNickname());

        // The session survives a restart.
        ConfigManager restarted = new ConfigManager();
        // A fresh ConfigManager reads only SharedPreferences, so its values prove the flag and
        // session were written through, not just held in memory.
        restarted.onInit();
        assertTrue(restarted.isLogined());
        Session session = restarted.getSession();
        assertEquals("u1003", session.getUid());
        // department_id comes back from the JSON round trip as an int.
        assertEquals(3, session.getDepartmentId());
        // The token is compared with the live session's token, since the test cannot know the
        // value the server issued.
        assertEquals(BaseApplication.getConfigManager().getSession().getAuthenticationToken(),
                session.getAuthenticationToken());

        // Later requests carry the auth headers: the own profile loads.
        UserInfoActivity info = AppDriver.start(UserInfoActivity.class);
        AppDriver.idleUntil(() -> text(info, R.id.edit_name).equals("王强"));
    }

    @Test
    public void signOutFromSettings() throws Exception {
        AppDriver.signIn("13800000003", "wang1234");
        String token = BaseApplication.getConfigManager().getSession().getAuthenticationToken();
        // The token is checked against the backend before sign-out, so the later false result
        // shows that sign-out ended it.
        assertTrue(AppDriver.backend("GET", "/api/v1/user/raw", null, token, "u1003").getBoolean("success"));
        MainActivity main = AppDriver.profileTab();
        assertTrue(AppDriver.screen(main).contains("王强"));

        // Settings is reached through the main screen's options menu.
        shadowOf(main).clickMenuItem(R.id.btn_setting);
        SettingActivity setting = (SettingActivity) AppDriver.next(main);
        setting.findViewById(R.id.btn_sign_out).performClick();
        AppDriver.idleUntil(setting::isFinishing);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());

        assertFalse(BaseApplication.getConfigManager().isLogined());
        // getSession still returns a Session after sign-out, but its uid is null.
        assertNull(BaseApplication.getConfigManager().getSession().getUid());
        assertNull(GotyeAPI.getInstance().getLoginUser());
        // The server ended the token, and the app sends no headers any more.
        assertFalse(AppDriver.backend("GET", "/api/v1/user/raw", null, token, "u1003").getBoolean("success"));
        AppDriver.start(UserInfoActivity.class);
        // Opening the profile screen while signed out ends with the sign-in prompt toast.
        AppDriver.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        resume(main);
        assertTrue(AppDriver.screen(main).contains("点击登录"));
        assertFalse(AppDriver.screen(main).contains("王强"));
    }

    /** The resend countdown reads the wall clock, which Robolectric drives only in code it instruments. */
    @Test
    @Config(instrumentedPackages = "com.dallavex.android.activity")
    public void resetThenChangePassword() throws Exception {
        MainActivity main = AppDriver.profileTab();
        main.findViewById(R.id.btn_user).performClick();
        LoginActivity login = (LoginActivity) AppDriver.next(main);
        login.findViewById(R.id.btn_forget_password).performClick();
        // Reset needs the phone number in the login field first; without it only an alert shows.
        assertEquals("请先在账号栏输入注册的手机号", alertMessage());

        type(login, R.id.edit_login, "13800000004");
        // A password is typed so that a later check can see the login screen clear it after the
        // reset.
        type(login, R.id.edit_password, "liu12345");
        login.findViewById(R.id.btn_forget_password).performClick();
        AppDriver.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the SMS log that the backend writes under target.
        String firstCode = lastCode("13800000004");
        // The intent is kept so that the result can be delivered to the login screen by hand
        // later.
        Intent checkIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        ResetPasswordCheckActivity check = (ResetPasswordCheckActivity) AppDriver.next(login);
        assertTrue(AppDriver.screen(check).contains("验证码已发送至 13800000004"));

        // The resend button counts down 60 s.
        TextView send = (TextView) check.findViewById(R.id.btn_send);
        // Sending a code disables the resend button for the countdown.
        assertFalse(send.isEnabled());
        idleFor(1);
        // After one second of looper time, the label reads 59 seconds.
        assertEquals("59秒", send.getText().toString());

        // A wrong code: the server's message.
        type(check, R.id.edit_code, firstCode.equals("000000") ? "111111" : "000000");
        shadowOf(check).clickMenuItem(R.id.btn_next);
        AppDriver.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The ticks run a little late, so the one that frees the button comes just after 60 s.
        idleFor(60);
        // The label text is the failure message, so a late tick shows how far the countdown got.
        assertTrue(send.getText().toString(), send.isEnabled());
        assertEquals("重新发送", send.getText().toString());
        // Cleared so that the earlier, identical code-sent toast cannot satisfy the wait below.
        ShadowToast.reset();
        send.performClick();
        AppDriver.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isEnabled());

        // lastCode reads the log again to pick up the resent code.
        type(check, R.id.edit_code, lastCode("13800000004"));
        shadowOf(check).clickMenuItem(R.id.btn_next);
        AppDriver.idleUntil(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));
        // Kept, like the earlier intent, so the result can be handed down by hand.
        Intent submitIntent = shadowOf(check).peekNextStartedActivityForResult().intent;
        ResetPasswordSubmitActivity submit = (ResetPasswordSubmitActivity) AppDriver.next(check);
        type(submit, R.id.edit_password, "liu54321");
        shadowOf(submit).clickMenuItem(R.id.btn_complete);
        AppDriver.idleUntil(submit::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // Both screens close; the login screen empties the old password.
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        // Each screen's result is passed by hand to the screen below it, first the check screen
        // and then the login screen.
        shadowOf(check).receiveResult(submitIntent, Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(login).receiveResult(checkIntent, Activity.RESULT_OK, null);
        // Handling the OK result, the login screen empties its password field.
        assertEquals("", text(login, R.id.edit_password));

        // The old password fails, the new one signs in.
        signInWith(login, "liu12345");
        // signInWith cleared the toasts, so the earlier wrong-password toast cannot satisfy this
        // wait.
        AppDriver.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        signInWith(login, "liu54321");
        AppDriver.idleUntil(login::isFinishing);
        assertTrue(BaseApplication.getConfigManager().isLogined());

        // Change it from settings: the wrong current password is refused.
        resume(main);
        // The same main screen is used again, now with the reset account signed in.
        shadowOf(main).clickMenuItem(R.id.btn_setting);
        SettingActivity setting = (SettingActivity) AppDriver.next(main);
        setting.findViewById(R.id.btn_update_password).performClick();
        UpdatePasswordActivity update = (UpdatePasswordActivity) AppDriver.next(setting);
        // The password from before the reset is now the wrong current password.
        type(update, R.id.edit_old_password, "liu12345");
        type(update, R.id.edit_new_password, "liu77777");
        update.findViewById(R.id.btn_confirm).performClick();
        AppDriver.idleUntil(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
        type(update, R.id.edit_old_password, "liu54321");
        update.findViewById(R.id.btn_confirm).performClick();
        AppDriver.idleUntil(update::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Signing in directly against the backend confirms the change took effect there: the new
        // password works and the previous one no longer does.
        assertTrue(AppDriver.backend("POST", "/api/v1/sign_in",
                "{\"user\":{\"login\":\"13800000004\",\"password\":\"liu77777\"}}", null, null).getBoolean("success"));
        assertFalse(AppDriver.backend("POST", "/api/v1/sign_in",
                "{\"user\":{\"login\":\"13800000004\",\"password\":\"liu54321\"}}", null, null).getBoolean("success"));
    }

    @Test
    public void editOwnProfile() throws Exception {
        AppDriver.signIn("13800000005", "chen1234");
        MainActivity main = AppDriver.profileTab();
        shadowOf(main).clickMenuItem(R.id.btn_setting);
        SettingActivity setting = (SettingActivity) AppDriver.next(main);
        setting.findViewById(R.id.btn_user_info).performClick();
        UserInfoActivity info = (UserInfoActivity) AppDriver.next(setting);
        AppDriver.idleUntil(() -> text(info, R.id.edit_name).equals("陈静"));
        // The bio only has to be non-empty, because its text comes from the backend's data.
        assertTrue(text(info, R.id.edit_bio).length() > 0);
        assertEquals("女", text(info, R.id.txt_gender));

        // An empty name shows its alert and sends nothing.
        type(info, R.id.edit_name, "  ");
        shadowOf(info).clickMenuItem(R.id.btn_save);
        // A name of only whitespace counts as empty.
        assertEquals("请填写姓名", alertMessage());

        // A picture from the photo library.
        File picture = new File(info.getCacheDir(), "library.png");
        // The longer side, 2400, is above 1280, so halving once gives the 1200 width asserted
        // below for the uploaded copy.
        Bitmap bitmap = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the provider is registered, because every query answers with this path.
        Gallery.sPath = picture.getAbsolutePath();
        // Registers Gallery under the media authority, so MediaStore image Uris resolve to the
        // test picture.
        Robolectric.setupContentProvider(Gallery.class, "media");
        info.findViewById(R.id.btn_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_library).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Gallery answers any Uri the same way, so the row id here does not matter.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        info.findViewById(R.id.btn_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_male).performClick();
        assertEquals("男", text(info, R.id.txt_gender));
        type(info, R.id.edit_name, "陈静怡");
        type(info, R.id.edit_bio, "社区志愿者。");
        shadowOf(info).clickMenuItem(R.id.btn_save);
        AppDriver.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // The profile is read straight from the backend rather than through the app.
        JSONObject user = AppDriver.backend("GET", "/api/v1/users/u1005", null, null, null).getJSONObject("response");
        assertEquals("陈静怡", user.getString("name"));
        assertEquals("male", user.getString("gender"));
        assertEquals("社区志愿者。", user.getString("bio"));
        String avatar = user.getString("avatar");
        // The avatar URL must be on the image host and have a generated name of hex digits and
        // dashes.
        assertTrue(avatar, avatar.matches("http://images\\.example/app/[-0-9a-f]+\\.jpg"));
        // Uploaded files are stored in a local folder under target, at the path taken from the
        // URL.
        File stored = new File("target/qiniu-bucket", avatar.substring("http://images.example/".length()));
        byte[] bytes = Files.readAllBytes(stored.toPath());
        // The stored copy is the compressed JPEG at half size, not the PNG picked.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), options);
        assertEquals(1200, options.outWidth);

        // After saving, the stored session carries the new name and avatar, and the chat user gets
        // the new nickname.
        Session session = BaseApplication.getConfigManager().getSession();
        assertEquals("陈静怡", session.getName());
        assertEquals(avatar, session.getAvatar());
        assertEquals("陈静怡", GotyeAPI.getInstance().getLoginUser().getNickname());
        resume(main);
        assertTrue(AppDriver.screen(main).contains("陈静怡"));

        // A photo from the camera, taken while Android recreated the screen: the new screen uploads it.
        ActivityController<UserInfoActivity> again = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // Waits until no dialog from opening the screen is still showing, so the click is not
        // blocked.
        AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        again.get().findViewById(R.id.btn_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_capture).performClick();
        // The camera intent names the file that the photo must be written to.
        Uri output = shadowOf(again.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating the screen before the file is written checks that the new instance still
        // knows the output path.
        again.recreate();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes straight to the recreated instance with the capture request code and no
        // data, because the photo is already in the output file.
        shadowOf(again.get()).callOnActivityResult(UserInfoActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(again.get()).clickMenuItem(R.id.btn_save);
        // The save is done once the session's avatar differs from the one uploaded from the
        // library.
        AppDriver.idleUntil(() -> !avatar.equals(BaseApplication.getConfigManager().getSession().getAvatar()));
        String taken = BaseApplication.getConfigManager().getSession().getAvatar();
        // options still has inJustDecodeBounds set, so only the image size is read.
        BitmapFactory.decodeFile(new File("target/qiniu-bucket", taken.substring("http://images.example/".length())).getPath(), options);
        assertEquals(1200, options.outWidth);
    }

    @Test
    public void profileTabEntries() throws Exception {
        MainActivity main = AppDriver.profileTab();
        // While signed out, each of these entries opens the login screen instead.
        for (int id : new int[] { R.id.btn_user, R.id.btn_department, R.id.btn_group_jiguan,
                R.id.btn_group_juming, R.id.btn_group_liangxin, R.id.btn_group_jiedao }) {
            main.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        }

        AppDriver.signIn("13800000003", "wang1234");
        resume(main);
        main.findViewById(R.id.btn_user).performClick();
        UserDetailActivity detail = (UserDetailActivity) AppDriver.next(main);
        // The user entry passes the signed-in uid as the id extra.
        assertEquals("u1003", detail.getIntent().getStringExtra("id"));
        AppDriver.idleUntil(() -> AppDriver.screen(detail).contains("王强"));

        main.findViewById(R.id.btn_department).performClick();
        DepartmentDetailActivity department = (DepartmentDetailActivity) AppDriver.next(main);
        // The department id comes from the session, which is 3 for this user, as the restart check
        // in signInFromProfileTab shows.
        assertEquals(3, department.getIntent().getIntExtra("id", 0));
        // The expected name is fetched from the backend, so the test does not hard-code it.
        String name = AppDriver.backend("GET", "/api/v1/departments/3", null, null, null).getJSONObject("response").getString("name");
        AppDriver.idleUntil(() -> AppDriver.screen(department).contains(name));
    }

    //-----------------------------------------------------------------------------

    /** The photo library: every image Uri stands for the one picture the test made. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so this must be set before
         * setupContentProvider.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // For any query, returns a single row holding the picture's file path in the DATA
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
            cursor.addRow(new Object[] { sPath });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /** The media scan that Android runs on a camera's output file: that file's Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is the scanned file's path.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing; insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The screen comes back to the front, as after the one above it closes. */
    private static void resume(Activity activity) {
        // Pausing and then resuming follows the lifecycle of a screen coming back to the front;
        // idling then runs any work that was posted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signInWith(LoginActivity login, String password) {
        // Clears toasts so that the wait after each click sees only that click's reply.
        ShadowToast.reset();
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_sign_in).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The message of the latest alert, which must not be a progress dialog. */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails on a progress dialog, so a request in flight cannot pass for a validation alert.
        assertFalse(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** The verify code the server's SMS log holds last for the phone. */
    private static String lastCode(String phone) throws Exception {
        // Scans from the end so the newest code for the phone wins; matching lines start with
        // "SMS", the phone and a space, and the rest is the code.
        List<String> lines = Files.readAllLines(new File("target/backend-sms.log").toPath());
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("SMS " + phone + " ")) {
                return lines.get(i).substring(("SMS " + phone + " ").length());
            }
        }
        // No logged code for the phone fails the test.
        throw new AssertionError("no code for " + phone);
    }
}
