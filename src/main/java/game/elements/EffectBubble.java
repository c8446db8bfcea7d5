/*
 * Shows a short-lived floating text that climbs at 60 units per second. Each unpaused step ages
 * it, moves its position up, and drags the text position and bitmap texture along. After 0.6
 * seconds it starts a 0.6-second fade through elementLeave. Over that 1.2 seconds it rises about
 * 72 units.
 */
package game.elements;

import android.graphics.PointF;

import app.CoreApplication;

import game.BaseGame;

import java.util.Locale;

/**
 * A floating text, such as a score: it rises from where it was made, fades out and leaves.
 */
public class EffectBubble extends TextElement {

    private static final float RISE_SPEED = 60f;
    private static final double SHOW_TIME = 0.6;
    private static final double FADE_TIME = 0.6;

    private double age = 0;

    public EffectBubble(PointF pos, int textColor) {
        super(pos, textColor);
        setName("bubble");
        // A null position leaves whatever position the superclass constructor set; setPosition
        // copies the point's values.
        if (pos != null) {
            setPosition(pos);
        }
        setzOrder(10);
    }

    @Override
    public void gameStep(double dt) {
        try {
            super.gameStep(dt);
            // The superclass step runs first, so it still gets each call while the game is paused,
            // but the bubble neither ages nor rises.
            if (BaseGame.state().isGamePaused()) {
                return;
            }
            age += dt;
            // Screen y grows downward, so rising lowers y.
            getPosition().y -= RISE_SPEED * dt;
            PointF textPos = getTextPos();
            if (textPos != null) {
                // The text position is overwritten with the element's position each step, so the
                // text and its texture follow the rise.
                textPos.set(getPosition());
                if (getBitmapTexture() != null) {
                    getBitmapTexture().setPosition(textPos.x, textPos.y);
                }
            }
            // The isLeaving check means elementLeave is called only in the first step past 0.6
            // seconds.
            if (age > SHOW_TIME && !isLeaving()) {
                elementLeave(FADE_TIME);
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "EffectBubble.gameStep() err=%s", e.getMessage()), true);
        }
    }
}
