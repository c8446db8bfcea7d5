/*
 * Drives a shared PointF position toward a target once per game step, using a velocity that
 * accelerates and brakes. Each step computes a desired velocity aimed at the target, boosted with
 * distance as configured by setSpeedup, or zero within 1 unit. The current velocity then turns
 * toward the desired one at a bounded rate. The position moves by that velocity divided by a
 * factor that follows the strongest slow factor among the attached ManipulatedObjects, with the
 * step shortened when the target is less than half a second away. Attached objects get the heading
 * in degrees while the target is farther than 1 unit, and setTarget must precede the first active
 * step.
 */
package game.movement;

import android.graphics.PointF;

import app.CoreApplication;

import game.GameStepObject;
import game.elements.ManipulatedObject;
import game.geometry.Calculate;

import java.util.ArrayList;
import java.util.Locale;

public class TargetMoverNew implements GameStepObject {
    private PointF target;
    private float speed;
    private final ArrayList<ManipulatedObject> manipulatedObjects;
    private float inertialSlowFactor;
    private double speedupMin;
    private double speedupRange;
    private double speedupFactor;
    /**
     * Current velocity in units per second, kept between steps so that direction and speed change
     * gradually.
     */
    private double currentSpeedX;
    private double currentSpeedY;
    /**
     * Desired speed and velocity for the current step; both branches of gameStep set them anew
     * each step.
     */
    private double newSpeed;
    private double newSpeedX;
    private double newSpeedY;
    private double angle;
    private float direction;
    private boolean brzda;
    private final PointF lastPos;

    private PointF position;
    private int gameStepPrio;
    private boolean active;

    public TargetMoverNew(PointF position) {
        this.target = null;
        this.speed = 0;
        this.manipulatedObjects = new ArrayList<>();
        this.inertialSlowFactor = 1.0f;
        this.speedupMin = 0d;
        this.speedupRange = 1d;
        this.speedupFactor = 0d;
        this.currentSpeedX = 0d;
        this.currentSpeedY = 0d;
        this.newSpeed = 0d;
        this.newSpeedX = 0d;
        this.newSpeedY = 0d;
        this.angle = 0d;
        this.brzda = true;
        this.lastPos = new PointF();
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

    public void setSpeedup(double min, double range, double factor) {
        this.speedupMin = min;
        this.speedupRange = range;
        this.speedupFactor = factor;
    }

    @Override
    public void gameStep(double deltaTime) {
        int err = 0;
        try {
            // rychlostNaCil is reused: first the base speed, then the length of the velocity gap,
            // then the current speed.
            double rychlostNaCil;

            if (!this.active) return;

            double dx = this.target.x - this.position.x;
            double dy = this.target.y - this.position.y;
            err = 1;
            double distToTarget = Calculate.distance(this.position, this.target);
            // Farther than 1 unit, the desired velocity points straight at the target; closer, it
            // is zero, so the current velocity decays and the point coasts to rest.
            if (distToTarget > 1) {
                if ((this.lastPos.x != this.target.x) || (this.lastPos.y != this.target.y)) {
                    this.lastPos.set(this.target);
                }

                this.brzda = false;

                this.angle = Math.atan2(dy, dx);

                rychlostNaCil = this.speed;
                this.newSpeed = rychlostNaCil;
                // Example: speed 100, speedupMin 10, speedupRange 40, speedupFactor 1 and a
                // distance of 30 give speedupN 0.5 and a newSpeed of 150.
                if (distToTarget > this.speedupMin) {
                    double speedupN = (distToTarget - this.speedupMin) / this.speedupRange;
                    if (speedupN > 1) { speedupN = 1; }
                    this.newSpeed = rychlostNaCil * (1d + this.speedupFactor * speedupN);
                }

                this.newSpeedX = this.newSpeed * Math.cos(this.angle);
                this.newSpeedY = this.newSpeed * Math.sin(this.angle);

                err = 2;
                // Degrees between -180 and 180, measured from position toward the target.
                this.direction = (float)(180 * this.angle / Math.PI);
                for (ManipulatedObject manipulatedObject : this.manipulatedObjects) {
                    manipulatedObject.updateManipulatedPosition(this.direction);
                }
            }
            else {
                this.brzda = true;
                this.newSpeed = 0;
                this.newSpeedX = 0;
                this.newSpeedY = 0;
            }

            // Accelerate the current velocity towards the desired one, reaching full speed in 0.5 s
            double speedDiffX = this.newSpeedX - this.currentSpeedX;
            double speedDiffY = this.newSpeedY - this.currentSpeedY;
            // The velocity moves toward the desired one by a fixed amount each step, and by no more
            // than the difference, so it settles on the desired velocity.
            if (speedDiffX != 0 || speedDiffY != 0) {
                // The check above keeps the gap vector non-zero before it is divided by its length
                // below.
                rychlostNaCil = Calculate.distance(speedDiffX, speedDiffY);
                // Example: speed 100 and deltaTime 0.02 allow a change of 4 units per second per
                // step, so a gap of 3 closes at once and a gap of 150 takes 38 steps.
                double accStep = Math.min(this.speed * deltaTime / 0.5, rychlostNaCil);
                this.currentSpeedX += accStep * speedDiffX / rychlostNaCil;
                this.currentSpeedY += accStep * speedDiffY / rychlostNaCil;
            }

            // Movement and the slow-factor update happen only while the velocity is non-zero, so a
            // mover at rest leaves inertialSlowFactor unchanged.
            if ((this.currentSpeedX != 0) || (this.currentSpeedY != 0)) {
                float slowFactori = 1;
                for (ManipulatedObject manipulatedObject : this.manipulatedObjects) {
                    float slowFactorCheck = manipulatedObject.getSlowFactor();
                    if (slowFactori < slowFactorCheck) slowFactori = slowFactorCheck;
                }

                // Squaring the largest factor, which is floored at 1, keeps the divisor at least
                // 1; it changes by at most 10 per second, e.g. 0.5 per step at deltaTime 0.05.
                float aktualniSF = (float)Math.pow(slowFactori, 2);
                if (this.inertialSlowFactor != aktualniSF) {
                    double deltaSF = aktualniSF - this.inertialSlowFactor;
                    double maxDeltaSF = 10 * deltaTime;
                    if (deltaSF > 0) { deltaSF = Math.min(deltaSF, maxDeltaSF); }
                    else { deltaSF = Math.max(deltaSF, 0 - maxDeltaSF); }
                    this.inertialSlowFactor += deltaSF;
                }

                rychlostNaCil = Calculate.distance(this.currentSpeedX, this.currentSpeedY);
                double maxDistToMove = deltaTime * rychlostNaCil / this.inertialSlowFactor;

                // Brake when the target is less than 0.5 s away
                double timeToTarget = distToTarget / rychlostNaCil;
                // Example: 10 units away at 40 units per second is 0.25 s, so the step is scaled
                // by 1 - 0.8 + 0.8 * 0.5 = 0.6; the scale falls to 0.2 at the target and is 1 from
                // 0.5 s on.
                double bs = 0.8;
                if (timeToTarget < 0.5) { maxDistToMove = maxDistToMove * (1 - bs + bs * timeToTarget / 0.5); }

                    // Scaling the velocity components by maxDistToMove over their length moves the
                    // point that far along the current velocity, which may still point away from
                    // the target while it turns.
                    dx = this.currentSpeedX * maxDistToMove / rychlostNaCil;
                    dy = this.currentSpeedY * maxDistToMove / rychlostNaCil;
                    this.position.x += dx;
                    this.position.y += dy;
            }
        }
        catch (Exception ex) {
            // Exceptions, including one from a null target, are logged with the stage number and
            // swallowed, so gameStep returns normally.
            String msg = String.format(Locale.ENGLISH, "TargetMover.gameStep() err=%d; %s", err, ex.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    public PointF getTarget() { return this.target; }
    /**
     * The target is held by reference, so moving that PointF redirects the mover on the next step.
     */
    public void setTarget(PointF target) { this.target = target; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void addManipulatedObject(ManipulatedObject manipulatedObject) { this.manipulatedObjects.add(manipulatedObject); }
    public void removeManipulatedObject(ManipulatedObject manipulatedObject) { this.manipulatedObjects.remove(manipulatedObject); }
}
