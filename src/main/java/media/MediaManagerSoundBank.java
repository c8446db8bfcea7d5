package media;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;

import app.CoreApplication;
import game.elements.VideoElement;
import media.MediaManager.Media;

public class MediaManagerSoundBank {
    private final EnumMap<Media, MediaPlayer> players = new EnumMap<>(Media.class);
    // sounds asked to play before their player was prepared
    private final EnumSet<Media> startWhenPrepared = EnumSet.noneOf(Media.class);

    private MediaPlayer getPlayer(final Media media) {
        MediaPlayer player = players.get(media);
        if (player == null) {
            final MediaPlayer mp = new MediaPlayer();
            player = mp;
            players.put(media, player);
            player.load(media.getFileName());
            if (player.isError())
                return player;
            player.setLooping(media.isLooping());
            player.setOnPreparedListener(mp.new OnPreparedListener() {
                @Override
                public void onPrepared(android.media.MediaPlayer p) {
                    super.onPrepared(p);
                    if (startWhenPrepared.remove(media))
                        mp.start();
                }
            });
        }
        return player;
    }

    public void play(Media media) {
        if (media == null || media == Media.NONE)
            return;
        try {
            MediaPlayer player = getPlayer(media);
            if (player.isError())
                return;
            if (!player.isPrepared()) {
                startWhenPrepared.add(media);
                return;
            }
            player.seekTo(0);
            if (!player.isPlaying())
                player.start();
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "MediaManagerSoundBank.play() %s: %s", media, e), true);
        }
    }

    public void pause(Media media) {
        startWhenPrepared.remove(media);
        MediaPlayer player = players.get(media);
        if (player == null || player.isError() || !player.isPrepared())
            return;
        try {
            if (player.isPlaying())
                player.pause();
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "MediaManagerSoundBank.pause() %s: %s", media, e), true);
        }
    }

    void pauseAll() {
        for (Media media : Media.values())
            pause(media);
    }

    public boolean isPlaying(Media media) {
        MediaPlayer player = players.get(media);
        if (player == null || player.isError() || !player.isPrepared())
            return false;
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A video that cannot be loaded gives null.
     */
    public VideoElement videoPlay(Media media) {
        VideoElement ve = new VideoElement();
        ve.loadVideo(media, null);
        if (ve.isError()) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "MediaManagerSoundBank.videoPlay() %s in error", media), true);
            return null;
        }
        ve.start();
        return ve;
    }
}
