/*
 * Contract for objects steered by a direction angle and a slow factor.
 */
package game.elements;

public interface ManipulatedObject {
	public float getDirection();
	public void updateManipulatedPosition(float angle);
	public float getSlowFactor();
}
