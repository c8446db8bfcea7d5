package game;

import game.elements.player.Player;

import network.ControlHandler;

/**
 * A player slot as the game server sees it: local (no remote device) or played from a phone.
 */
public class ServerPlayerInfo extends PlayerInfo {

    private final RemoteDevice remote;
    /**
     * Null until a Player is set; readers check for null.
     */
    private Player player = null;
    private boolean playing = false;

    public ServerPlayerInfo(int slot, RemoteDevice remote) {
        super(slot);
        this.remote = remote;
    }

    public RemoteDevice getRemote() {
        return remote;
    }

    public boolean isLocal() {
        return remote == null;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * The palette index: slot 1 gets colour 0.
     */
    public int getPlayerColor() {
        // Slot 8 gives 7; slot 0 would give -1, which getPacmanColor turns into colour 1.
        return getSlot() - 1;
    }

    public void setState(ControlHandler.PlayerState state) {
        // Local players have no remote, so a state sent to them is dropped.
        if (remote != null) {
            remote.setState(state);
        }
    }

    @Override
    public void reset() {
        // Also ends playing, but the Player object is kept.
        super.reset();
        playing = false;
    }
}
