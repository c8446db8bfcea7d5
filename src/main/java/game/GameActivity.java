/*
 * Sets the game up once on create: it loads the saved level, fills BaseGame's static slots,
 * registers slot 1 as the local player, prepares the controller, shows the menu and starts a frame
 * loop on the main thread. Each frame steps the scene, then the controller, then draws, and
 * reposts itself. Pause and resume flag the state and stop or start videos, and destroy ends the
 * loop before releasing textures. Keys become controller buttons for the current local player,
 * except the start key outside a running game, which starts a new game.
 */
package game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import app.CoreApplication;

import java.util.Locale;

import media.MediaManager;

/**
 * Hosts the game: wires its parts, runs a frame every 16 ms, and turns the keys into the local
 * player's controller buttons.
 */
public class GameActivity extends Activity {

    static final String PREFERENCES = "seattle";
    static final String KEY_GAME_LEVEL = "GAME_LEVEL";
    static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SeattleGameController controller;
    private ControlView controlView;
    private SeattlePlayerInfo localPlayer;
    private long lastFrameTime = 0;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The first frame has no earlier time, so it assumes one period (0.016 s); after that
            // the real gap is used, so a frame arriving 40 ms after the last gets dt 0.04.
            double dt = (lastFrameTime == 0) ? FRAME_MS / 1000.0 : (now - lastFrameTime) / 1000.0;
            lastFrameTime = now;
            try {
                BaseGame.scene().gameStep(dt);
                BaseGame.game().gameStep(dt);
                BaseGame.scene().render();
            } catch (Exception e) {
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "GameActivity.frame() err=%s", e.getMessage()), true);
            }
            // Posted after the work, so the real period is 16 ms plus the time the frame itself
            // took.
            handler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Level 0 is used when nothing has been saved yet.
        BaseGame.GAME_LEVEL = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getInt(KEY_GAME_LEVEL, 0);
        BaseGame.activity = this;
        BaseGame.scene = new GameScene();
        BaseGame.state = new GameState();
        BaseGame.helper = new GameHelper();
        BaseGame.mediaManager = new MediaManager(this);
        controller = new SeattleGameController();
        BaseGame.game = controller;

        localPlayer = new SeattlePlayerInfo(1, null);
        // Slot 1 holds the local player, with no remote device; the keys drive its controller.
        BaseGame.state().getPlayers().put(1, localPlayer);

        // Order matters: string textures are cleared before the scene objects set up their
        // rendering, and reset then empties the foreground.
        controller.init();
        controller.resetTextures();
        controller.addSceneObjects();
        controller.reset();

        controlView = new ControlView(this);
        setContentView(controlView);
        // The first frame runs on a later pass of the main looper, after onCreate has returned.
        handler.post(frame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseGame.state().setGamePaused(false);
        controller.resumeVideos();
    }

    @Override
    protected void onPause() {
        BaseGame.state().setGamePaused(true);
        controller.pauseVideos();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending frame first means no frame runs after the textures are released.
        handler.removeCallbacks(frame);
        controller.deinitTextures();
        super.onDestroy();
    }

    public ControlView getControlView() {
        return controlView;
    }

    /**
     * The keys drive the controller of this local player from now on.
     */
    public void connectToPlayer(ServerPlayerInfo pi) {
        // The cast needs a SeattlePlayerInfo; any other ServerPlayerInfo throws
        // ClassCastException.
        localPlayer = (SeattlePlayerInfo) pi;
    }

    public void saveConfiguration() {
        // commit writes synchronously, and only the level is saved.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
                .putInt(KEY_GAME_LEVEL, BaseGame.GAME_LEVEL)
                .commit();
    }

    /**
     * The game's keys go to the game before the menu's views see them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys with no game button, such as the back key, go through normal dispatch.
        Controller.Button button = toButton(event.getKeyCode());
        if (button == null) {
            return super.dispatchKeyEvent(event);
        }
        // Any action other than down, such as up, counts as a release.
        boolean pressed = event.getAction() == KeyEvent.ACTION_DOWN;
        GameState state = BaseGame.state();
        // FUNC1 pressed during selection or after game over starts a game and never reaches the
        // controller, so its later release removes a button that was never added; setButton then
        // finds no change and leaves the changed flag alone.
        if (pressed && (button == Controller.Button.FUNC1) && (state.isGameSelection() || state.isGameOver())) {
            startGame();
        } else {
            localPlayer.getController().setButton(button, pressed);
        }
        // Every mapped key, whether down or up, is consumed here.
        return true;
    }

    /**
     * RUNNING is set first; reset then clears the foreground, and initPlayers resets each slot's
     * score, health and playing flag.
     */
    private void startGame() {
        CoreApplication.logMsg("GameActivity.startGame()");
        BaseGame.state().setState(GameState.State.RUNNING);
        controller.reset();
        controller.initPlayers();
    }

    /**
     * A and Space give FUNC1, B and Enter give FUNC2, and the d-pad gives the plain arrow buttons,
     * never the centre ones; null means the key is not a game key.
     */
    private static Controller.Button toButton(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return Controller.Button.UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return Controller.Button.DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return Controller.Button.LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return Controller.Button.RIGHT;
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_SPACE:
                return Controller.Button.FUNC1;
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_ENTER:
                return Controller.Button.FUNC2;
            default:
                return null;
        }
    }
}
