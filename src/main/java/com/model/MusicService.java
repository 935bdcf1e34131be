/*
 * Streams one remote audio track at a time as a foreground service and shows it in an ongoing
 * notification with play/pause and close buttons. A caller first stores the URL and title with the
 * static setSong, then starts the service with the PLAY_SOUND_FROM_SERVER action. initMediaPlayer
 * then prepares the player asynchronously, and onPrepared starts playback and posts the
 * notification. Clients reach the same instance through LocalBinder or getInstance and drive it
 * with startMusic, pauseMusic and seekMusicTo, which check mState so the player is touched only
 * once it is prepared. Notification taps come back as broadcasts to toggleSound and closeSound.
 */
package com.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.quarevex.Vitrin;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.IOException;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    /**
     * mState moves from Retrieving to Preparing in initMediaPlayer, to Prepared in onPrepared,
     * then between Playing and Paused, and onDestroy sets it back to Retrieving.
     */
    enum State {Retrieving, Stopped, Preparing, Playing, Paused,Prepared};
    private MediaPlayer mMediaPlayer = null;
    private static String mSongPicUrl;
    private static String  mSongTitle;
    private static MusicService mInstance=null;
    NotificationManager mNotificationManager;
    Notification mNotification=null;
    final int NOTIFICATION_ID = 1;
    /**
     * Set true when the player is released at completion or unbind, and false again once a newly
     * prepared track starts.
     */
    public static boolean mpReleased=false;
    private static final String ACTION_PLAY = "PLAY_SOUND_FROM_SERVER";
    /**
     * Static so setSong can set it before the service exists; initMediaPlayer reads it as the data
     * source.
     */
    private static String mUrl="";
    State mState=State.Retrieving;
    /**
     * Buffered position in milliseconds, as computed in onBufferingUpdate.
     */
    private int mBufferPosition;
    private final IBinder mBinder = new LocalBinder();
    RemoteViews remoteViews;


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the finished player and nulls the field, so the getters fall back to 0 and
        // isPlaying to false; the service then leaves the foreground and broadcasts
        // COMPLETE_SOUND.
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mMediaPlayer=null;
            mpReleased=true;
            stopForeground(true);
            sendBroadcast(new Intent("COMPLETE_SOUND"));
        }
    }

    /**
     * Binding from the same process hands back the service object itself.
     */
    public class LocalBinder extends Binder {
		MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        // Lets getInstance return this service to code that does not bind.
        mInstance = this;
        mNotificationManager=(NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered once: a receiver registered again at each start gets each tap twice.
        registerReceiver(toggleSound, new IntentFilter("ACTION_PLAY_FROM_NOTIFICATION"));
        registerReceiver(closeSound, new IntentFilter("ACTION_CLOSE_NOTIFICATION"));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called once all clients have unbound, so a bound screen going away also ends playback.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mpReleased=true;
        stopForeground(true);
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, so only an explicit play
        // request builds a new player.
        if ((intent != null) && intent.getAction().equals(ACTION_PLAY)) {
            initMediaPlayer();
        }
        return START_STICKY;
    }

   private void initMediaPlayer() {
       // The previous player is released first so the old track stops before the new one loads.
       if (mMediaPlayer != null) {
           mMediaPlayer.release();
       }
       mMediaPlayer = new MediaPlayer();
       mMediaPlayer.setOnPreparedListener(this);
       mMediaPlayer.setOnErrorListener(this);
       mMediaPlayer.setOnBufferingUpdateListener(this);
       mMediaPlayer.setOnCompletionListener(this);


        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
       try {
           mMediaPlayer.setDataSource(mUrl);
       } catch (IllegalArgumentException | IllegalStateException | IOException e) {

       }
       try {
           // prepareAsync returns at once and onPrepared runs when the stream is ready; until then
           // mState stays Preparing, so the getters return 0.
           mMediaPlayer.prepareAsync();
       } catch (IllegalStateException ignored) {

       }
       mState = State.Preparing;

   }
    public void restartMusic(){
    }
    /**
     * Called to respond to a change in state of the Buffer.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Converts the percentage to milliseconds: a 200000 ms track buffered to 40% gives 200000
        // * 40 / 100 = 80000. While still Preparing, getMusicDuration returns 0, so the position
        // stays 0.
        setBufferPosition(getMusicDuration() * percent / 100);
    }

    protected void setBufferPosition( int position) {
        // Set bufferposition field
        mBufferPosition = position;
    }

    public void onPrepared(MediaPlayer player) {
        // Playback starts as soon as the stream is ready; the state is Prepared rather than
        // Playing, which pauseMusic, startMusic and seekMusicTo all accept.
        mState = State.Prepared;
        mMediaPlayer.start();
        mpReleased=false;
        // Built after start, so isPlaying is true and the notification shows the pause image.
        setUpNotification();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion,
        // which releases the player.
        return false;
    }

    @Override
    public void onDestroy() {
        // Also run directly by closeSound to end playback from the notification.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState=State.Retrieving;
        stopForeground(true);
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void pauseMusic() {
       // Pauses only a playing or freshly prepared player; in any other state the call does
       // nothing.
       if( (mState.equals(State.Playing) ||  mState.equals(State.Prepared)) && mMediaPlayer != null){
            mMediaPlayer.pause();
           mState=State.Paused;
           updateNotification(mSongTitle+"(paused)");
       }
    }
    public void startMusic() {
        // Any state except Preparing or Retrieving counts as ready, so calls made before
        // onPrepared are ignored.
        if(!mState.equals(State.Preparing) && !mState.equals(State.Retrieving) && mMediaPlayer != null) {
            mMediaPlayer.start();
            mState = State.Playing;
            updateNotification(mSongTitle+"(playing)");
        }

    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public int getMusicDuration() {
        // Returns 0 until the player is prepared, because getDuration is not valid before that.
        if(mState.equals(State.Preparing) || mState.equals(State.Retrieving) || mMediaPlayer == null)
            return 0;
        return  mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        if(mState.equals(State.Preparing) || mState.equals(State.Retrieving) || mMediaPlayer == null)
        {
            return 0;
        }
        return mMediaPlayer.getCurrentPosition();
    }



    /**
     * Returns the buffered position in milliseconds from onBufferingUpdate, not a percentage.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null)
            return  mBufferPosition;
        return 0;
    }

    public void seekMusicTo(int pos) {
        // Seeks only in Playing, Paused or Prepared; calls in other states are dropped.
        if((mState.equals(State.Playing) || mState.equals(State.Paused) || mState.equals(State.Prepared)) && mMediaPlayer != null)
            mMediaPlayer.seekTo(pos);

    }
	public static MusicService getInstance() {
		return mInstance;

	}
	/**
	 * Must run before the play start command, because initMediaPlayer reads mUrl; the title is
	 * used in the play and pause notification text.
	 */
	public static void setSong(String url,String title) {
		mUrl=url;
		mSongTitle=title;
	}
	public String getSongTitle(){
		 return mSongTitle;
    }
    public String getSongPicUrl(){
    	return mSongPicUrl;
    }

    void updateNotification(String text){
    }



    /**
     * Builds a plain Notification whose play/pause button sends the switchIntent broadcast, then
     * moves the service to the foreground under NOTIFICATION_ID.
     */
    void setUpAsForeground(String text) {
        PendingIntent.getActivity(getApplicationContext(), -NOTIFICATION_ID,
                new Intent(getApplicationContext(), MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.sound_player_layout);

        mNotification = new Notification();
        mNotification.tickerText = text;

        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, 100, switchIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.playPauseButton, pendingSwitchIntent);
        mNotification.contentView = remoteViews;
        mNotification.icon = R.drawable.ic_launcher;
        startForeground(NOTIFICATION_ID,
                mNotification);
    }
    /**
     * A field initializer, so it already exists when setUpAsForeground reads it.
     */
    Intent switchIntent = new Intent("ACTION_PLAY_FROM_NOTIFICATION");
    NotificationCompat.Builder mBuilder;
    private void setUpNotification() {


        mNotificationManager=(NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentNotif = new Intent(this,MainActivity.class);
        intentNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Its own request code: the book widget (0) and the download notifications (the book id)
        // open MainActivity too, and a shared PendingIntent would share their extras.
        PendingIntent pendIntent = PendingIntent.getActivity(this,-NOTIFICATION_ID,intentNotif,PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews = new RemoteViews(getPackageName(), R.layout.sound_player_layout_notification);
        // Called from onPrepared after start, so this normally picks the pause image.
        if(isPlaying()){
            remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.img_btn_pause_pressed);

        }else{
            remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.img_btn_play);

        }


        // actions must match the filters registered for toggleSound and closeSound
        Intent switchIntent = new Intent("ACTION_PLAY_FROM_NOTIFICATION");
        // Both broadcasts use request code 100 but have different actions, so Android keeps them
        // as two separate PendingIntents.
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, 100, switchIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.playPauseButton, pendingSwitchIntent);


        Intent close = new Intent("ACTION_CLOSE_NOTIFICATION");
        PendingIntent closePending = PendingIntent.getBroadcast(this, 100, close, 0);
        remoteViews.setOnClickPendingIntent(R.id.icClose, closePending);

        mBuilder = new NotificationCompat.Builder(this);
        CharSequence ticker=getResources().getString(R.string.app_name);
        // Ongoing and not auto-cancelled, so the user cannot swipe the notification away while the
        // service is in the foreground.
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pendIntent)
                .setContent(remoteViews)
                .setTicker(ticker);

        // mBuilder is kept in a field so updateNotification can rebuild the same notification
        // later.
        startForeground(NOTIFICATION_ID, mBuilder.build());

    }
    BroadcastReceiver toggleSound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Toggles on the player's actual state, then redraws the button to match.
            if (isPlaying()) {
                pauseMusic();
                updateNotification();
            } else {
                startMusic();
                updateNotification();
            }

        }
    };

    BroadcastReceiver closeSound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Records the stop in a static flag of Vitrin, then releases playback through
            // onDestroy.
            Vitrin.soundStoped= true;
            onDestroy();
            Log.d("closeSound","closeSound");

        }
    };

    /**
     * Changes the image on the shared remoteViews, then reposts through mBuilder, which holds that
     * same RemoteViews object. setUpNotification must have run first, or mBuilder is null.
     */
    public void updateNotification() {

        if(isPlaying()) {
            if (remoteViews != null) {
                remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.img_btn_pause_pressed);

            }
        }else {
            if (remoteViews != null) {
                remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.img_btn_play);
            }
        }

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
