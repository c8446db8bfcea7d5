/*
 * Slides a wrapped scene element across the background and retires itself when the crossing is
 * done. setMoon stores the element and calls restart, which picks direction, speed, start point
 * and a countdown. gameStep moves the position; when the countdown runs out, it takes this effect
 * out of the scene's background and clears the game's moon reference. render copies the position
 * onto the wrapped element before drawing it. Fade steps, rendering setup and removal are passed
 * on to the wrapped element, so setMoon must run before any of them. The nested classes build the
 * moons: a tinted GLBall and a looping, slowed video.
 */
package game.elements;

import android.graphics.PointF;
import android.os.Build;

import app.CoreApplication;

import display.gl.GLBall;

import game.BaseGame;

import java.util.Locale;

import media.DownloadManager;
import media.MediaManager;
import media.MediaPlayer;

public class EffectMoon extends SceneElement {
   float SPEED = 33f;
   float SPEED_JUPITER = 23f;
   float LIFETIME = 7;
   /**
    * One-shot request read by the next VideoMoonElement constructor, which clears it and loads the
    * Jupiter video instead of the sun or moon.
    */
   public static boolean videoJupiter = false;

   private SceneElement moon = null;
   /**
    * Time left before the effect removes itself, in the same units as dt; zero means no countdown
    * is running.
    */
   private double activeCounter = 0;

   public void setMoon(SceneElement moon) {
      this.moon = moon;
      restart();
   }

   public void restart() {
      // The Jupiter video has already cleared videoJupiter, so the moon itself tells.
      boolean jupiterMoon = "video-jupiter".equals(moon.getName());
      float xMoon = moon.getSize().x;
      float xSize = jupiterMoon? xMoon: xMoon;
      // Jupiter crosses at 23 instead of 33 per unit of dt.
      float speed = jupiterMoon? SPEED_JUPITER:SPEED;

      // Neon and Seattle move left to right, the others right to left
      if (BaseGame.isNeon() || BaseGame.isSeattle()) {
         getEffectVelocity().x = speed;
         // For a width of 177 this starts at x = -88.5, with y also at half the width.
         getEffectPos().set(-xSize / 2f , xSize / 2f);
      } else {
         getEffectVelocity().x = -speed;
         // Mirror start at x = 1088.5 for a width of 177, moving toward negative x.
         getEffectPos().set(xSize / 2f + 1000, xSize / 2f);
      }

      // Countdown is distance over speed: (177 + 1000) / 33 ≈ 35.7, by which time the moon has
      // travelled 1177 and reached the opposite start point.
      setActiveCounter((xSize+1000) / speed);
      setzOrder(0);
   }

   /**
    * Resumes the wrapped video only when its player is prepared and not playing; a missing,
    * unprepared or already playing player is logged instead, with its file path or "-".
    */
   public void restartVideo() {
      if (moon instanceof VideoElement) {
         MediaPlayer mpp = ((VideoElement) moon).getMediaPlayer();

         if (mpp != null && mpp.isPrepared() && !mpp.isPlaying()) {
            mpp.start();
         } else {
            CoreApplication.logMsg(String.format(Locale.ENGLISH,
                  "EffectMoon.restartVideo() name=%s src=%s",
                  getName(),
                  mpp == null ? "-" : mpp.getFilePath()), true);
         }
      }
   }

   private void setActiveCounter(double v) {
      activeCounter = v;
   }

   @Override public void gameStepFadeIn(double dt) {
      super.gameStepFadeIn(dt);
      moon.gameStepFadeIn(dt);
   }

   @Override public void gameStepFadeOut(double dt) {
      super.gameStepFadeOut(dt);
      moon.gameStepFadeOut(dt);
   }

   @Override public void onRemove() {
      moon.onRemove();
   }

   private int color = 0;

   @Override public int getColor() {
      return color;
   }

   @Override public void setColor(int color) {
      this.color = color;
   }

   private PointF effectPos = new PointF(0, 0);

   public PointF getEffectPos() {
      return effectPos;
   }

   private PointF effectVelocity = new PointF(0, 0);

   public PointF getEffectVelocity() {
      return effectVelocity;
   }

   /**
    * Velocity is applied before the countdown, so the last step still moves the moon; y velocity
    * stays zero because restart only sets x.
    */
   @Override public void gameStep(double dt) {
      super.gameStep(dt);
      effectPos.x += effectVelocity.x * dt;
      effectPos.y += effectVelocity.y * dt;

      if (activeCounter > 0) {
         activeCounter -= dt;

         if (activeCounter <= 0) {
            // Clamping to zero keeps later steps out of the removal branch.
            activeCounter = 0;
            BaseGame.scene().backgroundElements.remove(this);
            BaseGame.game().elementMoon = null;
         }
      }
   }

   @Override public void initRendering() {
      super.initRendering();
      moon.initRendering();
   }

   @Override public void render() {
      // The moon's own position is overwritten on every frame, so moving it directly has no
      // lasting effect.
      moon.getPosition().set(effectPos.x, effectPos.y);
      moon.render();
   }

   /**
    * Untextured ball of size 177 whose tint depends on the Neon theme and on dayNight; the
    * dayNight colors carry 0xc0 alpha, the others are opaque.
    */
   public static class TextureMoonElement extends SceneElement {
      public TextureMoonElement(boolean dayNight) {
         setGlElement(new GLBall());

         if (BaseGame.isNeon()) {
            setColor(dayNight ? 0xc0ffe080 : 0xffc0c0ff);
         } else {
            setColor(dayNight ? 0xc0fff030 : 0xffa0a0ff);
         }

         getSize().set(177, 177);
      }
   }

   public static class VideoMoonElement extends VideoElement {
      private boolean dayNight = false;
      /**
       * Static, so the last playback position of the day and night videos outlives each instance
       * and is read when a new one is prepared.
       */
      static int playerPositionDay = 0;
      static int playerPositionNight = 0;

      private void setDayNight(boolean dayNight) {
         this.dayNight = dayNight;
      }

      public VideoMoonElement(boolean dayNight) {
         setDayNight(dayNight);
         // Neon and Seattle use 177 when dayNight is true and 234 otherwise; other themes keep
         // 100, and the Jupiter video later sets 253.
         int size = 100; // default size

         int sSize[] = {234, 177};

         if (BaseGame.isNeon()) {
            size = sSize[dayNight ? 1 : 0];
         }

         if (BaseGame.isSeattle()) {
            size = sSize[dayNight ? 1 : 0];
         }

         getSize().set(size, size);
         setColor(dayNight ? 0xffffff80 : 0xffffffff);
         MediaPlayer mpp = getMediaPlayer();

         mpp.setOnPreparedListener(mpp.new OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer player) {
               super.onPrepared(player);
               float width = mpp.getVideoWidth();
               float height = mpp.getVideoHeight();
               getGlElement().setTargetRectangleAspectRatio(width, height);
               initRendering();

               // start over when the saved position is near the end
               float playerPosition = dayNight ? playerPositionDay : playerPositionNight;
               // Fraction of the video already played, e.g. a saved 58000 of 60000 ms gives 0.967,
               // which rewinds to the start.
               float position = playerPosition / mpp.getDuration();

               if (position > 0.95f) {
                  mpp.seekTo(0);
               }

               // Playback speed control needs API level 23 (M); for Jupiter and the moon phases
               // older devices load separate SLOW files instead.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  mpp.setPlaybackParams(mpp.getPlaybackParams().setSpeed(0.123F));
               }

               mpp.setLooping(true);
               mpp.start();
            }
         });

         // Clearing the flag here limits the Jupiter request to one instance; the name set here is
         // what EffectMoon.restart checks.
         if (videoJupiter) {
            videoJupiter = false;
            setName("video-jupiter");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               loadVideo(MediaManager.Media.VID_JUPITER, null);
            } else {
               loadVideo("data/Neon Jupiter177 SLOW.mp4", DownloadManager.DownloadType.WIFI);
            }

            getSize().set(253, 253);
         } else {
            setName(dayNight ? "video-moon" : "video-sun");

            if (dayNight) {
               loadVideo("data/Neon Solar Spots.mp4", DownloadManager.DownloadType.WIFI);
            } else {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  loadVideo("data/Neon Moon Phases.mp4", DownloadManager.DownloadType.WIFI);
               } else {
                  loadVideo("data/Neon Moon Phases SLOW.mp4", DownloadManager.DownloadType.WIFI);
               }
            }
         }
      }

      /**
       * Saves the position only if the player is playing, into the slot for this instance's
       * dayNight value, then pauses before the base removal.
       */
      @Override public void onRemove() {
         if (getMediaPlayer().isPlaying()) {
            int playerPosition = getMediaPlayer().getCurrentPosition();

            if (dayNight) {
               playerPositionDay = playerPosition;
            } else {
               playerPositionNight = playerPosition;
            }

            getMediaPlayer().pause();
         }

         super.onRemove();
      }

      @Override public void render() {
         super.render();
      }
   }
}
