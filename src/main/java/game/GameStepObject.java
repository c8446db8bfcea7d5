/*
 * Contract for objects stepped each frame by an elapsed time, with an integer priority that can be
 * read and set.
 */
package game;

public interface GameStepObject {

    void gameStep(double dt);

    int getGameStepPrio();

    void setGameStepPrio(int prio);
}
