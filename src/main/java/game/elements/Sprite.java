/*
 * Moves a scene element by a speed and a direction angle in degrees while its moving flag is set.
 * gameStepOperate does nothing while the game is paused and calls move only while moving. move
 * projects a future position from the current one, snaps it to an optional stop point (which then
 * clears the moving flag and the stop point), keeps it inside an optional bounding area, and
 * copies it into the PointF returned by getPosition(). adaptByGravity is a separate helper that
 * eases a point toward a rectangle, keeping the accumulated pull in currentGravityX/Y between
 * calls.
 */
package game.elements;

import android.graphics.PointF;
import android.graphics.RectF;

import app.CoreApplication;

import game.BaseGame;

import java.util.Locale;

public class Sprite extends SceneElement {

    private float speed;
    /**
     * Angle in degrees: 0 moves along +x and 90 along +y, as converted in calculateFuturePosition.
     */
    private float direction = 0f;
    private boolean moving = false;

    private RectF boundingArea = null;
    /**
     * Point at which movement stops; null turns the stop check off. The given object is stored
     * itself, not copied.
     */
    private PointF stopAxes = null;
    /**
     * Copy of the stop point taken at the last setStopAxes or move, so a stop point changed in
     * between can still be detected as already passed.
     */
    private PointF lastAxes = new PointF(0, 0);

    /**
     * Scratch point reused by every move call instead of allocating a new one each step.
     */
    private PointF futurePosition = new PointF();
    private boolean gravity = false;
    /**
     * Pull velocity built up by adaptByGravity across calls.
     */
    private float currentGravityX = 0;
    private float currentGravityY = 0;

    public Sprite() {
        setName("sprite");
        setSpeed(0);
    }


    public void setSpeed(float fSpeed) {
        speed = fSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setDirection(float fDir) {
        direction = fDir;
    }

    public float getDirection() {
        return direction;
    }

    // return true for direction is horizontal(right or left)
    public boolean isHorizontal() {
        // Only exact values count, so 360, -180 or 179.9 return false.
        if (direction == 0 || direction == 180)
            return true;
        return false;
    }

    public void setMoving(boolean bMoving) {
        moving = bMoving;
    }

    public boolean isMoving() {
        return moving;
    }

    @Override
    public void setPosition(PointF p) {
        super.setPosition(p);
    }

    public RectF getBoundingArea() {
        return boundingArea;
    }

    public void setBoundingArea(RectF area) {
        boundingArea = area;
    }

    void setStopAxes(PointF ax) {
        stopAxes = ax;
        // A null argument leaves lastAxes holding the previous stop point.
        setLastAxes();
    }

    private void setLastAxes() {
        if (stopAxes != null) {
            lastAxes.x = stopAxes.x;
            lastAxes.y = stopAxes.y;
        }
    }

    /**
     * Empty here; move calls it just before clamping a position that left the bounding area.
     */
    public void collideWall() {

    }

    public boolean isInArea(PointF p, RectF checkArea, PointF adaptSize) {
        boolean bRes = false;
        // Bounds are inclusive and shrunk by half the adapt size on each side, e.g. area x 0..100
        // with adaptSize.x 20 accepts x from 10 to 90.
        if (p.x >= checkArea.left + adaptSize.x / 2 && p.y >= checkArea.top + adaptSize.y / 2
                && p.x <= checkArea.right - adaptSize.x / 2
                && p.y <= checkArea.bottom - adaptSize.y / 2)
            bRes = true;
        return bRes;
    }

    public void adaptToArea(PointF p, RectF checkArea) {
        adaptToArea(p, checkArea, getAdaptSize());
    }

    /**
     * Adapt to the area.
     *
     * @param p         - position
     * @param checkArea - area to adapt
     * @param adaptSize - size
     */
    public void adaptToArea(PointF p, RectF checkArea, PointF adaptSize) {
        // Clamps each axis in place. If the area is narrower than adaptSize, the right and bottom
        // clamps run last and win, e.g. left 0, right 10, adapt 20 gives x 10 and then 0.
        if (p.x < checkArea.left + adaptSize.x / 2)
            p.x = checkArea.left + adaptSize.x / 2;
        if (p.y < checkArea.top + adaptSize.y / 2)
            p.y = checkArea.top + adaptSize.y / 2;
        if (p.x > checkArea.right - adaptSize.x / 2)
            p.x = checkArea.right - adaptSize.x / 2;
        if (p.y > checkArea.bottom - adaptSize.y / 2)
            p.y = checkArea.bottom - adaptSize.y / 2;
    }

    /**
     * Calculate the future position.
     *
     * @param future      - future position result
     * @param starting    - point to start from
     * @param moveDist    - distance to move
     * @param fFullAngle  - direction
     */
    static void calculateFuturePosition(PointF future, PointF starting,
                                        double moveDist, float fFullAngle) {
        future.x = starting.x;
        future.y = starting.y;

        // Degrees to radians. E.g. moveDist 10 at 90 degrees adds 0 to x and 10 to y.
        double fAngle = fFullAngle * Math.PI / 180.0;
        double xs = moveDist * Math.cos(fAngle);
        double ys = moveDist * Math.sin(fAngle);

        future.x += xs;
        future.y += ys;
    }

    /**
     * Move sprite.
     *
     * @param timeDiff - Time progressed since last call of `move` method.
     */
    public void move(double timeDiff) {

        float speed = 0;
        try {
            speed = getSpeed();
        } catch (Exception e) {
            String serr = String
                    .format(Locale.ENGLISH, "Sprite.move() name=%s err=%s", getName(), e.getMessage());
            CoreApplication.logMsg(serr, true);
            return;
        }
        // Distance is speed times timeDiff, so speed is in units per timeDiff unit.
        double speedMove = speed * timeDiff;

        try {
            PointF p1 = getPosition();

            float fAngle = getDirection();
            calculateFuturePosition(futurePosition, p1, speedMove, fAngle);

            if (stopAxes != null) {
                boolean stopNow = false;
                // On each axis, a stop is triggered only when that axis strictly crosses the stop
                // value. E.g. stop x 50, current 45, future 55 snaps x to 50. Landing exactly on
                // 50 does not count, and crossing either axis alone stops the sprite.
                if (p1.x < stopAxes.x && futurePosition.x > stopAxes.x
                        || p1.x > stopAxes.x && futurePosition.x < stopAxes.x) {
                    futurePosition.x = stopAxes.x;
                    stopNow = true;
                }
                if (p1.y < stopAxes.y && futurePosition.y > stopAxes.y
                        || p1.y > stopAxes.y && futurePosition.y < stopAxes.y) {
                    futurePosition.y = stopAxes.y;
                    stopNow = true;
                }
                // Catches a current position already lying strictly between the old (lastAxes) and
                // current stop value, which happens when the stop point object was changed after
                // it was set.
                if (p1.x < stopAxes.x && p1.x > lastAxes.x || p1.x > stopAxes.x
                        && p1.x < lastAxes.x)
                    stopNow = true;
                if (p1.y < stopAxes.y && p1.y > lastAxes.y || p1.y > stopAxes.y
                        && p1.y < lastAxes.y)
                    stopNow = true;
                if (stopNow) {
                    // Clearing the moving flag keeps gameStepOperate from calling move on later
                    // steps.
                    setMoving(false);
                    setStopAxes(null);
                }
            }

            // Runs after the stop snap, so the bounding area overrides a stop point lying outside
            // it.
            if (boundingArea != null && !isInArea(futurePosition,
                    boundingArea, getAdaptSize())) {
                collideWall();
                adaptToArea(futurePosition, boundingArea);
            }

            getPosition().set(futurePosition);

            // Refreshes the copy for the next step; this does nothing once the stop point was
            // cleared.
            setLastAxes();

        } catch (Exception e) {
            String serr = String
                    .format(Locale.ENGLISH, "Sprite.move() name=%s err=%s", getName(), e.getMessage());
            CoreApplication.logMsg(serr, true);
        }
    }

    protected void setGravity(boolean bGravity) {
        gravity = bGravity;
    }

    protected boolean isGravity() {
        return gravity;
    }

    /**
     * For each axis, the target pull grows with how far p lies outside gravityArea, up to full
     * speed at a quarter of the sprite size, and is zero inside. E.g. size.x 40 gives mx 10; with
     * speed 5 and p.x 4 left of the area, wantGravityX = 4*5/10 = 2.
     */
    protected void adaptByGravity(PointF p, RectF gravityArea, double timeDiff) {
        float wantGravityX = 0;
        float wantGravityY = 0;

        float mx = getSize().x / 4;
        float my = getSize().y / 4;


        if (p.x < gravityArea.left)
            wantGravityX = Math.min(mx, Math.abs(p.x - gravityArea.left)) * getSpeed() / mx;
        if (p.x > gravityArea.right)
            wantGravityX = -Math.min(mx, Math.abs(p.x - gravityArea.right)) * getSpeed() / mx;
        if (p.y < gravityArea.top)
            wantGravityY = Math.min(my, Math.abs(p.y - gravityArea.top)) * getSpeed() / my;
        if (p.y > gravityArea.bottom)
            wantGravityY = -Math.min(my, Math.abs(p.y - gravityArea.bottom)) * getSpeed() / my;


        // Caps how far the pull may change in one call, e.g. speed 5 and timeDiff 0.1 allow a
        // change of 1. Inside the area the target is 0, so the pull decays at the same rate.
        double deltaSpeedFactor = getSpeed() * timeDiff * 2;
        double gravityXValue = wantGravityX - currentGravityX;
        if (gravityXValue > 0) {
            gravityXValue = Math.min(gravityXValue, deltaSpeedFactor);
        }
        if (gravityXValue < 0) {
            gravityXValue = Math.max(gravityXValue, -deltaSpeedFactor);
        }
        currentGravityX += gravityXValue;

        double gravityYValue = wantGravityY - currentGravityY;
        if (gravityYValue > 0) {
            gravityYValue = Math.min(gravityYValue, deltaSpeedFactor);
        }
        if (gravityYValue < 0) {
            gravityYValue = Math.max(gravityYValue, -deltaSpeedFactor);
        }
        currentGravityY += gravityYValue;


        // Moves the caller's point in place by the pull times the elapsed time.
        if (currentGravityX != 0) {
            p.x += currentGravityX * timeDiff;
        }
        if (currentGravityY != 0) {
            p.y += currentGravityY * timeDiff;
        }


    }

    /**
     * Perform move.
     *
     * @param timeDiff - time progressed from last move.
     */
    @Override
    public void gameStepOperate(double timeDiff) {
        // A paused frame's timeDiff is dropped, not saved for later.
        if (BaseGame.state().isGamePaused())
            return;
        int err = 0;
        try {
            if (isMoving()) {
                // Marks in the log whether the failure happened inside move (1) or before it (0).
                err = 1;
                this.move(timeDiff);
            }
        } catch (Exception e) {
            String serr = String
                    .format(Locale.ENGLISH, "Sprite.operate() name=%s err=%d, %s", getName(), err, e.getMessage());
            CoreApplication.logMsg(serr, true);
        }
    }

}
