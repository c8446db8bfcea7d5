/*
 * A cross mark that can be steered: the angle it receives is kept as its direction and added to
 * its base rotation when rendering. Its slow factor is fixed at 1.
 */
package game.elements;

public class MovingCrossMark extends CrossMark implements ManipulatedObject {

	private float direction = 0;
	
	public MovingCrossMark(int type, int size, float x, float y) {
		super(type, size, x, y);		
	}

	@Override
	public float getDirection() {
		return direction;
	}

	@Override
	public void updateManipulatedPosition(float angle) {
		direction = angle;
	}
	
	@Override
	public float getRenderRotation()
	{
		return direction + super.getRotation();
	}


	@Override
	public float getSlowFactor() {
		return 1f;
	}
}
