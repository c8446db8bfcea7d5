package game.elements;

import android.graphics.PointF;

import game.BaseGame;
import game.SeattleGame;

import java.util.Locale;

public class Shot extends Sprite implements DamageElement {

    public enum Type {
        NOTHING(0),
        // A player's shots are powered so that, after the player-count and level factors in
        // SeattlePlayer.fire, a creature at full health (100) falls to one laser shot for one
        // player on level 0, and to two for two players on level 2.
        LASER_1(150),
        PLASMA_1(375),
        LASER_ALIEN_1(5),
        LASER_ALIEN_2(7),
        LASER_ALIEN_3(10),
        KORONA_1(6),
        KORONA_2(8),
        KORONA_3(12),
        RADIOAKTIV_1(15);

        private final float power;

        Type(float power) {
            this.power = power;
        }

        public float getPower() {
            return power;
        }
    }

    private SceneElement parent = null;
    private float damage;

    public Shot(Type type) {
        setName("shot-" + type.name().toLowerCase(Locale.ENGLISH));
        // Every shot starts with the full power of its type as its damage.
        damage = type.getPower();
    }

    public SceneElement getParent() {
        return parent;
    }

    public void setParent(SceneElement parent) {
        this.parent = parent;
    }

    @Override
    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /**
     * The shot goes on with the damage left over from a hit and leaves once none is left.
     */
    @Override
    public void useDamage(float left) {
        // left is what the hit did not use up; at zero or below the shot is spent.
        damage = left;
        if (damage <= 0) {
            leave();
        }
    }

    /**
     * The shot stops hitting at once (the controller drops it from its hit tests) and fades out.
     */
    public void leave() {
        // Later calls do nothing, so the removal and the fade happen only once.
        if (isLeaving()) {
            return;
        }
        // Removed from the controller before the 0.1 s fade, so a fading shot cannot hit.
        SeattleGame.game().removeShot(this);
        setMoving(false);
        elementLeave(0.1);
    }

    @Override
    public void gameStepOperate(double timeDiff) {
        super.gameStepOperate(timeDiff);
        PointF p = getPosition();
        // A shot outside the game area ends; the isLeaving check keeps it from being ended twice.
        if (!isLeaving() && !BaseGame.game().getGameArea().contains(p.x, p.y)) {
            leave();
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Also removed here when the shot leaves its set without going through leave().
        SeattleGame.game().removeShot(this);
    }
}
