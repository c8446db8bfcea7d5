// Stand-in for a player's phone used as a remote controller: its name/address, whether its connection is up, and what the game sends to it (score, state), which it just keeps.
package game;

import network.ControlHandler;

public class RemoteDevice {

    private final String name;
    private final String address;
    private boolean connected = false;
    private int score = 0;
    private ControlHandler.PlayerState state = null;

    public RemoteDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getInfoString() {
        return name + " " + address;
    }

    public void sendScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setState(ControlHandler.PlayerState state) {
        this.state = state;
    }

    public ControlHandler.PlayerState getState() {
        return state;
    }
}
