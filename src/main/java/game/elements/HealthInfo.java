package game.elements;

import game.PlayerInfo;

public class HealthInfo implements HealthElement
{
  final private HealthOwner healthOwner;
  final private PlayerInfo playerInfo;

  private float health = 0;
	
	
	public HealthInfo(HealthOwner healthOwner, PlayerInfo playerInfo)
	{		
    this.healthOwner = healthOwner;
		this.playerInfo = playerInfo;
		reset();
	}		

	
	public float getHealth()
	{
		return this.health;
	}
	
	
	public void setHealth(float health)
	{
		this.health = health;
		
		// zapisat do PlayerInfo ->
		playerInfo.setHealth(health);
	}

	
	public void reset()
	{
    float FULL_HEALTH = 100;
	  this.setHealth(FULL_HEALTH);
	}

	
	public float removeHealth(float value)
	{
    // The rules match Creature.removeHealth: health never goes below 0, and the overflow is
    // returned.
    if (health>value)
    {
      health -= value;
    }
    else
    {
      // health je <= value znici tvora, vrati to co zvysi z value
      value -= health;
      health = 0;
    }

    // postne do PlayerInfi
    setHealth(health);

		return value;
	}
	
	
	/**
	 * isDead - vrati mi, ci tvor este zije
	 */
	public boolean isDead()
	{
		return this.health==0;
	}
	
	
	public void damage(DamageElement shot)
	{
		// strhni to z energie, vrati co zostane
		float value = shot.getDamage();
		value = removeHealth(value);
		
	  shot.useDamage(value); 		
		
		// The owner is told on every hit, even one that leaves health unchanged or already at 0.
		healthOwner.healthDamaged(shot);
	}
	
}
