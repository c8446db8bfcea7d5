package game.movement;

import android.graphics.PointF;

import game.geometry.Calculate;
import game.graphics.ITextureSegment;

/**
 * One leg of a hexapod: a hip fixed on the body, a foot moved by its own TargetMover toward the
 * foot target, and a resting point. The leg steps when its foot target falls out of the range
 * around the resting point; the foot is never farther from the hip than the reach.
 */
public class HexapodMoverLeg {
    // In body sizes: the range of the foot target around the resting point and the leg's width.
    private static final float RANGE = 0.22f;
    private static final float WIDTH = 0.05f;
    // Part of the range a step lands ahead of the resting point, and the part of it within which
    // a foot counts as landed.
    private static final float STEP_AHEAD = 0.7f;
    private static final float LANDED = 0.25f;

    public boolean showAbsoluteLegRange;

    private final HexapodMover mover;
    private final float hipX;
    private final float hipY;
    private final float restX;
    private final float restY;
    private final PointF hip;
    private final PointF rest;
    private final PointF foot;
    private final PointF footTarget;
    private final TargetMover footMover;
    private ITextureSegment segment;
    private boolean stepping;
    private float range;
    private float reach;

    /**
     * Offsets in body sizes from the body's centre, before the body's rotation.
     */
    HexapodMoverLeg(HexapodMover mover, float hipX, float hipY, float restX, float restY) {
        this.showAbsoluteLegRange = false;
        this.mover = mover;
        this.hipX = hipX;
        this.hipY = hipY;
        this.restX = restX;
        this.restY = restY;
        this.hip = new PointF();
        this.rest = new PointF();
        this.foot = new PointF();
        this.footTarget = new PointF();
        // The foot mover moves the foot point itself, toward footTarget.
        this.footMover = new FootMover(this.foot);
        this.footMover.setTarget(this.footTarget);
        this.segment = null;
        this.stepping = false;
        // Order matters: the reach needs the mover's size, the anchors give the resting point, and
        // the foot starts on that point.
        updateParentSize();
        updateAnchors();
        setFootToRest();
    }

    /**
     * The foot's mover, which keeps the foot within reach of the hip after each of its steps.
     */
    private class FootMover extends TargetMover {
        FootMover(PointF position) {
            super(position);
        }

        @Override
        public void gameStep(double deltaTime) {
            // The clamp runs after the mover's own move, pulling the foot back along the hip-foot
            // line; with reach 50 and d 60, k is about 0.83.
            super.gameStep(deltaTime);
            double d = Calculate.distance(hip, foot);
            if (d > reach) {
                float k = (float) (reach / d);
                foot.set(hip.x + (foot.x - hip.x) * k, hip.y + (foot.y - hip.y) * k);
            }
        }
    }

    public TargetMover getFootMover() { return this.footMover; }
    public PointF getHip() { return this.hip; }
    public PointF getRest() { return this.rest; }
    public PointF getFoot() { return this.foot; }
    public PointF getFootTarget() { return this.footTarget; }
    public float getRange() { return this.range; }
    public float getReach() { return this.reach; }

    void setSegment(ITextureSegment segment) { this.segment = segment; }

    /**
     * Takes the body's size; a foot farther than the reach from its target jumps there.
     */
    public void updateParentSize() {
        float size = this.mover.getSize();
        this.range = RANGE * size;
        // Hip-to-rest distance plus 1.5 ranges. For a front leg the offsets differ by (0.35,
        // 0.22), about 0.41; at size 100 the range is 22 and the reach about 41 + 33 = 74.
        this.reach = (float) Calculate.distance((this.restX - this.hipX) * size, (this.restY - this.hipY) * size)
                + 1.5f * this.range;
        this.footMover.setSpeedup(0, this.reach, 0);
    }

    void updateAnchors() {
        PointF body = this.mover.getCreature().getPosition();
        float size = this.mover.getSize();
        double radians = Math.toRadians(this.mover.getCreature().getRotation());
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        // Body-relative offsets rotated by the body's rotation and scaled by the body size.
        this.hip.set(body.x + (this.hipX * c - this.hipY * s) * size, body.y + (this.hipX * s + this.hipY * c) * size);
        this.rest.set(body.x + (this.restX * c - this.restY * s) * size, body.y + (this.restX * s + this.restY * c) * size);
    }

    void setFootToRest() {
        this.footTarget.set(this.rest);
        this.foot.set(this.rest);
        this.stepping = false;
    }

    boolean isOutOfRange() {
        // The target is tested, not the foot: a landed target stays fixed on the ground while the
        // body moves on.
        return Calculate.distance(this.footTarget, this.rest) > this.range;
    }

    /**
     * A step lasts until the foot is close to its target.
     */
    boolean isInAir() {
        // Landed means within a quarter of the range, 5.5 for a range of 22.
        if (this.stepping && (Calculate.distance(this.foot, this.footTarget) <= LANDED * this.range)) {
            this.stepping = false;
        }
        return this.stepping;
    }

    /**
     * A foot at the end of the leg's reach is being dragged by the body.
     */
    boolean isDragged() {
        // The 0.01 margin lets a foot clamped to the reach count as dragged despite float
        // rounding.
        return Calculate.distance(this.hip, this.foot) >= this.reach - 0.01f;
    }

    float getLag() {
        return (float) (Calculate.distance(this.foot, this.rest) / this.range);
    }

    /**
     * Sets the foot target ahead of the resting point along the unit vector (or onto it for zero).
     */
    void step(float aheadX, float aheadY) {
        this.stepping = true;
        // The target lands 0.7 of the range ahead, so the leg steps again once the body has moved
        // 1.7 ranges; with a range of 22, that is 15.4 ahead and after 37.4.
        this.footTarget.set(this.rest.x + aheadX * STEP_AHEAD * this.range, this.rest.y + aheadY * STEP_AHEAD * this.range);
    }

    /**
     * Places the segment between the hip and the foot.
     */
    public void updateTexturePlacement() {
        if (this.segment == null) return;
        float dx = this.foot.x - this.hip.x;
        float dy = this.foot.y - this.hip.y;
        // The segment's centre lies halfway between hip and foot, and its length is the whole
        // distance between them.
        this.segment.setPosition(this.hip.x + dx / 2, this.hip.y + dy / 2);
        this.segment.setScale((float) Calculate.distance(dx, dy), WIDTH * this.mover.getSize());
        // atan2 gives 0 degrees along +x, as ITextureSegment expects.
        this.segment.setRotation((float) Math.toDegrees(Math.atan2(dy, dx)));
    }
}
