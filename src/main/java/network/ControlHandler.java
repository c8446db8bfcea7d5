package network;

/**
 * Talks to the players' remote devices; here only the states a player is told about.
 */
public class ControlHandler {

    public enum PlayerState {
        PLAYING
    }
}
