package game;

/**
 * What the game keeps about a player slot across games: its controller, health and score.
 */
public class PlayerInfo {

    /**
     * The health every game starts with.
     */
    private static final float FULL_HEALTH = 100;

    /**
     * Slot numbers start at 1; the palette index is derived as slot minus 1.
     */
    private final int slot;
    private final Controller controller = new Controller();
    private float health = FULL_HEALTH;
    private int score = 0;

    public PlayerInfo(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    public Controller getController() {
        return controller;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public int getScore() {
        return score;
    }

    /**
     * Adds to the score; only reset sets it back to 0.
     */
    public void addScore(int score) {
        this.score += score;
    }

    /**
     * A new game starts with no score and full health.
     */
    public void reset() {
        // The controller keeps its buttons and its flag across a reset.
        score = 0;
        health = FULL_HEALTH;
    }
}
