package media;

import android.media.PlaybackParams;

import app.BaseApplication;
import app.CoreApplication;

import java.io.File;
import java.util.Locale;

public class MediaPlayer extends android.media.MediaPlayer {

    private String filePath = null;
    private boolean prepared = false;
    private boolean error = false;
    private android.media.MediaPlayer.OnPreparedListener preparedListener = null;
    private android.media.MediaPlayer.OnErrorListener errorListener = null;

    /**
     * The player's own listeners stay installed; the ones set from outside are called after the
     * prepared/error flags are updated.
     */
    public MediaPlayer() {
        super();
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                error = true;
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "MediaPlayer.onError(%d, %d) src=%s",
                        what, extra, filePath), true);
                if (errorListener != null) {
                    errorListener.onError(mp, what, extra);
                }
                return true;
            }
        });
    }

    public class OnPreparedListener implements android.media.MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            prepared = true;
        }
    }

    @Override
    public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * A relative path is taken from the app's files dir. A file that cannot be opened leaves the
     * player in error instead of throwing.
     */
    public void load(String path) {
        filePath = path;
        prepared = false;
        try {
            File file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(BaseApplication.instance().getFilesDir(), path);
            }
            setDataSource(file.getPath());
            prepareAsync();
        } catch (Exception e) {
            error = true;
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "MediaPlayer.load(%s) err=%s", path, e.getMessage()), true);
        }
    }

    @Override
    public void reset() {
        super.reset();
        prepared = false;
    }

    /**
     * A player that cannot report its parameters gives the defaults, so they can still be changed
     * and set.
     */
    @Override
    public PlaybackParams getPlaybackParams() {
        PlaybackParams params = super.getPlaybackParams();
        return params == null ? new PlaybackParams() : params;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isError() {
        return error;
    }
}
