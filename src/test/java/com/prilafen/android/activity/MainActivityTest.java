/*
 * Drives MainActivity under Robolectric against the local API server on 127.0.0.1. It checks what
 * launch puts in the drawer, the newest picture and the background preference, which item a row or
 * the picture opens, and how refresh, failed answers and the drawer affect the refresh menu item.
 * The server, its items file and the API base URL are static and shared by every test, so tests
 * that change them restore them in finally blocks.
 */
package com.prilafen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prilafen.android.Looping;
import com.prilafen.android.R;
import com.prilafen.android.assist.PreferenceManager;
import com.prilafen.android.data.NewestMorningData;
import com.prilafen.android.net.ApiController;
import com.prilafen.android.utils.ScreenUtil;
import com.prilafen.stub.StubApiServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // start returns at once when a server is already running, so the port stays bound across
        // test classes in the same JVM.
        StubApiServer.start();
    }

    // Launches the home screen and waits for the pan, the fetch and the newest picture.
    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Looping.until(() -> activity.iv_newest_morning.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String titleAt(ListView drawer, int position) {
        // Rows are NewestMorningData, so the title read here is the one the server sent for that
        // position.
        return ((NewestMorningData) drawer.getAdapter().getItem(position)).getTitle();
    }

    // Clicks refresh and waits for the answer to replace the drawer's adapter.
    private static void refresh(MainActivity activity) throws InterruptedException {
        // The old adapter reference is kept so the wait compares identity: a refresh that brings
        // back the same three items still counts once a new adapter is set.
        ListAdapter before = activity.drawerAdapter;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // An action view on the refresh item marks a fetch in progress; it must be gone once the
        // answer is handled.
        assertNotNull(activity.refreshMenuItem.getActionView());
        Looping.until(() -> activity.drawerAdapter != before);
        assertNull(activity.refreshMenuItem.getActionView());
    }

    // Clicks refresh with the API at another address, waits for a toast and puts the address back.
    private static void refreshUntilToast(MainActivity activity, String baseUrl) throws InterruptedException {
        ApiController.setBaseUrl(baseUrl);
        try {
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            Looping.until(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // Restoring in finally keeps a timed-out wait from leaving later tests aimed at the
            // other address.
            ApiController.setBaseUrl(activity.getString(R.string.api_base_url));
        }
    }

    @Test
    public void launchFillsDrawerNewestFirstAndAdvancesBackground() throws Exception {
        MainActivity activity = launch();
        ListView drawer = activity.findViewById(R.id.drawer_list);
        assertEquals(3, drawer.getCount());
        // The server sorts items by time, newest first, so the fifth of August comes first and the
        // third last.
        assertEquals("八月五日晨报", titleAt(drawer, 0));
        assertEquals("八月三日晨报", titleAt(drawer, 2));
        assertEquals(true, activity.actionBar.isShowing());
        Bitmap picture = ((BitmapDrawable) activity.iv_newest_morning.getDrawable()).getBitmap();
        assertEquals(ScreenUtil.getScreenWidth(activity), picture.getWidth());
        // The picture is scaled to the screen width at half that height, by integer division: a
        // 480-pixel-wide screen gives 480 by 240.
        assertEquals(picture.getWidth() / 2, picture.getHeight());
        assertEquals(0, PreferenceManager.getInt(activity, PreferenceManager.KEY_CURRENT_HOME_BACKGROUND, -1));

        // Storing 6 before the next launch checks the wrap: that launch moves the index from 6
        // back to 0.
        PreferenceManager.putInt(activity, PreferenceManager.KEY_CURRENT_HOME_BACKGROUND, 6);
        launch();
        assertEquals(0, PreferenceManager.getInt(activity, PreferenceManager.KEY_CURRENT_HOME_BACKGROUND, -1));
    }

    @Test
    public void drawerRowAndNewestPictureOpenTheirItem() throws Exception {
        MainActivity activity = launch();
        ListView drawer = activity.findViewById(R.id.drawer_list);
        // Position 1 is the middle row, the fourth of August, which must reach InnerPageActivity
        // under the DataObject extra.
        drawer.performItemClick(null, 1, 1);
        Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals(InnerPageActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("八月四日晨报", ((NewestMorningData) row.getSerializableExtra("DataObject")).getTitle());

        activity.iv_newest_morning.performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals("八月五日晨报", ((NewestMorningData) picture.getSerializableExtra("DataObject")).getTitle());
    }

    @Test
    public void refreshFetchesAgain() throws Exception {
        MainActivity activity = launch();
        refresh(activity);
        assertEquals(3, ((ListView) activity.findViewById(R.id.drawer_list)).getCount());
    }

    @Test
    public void answerWithoutDataShowsToastAndKeepsDrawer() throws Exception {
        MainActivity activity = launch();
        // Port 0 takes any free port; this server answers every path with error false but no data,
        // which the app must treat as a failure.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> StubApiServer.send(exchange, 200, "{\"error\":false}".getBytes()));
        server.start();
        try {
            refreshUntilToast(activity, "http://127.0.0.1:" + server.getAddress().getPort());
        } finally {
            server.stop(0);
        }
        assertEquals("获取内容失败", ShadowToast.getTextOfLatestToast());
        // The failed refresh leaves the three rows from launch in place.
        assertEquals(3, ((ListView) activity.findViewById(R.id.drawer_list)).getCount());
    }

    @Test
    public void failedFetchShowsToastAndErrorEmptiesDrawer() throws Exception {
        MainActivity activity = launch();
        Path items = StubApiServer.itemsFile;
        // With no readable items file the server answers error true; that answer still swaps in an
        // adapter, now empty.
        StubApiServer.itemsFile = Paths.get("stubs/api/missing.json");
        try {
            refresh(activity);
        } finally {
            StubApiServer.itemsFile = items;
        }
        assertEquals(0, ((ListView) activity.findViewById(R.id.drawer_list)).getCount());

        // No context of the server matches a path under /missing, so HttpServer answers 404 and
        // the app shows the same toast.
        refreshUntilToast(activity, StubApiServer.BASE + "/missing");
        assertEquals("获取内容失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.refreshMenuItem.getActionView());
    }

    @Test
    public void openDrawerHidesRefresh() throws Exception {
        MainActivity activity = launch();
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // The device's frames settle the drawer through computeScroll; the host has no frames.
        layout.openDrawer(Gravity.START);
        // Each pass steps the settle animation; the refresh item hides only while the drawer is
        // open.
        Looping.until(() -> {
            layout.computeScroll();
            return !activity.refreshMenuItem.isVisible();
        });
        layout.closeDrawer(Gravity.START);
        Looping.until(() -> {
            layout.computeScroll();
            return activity.refreshMenuItem.isVisible();
        });
        assertFalse(layout.isDrawerOpen(Gravity.START));
    }
}
