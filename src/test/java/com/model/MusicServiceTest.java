/*
 * Tests MusicService on Robolectric's MediaPlayer, which is told each sound's length and
 * preparation delay, so the main looper's clock is advanced to prepare and finish a sound. The
 * service is started with PLAY_SOUND_FROM_SERVER after setSong. tap drives it through the buttons
 * of the notification it posts under id 1. The first test covers play, pause, resume, completion
 * and closing. The second checks that a new sound or an unbind leaves no earlier player in use.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dorririx.ConfigClass;
import com.quarevex.Vitrin;
import com.soldaria.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The sound player service, started as Android starts it and driven from its notification. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String url = ConfigClass.CDN_WEBSITE + "sounds/welcome.wav";

    /** Taps a button of the notification the service shows now. */
    private void tap(int button) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The content view is inflated into a throwaway parent so the real button can be clicked.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        // The click reaches the service only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void playerFailsAsADeviceDoes() {
        // a call on a released player throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @Test
    public void playsWithANotificationThatPausesResumesAndCloses() {
        // The device's player is Robolectric's: it is told how long the sound is.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 50));
        MusicService.setSong(url, "Welcome");
        MusicService s = Robolectric.buildService(MusicService.class,
                new Intent(app, MusicService.class).setAction("PLAY_SOUND_FROM_SERVER")).create().startCommand(0, 1).get();
        // 100 ms is past the 50 ms preparation delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // prepared
        assertTrue(s.isPlaying());
        assertEquals(R.layout.sound_player_layout_notification, shadowOf(s).getLastForegroundNotification().contentView.getLayoutId());
        tap(R.id.playPauseButton);
        assertFalse(s.isPlaying());
        tap(R.id.playPauseButton);
        assertTrue(s.isPlaying());
        // Six seconds passes the 5000 ms length, so the sound completes, its broadcast is the last
        // one sent and the foreground notification is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("COMPLETE_SOUND", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertFalse(s.isPlaying());
        assertTrue(shadowOf(s).isForegroundStopped());

        // A second sound on the same service, then closed from its notification.
        Vitrin.soundStoped = false;
        // Same service instance with a new start id.
        s.onStartCommand(new Intent("PLAY_SOUND_FROM_SERVER"), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(s.isPlaying());
        tap(R.id.playPauseButton);
        assertFalse(s.isPlaying());
        tap(R.id.icClose);
        assertTrue(Vitrin.soundStoped);
        assertTrue(shadowOf(s).isForegroundStopped());
        assertFalse(s.isPlaying()); // as the screen's player asks
    }

    @Test
    public void aNewSoundOrAnUnbindReleasesThePlayerItHad() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 50));
        MusicService.setSong(url, "Welcome");
        ServiceController<MusicService> c = Robolectric.buildService(MusicService.class,
                new Intent(app, MusicService.class).setAction("PLAY_SOUND_FROM_SERVER")).create().startCommand(0, 1);
        MusicService s = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MediaPlayer first = s.getMediaPlayer();
        s.onStartCommand(new Intent("PLAY_SOUND_FROM_SERVER"), 0, 2);
        // Starting another sound released the first player, which is left in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // unbound while the new sound prepares, then asked by the screen
        c.bind().unbind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(s.isPlaying());
        // Queried after the unbind, the service reports not playing and position 0, and no call
        // reaches a released player, since EMULATE would throw.
        assertEquals(0, s.getCurrentPosition());
    }
}
