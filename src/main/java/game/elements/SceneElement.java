/*
 * Holds the placement and look of a drawable element and copies them onto its GLTexture when
 * rendered. Each gameStep runs the attached step objects in priority order, advances a
 * decelerating spin, then fades in, then calls gameStepOperate for subclasses, then fades out. The
 * final opacity is alpha times fadeAlpha. When a fade-out reaches zero, the element removes itself
 * from its container set.
 */
package game.elements;

import android.graphics.PointF;

import display.gl.GLTexture;

import game.GameStepObject;

import java.util.ArrayList;

/**
 * An element of the scene: position, size, rotation, colour and fading, drawn through its GL
 * element. It fades in on elementEnter, operates every step and, after elementLeave has faded it
 * out, removes itself from its set.
 */
public class SceneElement extends Element {

    public boolean visible = true;

    /**
     * getPosition and getSize hand out these points themselves, so a caller that changes them
     * moves or resizes the element directly.
     */
    private final PointF position = new PointF();
    private final PointF size = new PointF(1, 1);
    private float rotation = 0;
    private float rotationSpeed = 0;
    private float rotationDeceleration = 0;
    private boolean flipX = false;
    private boolean flipY = false;
    private int color = 0xFFFFFFFF;
    private float alpha = 1;
    private float fadeAlpha = 1;
    private double fadeInTime = 0;
    private double fadeOutTime = 0;
    private boolean entering = false;
    private boolean leaving = false;
    private GLTexture glElement = new GLTexture();
    /**
     * Kept sorted by priority; addGameStepObject is where the order is kept.
     */
    private final ArrayList<GameStepObject> gameStepObjects = new ArrayList<>();

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF p) {
        position.set(p);
    }

    public PointF getSize() {
        return size;
    }

    public void setSize(PointF s) {
        size.set(s);
    }

    public PointF getAdaptSize() {
        return size;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        // A fixed angle also stops any spin started by the three-argument overload.
        rotationSpeed = 0;
    }

    /**
     * Starts a spin at the given speed in degrees per second, slowed by the deceleration each
     * second until it stops.
     */
    public void setRotation(float rotation, float speed, float deceleration) {
        this.rotation = rotation;
        rotationSpeed = speed;
        // The sign of speed sets the spin direction; the deceleration is stored as a magnitude, so
        // a negative value slows the spin as well.
        rotationDeceleration = Math.abs(deceleration);
    }

    public boolean isRotating() {
        return rotationSpeed != 0;
    }

    public float getRenderRotation() {
        return getRotation();
    }

    public boolean getFlipX() {
        return flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getFadeAlpha() {
        return fadeAlpha;
    }

    public void setFadeAlpha(float fadeAlpha) {
        this.fadeAlpha = fadeAlpha;
    }

    public GLTexture getGlElement() {
        return glElement;
    }

    public void setGlElement(GLTexture glElement) {
        this.glElement = glElement;
    }

    public String getGlName() {
        return glElement == null ? "-" : glElement.getName();
    }

    /**
     * Objects are stepped in priority order, the lowest first.
     */
    public void addGameStepObject(GameStepObject object, int prio) {
        object.setGameStepPrio(prio);
        int i = 0;
        // The loop walks past every entry with a priority up to prio, so equal priorities keep
        // their insertion order. For example, adding prio 0 to [-3, 0, 0, 5] inserts at index 3.
        while (i < gameStepObjects.size() && gameStepObjects.get(i).getGameStepPrio() <= prio) {
            i++;
        }
        gameStepObjects.add(i, object);
    }

    public void initRendering() {
    }

    public void deinitRendering() {
    }

    public void elementEnter(double time) {
        // Clearing leaving lets an element that is fading out be brought back; the fade then
        // restarts from fully transparent.
        leaving = false;
        entering = true;
        fadeInTime = time;
        setFadeAlpha(0);
    }

    public void elementLeave(double time) {
        entering = false;
        leaving = true;
        // fadeAlpha is left as it is, so the fade continues from the current value. At 0.5 with a
        // time of 1, it ends after 0.5 seconds.
        fadeOutTime = time;
    }

    public boolean isLeaving() {
        return leaving;
    }

    @Override
    public void gameStep(double dt) {
        for (GameStepObject object : gameStepObjects) {
            object.gameStep(dt);
        }
        if (rotationSpeed != 0) {
            rotation += rotationSpeed * dt;
            if (rotationDeceleration > 0) {
                // The speed's magnitude shrinks toward zero and the sign is put back, so the spin
                // stops instead of reversing. For example, speed -90, deceleration 30 and dt 1
                // give -60.
                float slower = Math.abs(rotationSpeed) - (float) (rotationDeceleration * dt);
                rotationSpeed = slower <= 0 ? 0 : Math.signum(rotationSpeed) * slower;
            }
        }
        if (entering) {
            gameStepFadeIn(dt);
        }
        gameStepOperate(dt);
        if (leaving) {
            gameStepFadeOut(dt);
        }
    }

    public void gameStepFadeIn(double dt) {
        // A non-positive time completes the fade in one step. Otherwise each step adds dt/time: a
        // time of 0.5 and dt of 0.1 reach 1 in five steps.
        float a = fadeInTime <= 0 ? 1 : getFadeAlpha() + (float) (dt / fadeInTime);
        if (a >= 1) {
            a = 1;
            entering = false;
        }
        setFadeAlpha(a);
    }

    public void gameStepOperate(double dt) {
    }

    /**
     * When the element has faded out, it leaves its set.
     */
    public void gameStepFadeOut(double dt) {
        // A non-positive time drops the alpha to 0 at once and so removes the element in this
        // step.
        float a = fadeOutTime <= 0 ? 0 : getFadeAlpha() - (float) (dt / fadeOutTime);
        if (a <= 0) {
            a = 0;
            leaving = false;
            if (getElementContainer() != null) {
                // The zero alpha is still stored after removal, so a removed element keeps
                // fadeAlpha 0.
                getElementContainer().remove(this);
            }
        }
        setFadeAlpha(a);
    }

    public void render() {
        if (!visible || glElement == null) {
            return;
        }
        glElement.setPosition(position.x, position.y);
        // A flip is drawn as a negative scale on that axis.
        glElement.setScale(flipX ? -size.x : size.x, flipY ? -size.y : size.y);
        glElement.setRotation(getRenderRotation());
        glElement.setColor(getColor());
        // An element fading in or out combines its own alpha with the fade.
        glElement.setAlpha(getAlpha() * getFadeAlpha());
        glElement.render();
    }
}
