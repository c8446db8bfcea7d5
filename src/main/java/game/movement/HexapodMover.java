package game.movement;

import android.util.SparseArray;

import app.CoreApplication;

import game.GameStepObject;
import game.elements.HexapodCreature;
import game.elements.ManipulatedObject;
import game.graphics.ITextureSegment;

import java.util.Locale;

/**
 * Moves the six legs of a hexapod after its body. A leg whose foot target has fallen out of its
 * range around the foot's resting point steps: the target goes ahead of the body in the direction
 * it moves. The legs step in two tripods (even and odd legs): a leg waits while the other tripod
 * is in the air, unless the body drags its foot at the end of its reach. While feet lag
 * behind their resting points, the slow factor holds the body back.
 */
public class HexapodMover implements ManipulatedObject, GameStepObject {
    // Leg layout in body sizes, with the body axis along y: hip and resting foot offsets. Legs 0-2
    // are on the left and 3-5 on the right, each side from front to rear.
    private static final float HIP_X = 0.1f;
    private static final float HIP_Y = 0.18f;
    private static final float REST_X = 0.45f;
    private static final float REST_Y = 0.4f;
    private static final int LEG_COUNT = 6;

    private final HexapodCreature creature;
    private final SparseArray<HexapodMoverLeg> legs;
    private float size;
    private float speed;
    private float direction;
    private boolean moved;
    private int gameStepPrio;

    public HexapodMover(HexapodCreature creature) {
        this.creature = creature;
        this.legs = new SparseArray<>();
        this.speed = 0;
        this.direction = 0;
        this.moved = false;
        // A lower priority runs earlier in SceneElement's list; addGameStepObject replaces this
        // value with its own.
        this.gameStepPrio = -3;
        updateSize();
        for (int i = 0; i < LEG_COUNT; i++) {
            // Legs 0-2 have side -1 and legs 3-5 side +1; i % 3 gives rows -1, 0, 1. Leg 4, for
            // example, has its hip at (0.1, 0) and its rest at (0.45, 0).
            float side = (i < 3) ? -1 : 1;
            float row = (i % 3) - 1;
            this.legs.put(i, new HexapodMoverLeg(this, side * HIP_X, row * HIP_Y, side * REST_X, row * REST_Y));
        }
    }

    HexapodCreature getCreature() { return this.creature; }
    float getSize() { return this.size; }
    public SparseArray<HexapodMoverLeg> getLegs() { return this.legs; }
    public void setSpeed(float speed) { this.speed = speed; }

    public void defineLeg(int index, ITextureSegment segment) {
        // SparseArray.get returns null for an unknown key, so the index must be 0 to 5.
        this.legs.get(index).setSegment(segment);
    }

    /**
     * Takes the body's graphic size; before one is set the size of the creature's type is used.
     */
    public void updateSize() {
        this.size = this.creature.getSize().x;
        // A size of 1 or less counts as unset; SceneElement's size starts at (1, 1).
        if (this.size <= 1) this.size = this.creature.getType().getSize();
        // Only the anchors follow the new size; each leg's range and reach change only when its
        // updateParentSize runs.
        initialUpdate();
    }

    /**
     * Places the hips and resting points on the body as it stands now.
     */
    public void initialUpdate() {
        for (int i = 0; i < this.legs.size(); i++) {
            this.legs.valueAt(i).updateAnchors();
        }
    }

    /**
     * Puts every foot on its resting point.
     */
    public void setZeroPosition() {
        initialUpdate();
        for (int i = 0; i < this.legs.size(); i++) {
            this.legs.valueAt(i).setFootToRest();
        }
    }

    @Override
    public int getGameStepPrio() { return this.gameStepPrio; }

    @Override
    public void setGameStepPrio(int prio) { this.gameStepPrio = prio; }

    @Override
    public float getDirection() { return this.direction; }

    /**
     * The body's mover calls this in a step where the body moves.
     */
    @Override
    public void updateManipulatedPosition(float angle) {
        // The angle is in degrees, as used by Math.toRadians in gameStep.
        this.direction = angle;
        this.moved = true;
    }

    /**
     * The largest lag of a foot behind its resting point, in leg ranges; above 1 it slows the body.
     */
    @Override
    public float getSlowFactor() {
        float slowFactor = 0;
        for (int i = 0; i < this.legs.size(); i++) {
            // A foot 33 from its rest with a range of 22 gives 1.5.
            slowFactor = Math.max(slowFactor, this.legs.valueAt(i).getLag());
        }
        return slowFactor;
    }

    @Override
    public void gameStep(double deltaTime) {
        try {
            // Anchors follow the body as it stands now, before any leg decides to step.
            initialUpdate();
            double radians = Math.toRadians(this.direction);
            // With no move reported in this step, a stepping leg aims at its resting point.
            float aheadX = this.moved ? (float) Math.cos(radians) : 0;
            float aheadY = this.moved ? (float) Math.sin(radians) : 0;
            for (int i = 0; i < this.legs.size(); i++) {
                HexapodMoverLeg leg = this.legs.valueAt(i);
                // A leg that starts a step is in the air for the legs after it in this loop, so
                // one pass cannot lift both tripods unless a foot is dragged.
                if (leg.isOutOfRange() && (!isOtherTripodInAir(i) || leg.isDragged())) {
                    leg.step(aheadX, aheadY);
                }
            }
            // A direction counts only for the step in which the body's mover reported it.
            this.moved = false;
        }
        catch (Exception ex) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "HexapodMover.gameStep() err=%s", ex.getMessage()), true);
        }
    }

    private boolean isOtherTripodInAir(int index) {
        for (int i = 0; i < this.legs.size(); i++) {
            // The tripods are legs 0, 2, 4 and legs 1, 3, 5. isInAir may clear a leg's stepping
            // flag as it is asked.
            if ((i % 2 != index % 2) && this.legs.valueAt(i).isInAir()) return true;
        }
        return false;
    }
}
