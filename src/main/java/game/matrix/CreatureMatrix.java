/*
 * Drives a wave of sizeX by sizeY creatures created up front. Each step advances a travel distance
 * and adds a sinusoidal sideways sway. It recomputes every creature's target point, which its own
 * mover follows. A random live creature inside the game area fires on a randomised timer. The wave
 * ends when none are alive or its last row has crossed the far edge; it then removes itself either
 * through the game, if it is the current matrix, or directly from the scene.
 */
package game.matrix;

import android.graphics.PointF;
import android.graphics.RectF;

import app.CoreApplication;

import game.BaseGame;
import game.Controller;
import game.GameHelper;
import game.SeattleGame;
import game.SeattleSpriteFactory;
import game.elements.Creature;
import game.elements.Element;
import game.elements.Shot;

import java.util.Locale;

/**
 * A grid of creatures that enters from the side opposite the players' edge and moves toward it.
 * sizeX creatures stand side by side across the field, sizeY rows one behind another.
 */
public class CreatureMatrix extends Element {

    /**
     * Distance per second along the move direction at a speedZoom of 1.
     */
    private static final float BASE_SPEED = 50f;
    /**
     * Largest sideways offset of the sway, in either direction.
     */
    private static final float SWAY = 30f;

    private final Creature.Type type;
    private final Controller.Button direction;
    private final int sizeX;
    private final int sizeY;
    private final float speedZoom;
    private final float speed;
    /**
     * The four arrays run in parallel with index k = row * sizeX + column. across is the offset
     * from the field's centre line, and depth is the distance behind the front row.
     */
    private final Creature[] creatures;
    private final PointF[] targets;
    private final float[] across;
    private final float[] depth;
    private final float fieldLength;
    private final float moveAngle;
    /**
     * Distance the front row has covered from the entry edge; each row trails it by its depth.
     */
    private float travel;
    private float maxDepth;
    private double time = 0;
    private double nextShot;
    private boolean finished = false;

    public CreatureMatrix(Creature.Type type, Controller.Button direction, int sizeX, int sizeY, float speedZoom) {
        setName("creature-matrix");
        this.type = type;
        this.direction = direction;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.speedZoom = speedZoom;
        speed = BASE_SPEED * speedZoom;

        boolean horizontal = (direction == Controller.Button.LEFT) || (direction == Controller.Button.RIGHT);
        // Length along the motion: 1000 for horizontal waves, matching the x span 0 to 1000 used
        // in updateTargets, and GAME_HEIGHT for vertical ones.
        fieldLength = horizontal ? 1000 : GameHelper.GAME_HEIGHT;
        switch (direction) {
            case LEFT:
                moveAngle = 180;
                break;
            case UP:
                moveAngle = -90;
                break;
            case DOWN:
                moveAngle = 90;
                break;
            // RIGHT falls here and moves at 0 degrees.
            default:
                moveAngle = 0;
                break;
        }

        float cell = type.getSize() * 1.25f;
        float fieldWidth = horizontal ? GameHelper.GAME_HEIGHT : 1000;
        // Spacing is capped so a row spans at most 85% of the field's width. With a type size of
        // 40 the cell is 50; ten across in 1000 allows 85, so 50 is used, while thirty across
        // gives about 28.3.
        float spacing = Math.min(cell, fieldWidth * 0.85f / sizeX);

        int n = sizeX * sizeY;
        creatures = new Creature[n];
        targets = new PointF[n];
        across = new float[n];
        depth = new float[n];
        for (int j = 0; j < sizeY; j++) {
            for (int i = 0; i < sizeX; i++) {
                int k = j * sizeX + i;
                // Columns are centred on the line: with three columns the offsets are -1, 0 and 1
                // spacing.
                across[k] = (i - (sizeX - 1) / 2f) * spacing;
                depth[k] = j * cell;
                targets[k] = new PointF();
                Creature creature = SeattleSpriteFactory.createMultiCreature(type);
                creature.setShotType(shotTypeFor(type, j));
                // Creatures move faster than the matrix itself, for example 160 at speedZoom 1
                // against a matrix speed of 50.
                creature.setSpeed(speed * 2 + 60);
                creatures[k] = creature;
            }
        }
        // Depth of the last row, used for the end test in gameStep.
        maxDepth = (sizeY - 1) * cell;
        // the front row starts just outside the entry edge
        travel = -type.getSize();
        updateTargets();
        for (int k = 0; k < n; k++) {
            // far from the target, so the creature's mover jumps onto it at once
            creatures[k].getPosition().set(-10000, -10000);
            creatures[k].setTargetPosition(targets[k]);
            creatures[k].getTargetMover().gameStep(0);
        }
        // The first shot is timed from construction like every later one.
        nextShot = nextShotTime();
    }

    /**
     * Front rows shoot weaker shots than the rows behind them.
     */
    private static Shot.Type shotTypeFor(Creature.Type type, int row) {
        switch (type) {
            case ALIEN:
                // Rows from the third on all use the strongest alien laser.
                return row == 0 ? Shot.Type.LASER_ALIEN_1 : (row == 1 ? Shot.Type.LASER_ALIEN_2 : Shot.Type.LASER_ALIEN_3);
            case CORONA:
                return row == 0 ? Shot.Type.KORONA_2 : Shot.Type.KORONA_3;
            case MEDUZA:
                return Shot.Type.RADIOAKTIV_1;
            case MOUCHA:
                return Shot.Type.LASER_ALIEN_1;
            default:
                // Every type not listed above fires KORONA_1.
                return Shot.Type.KORONA_1;
        }
    }

    private double nextShotTime() {
        // Between 0.8 and 3.2 seconds, shortened by speedZoom: at speedZoom 2 it is 0.4 to 1.6
        // seconds.
        return (0.8 + CoreApplication.rand.nextFloat() * 2.4) / speedZoom;
    }

    public Creature[] getCreatures() {
        return creatures;
    }

    public Controller.Button getMatrixDirection() {
        return direction;
    }

    private void updateTargets() {
        // Every creature shares the same sway, with a period of about 5.2 seconds (2π / 1.2).
        float sway = (float) (SWAY * Math.sin(time * 1.2));
        for (int k = 0; k < creatures.length; k++) {
            // Rows behind the front row have a smaller t. For example, a LEFT wave with travel 100
            // places a row of depth 50 at x = 950.
            float t = travel - depth[k];
            float a = across[k] + sway;
            switch (direction) {
                case LEFT:
                    targets[k].set(1000 - t, GameHelper.GAME_HEIGHT / 2f + a);
                    break;
                case RIGHT:
                    targets[k].set(t, GameHelper.GAME_HEIGHT / 2f + a);
                    break;
                case UP:
                    // UP waves count t from the bottom edge; DOWN, the default, counts from the
                    // top.
                    targets[k].set(500 + a, GameHelper.GAME_HEIGHT - t);
                    break;
                default:
                    targets[k].set(500 + a, t);
                    break;
            }
        }
    }

    private int countAlive() {
        int alive = 0;
        for (Creature creature : creatures) {
            if (creature.getState() == Creature.State.ALIVE) {
                alive++;
            }
        }
        return alive;
    }

    @Override
    public void onAdd() {
        super.onAdd();
        for (Creature creature : creatures) {
            // The creatures are handed to the game for rendering here, not when the matrix is
            // constructed.
            BaseGame.game().addRenderingElement(creature);
        }
    }

    /**
     * Its creatures that are still alive leave with it.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        for (Creature creature : creatures) {
            if (creature.getState() == Creature.State.ALIVE) {
                creature.leave();
            }
        }
    }

    @Override
    public void gameStep(double dt) {
        // After finishing, the matrix does nothing more, even if its removal has not yet taken
        // effect.
        if (finished || BaseGame.state().isGamePaused()) {
            return;
        }
        try {
            time += dt;
            travel += speed * dt;
            updateTargets();
            for (Creature creature : creatures) {
                if (creature.getState() == Creature.State.ALIVE) {
                    creature.setCreatureRotation(moveAngle, speedZoom, dt);
                }
            }

            nextShot -= dt;
            // At most one shot per expiry; the timer restarts even if no creature is able to fire.
            if (nextShot <= 0) {
                nextShot = nextShotTime();
                fireRandomCreature();
            }

            // the wave is over when all are down or its last row has passed the players' edge
            if ((countAlive() == 0) || (travel - maxDepth > fieldLength + type.getSize())) {
                finished = true;
                CoreApplication.logMsg("CreatureMatrix.gameStep() finished " + toString());
                // Removing through the game is used only when this is the game's current matrix.
                if (SeattleGame.game().getCreatureMatrix() == this) {
                    SeattleGame.game().removeCreatureMatrix();
                } else {
                    BaseGame.scene().removeElement(this);
                }
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "CreatureMatrix.gameStep() err=%s", e.getMessage()), true);
        }
    }

    /**
     * One random live creature inside the game area fires toward the players' edge; Creature.fire
     * aims at the nearest player if there is one.
     */
    private void fireRandomCreature() {
        RectF area = BaseGame.game().getGameArea();
        // Starting at a random index and wrapping around checks each creature once and fires only
        // from the first one that qualifies.
        int start = CoreApplication.rand.nextInt(creatures.length);
        for (int i = 0; i < creatures.length; i++) {
            Creature creature = creatures[(start + i) % creatures.length];
            PointF p = creature.getPosition();
            if ((creature.getState() == Creature.State.ALIVE) && area.contains(p.x, p.y)) {
                Shot shot = creature.fire(moveAngle, creature.getShotType());
                SeattleGame.game().addShot(shot);
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "CreatureMatrix.fire() %s %s at %.0f,%.0f",
                        type.name(), shot.getName(), p.x, p.y));
                return;
            }
        }
    }

    @Override
    public String toString() {
        // The alive count is recomputed on every call.
        return String.format(Locale.ENGLISH, "CreatureMatrix(%s %s %dx%d speedZoom=%.1f alive=%d)",
                type.name(), direction.name(), sizeX, sizeY, speedZoom, countAlive());
    }
}
