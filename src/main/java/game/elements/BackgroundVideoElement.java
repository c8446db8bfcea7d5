package game.elements;

import game.GameHelper;

import media.DownloadManager;

/**
 * A looping video over the whole game area. The action set by setAfterEnd runs once the element
 * has been removed, i.e. when its leave has ended.
 */
public class BackgroundVideoElement extends VideoElement {

    private Runnable afterEnd = null;

    public BackgroundVideoElement(String srcVideo) {
        setName("bg-video " + srcVideo);
        // Covers the whole 1000 by GAME_HEIGHT area, centred at 500, 300 with the default height.
        getSize().set(1000, GameHelper.GAME_HEIGHT);
        getPosition().set(1000 / 2f, GameHelper.GAME_HEIGHT / 2f);
        getGlElement().setScale(1000, GameHelper.GAME_HEIGHT);
        // Registered before loadVideo, so the prepare callback can't come before the listener is
        // in place.
        getMediaPlayer().setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        loadVideo(srcVideo, DownloadManager.DownloadType.NO_DOWNLOAD);
    }

    public void setAfterEnd(Runnable afterEnd) {
        this.afterEnd = afterEnd;
    }

    @Override
    public void onRemove() {
        // The parent's removal runs first; afterEnd then runs once for every removal.
        super.onRemove();
        if (afterEnd != null) {
            afterEnd.run();
        }
    }
}
