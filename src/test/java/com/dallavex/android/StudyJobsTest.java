/*
 * Robolectric tests that drive the app's Study tab, book downloads and member stars through
 * AppDriver, which launches MainActivity, switches tabs, waits on the main looper and reads screen
 * text. Each test starts from a fresh launch, clicks real views, then checks the started
 * activity's action bar title, loaded URL or visible text. The book test relies on the state kept
 * by BaseApplication's book manager: it downloads once, re-runs the application's onCreate and
 * expects the stored "open" state. After every test, AppDriver.finishRequests runs.
 */
package com.dallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.dallavex.android.activity.BaseActivity;
import com.dallavex.android.activity.BookDetailActivity;
import com.dallavex.android.activity.MainActivity;
import com.dallavex.android.activity.StarActivity;
import com.dallavex.android.activity.WebActivity;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.manager.DownloadManager;
import com.dallavex.android.widget.LoopViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The Study tab with its lists and books, and the member stars. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    /**
     * JUnit runs this after every test in the class, whether the test passed or failed.
     */
    @After
    public void finishRequests() throws Exception {
        AppDriver.finishRequests();
    }

    @Test
    public void studyTabBannersAndLists() {
        MainActivity main = (MainActivity) AppDriver.launch();
        View study = AppDriver.tab(main, R.id.tab_study, "tab3");
        LoopViewPager pager = (LoopViewPager) study.findViewById(R.id.view_pager);
        // The banner pager is filled asynchronously, so the test waits until its adapter holds
        // exactly two pages before touching the tiles.
        AppDriver.idleUntil(() -> pager.getAdapter().getCount() == 2);

        int[] tiles = {R.id.btn_episode, R.id.btn_hotspot, R.id.btn_stone};
        String[][] lists = {{"学习课程", "第二课：党的历史", "http://www.example/episodes/2"},
                {"热点专题", "基层党建新举措", "http://www.example/hotspots/2"},
                {"他山之石", "平凡中的伟大", "http://www.example/stones/2"}};
        for (int i = 0; i < tiles.length; i++) {
            study.findViewById(tiles[i]).performClick();
            BaseActivity list = (BaseActivity) AppDriver.next(main);
            assertEquals(lists[i][0], list.getSupportActionBar().getTitle());
            Activity web = AppDriver.openRow(list, 3, 1, lists[i][1]);
            // The web screen must carry the same title as the list it was opened from.
            assertEquals(lists[i][0], ((WebActivity) web).getSupportActionBar().getTitle());
            assertEquals(lists[i][2], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void bookDownloadsOnceThenOpensAcrossRestarts() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        AppDriver.tab(main, R.id.tab_study, "tab3").findViewById(R.id.btn_book).performClick();
        BaseActivity books = (BaseActivity) AppDriver.next(main);
        assertEquals("电子书", books.getSupportActionBar().getTitle());
        AppDriver.openRow(books, 4, 0, "Party History Reader");
        // openRow only starts the detail intent, so the test takes it from the books activity and
        // starts BookDetailActivity with it itself.
        Intent detailIntent = shadowOf(books).getNextStartedActivity();
        BookDetailActivity detail = (BookDetailActivity) AppDriver.start(BookDetailActivity.class, detailIntent);
        Button button = (Button) detail.findViewById(R.id.btn_open);
        // The button appears only once the detail has loaded, so the text checks below wait for
        // it.
        AppDriver.idleUntil(button::isShown);
        String screen = AppDriver.screen(detail);
        for (String text : new String[] {"中国共产党章程", "作者：人民出版社", "出版社：人民出版社", "出版日期：2017-01-01", "收录中国共产党章程全文。"}) {
            assertTrue(text, screen.contains(text));
        }
        assertEquals("下载", button.getText().toString());

        // Download: "loading", then the progress, then "open"; the file is the served PDF.
        List<String> shown = new ArrayList<>();
        // The listener records the button text at each progress and finish callback, so the
        // recorded list shows what the user saw at each step.
        BaseApplication.getBookManager().addCallback(new DownloadManager.IDownloadListener() {
            @Override
            public void onProgress(String url, long currentSize, long totalSize) {
                shown.add(button.getText().toString());
            }

            @Override
            public void onFinished(boolean isSuccessed, String url, String filePath) {
                shown.add(button.getText().toString());
            }
        });
        button.performClick();
        // Right after the click, the label changes to loading and the button is disabled, which
        // blocks a second download while one runs.
        assertEquals("加载中…", button.getText().toString());
        assertFalse(button.isEnabled());
        AppDriver.idleUntil(() -> button.getText().toString().equals("打开"));
        assertTrue(button.isEnabled());
        // The last two recorded texts are the final progress, formatted with two decimals as
        // "100.00%", and the label after the finish callback.
        assertEquals("100.00%", shown.get(shown.size() - 2));
        assertEquals("打开", shown.get(shown.size() - 1));
        String url = "https://backend.example/files/books/1.pdf";
        // The expected file name is the MD5 of the book's URL written as 32 lowercase hex digits.
        // BigInteger with signum 1 keeps the value positive, and %032x restores any leading zeros.
        String name = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))));
        File file = new File(Environment.getExternalStorageDirectory(), "dallavex/" + name + ".pdf");
        // ISO_8859_1 maps each byte to one char, so the binary PDF can be checked for its header
        // text.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));

        // After a restart the stored state still says "open", which shows the PDF.
        detail.finish();
        // Re-running the application's onCreate simulates a process restart, so the state read
        // below must come from storage, not from memory.
        BaseApplication.getInstance().onCreate();
        // The same detail intent is reused, so this is the same book that was downloaded above.
        detail = (BookDetailActivity) AppDriver.start(BookDetailActivity.class, detailIntent);
        Button open = (Button) detail.findViewById(R.id.btn_open);
        AppDriver.idleUntil(open::isShown);
        assertEquals("打开", open.getText().toString());
        open.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer must receive the path of the file written by the download.
        assertEquals(file.getAbsolutePath(), view.getData().getPath());

        // A book whose file cannot be fetched returns to "download".
        Intent missing = new Intent(books, BookDetailActivity.class).putExtra("id", 4);
        BookDetailActivity withdrawn = (BookDetailActivity) AppDriver.start(BookDetailActivity.class, missing);
        Button retry = (Button) withdrawn.findViewById(R.id.btn_open);
        AppDriver.idleUntil(retry::isShown);
        retry.performClick();
        // The button is disabled while the fetch runs and is enabled again once the fetch has
        // failed.
        assertFalse(retry.isEnabled());
        AppDriver.idleUntil(retry::isEnabled);
        assertEquals("下载", retry.getText().toString());
        // Each failed fetch frees its connection, so more tries than the pool holds still end.
        for (int i = 0; i < 10; i++) {
            retry.performClick();
            AppDriver.idleUntil(retry::isEnabled);
        }
    }

    @Test
    public void starsFromTheActionBar() {
        MainActivity main = (MainActivity) AppDriver.launch();
        // This clicks the options menu item whose id is Menu.FIRST.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        StarActivity stars = (StarActivity) AppDriver.next(main);
        assertEquals("党员之星", stars.getSupportActionBar().getTitle());
        ListView list = (ListView) stars.findViewById(R.id.list_view);
        // The test waits until the adapter count is three plus one before reading the screen.
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == 3 + 1);
        String screen = AppDriver.screen(stars);
        for (String text : new String[] {"张伟", "城关社区党支部", "李娜", "机关第一党支部", "王强", "滨河社区党支部"}) {
            assertTrue(text, screen.contains(text));
        }
        // Each listed name must appear, and this name must not.
        assertFalse(screen.contains("刘洋"));
    }
}
