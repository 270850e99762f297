/*
 * Group-chat tests run under Robolectric, each starting at the Profile tab through AppDriver,
 * signing in with AppDriver.signIn and opening a GroupActivity from one of the tab's group
 * buttons. The helpers below keep the ActivityController, so a test can close, reopen or recreate
 * a screen, and find the newest message row. Incoming chat messages come in through
 * GotyeAPI.receiveFromMember. The tests share the application's session and chat state within a
 * test, and every test ends by draining HttpManager's requests in flight.
 */
package com.dallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

import com.dallavex.android.activity.GroupActivity;
import com.dallavex.android.activity.GroupMemberActivity;
import com.dallavex.android.activity.LoginActivity;
import com.dallavex.android.activity.PreviewImageActivity;
import com.dallavex.android.activity.SplashActivity;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.base.GotyeService;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Group chat from the Profile tab, its members and its notifications, signed in as u1002. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @After
    public void finishRequests() throws Exception {
        // JUnit runs this even after a failed test, so that test's pending request still drains
        // before the next test's set-up.
        AppDriver.finishRequests();
    }

    /** The group screen a Profile button opens; its controller closes it as Back would. */
    private static ActivityController<GroupActivity> openGroup(Activity main, int buttonId) {
        // Under Robolectric the click only records the intent; building an activity from it is
        // what opens the screen.
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, and the controller is kept so close and recreate
        // can drive the same screen later.
        ActivityController<GroupActivity> group = Robolectric.buildActivity(GroupActivity.class, intent).setup();
        // Lets the group's history load before the caller reads the list.
        AppDriver.settle();
        return group;
    }

    private static void close(ActivityController<? extends Activity> controller) {
        // Finishing first makes the activity report itself as finishing while it pauses, stops and
        // is destroyed, as it would after Back.
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    private static void send(GroupActivity group, String text) {
        EditText edit = (EditText) group.findViewById(R.id.edit_content);
        edit.setText(text);
        // Acts as the keyboard's send key; the settle that follows lets the send come back and the
        // row appear.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.settle();
    }

    /** The row of the newest message (the list ends with its load-more footer). */
    private static View lastRow(ListView list) {
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one: with 12 entries, one footer and row 4 first on screen, the newest is
        // adapter position 10 and child 6.
        return list.getChildAt(list.getCount() - list.getFooterViewsCount() - 1 - list.getFirstVisiblePosition());
    }

    private static int playIcon(ListView list) {
        // Robolectric records which resource a drawable came from, which tells the play and
        // playing icons apart.
        return shadowOf(((ImageView) lastRow(list).findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void groupChatTextImageVoice() throws Exception {
        Activity main = AppDriver.profileTab();
        // Before sign-in a group button leads to the login screen instead of the group.
        main.findViewById(R.id.btn_group_jiguan).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppDriver.signIn("13800000002", "lina1234");
        // Each of the four buttons names its group and title.
        int[] buttons = {R.id.btn_group_jiguan, R.id.btn_group_juming, R.id.btn_group_liangxin, R.id.btn_group_jiedao};
        // Each button's expected groupId and title, by index; getLongExtra's default of 0 would
        // show a missing id.
        long[] ids = {376362L, 376365L, 376367L, 376393L};
        String[] titles = {"机关党员群", "居民区党员群", "两新组织党员群", "街道党员群"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only its own button's
            // intent.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ids[i], intent.getLongExtra("groupId", 0));
            assertEquals(titles[i], intent.getStringExtra("title"));
        }

        // Text goes out on the editor action and shows as the user's own message.
        ActivityController<GroupActivity> controller = openGroup(main, R.id.btn_group_jiguan);
        GroupActivity group = controller.get();
        assertEquals("机关党员群", group.getSupportActionBar().getTitle());
        send(group, "机关群的第一条消息");
        // screen joins texts in view order, one per line, so the sender's name must come directly
        // above the body.
        assertTrue(AppDriver.screen(group).contains("李娜\n机关群的第一条消息"));
        ListView list = (ListView) group.findViewById(R.id.list_view);
        // Enter on a keyboard sends once (its key up finds the field emptied); an empty field sends nothing.
        int sent = list.getAdapter().getCount();
        EditText field = (EditText) group.findViewById(R.id.edit_content);
        field.setText("按回车发送");
        // Key down sends and empties the field, so the key up that follows has nothing left to
        // send.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A field holding only spaces is not sent; with the key pair, three attempts add exactly
        // one row.
        send(group, "  ");
        assertEquals(sent + 1, list.getAdapter().getCount());
        // The sent-bubble background marks the row as the user's own message.
        assertEquals(R.drawable.bg_bubble_send,
                shadowOf(lastRow(list).findViewById(R.id.txt_body).getBackground()).getCreatedFromResId());
        close(controller);
        // Opened again, the history holds it; another group's does not.
        ActivityController<GroupActivity> other = openGroup(main, R.id.btn_group_juming);
        // A different group opened in between must not show the first group's message, so history
        // is kept per group.
        assertFalse(AppDriver.screen(other.get()).contains("机关群的第一条消息"));
        close(other);
        ActivityController<GroupActivity> reopened = openGroup(main, R.id.btn_group_jiguan);
        group = reopened.get();
        assertTrue(AppDriver.screen(group).contains("李娜\n机关群的第一条消息"));

        // A picture from the library, compressed and sent; a tap previews it.
        File picture = new File(group.getCacheDir(), "picked.png");
        // A 40 by 30 picture; its width of 40 is checked again at the end of the camera path.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        group.findViewById(R.id.btn_message_image).performClick();
        // The image button opens a chooser dialog, the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_photo_library).performClick();
        Intent pick = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the picker's result back as if the library had returned the file's uri.
        shadowOf(group).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.settle();
        list = (ListView) group.findViewById(R.id.list_view);
        lastRow(list).performClick();
        PreviewImageActivity preview = (PreviewImageActivity) AppDriver.next(group);
        String shown = preview.getIntent().getStringArrayListExtra("images").get(0);
        // The preview gets a local JPEG copy of the sent picture, not the picked PNG.
        assertTrue(shown.startsWith("file://") && shown.endsWith(".jpg"));
        assertTrue(new File(Uri.parse(shown).getPath()).isFile());
        assertEquals("1/1", preview.getSupportActionBar().getTitle());
        // When the picture cannot be fetched any more, the failed fetch is not asked for again and again.
        new File(Uri.parse(shown).getPath()).delete();
        lastRow(list).performClick();
        // At most 10 tasks run instead of idle(), which would never return if the row kept
        // reposting its fetch; an idle looper after that shows the retries stopped.
        for (int i = 0; i < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // With the file gone, the tap opens no preview.
        assertNull(shadowOf(group).getNextStartedActivity());

        // Hold to talk for 2.5 s and release: a voice message of 2".
        group.findViewById(R.id.btn_message_voice).performClick();
        AppDriver.settle();
        View speak = group.findViewById(R.id.btn_message_speak);
        // Pressing the talk button starts recording and shows the slide-up hint.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        assertTrue(AppDriver.screen(group).contains("手指上滑，取消发送"));
        // Moves the system clock so the recording measures 2500 ms; it shows as 2", length in
        // whole seconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        AppDriver.settle();
        // In view order the voice row is the last message, followed by the input bar's texts and
        // then the action bar's title and menu.
        assertTrue(AppDriver.screen(group).endsWith("李娜\n2\"\n切换\n按住 说话\n@\n图片\n机关党员群\n群成员\n"));

        // A tap plays it, marked until playback stops.
        lastRow(list).performClick();
        AppDriver.settle();
        assertEquals(R.drawable.img_message_send_voice, playIcon(list));
        // 2600 ms of looper time outlasts the 2.5 s recording, so playback has ended and the icon
        // is back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(R.drawable.img_message_send_play, playIcon(list));

        // Sliding up by more than the button's height before release discards the recording.
        int count = list.getCount();
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        // Moves above the button's top by more than its height: with a height of 48 the finger
        // goes from 100 to 51.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - speak.getHeight() - 1, 0));
        assertTrue(AppDriver.screen(group).contains("松开手指，取消发送"));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - speak.getHeight() - 1, 0));
        AppDriver.settle();
        // A cancelled recording adds no row.
        assertEquals(count, list.getCount());

        // A photo from the camera, taken while Android recreated the screen: the new screen sends it.
        Robolectric.setupContentProvider(AccountJobsTest.Gallery.class, "media");
        group.findViewById(R.id.btn_message_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_capture).performClick();
        // The output uri is fixed before the screen is recreated; the new instance must still know
        // it to send the photo.
        Uri output = shadowOf(group).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        reopened.recreate();
        group = reopened.get();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera writes to EXTRA_OUTPUT, so the result carries no data intent.
        shadowOf(group).callOnActivityResult(GroupActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        AppDriver.settle();
        list = (ListView) group.findViewById(R.id.list_view);
        // Builds the newest row's view from the adapter itself rather than from the children on
        // screen, then taps it.
        list.getAdapter().getView(list.getCount() - list.getFooterViewsCount() - 1, null, list).performClick();
        String taken = AppDriver.next(group).getIntent().getStringArrayListExtra("images").get(0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded; a width of 40 shows the captured picture is the one sent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(taken).getPath(), options);
        assertEquals(40, options.outWidth);
    }

    /** The list position of the member showing the given name. */
    private static int member(ListView list, String name) {
        // Only rows on screen are searched; rows without a name view, such as the footer, are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.txt_name) != null
                    && name.equals(((TextView) row.findViewById(R.id.txt_name)).getText().toString())) {
                // Converts the child index back to an adapter position, as performItemClick
                // expects.
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError(name + " not in the member list");
    }

    @Test
    public void membersAndMention() {
        Activity main = AppDriver.profileTab();
        AppDriver.signIn("13800000003", "wang1234");
        // The second sign-in replaces a session that already exists, not an empty one.
        AppDriver.signIn("13800000002", "lina1234");
        // Already signed in, so wait for the new session and its chat login.
        AppDriver.idleUntil(() -> "u1002".equals(BaseApplication.getConfigManager().getSession().getUid()));
        AppDriver.settle();
        GroupActivity group = openGroup(main, R.id.btn_group_liangxin).get();

        // The member menu lists who joined; a tap opens that user's detail.
        shadowOf(group).clickMenuItem(R.id.btn_member);
        // The member menu item starts the member list, which next opens with the intent sent.
        Activity members = AppDriver.next(group);
        ListView list = (ListView) members.findViewById(R.id.list_view);
        AppDriver.idleUntil(() -> AppDriver.screen(members).contains("王强"));
        assertTrue(AppDriver.screen(members).contains("李娜"));
        // Load-more asks for the next page; an empty page ends the list.
        members.findViewById(R.id.load_more_text_view).performClick();
        // Once the spinner hides, the empty page has also hidden the load-more text, ending the
        // list.
        AppDriver.idleUntil(() -> members.findViewById(R.id.load_more_progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, members.findViewById(R.id.load_more_text_view).getVisibility());
        int position = member(list, "王强");
        // The position goes back to a child index for the view passed in.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Activity detail = AppDriver.next(members);
        // The detail screen is told whose profile to show by the "id" extra.
        assertEquals("u1003", detail.getIntent().getStringExtra("id"));
        AppDriver.idleUntil(() -> "王强".equals(((AppCompatActivity) detail).getSupportActionBar().getTitle()));

        // The @ button picks a member and appends "@name ".
        EditText edit = (EditText) group.findViewById(R.id.edit_content);
        edit.setText("请看");
        group.findViewById(R.id.btn_message_at).performClick();
        Intent pick = shadowOf(group).getNextStartedActivity();
        // Starts the member picker with the intent the @ button sent.
        Activity select = AppDriver.start(GroupMemberActivity.class, pick);
        ListView selectList = (ListView) select.findViewById(R.id.list_view);
        AppDriver.idleUntil(() -> AppDriver.screen(select).contains("王强"));
        position = member(selectList, "王强");
        selectList.performItemClick(selectList.getChildAt(position - selectList.getFirstVisiblePosition()), position, position);
        // Choosing a member finishes the picker with a result.
        assertTrue(select.isFinishing());
        // Passes the picker's result code and intent back to the group screen, which appends the
        // name after the existing text.
        shadowOf(group).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("请看@王强 ", edit.getText().toString());
    }

    @Test
    public void chatNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppDriver.profileTab();
        // The app's start asks for the chat service, and so does StartServiceReceiver.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GotyeService.class.getName(), service.getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.settle();
        assertEquals(GotyeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Creates and starts the chat service from the launch intent, with flags 0 and start id 1.
        Robolectric.buildService(GotyeService.class, service).create().startCommand(0, 1);

        AppDriver.signIn("13800000002", "lina1234");
        AppDriver.settle();
        GroupActivity group = openGroup(main, R.id.btn_group_jiedao).get();
        GotyeUser sender = new GotyeUser("u1003");
        sender.setNickname("王强");
        // A message from another member into the group that is open, whose id belongs to the last
        // button.
        GotyeAPI.getInstance().receiveFromMember(sender, 376393L, "街道群今晚开会");
        AppDriver.settle();
        assertTrue(AppDriver.screen(group).contains("王强\n街道群今晚开会"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is read; the text is the sender's name, a full-width colon and the
        // body.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("王强：街道群今晚开会", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification goes through the splash, as the app's normal start does.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Another group's message is only notified.
        GotyeAPI.getInstance().receiveFromMember(sender, 376365L, "居民区群的消息");
        AppDriver.settle();
        assertFalse(AppDriver.screen(group).contains("居民区群的消息"));
        // The same id 0 now holds the newer message, so the second notification replaced the
        // first.
        notification = shadowOf(manager).getNotification(0);
        assertEquals("王强：居民区群的消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
