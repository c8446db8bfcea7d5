package game.elements.player;

import app.CoreApplication;

import game.Controller;
import game.PlayerInfo;
import game.RemoteDevice;
import game.elements.DamageElement;
import game.elements.Sprite;

import java.util.Locale;

/**
 * A player's sprite: reads its controller, keeps its lives and reports its score to its remote
 * device, if it has one.
 */
public class Player extends Sprite {

    public static final int LIVES = 3;

    public boolean playerAlive = true;
    public int playerColor = 0;

    private final PlayerInfo playerInfo;
    private final RemoteDevice device;
    /**
     * Every player starts with LIVES, which is 3.
     */
    private int lives = LIVES;
    private float controllerDirection = 0f;

    public Player(PlayerInfo playerInfo, RemoteDevice device) {
        this.playerInfo = playerInfo;
        this.device = device;
        setName("player");
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    /**
     * Called from gameStep while the controller is marked as changed; the override clears the mark
     * once it has used the input.
     */
    public void controllerChanged() {
    }

    public void setControllerDirection(float direction) {
        controllerDirection = direction;
    }

    public void initGraphic() {
        visible = true;
        CoreApplication.logMsg(String.format(Locale.ENGLISH, "Player.initGraphic() %s color=%d", getName(), playerColor));
    }

    public void damage(DamageElement damageElement) {
    }

    /**
     * With lives left the player comes back, the last one ends it.
     */
    public void lostLife() {
        // With 3 lives, the first two losses reincarnate the player and the third calls die.
        lives--;
        CoreApplication.logMsg(String.format(Locale.ENGLISH, "Player.lostLife() %s lives=%d", getName(), lives));
        if (lives > 0) {
            reincarnate();
        } else {
            die();
        }
    }

    public void reincarnate() {
    }

    public void die() {
        // Only the flag changes here; the sprite is neither hidden nor removed.
        playerAlive = false;
        CoreApplication.logMsg(String.format(Locale.ENGLISH, "Player.die() %s score=%d", getName(), playerInfo.getScore()));
    }

    public void sendScore() {
        // Without a remote device nothing is sent.
        if (device != null) {
            device.sendScore(playerInfo.getScore());
        }
    }

    @Override
    public void gameStep(double dt) {
        try {
            Controller controller = playerInfo.getController();
            // Input is handled before super.gameStep, so the sprite steps with what
            // controllerChanged has set.
            if (controller != null && controller.isChanged()) {
                controllerChanged();
            }
        } catch (Exception e) {
            // An error in input handling is logged and the sprite still takes its step.
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "Player.gameStep() %s err=%s", getName(), e.getMessage()), true);
        }
        super.gameStep(dt);
    }
}
