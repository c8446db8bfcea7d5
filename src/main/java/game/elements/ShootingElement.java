/*
 * Fires a shot of a given type in a direction and returns it.
 */
package game.elements;

public interface ShootingElement {

    Shot fire(float direction, Shot.Type shotType);
}
