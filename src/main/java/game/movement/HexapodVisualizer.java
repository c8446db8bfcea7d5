package game.movement;

import android.graphics.PointF;

/**
 * Shows where a hexapod is heading.
 */
public class HexapodVisualizer {
    private final PointF targetPosition = new PointF();

    public void setTargetPosition(PointF targetPosition) {
        this.targetPosition.set(targetPosition);
    }
}
