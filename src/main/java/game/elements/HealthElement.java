/*
 * Contract for objects whose health is refilled, reduced and hit.
 */
package game.elements;

public interface HealthElement
{
  public void setHealth(float health);
	public void reset();
	public float removeHealth(float value);
  public void damage(DamageElement damageElement);
}
