package game.elements;

/**
 * A plain rectangle that tints the background; the controller sets its size, position and colour.
 */
public class BackgroundRectangle extends SceneElement {

    public BackgroundRectangle() {
        // GameScene logs this name when drawing the element fails.
        setName("background-rectangle");
    }
}
