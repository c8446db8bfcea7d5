/*
 * Base game controller: it sets up and tears down scene rendering, clears the foreground, puts a
 * sky body in the background and watches for the end of a running game. On each frame gameStep
 * creates a moon when none is held; while the game runs with players listed, it switches to
 * GAME_OVER once no listed player has a living Player. It reaches scene and state only through
 * BaseGame's accessors, so those must be set first. The menu, video and game-over hooks do nothing
 * here.
 */
package game;

import android.graphics.RectF;
import android.util.SparseArray;

import app.CoreApplication;

import game.elements.EffectMoon;
import game.elements.Element;
import game.elements.ElementSet;
import game.elements.SceneElement;
import game.elements.player.Player;

import java.util.ArrayList;

import network.ControlHandler;

public class GameController {

    public EffectMoon elementMoon = null;
    Object spriteFactory = null;
    /**
     * Fixed at 1000 wide by GameHelper.GAME_HEIGHT high, read once when the controller is built.
     */
    private final RectF gameArea = new RectF(0, 0, 1000, GameHelper.GAME_HEIGHT);

    public void init() {
        CoreApplication.logMsg("GameController.init()");
    }

    /**
     * Everything in the foreground leaves the scene at once.
     */
    public void reset() {
        // Walks a copy because each removal changes the set's own element list.
        for (Element element : new ArrayList<>(BaseGame.scene().elements.getElements())) {
            BaseGame.scene().removeElement(element);
        }
    }

    /**
     * Textures made for an earlier GL context are no longer valid.
     */
    void resetTextures() {
        BaseGame.helper().clearStringTextures();
    }

    public void deinitTextures() {
        for (SceneElement element : sceneElements()) {
            element.deinitRendering();
        }
    }

    void addSceneObjects() {
        for (SceneElement element : sceneElements()) {
            element.initRendering();
        }
    }

    private ArrayList<SceneElement> sceneElements() {
        ArrayList<SceneElement> list = new ArrayList<>();
        // Background elements come first, then foreground, so rendering is set up and torn down in
        // that order; entries that are not SceneElements are skipped.
        for (ElementSet set : new ElementSet[] {BaseGame.scene().backgroundElements, BaseGame.scene().elements}) {
            for (Element element : set.getElements()) {
                if (element instanceof SceneElement) {
                    list.add((SceneElement) element);
                }
            }
        }
        return list;
    }

    public RectF getGameArea() {
        return gameArea;
    }

    public void addRenderingElement(SceneElement element) {
        BaseGame.scene().addElement(element);
    }

    public void removeRenderingElement(SceneElement element) {
        BaseGame.scene().removeElement(element);
    }

    public void addBackgroundElement(SceneElement element) {
        BaseGame.scene().backgroundElements.add(element);
    }

    /**
     * The moon, sun or Jupiter crosses the sky once; a video moon that can't be had is drawn as a
     * ball.
     */
    public void createMoonEffect() {
        boolean dayNight = SeattleSpriteFactory.getDayNight();
        EffectMoon effect = new EffectMoon();
        EffectMoon.VideoMoonElement videoMoon = new EffectMoon.VideoMoonElement(dayNight);
        // The video moon is built first and kept only if it reports no error; otherwise a texture
        // moon with the same day/night flag is used.
        if (videoMoon.isError()) {
            effect.setMoon(new EffectMoon.TextureMoonElement(dayNight));
        } else {
            effect.setMoon(videoMoon);
        }
        effect.initRendering();
        effect.elementEnter(3.0);
        addBackgroundElement(effect);
        // Kept so that gameStep makes no new moon while this field is set.
        elementMoon = effect;
    }

    /**
     * A new game starts every slot's player afresh.
     */
    public void initPlayers() {
        SparseArray<PlayerInfo> players = BaseGame.state().getPlayers();
        // The map is the lock also used while the player list is rebuilt, so resetting does not
        // overlap a rebuild.
        synchronized (players) {
            for (int i = 0; i < players.size(); i++) {
                players.valueAt(i).reset();
            }
        }
    }

    public void informPlayers(ControlHandler.PlayerState playerState) {
        // Only players in the list are told, and setState passes the state on only when a remote
        // device is present.
        for (ServerPlayerInfo pi : BaseGame.state().getPlayerList()) {
            pi.setState(playerState);
        }
    }

    public void processMenuFunction(String action) {
    }

    void pauseVideos() {
    }

    void resumeVideos() {
    }

    void gameOver() {
    }

    /**
     * The moon is made again once the last one has gone; a running game is over when none of its
     * players is alive.
     */
    public void gameStep(double dt) {
        // While elementMoon is null, every frame tries to create a moon.
        if (elementMoon == null) {
            createMoonEffect();
        }
        GameState state = BaseGame.state();
        // An empty list never ends the game, so a running game with no listed players keeps
        // running.
        if (state.isGameRunning() && !state.getPlayerList().isEmpty()) {
            for (ServerPlayerInfo pi : state.getPlayerList()) {
                Player player = pi.getPlayer();
                if ((player != null) && player.playerAlive) {
                    // One living player is enough to keep the game running.
                    return;
                }
            }
            CoreApplication.logMsg("GameController.gameStep() game over");
            // The state changes before the gameOver hook runs, so the hook sees GAME_OVER, and
            // later frames skip this check because the game no longer runs.
            state.setState(GameState.State.GAME_OVER);
            gameOver();
        }
    }
}
