package game.elements;

/**
 * Owner of a HealthInfo, told about every hit.
 */
public interface HealthOwner {

    /**
     * Called with the element that did the damage, once for each hit.
     */
    void healthDamaged(DamageElement damageElement);
}
