/*
 * Robolectric tests of the status feature. They cover the feed on the second tab with paging and
 * refresh, the detail with its photos and favourites, and the author-only edit item. They also
 * cover comments and replies, publishing with uploaded photos, editing and deleting, user pages,
 * and the categories request. Each test drives the UI through AppDriver, then checks the server's
 * side through api, which asserts success and unwraps the response body. The row helpers bind rows
 * by calling the adapter's getView, so they reach every row, not just those laid out. rows leaves
 * the load-more footer out of every count.
 */
package com.dallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavex.android.activity.LoginActivity;
import com.dallavex.android.activity.PreviewImageActivity;
import com.dallavex.android.activity.StatusDetailActivity;
import com.dallavex.android.activity.StatusPublishActivity;
import com.dallavex.android.api.Category;
import com.dallavex.android.api.Response;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.request.GetStatusesCategoriesRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; photo writes the upload
     * JPEGs into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void finishRequests() throws Exception {
        AppDriver.finishRequests();
    }

    @Test
    public void feedPagesRefreshesAndOpensDetail() throws Exception {
        Activity main = AppDriver.launch();
        View tab = AppDriver.tab(main, R.id.tab_status, "tab2");
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        // Page 1 of the feed has ten rows, not counting the footer.
        AppDriver.idleUntil(() -> rows(list) == 10);
        JSONObject page2 = api("GET", "/api/v1/statuses?page=2", null);
        // The feed must span exactly two pages, so after page 2 nothing more can load.
        assertEquals(2, page2.getJSONObject("page").getInt("num_pages"));
        // The expected total comes from the server: ten rows from page 1 plus however many entries
        // page 2 holds.
        int total = 10 + page2.getJSONArray("entries").length();

        // A row shows author, time, category, body, counts and the photo strip, as the server holds them.
        JSONObject held = statusOnServer(13);
        View row = row(list, "滨河社区党群服务站正式开放，欢迎居民来坐坐。");
        assertEquals("王强", text(row, R.id.txt_name));
        assertEquals("2017-06-07 10:30", text(row, R.id.txt_time));
        assertEquals("党建动态", text(row, R.id.txt_category));
        assertEquals(String.valueOf(held.getInt("comments_count")), text(row, R.id.txt_comments_count));
        assertEquals(String.valueOf(held.getInt("views_count")), text(row, R.id.txt_views_count));
        // The server's fans_count is the number shown in the favourites counter.
        assertEquals(String.valueOf(held.getInt("fans_count")), text(row, R.id.txt_favourites_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_images).getVisibility());
        // A status without photos hides its photo strip completely (GONE) rather than leaving an
        // empty gap.
        assertEquals(View.GONE, row(list, "推荐大家读一读学习园地里的新书。").findViewById(R.id.layout_images).getVisibility());

        // Load-more appends page 2, and then there is no more.
        TextView more = (TextView) tab.findViewById(R.id.load_more_text_view);
        // The load-more footer shows while further pages remain.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppDriver.idleUntil(() -> rows(list) == total);
        assertTrue(row(list, "城关社区党支部召开五月主题党日活动。") != null);
        // Once page 2, the last page, has been appended, the footer is hidden.
        assertEquals(View.GONE, more.getVisibility());

        // Pulling down reloads page 1 only.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.layout_refresh);
        AppDriver.pull(refresh);
        // The wait also covers the refresh indicator stopping, so the next steps start from a
        // settled list.
        AppDriver.idleUntil(() -> rows(list) == 10 && !refresh.isRefreshing());

        // A tap opens the tapped status's detail.
        int position = position(list, "推荐大家读一读学习园地里的新书。");
        tapRow(list, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail intent carries the status id as an int extra.
        assertEquals(12, intent.getIntExtra("id", 0));
    }

    @Test
    public void detailShowsStatusPhotosCommentsAndTogglesFavourite() throws Exception {
        Activity main = AppDriver.launch();
        View tab = AppDriver.tab(main, R.id.tab_status, "tab2");
        // Status 1 of 张伟 (page 2): two photos, three comments, one of them a reply.
        Activity detail = openStatus(main, tab, "城关社区党支部召开五月主题党日活动。");
        String screen = AppDriver.screen(detail);
        // The screen text must contain author, time, category and body as consecutive lines in
        // that order.
        assertTrue(screen, screen.contains("张伟\n2017-05-02 09:30\n党建动态\n城关社区党支部召开五月主题党日活动。"));
        assertTrue(screen, screen.contains("回复王强：欢迎来交流。") && screen.contains("下次我们支部也搞一次。")
                && screen.contains("活动很有意义！"));
        assertEquals("3", text(detail.findViewById(R.id.btn_comment), R.id.txt_comments_count));
        LinearLayout images = (LinearLayout) detail.findViewById(R.id.layout_images);
        // One image view per photo in the detail's strip.
        assertEquals(2, images.getChildCount());

        // The second photo opens full screen on itself.
        images.getChildAt(1).performClick();
        AppCompatActivity preview = (AppCompatActivity) AppDriver.next(detail);
        assertTrue(preview instanceof PreviewImageActivity);
        // The preview opens on the tapped photo, index 1, and its title shows a 1-based position
        // over the total.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("2/2", preview.getSupportActionBar().getTitle());

        // Signed out: no edit item, and the favourite button leads to sign-in.
        assertFalse(hasEditItem(detail));
        detail.findViewById(R.id.btn_favourite).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The author sees the edit item and toggles the favourite both ways.
        AppDriver.signIn("13800000001", "zhang123");
        assertTrue(hasEditItem(detail));
        ImageView icon = (ImageView) detail.findViewById(R.id.img_favourite);
        assertFalse(icon.isSelected());
        detail.findViewById(R.id.btn_favourite).performClick();
        // Selection of the icon tracks the favourite state once the request returns.
        AppDriver.idleUntil(icon::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Success is confirmed on the server as well, through the author's favourited list.
        assertTrue(favouritedOnServer("u1001", 1));
        detail.findViewById(R.id.btn_favourite).performClick();
        AppDriver.idleUntil(() -> !icon.isSelected());
        assertFalse(favouritedOnServer("u1001", 1));

        // Another member does not see the edit item.
        AppDriver.signIn("13800000002", "lina1234");
        // The wait ensures the session has actually switched users before the menu is rebuilt.
        AppDriver.idleUntil(() -> "u1002".equals(BaseApplication.getConfigManager().getSession().getUid()));
        assertFalse(hasEditItem(detail));
    }

    @Test
    public void commentsListPublishAndReply() throws Exception {
        Activity main = AppDriver.launch();
        View tab = AppDriver.tab(main, R.id.tab_status, "tab2");
        // Status 6 has no comments: the empty view shows.
        Activity detail = openStatus(main, tab, "社区敬老院慰问活动圆满结束。");
        detail.findViewById(R.id.btn_comment).performClick();
        Activity none = AppDriver.next(detail);
        // The empty view is checked only after the refresh ends, since the list is loading until
        // then.
        AppDriver.idleUntil(() -> !((SwipeRefreshLayout) none.findViewById(R.id.layout_refresh)).isRefreshing());
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_empty).getVisibility());

        // Status 10 has one comment, of 王强.
        detail = openStatus(main, tab, "七一前夕，支部开展党员先锋岗评选。");
        detail.findViewById(R.id.btn_comment).performClick();
        Activity comments = AppDriver.next(detail);
        ListView list = (ListView) comments.findViewById(R.id.list_view);
        AppDriver.idleUntil(() -> rows(list) == 1);
        // Rows are bound through getView with a null convertView, so the check needs no layout
        // pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("王强", text(first, R.id.txt_name));
        assertEquals("支持！", text(first, R.id.txt_body));
        assertEquals(View.GONE, comments.findViewById(R.id.layout_empty).getVisibility());

        // Signed out, sending leads to sign-in.
        EditText edit = (EditText) comments.findViewById(R.id.edit_content);
        edit.setText("向先锋学习");
        // Sending goes through the IME send action, as a keyboard would trigger it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        // Signed in: an empty comment is refused, a comment is appended and held by the server.
        AppDriver.signIn("13800000001", "zhang123");
        edit.setText("  ");
        // A whitespace-only comment counts as empty and raises the alert instead of a request.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        edit.setText("向先锋学习");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The new comment is appended as the second row, and the input is cleared afterwards.
        AppDriver.idleUntil(() -> rows(list) == 2);
        assertEquals("向先锋学习", text(list.getAdapter().getView(1, null, list), R.id.txt_body));
        assertEquals("张伟", text(list.getAdapter().getView(1, null, list), R.id.txt_name));
        assertEquals("", edit.getText().toString());

        // Tapping 王强's comment makes the next one a reply to it.
        tapRow(list, 0);
        // Tapping a comment sets the input hint to name the reply target.
        assertEquals("回复：王强", edit.getHint().toString());
        edit.setText("谢谢支持");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.idleUntil(() -> rows(list) == 3);
        // A reply's stored body is prefixed with the name of the user it answers.
        assertEquals("回复王强：谢谢支持", text(list.getAdapter().getView(2, null, list), R.id.txt_body));
        JSONArray held = api("GET", "/api/v1/comments?target_type=Status&target_id=10", null).getJSONArray("entries");
        // The server keeps the three comments in the order they were posted.
        assertEquals(3, held.length());
        assertEquals("向先锋学习", held.getJSONObject(1).getString("body"));
        assertEquals("u1001", held.getJSONObject(1).getJSONObject("user").getString("uid"));
        assertEquals("回复王强：谢谢支持", held.getJSONObject(2).getString("body"));
    }

    @Test
    public void publishUploadsPhotosAndOpensTheNewStatus() throws Exception {
        AppDriver.signIn("13800000001", "zhang123");
        Activity main = AppDriver.launch();
        AppDriver.tab(main, R.id.tab_status, "tab2");
        // The publish menu item belongs to MainActivity while the status tab is shown.
        shadowOf(main).clickMenuItem(R.id.btn_publish);
        Activity publish = AppDriver.next(main);
        assertTrue(publish instanceof StatusPublishActivity);

        // No text yet: an alert.
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写帖子内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The text, through its own screen.
        publish.findViewById(R.id.txt_desc).performClick();
        // The request intent is peeked, not removed, so AppDriver.next can still start the text
        // screen from it.
        Intent descRequest = shadowOf(publish).peekNextStartedActivityForResult().intent;
        Activity desc = AppDriver.next(publish);
        ((EditText) desc.findViewById(R.id.edit_desc)).setText(" 社区义务劳动，大家干劲十足。 ");
        shadowOf(desc).clickMenuItem(R.id.btn_complete);
        // Completing the text screen finishes it and sets a result.
        assertTrue(desc.isFinishing());
        // The result is handed back by hand: the request intent with the text screen's result code
        // and data.
        shadowOf(publish).receiveResult(descRequest, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        // The leading and trailing spaces typed above are gone in what the form shows.
        assertEquals("社区义务劳动，大家干劲十足。", text(publish.findViewById(android.R.id.content), R.id.txt_desc));

        // Two photos from the library.
        GridView grid = (GridView) publish.findViewById(R.id.grid_view);
        // Each pass taps grid cell i, chooses the photo library in the dialog, and answers the
        // ACTION_PICK with a file URI to a fresh 2000x1500 JPEG.
        for (int i = 0; i < 2; i++) {
            tapRow(grid, i);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_library).performClick();
            Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("photo" + i))));
        }

        publish.findViewById(R.id.btn_publish).performClick();
        // The form finishes once publishing has completed, and then the new status's detail
        // starts.
        AppDriver.idleUntil(publish::isFinishing);
        Activity detail = AppDriver.next(publish);
        assertTrue(detail instanceof StatusDetailActivity);
        // The new status's id is taken from the detail's intent, for the server lookup below.
        int id = detail.getIntent().getIntExtra("id", 0);
        AppDriver.idleUntil(() -> detail.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals("社区义务劳动，大家干劲十足。", text(detail.findViewById(android.R.id.content), R.id.txt_body));
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layout_images)).getChildCount());

        // The server holds both uploaded photos, each stored compressed in the bucket.
        JSONObject held = api("GET", "/api/v1/statuses/" + id + "/raw", null).getJSONObject("status");
        assertEquals("社区义务劳动，大家干劲十足。", held.getString("body"));
        JSONArray photos = held.getJSONArray("photos_attributes");
        assertEquals(2, photos.length());
        for (int i = 0; i < 2; i++) {
            String url = photos.getJSONObject(i).getString("image");
            assertTrue(url, url.startsWith("http://cdn.example/app/"));
            // The stored object lives under target/qiniu-bucket, at the URL's path after the CDN
            // prefix.
            File stored = new File("target/qiniu-bucket", url.substring("http://cdn.example/".length()));
            // The 2000x1500 upload is stored 1000 px wide, half its width; the height is not
            // checked.
            assertEquals(1000, ImageIO.read(stored).getWidth());
        }
    }

    @Test
    public void editAndDeleteOwnStatus() throws Exception {
        AppDriver.signIn("13800000001", "zhang123");
        // The body is put into the same object that holds the photos, and that object is then
        // wrapped under "status".
        JSONObject photos = new JSONObject().put("photos_attributes", new JSONArray()
                .put(new JSONObject().put("image", "http://images.example/own/1.jpg"))
                .put(new JSONObject().put("image", "http://images.example/own/2.jpg")));
        int id = api("POST", "/api/v1/statuses/create", new JSONObject().put("status",
                photos.put("body", "要改的动态"))).getInt("id");
        // The original photo ids are kept so the replacement check below can compare against them.
        JSONArray oldPhotos = api("GET", "/api/v1/statuses/" + id + "/raw", null).getJSONObject("status")
                .getJSONArray("photos_attributes");
        Activity main = AppDriver.launch();
        View tab = AppDriver.tab(main, R.id.tab_status, "tab2");
        ListView feed = (ListView) tab.findViewById(R.id.list_view);
        Activity detail = openStatus(main, tab, "要改的动态");

        // The edit form loads the text and photos of the status.
        shadowOf(detail).clickMenuItem(R.id.btn_edit);
        Activity edit = AppDriver.next(detail);
        TextView desc = (TextView) edit.findViewById(R.id.txt_desc);
        // The edit form fills its text asynchronously, so the wait precedes any interaction.
        AppDriver.idleUntil(() -> desc.getText().toString().equals("要改的动态"));
        // The delete button is shown only in the edit form.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete).getVisibility());
        desc.performClick();
        Intent descRequest = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Activity descScreen = AppDriver.next(edit);
        EditText descEdit = (EditText) descScreen.findViewById(R.id.edit_desc);
        // The text screen opens with the current text already filled in.
        assertEquals("要改的动态", descEdit.getText().toString());
        descEdit.setText("改好的动态");
        shadowOf(descScreen).clickMenuItem(R.id.btn_complete);
        shadowOf(edit).receiveResult(descRequest, shadowOf(descScreen).getResultCode(), shadowOf(descScreen).getResultIntent());
        edit.findViewById(R.id.btn_publish).performClick();
        // Saving finishes the edit form once the server has taken the change.
        AppDriver.idleUntil(edit::isFinishing);
        JSONObject held = api("GET", "/api/v1/statuses/" + id + "/raw", null).getJSONObject("status");
        assertEquals("改好的动态", held.getString("body"));
        // The form sends back the photos it loaded as new ones, in place of the old ones.
        JSONArray heldPhotos = held.getJSONArray("photos_attributes");
        assertEquals(2, heldPhotos.length());
        assertEquals("http://images.example/own/2.jpg", heldPhotos.getJSONObject(1).getString("image"));
        // The first new photo's id must exceed the old second photo's id. For example, if the old
        // ids were 40 and 41, the new first id must be above 41.
        assertTrue(heldPhotos.getJSONObject(0).getInt("id") > oldPhotos.getJSONObject(1).getInt("id"));
        // The open detail and the feed follow.
        AppDriver.idleUntil(() -> text(detail.findViewById(android.R.id.content), R.id.txt_body).equals("改好的动态")
                && position(feed, "改好的动态") >= 0);

        // Deleting closes the detail and drops the status from the server and the feed.
        shadowOf(detail).clickMenuItem(R.id.btn_edit);
        Activity delete = AppDriver.next(detail);
        // The wait lets the edit form finish loading before delete is pressed.
        AppDriver.idleUntil(() -> ((TextView) delete.findViewById(R.id.txt_desc)).getText().length() > 0);
        delete.findViewById(R.id.btn_delete).performClick();
        // Delete must finish the edit form, finish the open detail and drop the row from the feed.
        AppDriver.idleUntil(() -> delete.isFinishing() && detail.isFinishing() && position(feed, "改好的动态") < 0);
        // AppDriver.backend is called directly here rather than api, because api would fail on the
        // unsuccessful lookup.
        assertEquals("动态不存在", AppDriver.backend("GET", "/api/v1/statuses/" + id, null).getString("message"));
    }

    @Test
    public void userPagesShowSectionsAndLists() throws Exception {
        Activity main = AppDriver.launch();
        View tab = AppDriver.tab(main, R.id.tab_status, "tab2");
        Activity detail = openStatus(main, tab, "推荐大家读一读学习园地里的新书。");
        detail.findViewById(R.id.img_user).performClick();
        AppCompatActivity user = (AppCompatActivity) AppDriver.next(detail);
        assertEquals("u1002", user.getIntent().getStringExtra("id"));
        // The action-bar title becomes the user's name once the profile has loaded.
        AppDriver.idleUntil(() -> "李娜".equals(user.getSupportActionBar().getTitle()));
        View header = user.findViewById(R.id.layout_header);
        assertEquals("机关党员，喜欢读书和摄影。", text(header, R.id.txt_desc));
        // The department is compared with the server's department_name rather than a fixed string.
        assertEquals(api("GET", "/api/v1/users/u1002", null).getString("department_name"), text(header, R.id.txt_department));

        // Three previews: created 12, 7, 2; commented 7, 4, 1; favourited 13, 1.
        int[] sections = { R.id.layout_created_status, R.id.layout_commented_status, R.id.layout_favourited_status };
        String[] names = { "发布的帖子", "评论的帖子", "收藏的帖子" };
        // Preview counts per section, in the same order as sections and names.
        int[] counts = { 3, 3, 2 };
        for (int i = 0; i < 3; i++) {
            View section = user.findViewById(sections[i]);
            assertEquals(names[i], text(section, R.id.txt_name));
            assertEquals(counts[i], ((LinearLayout) section.findViewById(R.id.layout_statuses)).getChildCount());
            assertEquals(View.VISIBLE, section.findViewById(R.id.layout_more).getVisibility());
            // Each section shows its "more" link and hides its "none" hint while it has statuses.
            assertEquals(View.GONE, section.findViewById(R.id.layout_none).getVisibility());
        }
        ((LinearLayout) user.findViewById(sections[0]).findViewById(R.id.layout_statuses)).getChildAt(0).performClick();
        // The first created preview opens the newest created status, id 12.
        assertEquals(12, shadowOf(user).getNextStartedActivity().getIntExtra("id", 0));

        // Each "more" list pages the user's statuses; a row opens its detail.
        String[] kinds = { "created", "commented", "favourited" };
        for (int i = 0; i < 3; i++) {
            user.findViewById(sections[i]).findViewById(R.id.btn_more).performClick();
            Activity more = AppDriver.next(user);
            ListView list = (ListView) more.findViewById(R.id.list_view);
            // The expected rows are the entries the server lists for this user and kind.
            JSONArray held = api("GET", "/api/v1/users/u1002/statuses/" + kinds[i], null).getJSONArray("entries");
            AppDriver.idleUntil(() -> rows(list) == held.length());
            tapRow(list, 0);
            // The first row must open the status the server lists first.
            assertEquals(held.getJSONObject(0).getInt("id"), shadowOf(more).getNextStartedActivity().getIntExtra("id", 0));
        }

        // With no favourites left, a refresh shows the empty hint instead.
        AppDriver.signIn("13800000002", "lina1234");
        for (int status : new int[] { 1, 13 }) {
            api("POST", "/api/v1/like", new JSONObject().put("target_type", "Status").put("target_id", status).put("action", "unlike"));
        }
        // Pulling the user page reloads all sections from the server.
        AppDriver.pull((SwipeRefreshLayout) user.findViewById(R.id.layout_refresh));
        View favourited = user.findViewById(sections[2]);
        AppDriver.idleUntil(() -> favourited.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);
        assertEquals("还没有收藏过帖子", text(favourited.findViewById(R.id.layout_none), R.id.txt_desc));
        assertEquals(View.GONE, favourited.findViewById(R.id.layout_more).getVisibility());
        // The two favourites are liked again, so the seed data is back in its original state when
        // this test ends.
        for (int status : new int[] { 1, 13 }) {
            api("POST", "/api/v1/like", new JSONObject().put("target_type", "Status").put("target_id", status).put("action", "like"));
        }
    }

    @Test
    public void categoriesRequestDeliversSeedCategories() {
        // The list is effectively final, so the anonymous listener can add to it; the wait below
        // polls it.
        List<Category> result = new ArrayList<Category>();
        GetStatusesCategoriesRequest request = new GetStatusesCategoriesRequest();
        request.setListener(new GetStatusesCategoriesRequest.OnFinishedListener() {
            @Override
            public void onSuccess(Response response, List<Category> categoryList) {
                result.addAll(categoryList);
            }

            @Override
            public void onFailure(Response response) {
                // A failure throws with the server's message instead of leaving the list empty.
                throw new AssertionError(response.getMessage());
            }
        });
        request.send(BaseApplication.getInstance());
        // The request runs asynchronously; the wait ends once categories arrive.
        AppDriver.idleUntil(() -> !result.isEmpty());
        // There are exactly three categories, checked by id and name at the first and last
        // positions.
        assertEquals(3, result.size());
        assertEquals(1, result.get(0).getId());
        assertEquals("党建动态", result.get(0).getName());
        assertEquals(3, result.get(2).getId());
        assertEquals("学习心得", result.get(2).getName());
    }

    //-----------------------------------------------------------------------------

    /** Taps the feed row showing this body, loading more pages until it shows; the detail once loaded. */
    private static Activity openStatus(Activity main, View tab, String body) {
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        // The first page must be in before the search starts.
        AppDriver.idleUntil(() -> rows(list) > 0);
        while (position(list, body) < 0) {
            // Each pass waits for the row count to grow past its value before the click, so one
            // page is appended per pass.
            int before = rows(list);
            tab.findViewById(R.id.load_more_text_view).performClick();
            AppDriver.idleUntil(() -> rows(list) > before);
        }
        // The position is looked up again after loading, because the loop ends without keeping it.
        int position = position(list, body);
        tapRow(list, position);
        Activity detail = AppDriver.next(main);
        // A visible layout_content marks the detail as loaded.
        AppDriver.idleUntil(() -> detail.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // The row view is bound fresh through getView, and the position serves as both position
        // and id. This works for rows that are not laid out and for any AdapterView, the publish
        // grid included.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Whether the detail's options menu, as built now, holds the edit item. */
    private static boolean hasEditItem(Activity detail) {
        // A fresh RoboMenu is filled by calling onCreateOptionsMenu directly, so the result
        // reflects the current session without invalidating the real menu.
        Menu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.btn_edit) != null;
    }

    private static boolean favouritedOnServer(String uid, int id) throws Exception {
        // The scan covers only the entries this one call returns and matches on the id field.
        JSONArray entries = api("GET", "/api/v1/users/" + uid + "/statuses/favourited", null).getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    /** A 2000x1500 JPEG in the test's folder. */
    private File photo(String name) throws Exception {
        File file = folder.newFile(name + ".jpg");
        // A new BufferedImage written as JPEG gives a file of the stated size with no further
        // setup.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static String text(View parent, int id) {
        // A missing id or a non-TextView fails with an exception rather than returning null.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The position of the list row showing this body, or -1. */
    private static int position(ListView list, String body) {
        // Every row up to rows(list) is bound through getView, and the body must equal the text
        // exactly.
        for (int i = 0; i < rows(list); i++) {
            if (body.equals(text(list.getAdapter().getView(i, null, list), R.id.txt_body))) {
                return i;
            }
        }
        return -1;
    }

    /** The row showing this body as the list's adapter binds it. */
    private static View row(ListView list, String body) {
        int i = position(list, body);
        // The result is null when no row matches, so callers can test for absence.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** The status as the server's feed lists it (no view counted). */
    private static JSONObject statusOnServer(int id) throws Exception {
        // Pages are walked from 1. If the id is on none of them, the method returns null after
        // page num_pages; with two pages that means after the second request.
        for (int page = 1; ; page++) {
            JSONObject json = api("GET", "/api/v1/statuses?page=" + page, null);
            JSONArray entries = json.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                if (entries.getJSONObject(i).getInt("id") == id) {
                    return entries.getJSONObject(i);
                }
            }
            if (page >= json.getJSONObject("page").getInt("num_pages")) {
                return null;
            }
        }
    }

    /** {@link AppDriver#backend} as the signed-in user, if any; the response body of a success. */
    private static JSONObject api(String method, String path, JSONObject body) throws Exception {
        JSONObject answer = AppDriver.backend(method, path, body);
        // The server's message becomes the assertion text, so a failed call shows why.
        assertTrue(answer.optString("message"), answer.getBoolean("success"));
        Object response = answer.get("response");
        // A response that is not an object is wrapped under "array". For example, a top-level list
        // becomes {"array": [...]}.
        return response instanceof JSONObject ? (JSONObject) response : new JSONObject().put("array", response);
    }

    /** Rows of a list, without its load-more footer. */
    private static int rows(ListView list) {
        // Footers are left out of the count. For example, 10 statuses plus one load-more footer
        // give 11 - 1 = 10; with no adapter yet the result is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }
}
