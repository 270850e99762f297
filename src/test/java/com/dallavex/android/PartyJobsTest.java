/*
 * Robolectric tests that drive the home screen, the announcement lists, the Party tab and a
 * department's detail against the backend that AppDriver reaches. Each test signs in or launches
 * through AppDriver. It then advances the main looper with idle, idleFor or AppDriver.idleUntil
 * until views show server data, and checks started intents, visible text and the URLs that
 * WebViews loaded. The @After hook hands over to AppDriver.finishRequests after every test. The
 * openRow helper stores the intent a tapped row started in the lastStarted field, and later steps
 * of the same test read it back.
 */
package com.dallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallavex.android.activity.AnnouncementActivity;
import com.dallavex.android.activity.BaseActivity;
import com.dallavex.android.activity.DepartmentDetailActivity;
import com.dallavex.android.activity.DepartmentPhotoActivity;
import com.dallavex.android.activity.MainActivity;
import com.dallavex.android.activity.WebActivity;
import com.dallavex.android.dialog.ShareDialog;
import com.dallavex.android.widget.LoopViewPager;

import cn.sharesdk.framework.Platform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Home with its badges, the announcement lists, the Party tab and department detail. */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {

    /**
     * TILES and TABS are parallel arrays: clicking TILES[i] must start MainActivity with the
     * "index" extra i + 1, check TABS[i] and show the fragment tagged "tab" + (i + 1).
     */
    private static final int[] TILES = {R.id.btn_party, R.id.btn_status, R.id.btn_study, R.id.btn_profile};
    private static final int[] TABS = {R.id.tab_party, R.id.tab_status, R.id.tab_study, R.id.tab_profile};

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void finishRequests() throws Exception {
        AppDriver.finishRequests();
    }

    @Test
    public void homeCarouselTilesAndBadges() throws Exception {
        AppDriver.signIn("13800000003", "wang1234");
        MainActivity main = (MainActivity) AppDriver.launch();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

        // Carousel: the three seed banners, one dot each, moving on by itself while resumed.
        LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.view_pager);
        // Exactly three pages, not at least three, so an extra or a missing banner fails here.
        AppDriver.idleUntil(() -> pager.getAdapter().getCount() == 3);
        View indicator = main.findViewById(R.id.page_indicator);
        // UNSPECIFIED specs let the indicator report its natural width, independent of the
        // parent's layout.
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float density = main.getResources().getDisplayMetrics().density;
        // The expected width is three 6dp dots plus two 8dp gaps: 18 + 16 = 34dp. That is
        // multiplied by the density and truncated by the int cast, so at density 1.0 the result is
        // 34 px.
        assertEquals((int) ((3 * 6 + 2 * 8) * density), indicator.getMeasuredWidth());
        int item = pager.getCurrentItem();
        // Five seconds of virtual time must move the carousel exactly one page forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(item + 1, pager.getCurrentItem());
        // After onPause, twelve seconds pass without any page change, so auto-scroll must stop
        // while paused.
        instrumentation.callActivityOnPause(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(item + 1, pager.getCurrentItem());
        // After onResume, auto-scroll restarts and the next five seconds move it one page further.
        instrumentation.callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(item + 2, pager.getCurrentItem());

        // Tiles: four tabs of MainActivity, reused through onNewIntent.
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_group);
        for (int i = 0; i < TILES.length; i++) {
            main.findViewById(TILES[i]).performClick();
            // getNextStartedActivity removes the intent from the shadow's queue. The test then
            // delivers it by hand, because the running MainActivity is reused rather than
            // recreated.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("index", 0));
            // The flags must equal exactly CLEAR_TOP | SINGLE_TOP; any extra bit fails the check.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
            instrumentation.callActivityOnNewIntent(main, intent);
            // Idling lets the fragment transaction started by onNewIntent commit before the
            // checked tab and fragment visibility are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TABS[i], tabs.getCheckedRadioButtonId());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab" + (i + 1)).isVisible());
            // Going back to the home tab puts the tile for the next pass on screen again.
            main.findViewById(R.id.tab_home).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(R.id.btn_party).isShown());
        }

        // Badges: first as the server has them for this reader. The status list on its tab has
        // loaded page 1 at the start, so that badge is cleared.
        View statusBadge = main.findViewById(R.id.btn_status).findViewById(R.id.txt_count);
        // Each badge is the txt_count child inside its tile, so the same id is looked up within
        // each tile.
        View notificationBadge = main.findViewById(R.id.btn_notification).findViewById(R.id.txt_count);
        View announcementBadge = main.findViewById(R.id.btn_announcement).findViewById(R.id.txt_count);
        // The status fragment's root view is used both to reach the list and, below, as the
        // SwipeRefreshLayout to pull.
        View statusTab = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        ListView statuses = (ListView) statusTab.findViewById(R.id.list_view);
        // Elsewhere in this class adapter counts are written as rows + 1, so > 1 waits for at
        // least one status row.
        AppDriver.idleUntil(() -> statuses.getAdapter().getCount() > 1);
        // The flags come straight from the backend, so the expected badge states follow whatever
        // the server holds for this reader.
        JSONObject global = AppDriver.backend("GET", "/api/v1/global", null).getJSONObject("response");
        assertFalse(global.getBoolean("has_new_status"));
        // optBoolean gives false for a missing key, so a flag absent from the response means that
        // badge must be hidden.
        AppDriver.idleUntil(() -> !statusBadge.isShown() && notificationBadge.isShown() == global.optBoolean("has_new_t1_ann")
                && announcementBadge.isShown() == global.optBoolean("has_new_t2_ann"));

        // A new status on the server; opening the notifications fetches the flags again.
        assertTrue(AppDriver.backend("POST", "/api/v1/statuses/create",
                "{\"status\":{\"body\":\"滨河社区今晚放映红色电影。\"}}").getBoolean("success"));
        // The status is created before the notifications open, so the flag fetch triggered by
        // opening them sees has_new_status as true.
        main.findViewById(R.id.btn_notification).performClick();
        Activity notifications = AppDriver.next(main);
        assertEquals(AnnouncementActivity.class, notifications.getClass());
        assertEquals("通知", ((AnnouncementActivity) notifications).getSupportActionBar().getTitle());
        // After the refetch the status badge appears and the notification badge clears; the
        // announcement badge keeps the server's value.
        AppDriver.idleUntil(() -> statusBadge.isShown() && !notificationBadge.isShown());
        assertEquals(global.optBoolean("has_new_t2_ann"), announcementBadge.isShown());
        notifications.finish();

        // Viewing the status list again (pull to refresh) clears its badge.
        main.findViewById(R.id.btn_status).performClick();
        // The status tile's intent is delivered through onNewIntent, as in the tile loop above.
        instrumentation.callActivityOnNewIntent(main, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.pull((SwipeRefreshLayout) statusTab);
        // The check is for GONE specifically, not just a hidden badge.
        AppDriver.idleUntil(() -> statusBadge.getVisibility() == View.GONE);
        assertTrue(AppDriver.screen(main).contains("滨河社区今晚放映红色电影。"));
    }

    @Test
    public void announcementListsShowTheirOwnTypePageOnScrollAndOpenWeb() {
        // Opening the lists marks them read on the server, so this runs as this class's seed user.
        AppDriver.signIn("13800000003", "wang1234");
        MainActivity main = (MainActivity) AppDriver.launch();
        main.findViewById(R.id.btn_announcement).performClick();
        AnnouncementActivity announcements = (AnnouncementActivity) AppDriver.next(main);
        assertEquals("公告", announcements.getSupportActionBar().getTitle());
        ListView list = (ListView) announcements.findViewById(R.id.list_view);
        // There are three announcement rows plus one extra adapter entry.
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == 3 + 1);
        String screen = AppDriver.screen(announcements);
        assertTrue(screen.contains("党群服务站开放时间公告") && screen.contains("2017年度党费收缴公示"));
        // The announcement list must hold none of the notification-type entries.
        assertFalse(screen.contains("通知"));

        main.findViewById(R.id.btn_notification).performClick();
        AnnouncementActivity notifications = (AnnouncementActivity) AppDriver.next(main);
        ListView rows = (ListView) notifications.findViewById(R.id.list_view);
        // The first page of notifications holds ten rows.
        AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 10 + 1);
        assertTrue(AppDriver.screen(notifications).contains("关于做好七一慰问工作的通知"));
        assertFalse(AppDriver.screen(notifications).contains("公示"));
        // The eleventh notification comes with page 2, once the list is scrolled to its end.
        for (int i = 0; i < 10 && rows.getAdapter().getCount() < 12; i++) {
            AppDriver.drag(rows, rows.getHeight() - 10, 10);
            AppDriver.settle();
        }
        assertEquals(11 + 1, rows.getAdapter().getCount());
        AppDriver.idleUntil(() -> AppDriver.screen(notifications).contains("关于举办入党积极分子培训班的通知"));

        // getChildAt indexes only the laid-out children, so adapter position 10 maps to child 10
        // minus the first visible position. For example, with row 4 at the top the child index is
        // 6.
        int last = 10 - rows.getFirstVisiblePosition();
        // Position 10 is the eleventh notification, the one loaded with page 2.
        rows.performItemClick(rows.getChildAt(last), 10, 10);
        Activity web = AppDriver.next(notifications);
        assertEquals("通知", ((WebActivity) web).getSupportActionBar().getTitle());
        assertEquals("http://www.example/announcements/14", loadedUrl(web));
    }

    @Test
    public void partyTabListsAndPages() {
        // Opening the lists marks them read on the server, so this runs as this class's seed user.
        AppDriver.signIn("13800000003", "wang1234");
        MainActivity main = (MainActivity) AppDriver.launch();
        // AppDriver.tab switches to the Party tab and returns the view of the fragment tagged
        // "tab1".
        View party = AppDriver.tab(main, R.id.tab_party, "tab1");
        assertTrue(party.isShown());

        // Each entry holds the list screen's title, the row text to tap and the URL its web page
        // must load.
        String[][] lists = {{"党建工作", "书法作品《为人民服务》", "http://www.example/works/3"},
                {"党组织机构", "廉政教育基地", "http://www.example/agencies/3"}};
        int[] tiles = {R.id.btn_work, R.id.btn_agency};
        for (int i = 0; i < tiles.length; i++) {
            party.findViewById(tiles[i]).performClick();
            // The list must hold three rows, and the row at index 2 must show the given text.
            Activity web = openRow((BaseActivity) AppDriver.next(main), lists[i][0], 3, 2, lists[i][1]);
            assertEquals(lists[i][0], ((WebActivity) web).getSupportActionBar().getTitle());
            assertEquals(lists[i][2], loadedUrl(web));
        }

        party.findViewById(R.id.btn_station).performClick();
        // The station list has four rows; row 2 opens a department detail rather than a web page.
        openRow((BaseActivity) AppDriver.next(main), "党员服务站", 4, 2, "滨河社区党支部");
        // openRow started the detail screen; its intent names the station.
        Intent detail = lastStarted;
        assertEquals(DepartmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the department id and its title as extras.
        assertEquals(3, detail.getIntExtra("id", 0));
        assertEquals("滨河社区党支部", detail.getStringExtra("title"));

        // These two tiles open web pages directly, without a list screen in between.
        String[][] pages = {{"支部风采", "http://portal.example/m/zhibu"}, {"党群服务中心", "http://portal.example/m/jiedao"}};
        int[] pageTiles = {R.id.btn_branch, R.id.btn_center};
        for (int i = 0; i < pageTiles.length; i++) {
            party.findViewById(pageTiles[i]).performClick();
            Activity web = AppDriver.next(main);
            assertEquals(pages[i][0], ((WebActivity) web).getSupportActionBar().getTitle());
            assertEquals(pages[i][1], loadedUrl(web));
        }

        // The tab's announcement tile lists both kinds.
        party.findViewById(R.id.btn_announcement).performClick();
        Activity all = AppDriver.next(main);
        ListView list = (ListView) all.findViewById(R.id.list_view);
        // Ten rows plus one, and the screen check below expects entries of both kinds among them.
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == 10 + 1);
        String screen = AppDriver.screen(all);
        assertTrue(screen.contains("党群服务站开放时间公告") && screen.contains("关于做好七一慰问工作的通知"));
    }

    /**
     * The screen is 1200dp high. The photo checks below read list children 1 and 2, which exist
     * only if those rows are laid out.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void departmentDetailCallMapMembersPhotosAndShare() {
        // A detail that failed to load has nothing to share: the share item does nothing.
        Activity missing = AppDriver.start(DepartmentDetailActivity.class, new Intent().putExtra("id", 99));
        // An INVISIBLE progress bar marks the end of the load attempt.
        AppDriver.idleUntil(() -> missing.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        shadowOf(missing).clickMenuItem(R.id.btn_share);
        // instanceof is also false when no dialog has been shown at all, which covers the share
        // item doing nothing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        MainActivity main = (MainActivity) AppDriver.launch();
        AppDriver.tab(main, R.id.tab_party, "tab1").findViewById(R.id.btn_station).performClick();
        // Row 0 of the four station rows is taken this time.
        openRow((BaseActivity) AppDriver.next(main), "党员服务站", 4, 0, "城关社区党支部");
        // The detail is started from the intent that openRow kept, so it gets the row's id and
        // title extras.
        DepartmentDetailActivity detail = (DepartmentDetailActivity) AppDriver.start(DepartmentDetailActivity.class, lastStarted);
        assertEquals("城关社区党支部", detail.getSupportActionBar().getTitle());
        // The member name appearing shows that the detail's data has arrived.
        AppDriver.idleUntil(() -> AppDriver.screen(detail).contains("张伟"));
        String screen = AppDriver.screen(detail);
        for (String text : new String[] {"0571-88001001", "城关街道人民路18号", "城关社区党支部现有党员46名", "支部活动室", "主题党日"}) {
            assertTrue(text, screen.contains(text));
        }
        // Each photo at its own aspect: height = width / scale.
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        View photo = list.getChildAt(1).findViewById(R.id.img_cover);
        // Each photo's height is its width divided by its scale, with 1 px of tolerance. For
        // example, 300 px wide at scale 1.5 gives 200 px high.
        assertEquals(photo.getWidth() / 1.5, photo.getHeight(), 1);
        photo = list.getChildAt(2).findViewById(R.id.img_cover);
        // At scale 1.33, a 400 px wide photo must be about 301 px high.
        assertEquals(photo.getWidth() / 1.33, photo.getHeight(), 1);

        detail.findViewById(R.id.btn_phone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        // The phone button fires an ACTION_VIEW intent with a tel: URI ending in the department's
        // number.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertTrue(call.getDataString().endsWith("0571-88001001"));
        detail.findViewById(R.id.btn_address).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        // The map intent is a geo: URI holding the coordinates plus the address, URI-encoded, as
        // the query.
        assertEquals("geo:30.2741,120.1551?q=" + Uri.encode("城关街道人民路18号"), map.getDataString());

        detail.findViewById(R.id.btn_members).performClick();
        Activity members = AppDriver.next(detail);
        ListView memberList = (ListView) members.findViewById(R.id.list_view);
        // Two members plus one extra adapter entry.
        AppDriver.idleUntil(() -> memberList.getAdapter().getCount() == 2 + 1);
        assertTrue(AppDriver.screen(members).contains("张伟"));
        memberList.performItemClick(memberList.getChildAt(0), 0, 0);
        Activity user = AppDriver.next(members);
        // The user screen receives the member's uid as a String extra named "id".
        assertEquals("u1001", user.getIntent().getStringExtra("id"));
        AppDriver.idleUntil(() -> AppDriver.screen(user).contains("城关社区党支部书记，热心社区服务。"));

        // The tap uses child 2 (the second photo row) with id 1. The photo screen then opens on
        // pager item 1, the second of two photos.
        list.performItemClick(list.getChildAt(2), 2, 1);
        DepartmentPhotoActivity photos = (DepartmentPhotoActivity) AppDriver.next(detail);
        TextView title = (TextView) photos.findViewById(R.id.txt_title);
        TextView desc = (TextView) photos.findViewById(R.id.txt_desc);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", title.getText().toString());
        assertEquals("主题党日", desc.getText().toString());
        // setCurrentItem updates the title counter and the description at once, with no looper
        // idle needed.
        pager.setCurrentItem(0);
        assertEquals("1/2", title.getText().toString());
        assertEquals("支部活动室", desc.getText().toString());

        shadowOf(detail).clickMenuItem(R.id.btn_share);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share item shows a dialog only now, because this detail did load.
        assertTrue(share.isShowing());
        share.findViewById(R.id.btn_share_moments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing moments dismisses the dialog once the looper has run.
        assertFalse(share.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The share is checked as one string holding the platform and the parameters that were
        // sent.
        assertEquals("WechatMoments {imageUrl=http://images.example/departments/1/share.jpg, shareType=1, "
                + "text=走进城关社区党支部, title=城关社区党支部, url=http://www.example/departments/1}", Platform.getLastShare());
    }

    /**
     * Set by openRow to the intent queued after a row tap. JUnit creates a new test instance per
     * test, so it never carries over between tests.
     */
    private Intent lastStarted;

    /** {@link AppDriver#openRow} on a list screen with this title; keeps the intent of a row's non-web screen. */
    private Activity openRow(BaseActivity screen, String title, int rows, int row, String text) {
        // The list screen's action-bar title must match before any row is tapped.
        assertEquals(title, screen.getSupportActionBar().getTitle());
        Activity web = AppDriver.openRow(screen, rows, row, text);
        // peekNextStartedActivity leaves the intent in the queue, so it is still there after it is
        // read here.
        lastStarted = shadowOf(screen).peekNextStartedActivity();
        return web;
    }

    private static String loadedUrl(Activity web) {
        // The WebView shadow records the last URL passed to it; the result is null if nothing was
        // loaded.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
