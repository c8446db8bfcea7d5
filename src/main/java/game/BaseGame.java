/*
 * Static registry of the game's parts, which GameActivity.onCreate fills in before anything else
 * runs, so each accessor returns null until that has happened; GAME_LEVEL is loaded from the
 * preferences there too.
 */
package game;

import media.MediaManager;

/**
 * Where the parts of the running game are found; GameActivity puts them here.
 */
public class BaseGame {

    public static int GAME_LEVEL = 0;

    static GameActivity activity;
    static GameController game;
    static GameScene scene;
    static GameState state;
    static GameHelper helper;
    static MediaManager mediaManager;

    public static GameActivity activity() {
        return activity;
    }

    public static GameController game() {
        return game;
    }

    public static GameScene scene() {
        return scene;
    }

    public static GameState state() {
        return state;
    }

    public static GameHelper helper() {
        return helper;
    }

    public static MediaManager mediaManager() {
        return mediaManager;
    }

    /**
     * Fixed flags: isNeon always returns false and isSeattle always returns true.
     */
    public static boolean isNeon() {
        return false;
    }

    public static boolean isSeattle() {
        return true;
    }
}
