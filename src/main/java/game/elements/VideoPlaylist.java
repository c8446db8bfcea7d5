/*
 * Plays a list of video paths one after another on the inherited media player, wrapping to the
 * first after the last. startWhenNotPrepared turns playback on and loads the current track.
 * Completion loads the next one, while a player error or the onFinished callback handed to
 * loadVideo schedules the next attempt on the main thread. Attempts wait one second, then ten
 * seconds once five have run. A successful prepare resets both counters and makes the element
 * visible again. setPlaylist must supply a non-empty array before playback starts.
 */
package game.elements;

import android.os.Handler;
import android.os.Looper;

import media.DownloadManager;
import media.MediaPlayer;

public class VideoPlaylist extends VideoElement {
   private static final int INITIAL_DELAY = 1000; // msec
   private static final int RETRYING_DELAY = 10000; // msec
   private static final int MAX_RETRY_COUNT = 5;

   private boolean playlistPlaying = false;
   /**
    * Paths handed to loadVideo in order; index is the next one to load.
    */
   private String[] playlist = null;
   private int index = 0;
   private int currentDelay = INITIAL_DELAY;
   private int retryCount = 0;
   private DownloadManager.DownloadType downloadType = DownloadManager.DownloadType.NO_DOWNLOAD;

   public VideoPlaylist() {
      setName("video-playlist");
   }

   public void setPlaylist(String[] sArray) {
      playlist = sArray;
      index = 0;
   }

   public DownloadManager.DownloadType getDownloadType() {
      return downloadType;
   }

   public void setDownloadType(DownloadManager.DownloadType downloadType) {
      this.downloadType = downloadType;
   }

   /**
    * Does nothing while the element is not playing or the player is still downloading. Otherwise
    * it resets the player, takes playlist[index] and advances index with wraparound, e.g. with 3
    * tracks, index 2 loads the third and sets index to 0.
    */
   private void selectNextTrack() {
      if (!isPlaying()) {
         return;
      }

      if (getMediaPlayer().isDownloading()) {
         return;
      }

      getMediaPlayer().reset();
      String track = playlist[index];
      index = (index + 1) % playlist.length;
      // Looping is off so that completion fires and moves on to the next track.
      getMediaPlayer().setLooping(false);

      getMediaPlayer().setOnPreparedListener(getMediaPlayer().new OnPreparedListener() {
         @Override
         public void onPrepared(android.media.MediaPlayer mp) {
            super.onPrepared(mp);
            float width = getMediaPlayer().getVideoWidth();
            float height = getMediaPlayer().getVideoHeight();
            getGlElement().setTargetRectangleAspectRatio(width, height);
            retryCount = 0;
            currentDelay = INITIAL_DELAY;
            // The element was hidden with alpha 0 while loading and is shown once the track is
            // ready.
            setFadeAlpha(1.0f);

            if (isPlaying()) {
               mp.start();
            }
         }
      });

      getMediaPlayer().setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
         @Override
         public void onCompletion(android.media.MediaPlayer mediaPlayer) {
            selectNextTrack();
         }
      });

      getMediaPlayer().setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
         @Override
         public boolean onError(android.media.MediaPlayer mediaPlayer, int code, int extra) {
            selectNextTrackDelayed();
            // Handled here, so the player does not also report completion.
            return true;
         }
      });

      MediaPlayer.SelfRunnable onFinished = new MediaPlayer.SelfRunnable() {
         @Override
         public void run() {
            selectNextTrackDelayed();
         }
      };

      setFadeAlpha(0.0f);

      // Without playlistPlaying the listeners are installed but no track loads.
      if (playlistPlaying) {
         loadVideo(track, downloadType, true, null, onFinished);
      }
   }

   private void selectNextTrackDelayed() {
      // The retry runs on the main thread, where the player's callbacks run too.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
         @Override
         public void run() {
            // Counts every delayed attempt; from the fifth on, later attempts wait RETRYING_DELAY
            // instead of INITIAL_DELAY, giving five waits of 1 s, then 10 s each until a track
            // prepares.
            retryCount++;

            if (retryCount >= MAX_RETRY_COUNT) {
               currentDelay = RETRYING_DELAY;
            }

            selectNextTrack();
         }
      }, currentDelay);
   }

   @Override public void startWhenNotPrepared() {
      playlistPlaying = true;
      selectNextTrack();
   }

   public void fastRewind(int msec) {
      if (getMediaPlayer().isPlaying()) {
         // Clamped to the start, e.g. 3000 ms rewound by 5000 gives -2000 and seeks to 0.
         int pos = getMediaPlayer().getCurrentPosition() - msec;

         if (pos > 0) {
            getMediaPlayer().seekTo(pos);
         } else {
            getMediaPlayer().seekTo(0);
         }
      }
   }

   public void fastForward(int msec) {
      if (getMediaPlayer().isPlaying()) {
         int pos = getMediaPlayer().getCurrentPosition() + msec;

         // A jump at or past the end pauses and moves to the next track instead of seeking.
         if (pos < getMediaPlayer().getDuration()) {
            getMediaPlayer().seekTo(pos);
         } else {
            getMediaPlayer().pause();
            selectNextTrack();
         }
      }
   }
}
