package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.quarevex.Vitrin;
import com.soldaria.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The showcase's sound player service, started as Vitrin starts it and driven from its notification. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String url = "http://127.0.0.1:8765/cdn/sounds/welcome.wav";

    private MusicService play() {
        MusicService.setSong(url, "Welcome");
        MusicService s = Robolectric.buildService(MusicService.class,
                new Intent(app, MusicService.class).setAction("PLAY_SOUND_FROM_SERVER")).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // prepared
        assertTrue(s.isPlaying());
        return s;
    }

    /** Taps a button of the notification the service shows now. */
    private void tap(MusicService s, int button) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        View shown = n.contentView.apply(app, new FrameLayout(app));
        shown.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsWithANotificationThatPausesResumesAndCloses() {
        // The device's player is Robolectric's: it is told how long the sound is.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 50));
        final List<String> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("COMPLETE_SOUND"));

        MusicService s = play();
        assertEquals(R.layout.sound_player_layout_notification, shadowOf(s).getLastForegroundNotification().contentView.getLayoutId());
        tap(s, R.id.playPauseButton);
        assertFalse(s.isPlaying());
        tap(s, R.id.playPauseButton);
        assertTrue(s.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, heard.size());
        assertFalse(s.isPlaying());
        assertTrue(shadowOf(s).isForegroundStopped());

        // A second sound on the same service, then closed from its notification.
        Vitrin.soundStoped = false;
        s.onStartCommand(new Intent("PLAY_SOUND_FROM_SERVER"), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(s.isPlaying());
        tap(s, R.id.playPauseButton);
        assertFalse(s.isPlaying());
        tap(s, R.id.icClose);
        assertTrue(Vitrin.soundStoped);
        assertTrue(shadowOf(s).isForegroundStopped());
    }
}
