/*
 * Holds the game phase, which starts in SELECTION, a paused flag, the player slots keyed by number
 * and a separate list of server players. The list grows only through addPlayerToList, which skips
 * duplicates, and it is the list the end-of-game check and the nearest-player search walk.
 * killMatrix reaches the Seattle controller through SeattleGame's cast.
 */
package game;

import android.graphics.PointF;
import android.util.SparseArray;

import game.elements.player.Player;
import game.geometry.Calculate;

import java.util.ArrayList;
import java.util.List;

public class GameState {

    public enum State {
        SELECTION,
        RUNNING,
        GAME_OVER
    }

    private State state = State.SELECTION;
    private boolean paused = false;
    private final SparseArray<PlayerInfo> players = new SparseArray<>();
    private final List<ServerPlayerInfo> playerList = new ArrayList<>();

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isGameSelection() {
        return state == State.SELECTION;
    }

    public boolean isGameRunning() {
        return state == State.RUNNING;
    }

    /**
     * Same test as isGameRunning: only RUNNING counts as active.
     */
    public boolean isGameActive() {
        return state == State.RUNNING;
    }

    public boolean isGameOver() {
        return state == State.GAME_OVER;
    }

    public boolean isGamePaused() {
        return paused;
    }

    public void setGamePaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Slots 1 to 8; the map is also the lock for rebuilding the player list.
     */
    public SparseArray<PlayerInfo> getPlayers() {
        return players;
    }

    public List<ServerPlayerInfo> getPlayerList() {
        return playerList;
    }

    public void addPlayerToList(ServerPlayerInfo pi) {
        // The same player object is added only once.
        if (!playerList.contains(pi)) {
            playerList.add(pi);
        }
    }

    /**
     * The nearest player that plays and is alive, or null when there is none.
     */
    public Player getNearestPlayer(PointF pos) {
        Player nearest = null;
        double minDist = Double.MAX_VALUE;
        for (ServerPlayerInfo pi : playerList) {
            Player player = pi.getPlayer();
            // Slots with no Player, not playing or not alive are skipped, so null comes back when
            // the list is empty or every entry is skipped.
            if ((player == null) || !pi.isPlaying() || !player.playerAlive) {
                continue;
            }
            double dist = Calculate.distance(pos, player.getPosition());
            // Strict less-than keeps the earlier player in the list on a tie.
            if (dist < minDist) {
                minDist = dist;
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * The current matrix is removed and its creatures leave.
     */
    public void killMatrix() {
        // Acts only when a matrix exists, so a second call does nothing.
        if (SeattleGame.game().getCreatureMatrix() != null) {
            SeattleGame.game().removeCreatureMatrix();
        }
    }
}
