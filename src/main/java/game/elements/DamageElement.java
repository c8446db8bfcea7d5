package game.elements;

/**
 * Something that deals damage, such as a shot. The target passes back the damage it could not
 * absorb with useDamage.
 */
public interface DamageElement {

    /**
     * For a shot this comes from its type's power.
     */
    float getDamage();

    void useDamage(float leftover);
}
