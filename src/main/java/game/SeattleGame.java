/*
 * game() returns the registered controller cast to SeattleGameController.
 */
package game;

public class SeattleGame extends BaseGame {

    public static SeattleGameController game() {
        return (SeattleGameController) game;
    }
}
