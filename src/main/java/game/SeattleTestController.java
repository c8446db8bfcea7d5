package game;

/**
 * Named by a field of SeattleGameController that nothing assigns; it declares what that field's
 * callers call.
 */
public class SeattleTestController {

    /**
     * The bodies are empty, so calls on such a controller have no effect.
     */
    public void pauseGame() {
    }

    public void resumeGame() {
    }

    public void gameOver() {
    }
}
