package game;

import android.os.SystemClock;

import app.CoreApplication;

import game.elements.Element;
import game.elements.ElementSet;
import game.elements.SceneElement;

import java.util.Locale;

/**
 * The background set is stepped and drawn under the foreground set.
 */
public class GameScene {

    /**
     * One frame's budget, the same 16 ms at which the activity posts frames.
     */
    static final long FRAME_TIME_MS = 16;

    public ElementSet backgroundElements = new ElementSet("background");
    public ElementSet elements = new ElementSet("elements");

    /**
     * Set when the step starts, so the time measured in render covers both the step and the
     * drawing.
     */
    private long frameStart = 0;
    private boolean frameTimeExceeded = false;

    public void addElement(Element element) {
        elements.add(element);
    }

    /**
     * The element's own set removes it; an element in no set is left alone.
     */
    public void removeElement(Element element) {
        if ((element != null) && (element.getElementContainer() != null)) {
            element.getElementContainer().remove(element);
        }
    }

    public boolean isFrameTimeExceeded() {
        return frameTimeExceeded;
    }

    public void gameStep(double dt) {
        frameStart = SystemClock.uptimeMillis();
        backgroundElements.gameStep(dt);
        elements.gameStep(dt);
    }

    /**
     * A frame whose step and drawing took longer than a frame should marks the time as exceeded.
     */
    public void render() {
        render(backgroundElements);
        render(elements);
        // Measured from the latest gameStep; a render without a step counts from the earlier one.
        frameTimeExceeded = SystemClock.uptimeMillis() - frameStart > FRAME_TIME_MS;
    }

    private void render(ElementSet set) {
        // The list stays locked for the whole draw; code that locks the same list waits until the
        // set is drawn.
        synchronized (set.getElements()) {
            for (Element element : set.getElements()) {
                if (element instanceof SceneElement) {
                    // A failing element is logged by name and skipped; the rest of the set is
                    // still drawn.
                    try {
                        ((SceneElement) element).render();
                    } catch (Exception e) {
                        CoreApplication.logMsg(String.format(Locale.ENGLISH, "GameScene.render() %s err=%s",
                                element.getName(), e.getMessage()), true);
                    }
                }
            }
        }
    }
}
