/*
 * Moves a shared PointF position toward a settable target once per game step. Each step first
 * advances an internal futurePosition along the straight line to the target, at a speed boosted by
 * distance and divided by a factor that follows the strongest slow factor among the attached
 * ManipulatedObjects. It then eases the caller's position a fixed fraction toward futurePosition.
 * Attached objects also receive the heading in degrees. setTarget must be called before the first
 * active step, because target starts null and a step without it ends in the logged exception path.
 */
package game.movement;

import android.graphics.PointF;

import app.CoreApplication;

import game.BaseGame;
import game.GameStepObject;
import game.elements.ManipulatedObject;
import game.geometry.Calculate;

import java.util.ArrayList;
import java.util.Locale;

public class TargetMover implements GameStepObject {
    /**
     * Point the mover heads for this step; position trails it through the blend at the end of
     * gameStep.
     */
    private final PointF futurePosition;

    private PointF target;
    private float speed;
    private final ArrayList<ManipulatedObject> manipulatedObjects;
    /**
     * Divisor applied to speed; it starts at 1 and only moves toward squared slow factors that are
     * at least 1, so it never drops below 1.
     */
    private float inertialSlowFactor;
    private double speedupMin;
    private double speedupRange;
    private double speedupFactor;
    private float direction;

    private PointF position;
    private int gameStepPrio;
    private boolean active;

    public TargetMover(PointF position) {
        this.futurePosition = new PointF();
        this.target = null;
        this.speed = 0;
        this.manipulatedObjects = new ArrayList<>();
        this.inertialSlowFactor = 1.0f;
        this.speedupMin = 0d;
        // With the default range of 1, any target more than 1 unit from position makes gameStep
        // jump there, so setSpeedup is needed for gradual movement over longer distances.
        this.speedupRange = 1d;
        this.speedupFactor = 0;
        this.gameStepPrio = -1;

        this.position = position;
        this.active = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int getGameStepPrio() {
        return this.gameStepPrio;
    }

    @Override
    public void setGameStepPrio(int prio) {
        this.gameStepPrio = prio;
    }

    /**
     * min is the distance where boosting starts; range is the extra distance over which the boost
     * grows to its full factor, and it is also the jump threshold in gameStep.
     */
    public void setSpeedup(double min, double range, double factor) {
        this.speedupMin = min;
        this.speedupRange = range;
        this.speedupFactor = factor;
    }

    @Override
    public void gameStep(double deltaTime) {
        // err records the last stage reached, so the log line in the catch block shows where an
        // exception came from.
        int err = 0;
        try {
            if (!this.active) return;

            double distToTarget;

            // Jump straight to the target when it is farther away than the speedup range
            distToTarget = Calculate.distance(this.position, this.target);
            if (distToTarget > this.speedupRange) {
                // Zeroing the distance skips the heading update below for this step, and setting
                // both points leaves the final blend with position on the target.
                distToTarget = 0;
                this.position.set(this.target);
                this.futurePosition.set(this.target);
            }

            double radians;

            double dx = this.target.x - this.futurePosition.x;
            double dy = this.target.y - this.futurePosition.y;
            radians = Math.atan2(dy, dx);

            err = 1;
            double distToTargetRaw = Calculate.distance(this.futurePosition, this.target);
            // Within 1 unit the point snaps to the target instead of creeping toward it.
            if (distToTargetRaw > 1) {
                err =2;
                float slowFactori = 1;
                for (ManipulatedObject manipulatedObject : this.manipulatedObjects) {
                    float slowFactorCheck = manipulatedObject.getSlowFactor();
                    if (slowFactori < slowFactorCheck) slowFactori = slowFactorCheck;
                }

                err = 3;
                // Example: a largest slow factor of 1.5 gives 2.25; with deltaTime 0.05 the cap is
                // 0.5 per step, so the divisor goes 1.0, 1.5, 2.0, 2.25 over three steps.
                float aktualniSF = (float)Math.pow(slowFactori, 2);
                if (this.inertialSlowFactor != aktualniSF) {
                    double deltaSF = aktualniSF - this.inertialSlowFactor;
                    double maxDeltaSF = 10 * deltaTime;
                    if (deltaSF > 0) { deltaSF = Math.min(deltaSF, maxDeltaSF); }
                    else { deltaSF = Math.max(deltaSF, 0 - maxDeltaSF); }
                    this.inertialSlowFactor += deltaSF;
                }

                err = 4;
                double aktualniRychlost = this.speed;
                // Example: speedupMin 10, speedupRange 40, speedupFactor 2 and a distance of 30
                // give speedupN 0.5 and double speed; beyond 50 speedupN is capped at 1, giving
                // triple speed.
                if (distToTargetRaw > this.speedupMin) {
                    double speedupN = (distToTargetRaw - this.speedupMin) / this.speedupRange;
                    if (speedupN > 1) { speedupN = 1; }
                    aktualniRychlost = aktualniRychlost * (1d + this.speedupFactor * speedupN);
                }

                err = 5;
                double maxDistToMove = deltaTime * aktualniRychlost / this.inertialSlowFactor;
                // Capping the step at the remaining distance keeps futurePosition from passing the
                // target.
                if (maxDistToMove > distToTargetRaw) { maxDistToMove = distToTargetRaw; }

                dx = Math.cos(radians) * maxDistToMove;
                dy = Math.sin(radians) * maxDistToMove;
                this.futurePosition.x += dx;
                this.futurePosition.y += dy;
            }
            else {
                if (distToTargetRaw != 0) {
                    err = 6;
                    this.futurePosition.set(this.target);
                }
            }

            if (distToTarget > 0) {
                err = 7;
                // Heading is measured from the trailing position and converted to degrees between
                // -180 and 180, the range atan2 returns.
                radians = Math.atan2(this.target.y - this.position.y, this.target.x - this.position.x);
                this.direction = (float)(180 * radians / Math.PI);
                for (ManipulatedObject manipulatedObject : this.manipulatedObjects) {
                    manipulatedObject.updateManipulatedPosition(this.direction);
                }
            }

            // Smoothly pull the position towards the future position, faster when frames are slow
            if (BaseGame.scene().isFrameTimeExceeded()) {
                // Normally 5% of the gap closes per step, so a 20-unit gap shrinks to 19; when
                // isFrameTimeExceeded reports true, 30% closes, shrinking it to 14.
                this.position.x = this.position.x * 0.7f + this.futurePosition.x * 0.3f;
                this.position.y = this.position.y * 0.7f + this.futurePosition.y * 0.3f;
            }
            else {
                this.position.x = this.position.x * 0.95f + this.futurePosition.x * 0.05f;
                this.position.y = this.position.y * 0.95f + this.futurePosition.y * 0.05f;
            }
        }
        catch (Exception ex) {
            // The exception is logged and swallowed, so gameStep returns normally with the fields
            // as they were when it was thrown.
            String msg = String.format(Locale.ENGLISH, "TargetMover.gameStep() err=%d; %s", err, ex.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    public PointF getTarget() { return this.target; }
    /**
     * The PointF is kept by reference, so later changes to it move the target without another
     * call.
     */
    public void setTarget(PointF target) { this.target = target; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void addManipulatedObject(ManipulatedObject manipulatedObject) { this.manipulatedObjects.add(manipulatedObject); }
    public void removeManipulatedObject(ManipulatedObject manipulatedObject) { this.manipulatedObjects.remove(manipulatedObject); }
}
