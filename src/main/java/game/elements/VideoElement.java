/*
 * Plays a video through a MediaPlayer while living in the scene. start records the wish to play
 * and starts the player if it is already prepared; otherwise gameStep starts it on the first step
 * after preparation, unless the player reports an error. pause and removal from the set clear both
 * the wish and a pending start.
 */
package game.elements;

import app.CoreApplication;

import java.util.Locale;

import media.DownloadManager;
import media.MediaManager;
import media.MediaPlayer;

public class VideoElement extends SceneElement {

    private final MediaPlayer mediaPlayer;
    private boolean playing = false;
    private boolean startPending = false;

    public VideoElement() {
        setName("video");
        mediaPlayer = new MediaPlayer();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * The download type is only a hint; the file is expected under the app's files dir.
     */
    public void loadVideo(String path, DownloadManager.DownloadType downloadType) {
        mediaPlayer.load(path);
    }

    public void loadVideo(MediaManager.Media media, DownloadManager.DownloadType downloadType) {
        loadVideo(media.getFileName(), downloadType);
    }

    /**
     * isPlaying() reports this wish, so a video that is still preparing already counts as playing.
     */
    public void start() {
        // Set before the prepared check, so isPlaying is true even when the start is deferred.
        playing = true;
        if (mediaPlayer.isPrepared()) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else {
            // The actual start happens in gameStep, which polls isPrepared every step.
            startWhenNotPrepared();
        }
    }

    public void startWhenNotPrepared() {
        startPending = true;
    }

    public void pause() {
        playing = false;
        // Clearing the pending flag keeps gameStep from starting a video that was paused before it
        // finished preparing.
        startPending = false;
        if (mediaPlayer.isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isError() {
        return mediaPlayer.isError();
    }

    public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void gameStep(double dt) {
        // The base step runs first, so fades and step objects continue even if starting the player
        // throws.
        super.gameStep(dt);
        try {
            if (startPending && mediaPlayer.isPrepared()) {
                // The flag is cleared before the error check, so a player that prepared with an
                // error is not retried on later steps.
                startPending = false;
                if (!mediaPlayer.isError()) {
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "VideoElement.gameStep() %s err=%s",
                    getName(), e.getMessage()), true);
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Removing the element from its set also stops playback.
        pause();
    }
}
