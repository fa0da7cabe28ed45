/*
 * Moves the current item's audio through curAudioState: DEFAULT, DOWNLOADING during downloadAudio,
 * DOWNLOADED once the file exists, then PLAYING and PAUSED, with the end of playback going back to
 * DOWNLOADED. A subclass must set currentNews, audioMenuItem and downloadingAudioFrameResId before
 * calling these methods, which read them without null checks. isAudioExist, the download and
 * playback all find the file through FileUtils.getAudioFile, so they share one path.
 */
package com.prilafen.android.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MenuItem;
import android.widget.Toast;

import com.prilafen.android.R;
import com.prilafen.android.data.NewestMorningData;
import com.prilafen.android.receiver.AudioControlReceiver;
import com.prilafen.android.utils.ActivityUtils;
import com.prilafen.android.utils.Debug;
import com.prilafen.android.utils.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

/**
 * The audio of the current item: its download into the app's folder, its playback and a
 * status-bar notification that pauses and resumes it. curAudioState and the audio menu item's
 * icon are kept in step.
 */
public class BaseAudioActivity extends BaseActivity {
    /**
     * Only DEFAULT and PLAYING have icons of their own; every other state passed to setAudioState
     * shows the play icon.
     */
    public static final int AUDIOSTATE_DOWNLOADING = 1;
    public static final int AUDIOSTATE_DEFAULT = 2;
    public static final int AUDIOSTATE_PLAYING = 3;
    public static final int AUDIOSTATE_DOWNLOADED = 4;
    public static final int AUDIOSTATE_PAUSED = 5;

    /**
     * Shared by notify and cancel, so each new status replaces the one notification.
     */
    static final int AUDIO_NOTIFICATION_ID = 1;

    NewestMorningData currentNews;
    MenuItem audioMenuItem;
    int curAudioState = AUDIOSTATE_DEFAULT;
    // The layout the audio item shows while the audio downloads.
    int downloadingAudioFrameResId;
    MediaPlayer mediaPlayer;

    private void setAudioState(int state) {
        curAudioState = state;
        audioMenuItem.setIcon(state == AUDIOSTATE_DEFAULT ? R.drawable.ic_action_audio_download
                : state == AUDIOSTATE_PLAYING ? R.drawable.ic_action_audio_pause : R.drawable.ic_action_audio_play);
    }

    private File getAudioFile() {
        return FileUtils.getAudioFile(currentNews.getAudio_addr());
    }

    /**
     * A file left by an earlier run counts as DOWNLOADED.
     */
    void isAudioExist(String url) {
        setAudioState(FileUtils.getAudioFile(url).exists() ? AUDIOSTATE_DOWNLOADED : AUDIOSTATE_DEFAULT);
    }

    void downloadAudio() {
        // Set without setAudioState because the action view covers the item while downloading, so
        // the icon is left alone.
        curAudioState = AUDIOSTATE_DOWNLOADING;
        audioMenuItem.setActionView(downloadingAudioFrameResId);
        new AsyncHttpClient().get(currentNews.getAudio_addr(), new FileAsyncHttpResponseHandler(getAudioFile()) {
            @Override
            public void onSuccess(File file) {
                // The action view goes first so that the item's icon shows again.
                audioMenuItem.setActionView(null);
                setAudioState(AUDIOSTATE_DOWNLOADED);
            }

            @Override
            public void onFailure(Throwable e, File file) {
                // A partial file would count as downloaded next time.
                file.delete();
                audioMenuItem.setActionView(null);
                setAudioState(AUDIOSTATE_DEFAULT);
                ActivityUtils.showCenterToast(BaseAudioActivity.this, "语音下载失败", Toast.LENGTH_SHORT);
            }
        });
    }

    void playAudio() {
        // Only one player is kept, and each call starts the file from its beginning.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Going back to DOWNLOADED lets the next tap play the file again, and the
                // notification is removed.
                setAudioState(AUDIOSTATE_DOWNLOADED);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AUDIO_NOTIFICATION_ID);
            }
        });
        // prepare is synchronous; on an IOException the state stays as it was and the error is
        // only logged.
        try {
            mediaPlayer.setDataSource(getAudioFile().getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            setAudioState(AUDIOSTATE_PLAYING);
        } catch (IOException e) {
            Debug.e("playAudio " + e);
        }
    }

    void pauseAudio() {
        // A repeated pause finds PAUSED and does nothing; resumeAudio keeps the same rule starting
        // from PAUSED.
        if (curAudioState == AUDIOSTATE_PLAYING) {
            mediaPlayer.pause();
            setAudioState(AUDIOSTATE_PAUSED);
            notifyAudioStatus();
        }
    }

    void resumeAudio() {
        if (curAudioState == AUDIOSTATE_PAUSED) {
            mediaPlayer.start();
            setAudioState(AUDIOSTATE_PLAYING);
            notifyAudioStatus();
        }
    }

    // Says whether the item's audio plays or is paused; its one action pauses or resumes it
    // through AudioControlReceiver.
    void notifyAudioStatus() {
        // The extra names the button's action: 1002 to pause while playing, 1003 to resume while
        // paused.
        boolean playing = curAudioState == AUDIOSTATE_PLAYING;
        Intent intent = new Intent(this, AudioControlReceiver.class)
                .putExtra(AudioControlReceiver.EXTRA_WHAT, playing ? 1002 : 1003);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extra, so the button carries the current action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing only while playing, so a paused notification can be swiped away.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(currentNews.getTitle())
                .setContentText(playing ? "正在播放" : "已暂停")
                .setOngoing(playing)
                .addAction(playing ? R.drawable.ic_action_audio_pause : R.drawable.ic_action_audio_play,
                        playing ? "暂停" : "继续", pendingIntent)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(AUDIO_NOTIFICATION_ID, notification);
    }
}
