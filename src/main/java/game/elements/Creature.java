/*
 * Models an enemy creature in the scene: it holds health, reacts to hits, aims and spawns shots at
 * the nearest player, and turns or flips its sprite to follow its travel direction. The
 * constructor wires a TargetMover that steers the creature toward targetPosition during game
 * steps. Each gameStep advances the post-shot timer and decays the damage-visualization value, and
 * fish then derive their pulsing size and wobble from those two; getRenderRotation later reads the
 * wobble. damage subtracts health through removeHealth and, once health reaches zero, credits the
 * shooting SeattlePlayer if there is one and calls leave, which marks the creature KILLED and
 * starts its exit spin.
 */
package game.elements;

import android.graphics.PointF;

import app.CoreApplication;

import display.gl.GLTexture;

import game.BaseGame;
import game.GameState;
import game.SeattleGame;
import game.SeattleSpriteFactory;
import game.elements.player.Player;
import game.elements.player.SeattlePlayer;
import game.geometry.Calculate;
import game.movement.TargetMover;

import java.util.Locale;

import media.MediaManager;

public class Creature extends SceneElement
        implements HealthElement, ShootingElement
{
	/**
	 * Steers the creature toward targetPosition; it is created in the constructor and registered
	 * as a game-step object, so it runs with the creature's updates.
	 */
	final TargetMover targetMover;

// === enums ===
	/**
	 * Creature::State - stavy tvora
	 */
	public enum State
	{
		NONE(0, "NONE"),
		ALIVE(1, "ALIVE"),
		KILLED(2, "KILLED"),
		DEAD(3, "DEAD");

		private final int value;
		private final String name;


// === methods ===
		State(int value, String name)
		{
			this.value = value;
			this.name = name;
		}

		public int getValue() { return value; }
		@Override public String toString() { return name; }
	}


	/**
	 * Creature::Type - typy tvorov
	 */
	public enum Type
	{
		/**
		 * Each entry gives an id, a display name, a base size and a yFactor, but the constructor
		 * stores only size and yFactor; e.g. SHIP has size 200 and a height of 200*0.27 = 54.
		 */
		NOTHING			(0, "NOTHING", 0, 1.f),
		FISH			(1, "RYBA_ŽLUTÁ", 80, 1.f),
		FISH_BLUE_YELLOW(2, "RYBA_MODROŽLUTÁ", 80, 1.f),
		SHARK_BLUE		(3, "ŽRALOK_MODRÝ", 140, 0.5f),
		SHARK_GRAY		(4, "ŽRALOK_ŠEDÝ", 140, 0.5f),
		MEDUZA			(5, "MEDŮZA", 80, 1.f),
		KOMAR			(6, "KOMÁR", 67, 1.f),
		MOUCHA			(7, "MOUCHA", 80, 1.f),
		HELICOPTER		(8, "VRTULNÍK", 80, 0.5f),
		SHIP			(9, "LOĎ", 200, 0.27f),
		CORONA			(10,"CORONA", 107, 1.f),
		ALIEN			(11,"ALIEN", 80, 0.77f),
		SUPERMUF		(13, "SUPERMUF", 100, 1.f),
		PANZER			(14, "PANZER", 120, 0.44f),
		U_BOAT			(15, "U-BOAT", 205, 0.27f),
		ZEPPELIN		(16, "ZEPPELIN", 205, 0.27f),
		ZEPPELIN_GROSS	(17, "ZEPPELIN-GROSS", 333, 0.27f),
		BALLON0			(18, "BALLON0", 120, 1.f);

		private final float size;
		private final float yFactor;   // y-ova velkost tvora z jeho x-ovej velkosti

		Type(int value, String name, float size, float yFactor)
		{
			this.size = size;
			this.yFactor = yFactor;
		}

		public float getSize() { return size; }
		public float getyFactor() { return yFactor; }
	}

	/**
	 * getMarginSize returns this object directly, so callers see later refreshes; it is recomputed
	 * each time setTexture runs.
	 */
	private final PointF marginSize = new PointF(); ///< margin

// === instance variables ===
	private GLTexture texture = null;
	private Type type = Type.NOTHING;
	private State state = State.ALIVE;
	private Shot.Type shotType = Shot.Type.NOTHING;
	/**
	 * A value of 0 means no recent shot; fire sets it to a tiny positive value, and gameStep
	 * counts it up until it passes 5 seconds and drops back to 0.
	 */
	private double timeFromShooting = 0;
	/**
	 * Grows with damage and decays exponentially in gameStep using damageHalflife; it drives the
	 * render wobble and the fish pulsing.
	 */
	private double damageVisualizationValue = 0;
	private double damageHalflife = 1.0;
	private float health = 0;
	private PointF targetPosition = new PointF();
	/**
	 * Scales the maximum tilt in setUboatRotation; decTiltFactor keeps it at 0 or above.
	 */
	float tiltFactor = 1.f;
	/**
	 * Set by fishMove each step and used for fish in getRenderRotation instead of the damage
	 * wobble.
	 */
	private float fishPulsingRotation = 0;

// === methods ===

	/**
	 * Creature - konstruktor
	 */
	public Creature(Type type)
	{
		this.type = type;
		setName("creature");
		// Sets health to full (100) before anything can damage the creature.
		this.reset();
		// The mover is built on this element's position and given targetPosition as its goal;
		// setTargetPosition later keeps the field and the mover in step.
		targetMover = new TargetMover(this.getPosition());
		targetMover.setTarget(targetPosition);
		addGameStepObject(targetMover, -4);
	}


	/**
	 * margin - vrati novu geometriu scenicky
	 * @return Returns the margin.
	 */
	public PointF getMarginSize()
	{
		return this.marginSize;
	}


	/**
	 * set texture resource
	 */
	public void setTexture(GLTexture texture)
	{
		this.texture = texture;
		this.setGlElement(texture);
		// setType alone does not touch the margin, so it is recomputed here from the current type.
		updateMargin();
	}


	/**
	 * Width is the type size and height is size*yFactor; e.g. SHARK_BLUE gives 140 by 70.
	 */
	public void updateMargin()
	{
		marginSize.x = type.getSize();
		marginSize.y = type.getSize()*type.getyFactor();
	}


	/**
	 * getType - return the type
	 * @return Returns the type.
	 */
	public Type getType()
	{
		return type;
	}


	/**
	 * setType - sets type
	 * @param type The type to set.
	 */
	public void setType(Type type)
	{
		this.type = type;
	}


	/**
	 * getState - officialna funkcia co vrati aktualny stav
	 */
	public State getState()
	{
		return this.state;
	}


	public void setState(State state)
	{
		this.state = state;
	}


	/**
	 * getShotType - vrati aktualny typ strely
	 */
	public Shot.Type getShotType()
	{
		return this.shotType;
	}


	/**
	 * setShotType - nastavuje aktualny typ strely
	 */
	public void setShotType(Shot.Type shotType)
	{
		this.shotType = shotType;
	}


	/**
	 * getTimeFromShooting - vrati cas od posledneho strelenia
	 */
	public double getTimeFromShooting()
	{
		return this.timeFromShooting;
	}

	/**
	 * setDamageHalflife - nastavi polcas doznievania vizualizacie poskodenia
	 */
	public void setDamageHalflife(double halflife)
	{
		this.damageHalflife = halflife;
	}


	/**
	 * getDamageVisualizationValue - vrati hodnotu vizualizacie poskodenia
	 */
	public double getDamageVisualizationValue()
	{
		return damageVisualizationValue;
	}
	public void setDamageVisualizationValue(double value)
	{
		damageVisualizationValue = value;
	}
	public double getDamageVisualizationRotation()
	{
		// A zero value returns exactly 0, so an undamaged creature has no jitter; otherwise a new
		// random factor in (-1, 1] scales the value on every call, e.g. a value of 10 gives
		// anything from -10 to 10.
		if (damageVisualizationValue == 0) return 0;
		double d = 1 - CoreApplication.rand.nextFloat()*2;
		return d*damageVisualizationValue;
	}


	/**
	 * getHealth - daj health tvora
	 */
	public float getHealth()
	{
		return this.health;
	}


	/**
	 * setHealth - nastavi health tvora
	 */
	public void setHealth(float health)
	{
		this.health = health;
	}


	/**
	 * getTargetPosition - vrati kde sa chce tvor priblizit
	 * @return the targetPosition
	 */
	public PointF getTargetPosition()
	{
		return targetPosition;
	}


	/**
	 * setTargetPosition - nastavuje kde sa chce tvor priblizit
	 * @param targetPosition the targetPosition to set
	 */
	public void setTargetPosition(PointF targetPosition)
	{
		// Rebinds the mover to the new point, so the creature steers toward it from the next step
		// on.
		this.targetPosition = targetPosition;
		targetMover.setTarget(targetPosition);
	}


	/**
	 * getTargetMover - vrati TargetMover
	 */
	public TargetMover getTargetMover()
	{
		return targetMover;
	}


	public void setGraphicSize(float graphicSize)
	{
		getSize().set(graphicSize, graphicSize);

		// The speedup parameters grow with sprite size: a size of 80 gives 40 as the second
		// argument.
		targetMover.setSpeedup(0, 0.5*graphicSize, 0.3 );
	}


	public void setSpeed(float speed)
	{
		targetMover.setSpeed(speed);
	}


	/**
	 * setColorTriple - ??? asi to nebude potrebne ...
	 */
	public void setColorTriple(int olRed, int olGreen, int olBlue)
	{
	}


	public void initialUpdatePosition()
	{
	}


	/**
	 * reset - nastavi plny zivot tvora
	 */
	@Override public void reset()
	{
		float FULL_HEALTH = 100;
		this.setHealth(FULL_HEALTH);
	}


	/**
	 * removeHealth - odoberie value health tvora
	 */
	@Override public float removeHealth(float value)
	{
		// If health is more than value, health drops by it and 0 is returned, so the shot is used
		// up. Otherwise health goes to 0 and the leftover comes back: health 30 hit by 50 returns
		// 20.
		if(this.health > value) {
			this.health -= value;
			value = 0;
		} else {
			// health je <= value znici tvora, vrati to co zvysi z value
			value -= this.health;
			this.health = 0;
		}

		return value;
	}


	/**
	 * isDead - vrati mi, ci tvor este zije
	 */
	public boolean isDead()
	{
		// The exact comparison works because removeHealth sets health to exactly 0 when a hit
		// equals or exceeds it.
		return (this.health==0);
	}



	@Override
	public float getRenderRotation()
	{
		// Starts from the random damage wobble, then adjusts it by type: fish use their pulsing
		// rotation, aliens half the wobble, and MEDUZA, PANZER and U_BOAT none; the result is
		// added to the logical rotation.
		double ret = getDamageVisualizationRotation();
		if (getType()==Type.FISH || getType()==Type.FISH_BLUE_YELLOW) ret = fishPulsingRotation;
		if (getType()==Type.ALIEN) ret /= 2;
		if (getType()==Type.MEDUZA || getType()==Type.PANZER || getType()==Type.U_BOAT) ret = 0;
		return getRotation() + (float)ret;
	}



	/**
	 * damage - poskodi ma dana strela
	 */
	@Override public void damage(DamageElement damageElement)
	{
		float value = damageElement.getDamage();
		// removeHealth returns what the hit did not use up, which is 0 unless the hit kills, and
		// useDamage is told that amount.
		value = removeHealth(value);
		damageElement.useDamage(value);

		// Adds the leftover returned by removeHealth; for a hit that does not kill, this adds 0.
		damageVisualizationValue += value;
		MediaManager.Media sound = MediaManager.Media.NONE;
		if(CoreApplication.rand.nextInt(3) > 0 || value > 10) {
			sound = MediaManager.Media.FX_LASER_SHOT3;
		} else {
			sound = MediaManager.Media.FX_LASER_SHOT3;
		}
		// The hit sound starts only if it is not already playing, so a burst of hits gives one
		// sound.
		if (!SeattleGame.mediaManager().isPlaying(sound))
			SeattleGame.mediaManager().play(sound);

		if (this.isDead()) {

			// Only a Shot whose parent is a SeattlePlayer credits a kill through kill(shot, this);
			// other killers are only logged.
			if(damageElement instanceof Shot) {
				Shot shot = (Shot)damageElement;
				if(shot.getParent() instanceof SeattlePlayer) {
					SeattlePlayer player = (SeattlePlayer)shot.getParent();
					player.kill(shot, this);
				}else{
					CoreApplication.logMsg(String.format(Locale.ENGLISH, "Creature.damage() %s by %s", shot.getParent().getName(), shot.getName()));
				}
			}else{
				CoreApplication.logMsg(String.format(Locale.ENGLISH, "Creature.damage() by %s", ((Element) damageElement).getName()));
			}

			// tvor je mrtvy, nastavi sa stav
			leave();

		}

	}


	/**
	 * leave - tvor odchadza zo sceny
	 */
	public void leave()
	{
		// leave can also be called without a kill, so the death sound below checks isDead as well
		// as the running game.
		setState(State.KILLED);

		// 2) aj ked s think nerobio nic, zabi ho dodatocne
		elementLeave(1.5);

		// 3) zvuk zdochnutia
		if(SeattleGame.state().isGameRunning() && isDead())
			playLeaveSound();

		// 4) keby zdochala medusa, tak nic nerob
		if(this.getType()==Type.MEDUZA) return;

		// 5) rotuj ho
		float rotationSpeed = 177 + CoreApplication.rand.nextFloat()*233;
		// Spin speed ranges from 177 to 410 degrees, and a random sign picks the direction; the
		// last argument is one fifth of the speed.
		int direction = CoreApplication.rand.nextInt(2)==0 ? 1 : -1;
		setRotation(0, direction*rotationSpeed, rotationSpeed/5);
	}


	public void onRemove()
	{
		super.onRemove();
		// After the base cleanup, the creature is also taken off the game's rendering list.
		BaseGame.game().removeRenderingElement(this);
	}


	/**
	 * playLeaveSound - pusi podla typu netvora zvuk jeho zdochnutia
	 */
	private void playLeaveSound()
	{
		// No break follows playDino, so ALIEN, SHIP, HELICOPTER, the fish, the sharks and SUPERMUF
		// play the dino sound and then the splat; MEDUZA, MOUCHA, KOMAR and CORONA play only the
		// splat; other types are silent.
		switch(this.type) {
			case ALIEN:
			case SHIP:
			case HELICOPTER:

			case FISH_BLUE_YELLOW:
			case FISH:
			case SHARK_BLUE:
			case SHARK_GRAY:
			case SUPERMUF:
				SeattleGame.mediaManager().playDino();
			case MEDUZA:
			case MOUCHA:
			case KOMAR:
			case CORONA:
				SeattleGame.mediaManager().playSplt();
				break;

			default:
				break;
		}
	}


	/**
	 * getScore - skore za tvora podla sily jeho strely
	 */
	public float getScore()
	{
		// Score comes from the current shot type's power, e.g. a power of 3 gives 30.
		return this.shotType.getPower()*10;
	}


	/**
	 * Creature.fire - letim nove strelu (naozaj este alokujem)
	 */
	@Override public Shot fire(float direction, Shot.Type shotType)
	{
		Shot shot = SeattleSpriteFactory.createShot(shotType);

		// strela ma parenta
		shot.setParent(this);
		// gameStep counts only while the value is above 0, so this tiny value starts the post-shot
		// timer that fish pulsing reads.
		timeFromShooting = 1e-6;  // spusti pocitanie casu od strelby

		// Random spread is a signed factor in (-1, 1) times 7 to 30 degrees, so up to about ±30
		// degrees before type and level adjustments.
		float targetAngle = (float)((CoreApplication.rand.nextFloat()*2-1 ) *  // (-1, 1)
										(7+CoreApplication.rand.nextFloat()*23));
		float speed = 0;
		// Shot types not listed keep speed 0.
		switch(shotType) {
			case LASER_ALIEN_1:
				speed = 100;
				break;
			case LASER_ALIEN_2:
				speed = 166;
				// For LASER_ALIEN_2, only a positive spread is pushed 7 degrees further.
				if (targetAngle > 0) {
					targetAngle += (targetAngle > 0 ? 1 : -1)*7;
				}
				break;
			case LASER_ALIEN_3:
				speed = 278;
				break;
			case KORONA_1:
				speed = 177;
				break;
			case KORONA_2:
				speed = 223;
				break;
			case KORONA_3:
				speed = 297;
				targetAngle = (float)(targetAngle*0.666);
				break;
			case RADIOAKTIV_1:
				targetAngle = (float)(targetAngle*0.3);
				speed = 273;
				break;
			default:
				break;
		}

		{
			float slowerShot = 1;
			// Level 0 widens the spread 2.1 times and slows some shots by 1.7; level 1 slows them
			// by 1.5; level 2 narrows the spread to 0.7 times; other levels change nothing.
			switch (BaseGame.GAME_LEVEL) {
			case 0: targetAngle *= 2.1f; slowerShot = 1.7f; break;
			case 1: slowerShot = 1.5f; break;
			case 2: targetAngle *= 0.7f; break;
			}

			switch(shotType) {
			case LASER_ALIEN_3:
			case KORONA_2:
			case KORONA_3:
			case RADIOAKTIV_1:
				// Only these four types are slowed, e.g. KORONA_2 at level 0 flies at 223/1.7,
				// about 131.
				speed /= slowerShot;
				break;
			default:
			}
		}

		shot.setSpeed(speed);

		// zisti ci je nejaky hrac nablizku, strelam naozaj priamo na neho ...
		Player nearestPlayer = SeattleGame.state().getNearestPlayer(this.getPosition());
		if(nearestPlayer != null) {
			float playerShiftX = nearestPlayer.getPosition().x - getPosition().x;
			float playerShiftY = nearestPlayer.getPosition().y - getPosition().y;

			double shortestDistance = Calculate.distance(playerShiftX, playerShiftY);
			// Distance over shot speed estimates the flight time in seconds.
			double timeForShoot = shortestDistance/shot.getSpeed(); // delta t

			// zamier predpoved' pozicie hraca, por hraca -> smer + rychlost
			if(CoreApplication.rand.nextInt(2) == 0 && nearestPlayer.isMoving()) {

				// nejaka zteniovacia konstanta ??? max je tu 1.5sek.
				if(timeForShoot > 1.5) timeForShoot = 1.5;

				// Half the time, a moving player is led: its position is advanced along its
				// heading, converted from degrees to radians, by its speed times the flight time
				// capped at 1.5 seconds.
				double angle = Math.PI*nearestPlayer.getDirection()/180;
				playerShiftX += nearestPlayer.getSpeed()*timeForShoot*Math.cos(angle);
				playerShiftY += nearestPlayer.getSpeed()*timeForShoot*Math.sin(angle);
			}

			// targetAngle - je uhol smeru strely
			if(playerShiftX!=0 || playerShiftY!=0) {
				// The bearing to the player, led or not, is taken in degrees; subtracting
				// direction makes the final direction + targetAngle point at the player plus the
				// random spread.
				double angleRad = Math.atan2( playerShiftY, playerShiftX );
				double angleRadDegree = angleRad*180/Math.PI;

				angleRadDegree -= direction;
				targetAngle += angleRadDegree;
			}

			// vzdialenym hracom strela zrychli
			timeForShoot = shortestDistance/shot.getSpeed();
			if(timeForShoot > 1.5) {
				timeForShoot = (timeForShoot-1.5)/2;
				if(timeForShoot > 1.0) {
					timeForShoot = 1.0;
				}

				shot.setSpeed(shot.getSpeed() * ((float) timeForShoot * 0.5f + 1.f));
			}
		}

		// inac strelam hocikam, vyzera to cool ...
		else {
			// With no player found, during game over or selection one shot in three goes in a
			// random direction from -180 to 180 degrees.
			if ((SeattleGame.state().isGameOver() || SeattleGame.state().isGameSelection()) &&
				CoreApplication.rand.nextInt(3) == 0) {
				targetAngle = (float) ((0.5 - CoreApplication.rand.nextFloat()) * 360);
			}
		}



		shot.setDirection(direction + targetAngle);
		// Shots that rotate keep their own rotation; other shots are turned to face their flight
		// direction.
		if(!shot.isRotating()) shot.setRotation(direction + targetAngle);

		// 3) kam strela vyjde?
		double shotDirection = getRotation() + direction;
		double angle = Math.PI*shotDirection/180;
		float x = getPosition().x + (float)Math.cos(angle)*getSize().x/30;
		float y = getPosition().y + (float)Math.sin(angle)*getSize().y/30;
		shot.getPosition().set(x, y);

		shot.setMoving(true);
		shot.initRendering();

		return shot;
	}

	public void setTiltFactor(float value)
	{
		this.tiltFactor = value;
	}

	public void decTiltFactor(double value)
	{
		// Lowers the tilt-limit scale used by setUboatRotation, clamped at 0 so the tilt never
		// inverts.
		this.tiltFactor -= value;
		if (tiltFactor<0) tiltFactor = 0;
	}


	@SuppressWarnings("unused")
	private void setUboatRotation(float direction, float speedZoom, double deltaSeconds)
	{
		// flip
		boolean flipGr = getFlipX();
		// Directions in the left half (90 to 270, or below -90) clear the flip and directions in
		// the right half set it; within 0.5 degrees of a border, neither test passes and the
		// current flip stays.
		if ((direction-0.5f>90 && direction+0.5f<270) || direction+0.5f<-90) {
			flipGr = false;
		}
		if ((direction+0.5f<90 && direction-0.5f>-90) || direction-0.5f>270) {
			flipGr = true;
		}

		float rotationAngle;
		float maxAngle;
		boolean isSchiff = (type==Type.U_BOAT || type==Type.ZEPPELIN || type==Type.ZEPPELIN_GROSS);
		if (isSchiff)
			maxAngle = 13;
		else
			maxAngle = 30;
		maxAngle *= tiltFactor;
		// m is 1 at direction 90 and falls to 0 at 0 or 180; ships tilt at most 13 degrees and
		// other types 30, both times tiltFactor.
		float m = (90-Math.abs(Calculate.normalizeAngle(direction-90)))/90;
		if (flipGr) {
			rotationAngle = m*maxAngle;
		}
		else {
			rotationAngle = -m*maxAngle;
		}

		float rotation = getRotation();
		float rotationDistance = Calculate.normalizeAngle(rotationAngle - rotation);
		float absRotationDistance = Math.abs(rotationDistance);

		// Turns toward the target tilt at 44 degrees per second, slowed to 30 to 100 percent
		// inside 20 degrees and never overshooting; e.g. 10 degrees away gives k = 0.65, about
		// 28.6 degrees per second.
		if (absRotationDistance>0.01) {
			float rotationSpeed = 44;
			double deltaRotation = rotationSpeed*deltaSeconds;
			if (absRotationDistance<20) {
				float k = 0.3f + 0.7f*absRotationDistance/20;
				deltaRotation *= k;
			}
			double currentDelta;
			if (rotationDistance>0) {
				currentDelta = (deltaRotation>rotationDistance) ? rotationDistance : deltaRotation;
			}
			else {
				currentDelta = (-deltaRotation<rotationDistance) ? rotationDistance : -deltaRotation;
			}
			rotation += (float) currentDelta;
			rotation = Calculate.normalizeAngle(rotation);
		}

		if (flipGr!=getFlipX()) {   // change
			setFlipX(flipGr);
		}
		setRotation(rotation);
	}


	public void setCreatureRotation(float direction, float speedZoom, double deltaSeconds)
	{
		// koeficient sklonu
		float maxAngle;
		if (this.type==Type.U_BOAT)
			maxAngle = 10;
		else
			maxAngle = 30;

		// tvrda rotacia ?
		switch(this.type) {
			// Ships delegate to the smooth tilt, flying insects face their direction plus 90
			// degrees, and only fish and sharks go on.
			case U_BOAT:
			case ZEPPELIN:
			case ZEPPELIN_GROSS:
				setUboatRotation(direction, speedZoom, deltaSeconds);
				return;
			case MOUCHA:
			case KOMAR:
			case CORONA:
				setRotation(direction + 90);
			return;
			default:
				break;

		}

		// dalej len ryby a zraloky
		switch(this.type) {
			case FISH_BLUE_YELLOW:
			case FISH:
			case SHARK_BLUE:
			case SHARK_GRAY:
				break;
			default:
				return;

		}

		boolean flipPosition = false;
		float currentRotation = getRotation();
		float goalRotation = direction;
		// flipPosition is set when the goal lies on the other side from the current flip, so the
		// sprite must turn over.
		boolean flip = getFlipX();
		if (flip) {
			if ((goalRotation-0.5f>90 && goalRotation+0.5f<270) || goalRotation+0.5f<-90) {
				flipPosition = true;
			}
		}
		else {
			if ((goalRotation+0.5f<90 && goalRotation-0.5f>-90) || goalRotation-0.5f>270) {
				flipPosition = true;
			}
		}

		int d = 1;
		boolean horizontal = false;
		boolean vertical = false;
		// Angles within 1 degree of 0 or ±180, or from 359 up, count as horizontal; the four
		// vertical bands cover the open ranges between them; anything else is only logged.
		if (goalRotation>=180-d && goalRotation<=180+d) {
			horizontal = true;
		} else if (goalRotation>=-180-d && goalRotation<=-180+d) {
			horizontal = true;
		} else if (goalRotation>=0-d && goalRotation<=0+d) {
			horizontal = true;
		} else if (goalRotation>=360-d) {
			horizontal = true;
		} else if (goalRotation>90-(90-d) && goalRotation<90+(90-d)) {
			vertical = true;
		} else if (goalRotation>-270-(90-d) && goalRotation<-270+(90-d)) {
			vertical = true;
		} else if (goalRotation>270-(90-d) && goalRotation<270+(90-d)) {
			vertical = true;
		} else if (goalRotation>-90-(90-d) && goalRotation<-90+(90-d)) {
			vertical = true;
		} else {
			CoreApplication.logMsg(String.format(Locale.ENGLISH,
					"Creature.setCreatureRotation(%.0f) unknown direction", goalRotation));
		}

		// Horizontal travel flips the sprite if needed and snaps the rotation to 0.
		if (horizontal) {
			if (flipPosition) {
				flip = !flip;
				setFlipX(flip);
			}
			currentRotation = 0;
			setRotation(currentRotation);
		}
		if (vertical) {
			// Vertical travel tilts the sprite by up to 30 degrees times m, mirrored to 180 minus
			// that angle when the side changes.
			float m = (90-Math.abs(Calculate.normalizeAngle(goalRotation-90)))/90;
			if (flip) {
				goalRotation = m*maxAngle;
			}
			else {
				goalRotation = -m*maxAngle;
			}

			if (flipPosition) {
				goalRotation = Calculate.normalizeAngle(180 - goalRotation);
			}

			// vizualizuj pohyb rotacie !!!
			float distance = Calculate.normalizeAngle(goalRotation - currentRotation);
			// Each step turns at most speedZoom*360 degrees per second, e.g. speedZoom 1 over
			// 0.016 s allows about 5.8 degrees.
			double maxDistance = speedZoom*(360*deltaSeconds);
			double currentDistance;
			if (distance>0) {
				currentDistance = (maxDistance>distance) ? distance : maxDistance;
			}
			else {
				currentDistance = (-maxDistance<distance) ? distance : -maxDistance;
			}
			currentRotation += (float) currentDistance;
			currentRotation = Calculate.normalizeAngle(currentRotation);

			float direction90 = Calculate.normalizeAngle(currentRotation);
			// When the turning rotation crosses into the opposite half, the sprite is flipped and
			// the rotation is shifted by 180 degrees to match.
			if (flipPosition) {
				if ((!flip && ((direction90>90 && direction90<270) || direction90<-90)) ||
						(flip && ((direction90<90 && direction90>-90) || direction90>270))) {
					flip = !flip;
					setFlipX(flip);
					currentRotation = Calculate.normalizeAngle(currentRotation + 180);
				}
			}

			setRotation(currentRotation);
		}

	}

	private void fishMove(double deltaSeconds)
	{
		double fishPulsingSize = 1;
		if (getTimeFromShooting()>0 && getTimeFromShooting()<5) {
			// After a shot, size scales by 1 + (1/(t+0.5) - 1/5.5)*0.2, about 1.36 just after
			// firing and 1 at t = 5.
			fishPulsingSize += (1/(getTimeFromShooting()+0.5) - 1/(5+0.5)) * 0.2;
		}

		fishPulsingRotation = 0;
		if (getDamageVisualizationValue()>0) {
			// Damage maps to m from 0 to 1 (value/100, capped, eased by a sine); a random p in
			// (-1, 1] times m gives up to ±30 degrees of wobble and a size factor from 0.5 to 1.5.
			double m = getDamageVisualizationValue()/100.;
			if (m>1) m = 1;
			m = Math.sin(Math.PI*m/2);
			double p = 1 - CoreApplication.rand.nextFloat()*2;
			p *= m;
			fishPulsingRotation = (float)p*30;
			fishPulsingSize *= (1 + 0.5*p);
		}
		// The selection screen shows fish at their plain size.
		if (BaseGame.state().getState()==GameState.State.SELECTION) {
			fishPulsingSize = 1;
		}

		float pulsingSize = (float)fishPulsingSize;
		// Overwrites any size set by setGraphicSize with the type size times the pulse factor.
		getSize().set(getType().getSize()*pulsingSize, getType().getSize()*pulsingSize);
	}

	/**
	 * Creature.gameStep - mozem robit nejake vypocty/prepocty ...
	 */
	@Override public void gameStep(double deltaSeconds)
	{
		super.gameStep(deltaSeconds);

// 1) pripocitaj cas, strelilo sa
		if (timeFromShooting>0) {
			timeFromShooting += deltaSeconds;
			// Returning to 0 after 5 seconds stops the counting and ends the fish pulse.
			if (timeFromShooting>5) timeFromShooting = 0;
		}

// 2) doznievanie vizualizacie poskodenia
		if (damageVisualizationValue>0) {
			// Halves every damageHalflife seconds, e.g. 40 with a half-life of 1 becomes 20 after
			// one second; below 0.1 it snaps to 0, so the checks for values above 0 elsewhere
			// stop.
			damageVisualizationValue *= Math.pow(2, -deltaSeconds/damageHalflife);
			if (damageVisualizationValue<=0.1) damageVisualizationValue = 0;
		}

		if (this.getType() == Type.FISH || this.getType() == Type.FISH_BLUE_YELLOW) {
			fishMove(deltaSeconds);
		}

	}

}
