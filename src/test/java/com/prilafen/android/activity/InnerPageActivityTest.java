/*
 * Runs InnerPageActivity under Robolectric against the stub API server, which serves each day's
 * page and picture under /files. open builds an item from JSON through Gson, passes it in the
 * DataObject extra and brings the activity up to the resumed state. Each test then works one part
 * of the page: the history buttons, refresh, readability, the overflow menu, the share provider,
 * and the bottom bar that hides on scroll.
 */
package com.prilafen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ActivityChooserModel;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ShareActionProvider;

import com.prilafen.android.Looping;
import com.prilafen.android.R;
import com.prilafen.android.data.NewestMorningData;
import com.prilafen.stub.StubApiServer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InnerPageActivityTest {
    /**
     * Started once for the class; each test opens its own activity against it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubApiServer.start();
    }

    // Opens the stub server's item of that day as the home screen does.
    static InnerPageActivity open(String day) {
        String files = StubApiServer.BASE + "/files/" + day;
        // audio_addr is left out; time carries the day so that the date line and the share text
        // can be checked.
        NewestMorningData item = new Gson().fromJson("{\"title\":\"" + day + "\",\"time\":\"" + day
                + " 07:00:00\",\"url\":\"" + files + ".html\",\"img_url\":\"" + files + ".png\"}", NewestMorningData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerPageActivity.class);
        intent.putExtra("DataObject", item);
        // setup takes the activity through create, start and resume until it is visible, so menus
        // and bars exist when a test begins.
        return Robolectric.buildActivity(InnerPageActivity.class, intent).setup().get();
    }

    /**
     * Compares drawables by the resource they were created from, which is how the icon swaps are
     * checked.
     */
    private static int iconOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsItemAndHistoryButtonsGoBackAndForward() {
        InnerPageActivity activity = open("2026-08-03");
        ShadowWebView web = shadowOf(activity.webView);
        String url = activity.currentNews.getUrl();
        assertEquals(url, web.getLastLoadedUrl());
        // With no history yet, previous is disabled.
        assertFalse(activity.split_previous.isEnabled());

        // The host's engine keeps no history of its own: a link followed to a second page.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(StubApiServer.BASE + "/files/2026-08-04.html");
        // The test reports progress 100 after each history change before reading the buttons; with
        // two entries, back is allowed and forward is not.
        web.getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertTrue(activity.split_previous.isEnabled());
        assertFalse(activity.split_next.isEnabled());

        activity.split_previous.performClick();
        web.getWebChromeClient().onProgressChanged(activity.webView, 100);
        // Going back lands on the item's own page, the first entry.
        assertEquals(url, activity.webView.getUrl());
        assertFalse(activity.split_previous.isEnabled());
        assertTrue(activity.split_next.isEnabled());
        activity.split_next.performClick();
        // The shadow only counts the forward call.
        assertEquals(1, web.getGoForwardInvocations());
    }

    @Test
    public void refreshStopsLoadingPageAndReloadsFinishedOne() {
        InnerPageActivity activity = open("2026-08-03");
        ShadowWebView web = shadowOf(activity.webView);
        // While a page loads, refresh shows the stop icon, and a click stops the page instead of
        // reloading it, so no reload is counted.
        web.getWebViewClient().onPageStarted(activity.webView, activity.currentNews.getUrl(), null);
        assertEquals(R.drawable.ic_action_stop, iconOf(activity.split_refresh));
        activity.split_refresh.performClick();
        assertEquals(0, web.getReloadInvocations());

        // Once the page finishes, the icon returns to refresh and a click reloads once.
        web.getWebViewClient().onPageFinished(activity.webView, activity.currentNews.getUrl());
        assertEquals(R.drawable.ic_action_refresh_white, iconOf(activity.split_refresh));
        activity.split_refresh.performClick();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void readabilityInjectsScriptThenLoadsItemAgain() {
        InnerPageActivity activity = open("2026-08-03");
        activity.split_readability.performClick();
        // The first click loads a javascript: URL that pulls in read.js and turns the button red;
        // the second click reloads the item's page and clears the red.
        String script = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:") && script.contains("/bookmarklet/read.js"));
        assertEquals(R.drawable.ic_action_readability_red, iconOf(activity.split_readability));

        activity.split_readability.performClick();
        assertEquals(activity.currentNews.getUrl(), shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(R.drawable.ic_action_readability, iconOf(activity.split_readability));
    }

    /**
     * Opens the overflow popup, runs the menu item with that id and returns the intent it started;
     * getNextStartedActivity takes that intent off the queue, so later calls see only newer ones.
     */
    private static Intent chooseFromOverflow(InnerPageActivity activity, int id) {
        activity.split_overflow.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(id, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void overflowSharesUrlAndOpensBrowsers() {
        InnerPageActivity activity = open("2026-08-03");
        String url = activity.currentNews.getUrl();
        Intent share = chooseFromOverflow(activity, R.id.menu_share_url);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        Intent browser = chooseFromOverflow(activity, R.id.menu_open_browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
        // Without the Chrome package the Chrome item is missing; after the install, a second
        // activity is opened whose item starts Chrome's main activity on the same address.
        assertNull(activity.popupMenu.getMenu().findItem(R.id.menu_open_chrome));

        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
        InnerPageActivity withChrome = open("2026-08-03");
        Intent intent = chooseFromOverflow(withChrome, R.id.menu_open_chrome);
        assertEquals("com.android.chrome/com.android.chrome.Main", intent.getComponent().flattenToString());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void shareProviderCarriesTextThenSavedPicture() throws Exception {
        // Pausing the loader holds back the picture, so the share intent can first be checked with
        // text only.
        ImageLoader.getInstance().pause();
        InnerPageActivity activity = open("2026-08-03");
        // The model behind ShareActionProvider for the default history file holds the share
        // intent; PackageMonitorShadow lets it be built on the host.
        ActivityChooserModel model = ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        // The date line of 2026-08-03 followed by the item's address; endsWith leaves room for
        // whatever comes before it.
        String text = "2026年8月3日 星期一 " + activity.currentNews.getUrl();
        assertTrue(model.getIntent().getStringExtra(Intent.EXTRA_TEXT).endsWith(text));
        assertNull(model.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        ImageLoader.getInstance().resume();
        Looping.until(() -> model.getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null);
        Uri picture = model.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
        assertEquals("image/*", model.getIntent().getType());
        assertTrue(model.getIntent().getStringExtra(Intent.EXTRA_TEXT).endsWith(text));
    }

    @Test
    public void scrollingHidesAndShowsBottomBarAndHomeFinishes() {
        InnerPageActivity activity = open("2026-08-03");
        // The bar's shown position; two downward scrolls hide the bar, and after 300 ms of idling
        // its top sits at the layout's height, off screen.
        float shown = activity.splitActionBar.getY();
        activity.webView.scrollTo(0, 15);
        activity.webView.scrollTo(0, 50);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(activity.FLAG_IS_SPLIT_ACTIONBAR_SHOWING);
        assertEquals(activity.layout.getHeight(), activity.splitActionBar.getY(), 0.5f);

        // Scrolling back up brings the bar back to where it started.
        activity.webView.scrollTo(0, 30);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(shown, activity.splitActionBar.getY(), 0.5f);

        // The home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
