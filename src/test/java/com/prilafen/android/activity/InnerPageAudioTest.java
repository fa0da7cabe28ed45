/*
 * Checks the audio part of InnerPageActivity against the stub server, where 2026-08-03 has a wav
 * file and 2026-08-04 has none. The tests wait on the main looper with Looping.until because the
 * audio lookup and the download answer on other threads. Together they cover the audio item's
 * visibility, a download that succeeds, a tap without a network, a download that fails, and
 * playback paused and resumed from the notification.
 */
package com.prilafen.android.activity;

import static com.prilafen.android.activity.InnerPageActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.prilafen.android.Looping;
import com.prilafen.android.R;
import com.prilafen.android.utils.FileUtils;
import com.prilafen.stub.StubApiServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InnerPageAudioTest {
    /**
     * The address the API gives for 2026-08-03; its last path part names the saved file.
     */
    private static final String AUDIO = StubApiServer.BASE + "/files/2026-08-03.wav";

    @BeforeClass
    public static void startServer() throws Exception {
        StubApiServer.start();
    }

    // Opens the day that has audio and waits for the audio item to show.
    private static InnerPageActivity openWithAudio() throws InterruptedException {
        InnerPageActivity activity = open("2026-08-03");
        // The item turns visible only once the lookup answers, so the test waits for it.
        Looping.until(() -> activity.audioMenuItem.isVisible());
        return activity;
    }

    @Test
    public void audioItemShowsOnlyForDayWithAudio() throws Exception {
        InnerPageActivity without = open("2026-08-04");
        // For the day without audio nothing visible changes, so the test waits for the log line
        // written when the API answers -1.
        Looping.until(() -> ShadowLog.getLogsForTag("Prilafen").stream()
                .anyMatch(log -> log.msg.equals("checkAudioUrl#onSuccess content = -1")));
        assertFalse(without.audioMenuItem.isVisible());

        InnerPageActivity with = openWithAudio();
        assertEquals(AUDIO, with.currentNews.getAudio_addr());
        // Visible but not yet downloaded.
        assertEquals(BaseAudioActivity.AUDIOSTATE_DEFAULT, with.curAudioState);
    }

    @Test
    public void tapDownloadsAudio() throws Exception {
        InnerPageActivity activity = openWithAudio();
        shadowOf(activity).clickMenuItem(R.id.action_audio);
        // The downloading frame replaces the icon at once and is removed when the file is in
        // place; the saved file then matches the stub's size on disk.
        assertNotNull(activity.audioMenuItem.getActionView());
        Looping.until(() -> activity.curAudioState == BaseAudioActivity.AUDIOSTATE_DOWNLOADED);
        assertNull(activity.audioMenuItem.getActionView());
        assertEquals(Files.size(Paths.get("stubs/api/files/2026-08-03.wav")), FileUtils.getAudioFile(AUDIO).length());
    }

    @Test
    public void tapWithoutNetworkShowsToast() throws Exception {
        InnerPageActivity activity = openWithAudio();
        // With no active network, the tap shows a toast and neither changes the state nor writes a
        // file.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_audio);
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(BaseAudioActivity.AUDIOSTATE_DEFAULT, activity.curAudioState);
        assertFalse(FileUtils.getAudioFile(AUDIO).exists());
    }

    @Test
    public void failedDownloadGoesBackToDefault() throws Exception {
        InnerPageActivity activity = openWithAudio();
        // An address the server does not have makes the download fail: the partial file is
        // deleted, the state goes back to DEFAULT and a toast is shown.
        activity.currentNews.setAudio_addr(StubApiServer.BASE + "/files/missing.wav");
        shadowOf(activity).clickMenuItem(R.id.action_audio);
        Looping.until(() -> activity.curAudioState == BaseAudioActivity.AUDIOSTATE_DEFAULT);
        assertEquals("语音下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.audioMenuItem.getActionView());
        assertFalse(FileUtils.getAudioFile(activity.currentNews.getAudio_addr()).exists());
    }

    private static Notification latestNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(BaseAudioActivity.AUDIO_NOTIFICATION_ID);
    }

    @Test
    public void savedAudioPlaysAndNotificationPausesAndResumes() throws Exception {
        // Saving the file before opening the page makes isAudioExist report DOWNLOADED.
        File saved = FileUtils.getAudioFile(AUDIO);
        Files.copy(Paths.get("stubs/api/files/2026-08-03.wav"), saved.toPath());
        // ShadowMediaPlayer needs media info for this source before it can prepare it; here the
        // audio is 500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        InnerPageActivity activity = openWithAudio();
        assertEquals(BaseAudioActivity.AUDIOSTATE_DOWNLOADED, activity.curAudioState);

        // A tap in DOWNLOADED plays the audio and posts the playing notification.
        shadowOf(activity).clickMenuItem(R.id.action_audio);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals("正在播放", shadowOf(latestNotification(activity)).getContentText());

        // The action's PendingIntent goes through AudioControlReceiver to the page's handler, and
        // idling the main looper delivers the message: the first send pauses and the second
        // resumes.
        latestNotification(activity).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals("已暂停", shadowOf(latestNotification(activity)).getContentText());

        latestNotification(activity).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(BaseAudioActivity.AUDIOSTATE_PLAYING, activity.curAudioState);
    }
}
