package media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import app.CoreApplication;

public class MediaManager {
    public enum Media {
        NONE(null),
        FX_DEATH("data/fx_death.ogg"),
        FX_EXPLODE_1("data/fx_explode_1.ogg"),
        FX_EXPLODE_2("data/fx_explode_2.ogg"),
        FX_EXPLODE_3("data/fx_explode_3.ogg"),
        FX_EXPLODE_4("data/fx_explode_4.ogg"),
        FX_EXPLODE_5("data/fx_explode_5.ogg"),
        FX_LASER_BURST1("data/fx_laser_burst1.ogg"),
        FX_LASER_BURST1S("data/fx_laser_burst1s.ogg"),
        FX_LASER_SHOT3("data/fx_laser_shot3.ogg"),
        FX_PLASMA_BURST1("data/fx_plasma_burst1.ogg"),
        FX_PLASMA_BURST1S("data/fx_plasma_burst1s.ogg"),
        FX_SEATTLE_HIT1("data/fx_seattle_hit1.ogg"),
        FX_SEATTLE_HIT2("data/fx_seattle_hit2.ogg"),
        FX_SEATTLE_HIT3("data/fx_seattle_hit3.ogg"),
        FX_DINO("data/fx_dino.ogg"),
        FX_SPLT("data/fx_splt.ogg"),
        VID_EXPLODE1("data/vid_explode1.mp4"),
        VID_JUPITER("data/Neon Jupiter177.mp4");

        private final String fileName;

        Media(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * The burst sounds loop while fire is held; pause() stops them.
         */
        public boolean isLooping() {
            return this == FX_LASER_BURST1 || this == FX_PLASMA_BURST1;
        }
    }

    // the game's own sounds (hits, deaths of creatures)
    private final MediaManagerSoundBank sounds = new MediaManagerSoundBank();
    private final ArrayList<MediaManagerSoundBank> freeBanks = new ArrayList<>();

    /**
     * The files are resolved against the application's files dir by MediaPlayer.load().
     */
    public MediaManager(Context context) {
        CoreApplication.logMsg(String.format(Locale.ENGLISH, "MediaManager() files in %s", context.getFilesDir()));
    }

    public void play(Media media) {
        sounds.play(media);
    }

    public boolean isPlaying(Media media) {
        return sounds.isPlaying(media);
    }

    public void playDino() {
        play(Media.FX_DINO);
    }

    public void playSplt() {
        play(Media.FX_SPLT);
    }

    /**
     * Each player gets a bank of its own, so its bursts and explosions don't cut off another
     * player's sounds.
     */
    public MediaManagerSoundBank getSoundBank() {
        synchronized (freeBanks) {
            if (!freeBanks.isEmpty())
                return freeBanks.remove(freeBanks.size() - 1);
        }
        return new MediaManagerSoundBank();
    }

    public void returnSoundBank(MediaManagerSoundBank bank) {
        if (bank == null)
            return;
        bank.pauseAll();
        synchronized (freeBanks) {
            if (!freeBanks.contains(bank))
                freeBanks.add(bank);
        }
    }
}
