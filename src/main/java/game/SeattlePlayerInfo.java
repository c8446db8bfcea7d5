package game;

import android.graphics.Color;

/**
 * Player slot of the Seattle game; its colours come from the pacman palette at full health.
 */
public class SeattlePlayerInfo extends ServerPlayerInfo {

    public SeattlePlayerInfo(int slot, RemoteDevice remote) {
        super(slot, remote);
    }

    public int getPlayerColorValue() {
        // Colour 1 at damage 0, so this value never shows damage.
        return BaseGame.helper().getPacmanColor(getPlayerColor(), 1, 0);
    }

    /**
     * The player colour lightened half way to white, opaque, so the score stands out.
     */
    public int getBubbleColor() {
        int c = getPlayerColorValue();
        // Pure red 255,0,0 becomes 255,127,127.
        return Color.argb(255,
                (Color.red(c) + 255) / 2,
                (Color.green(c) + 255) / 2,
                (Color.blue(c) + 255) / 2);
    }
}
