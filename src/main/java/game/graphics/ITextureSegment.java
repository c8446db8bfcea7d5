package game.graphics;

/**
 * One segment of a multi-segment texture, such as a leg, placed in game-area coordinates: its
 * centre, its length along its axis and its width, and the angle of its axis in degrees (0 is +x).
 */
public interface ITextureSegment {
    /**
     * The centre of the segment, not one of its ends.
     */
    void setPosition(float x, float y);
    void setScale(float length, float width);
    void setRotation(float angle);
}
