/*
 * Drives a player-controlled creature sprite: it turns controller buttons into a movement
 * direction and fire flags, fires timed laser and plasma shots, takes damage, and runs the death
 * and respawn sequence. controllerChanged rotates the D-pad by the creature matrix direction into
 * convertedButtons, then sets the fire flags, direction and moving state. gameStep applies
 * gravity, rotates and steps the creature, and then lets shootingLogic spawn shots once their
 * deadlines pass. setFire1 and setFire2 share the fire flags and shooting deadlines with
 * shootingLogic. reincarnate sets a flag and stashes the gravity area, and the next onRemove uses
 * them to restore the player and add it back to the scene. setCreature must come before
 * controllerChanged, reincarnate, die or healthDamaged, because they use the creature without a
 * null check.
 */
package game.elements.player;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;

import app.CoreApplication;

import game.BaseGame;
import game.Controller;
import game.PlayerInfo;
import game.RemoteDevice;
import game.SeattleGame;
import game.SeattlePlayerInfo;
import game.SeattleSpriteFactory;
import game.elements.Creature;
import game.elements.DamageElement;
import game.elements.EffectBubble;
import game.elements.Element;
import game.elements.HealthInfo;
import game.elements.HealthOwner;
import game.elements.ManipulatedObject;
import game.elements.SceneElement;
import game.elements.ShootingElement;
import game.elements.Shot;
import game.elements.VideoElement;
import game.geometry.Calculate;
import game.matrix.CreatureMatrix;

import java.util.EnumSet;
import java.util.Locale;

import media.MediaManager.Media;
import media.MediaManagerSoundBank;

/**
 * Player whose look and animation are delegated to a Creature. It also owns a health record, a
 * sound bank and a follower scene element kept in sipka.
 */
public class SeattlePlayer extends Player
        implements HealthOwner, ShootingElement
{
    // interval for shooting with FIRE button
    private final float FIRE1_INTERVAL = 0.327f;
    /**
     * Used only after a release or re-press. setFire1 copies shootingTime1Fast into shootingTime1,
     * so a tap can fire 217 ms after the last shot instead of the 327 ms gap of a held button.
     */
    private final float FIRE1_INTERVAL_FAST = 0.217f;
    /**
     * Held-button gap for plasma shots; shootingLogic turns it into 477 ms.
     */
    private final float FIRE2_INTERVAL = 0.477f;
    private final float FIRE2_INTERVAL_FAST = 0.287f;

    /**
     * Rebuilt on each controllerChanged call. Non-arrow buttons are copied as they are, and arrows
     * are replaced by the arrows they map to after rotation by the matrix direction.
     */
    private EnumSet<Controller.Button> convertedButtons = EnumSet.noneOf(Controller.Button.class);

    private final HealthInfo healthInfo;

    /**
     * When set and gravity is on, gameStep pulls the position by adaptByGravity. controllerChanged
     * also checks whether the position lies inside it to choose the size of the vertical step.
     */
    private RectF gravityArea = null;
    /**
     * Holds the gravity area between reincarnate and the next onRemove. Non-null only during that
     * sequence.
     */
    private RectF savedGravityArea = null;

    // используется для уменьшения размера игрока: было - стало
    private float zoom = 1;
    /**
     * Size before zoom. The element size is always kept at standardSize times zoom.
     */
    private PointF standardSize = new PointF();

    // конкретная форма существа: муха, комар и т.д.

    private Creature creature = null;
    /**
     * Angle handed to creature.setCreatureRotation each gameStep. It equals -direction, except for
     * DOWN moves with a matrix, where it is mirrored as -(180 - sum).
     */
    private float inverseDirection = 0f;


    private boolean fire1 = false;
    private boolean fire2 = false;

    /**
     * Deadlines in System.currentTimeMillis units. A value of 0 tells shootingLogic to schedule
     * the next deadline right after a shot.
     */
    private long shootingTime1 = 0;
    private long shootingTime1Fast = 0;
    private long shootingTime2 = 0;
    private long shootingTime2Fast = 0;

    private MediaManagerSoundBank soundBank;

    /**
     * Time of the last press of each fire button, so a delayed sound runnable can tell whether the
     * press that posted it is still current.
     */
    private long fire1SoundTime = 0;
    private long fire2SoundTime = 0;
    /**
     * Delay in milliseconds before the looping burst sound may start after a press.
     */
    private int fire1BurstDelay = 300;
    private int fire2BurstDelay = 300;

    /**
     * Handler created on the constructing thread; the sound runnables are posted to it.
     */
    private Handler fireSoundHandler = new Handler();
    /**
     * Starts the laser loop only if fire is still held and the posting press is still the latest
     * one. Example with a delay of 300: a press at t=1000, a release at 1100 and a press again at
     * 1200 set the time to 1200. The first runnable runs at about 1300 and fails, because
     * 1200+300-10=1490 is not below 1300. The second one runs at about 1500 and plays. The 10 ms
     * slack lets a runnable that arrives right on time pass.
     */
    private Runnable fire1SoundRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if( SeattlePlayer.this.fire1 &&
                    SeattlePlayer.this.fire1SoundTime + SeattlePlayer.this.fire1BurstDelay - 10 < System.currentTimeMillis()  )
                soundBank.play( Media.FX_LASER_BURST1 );
        }
    };
    /**
     * Same rule as the laser runnable, applied to fire2 and the plasma loop.
     */
    private Runnable fire2SoundRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if( SeattlePlayer.this.fire2 &&
                    SeattlePlayer.this.fire2SoundTime + SeattlePlayer.this.fire2BurstDelay - 10 < System.currentTimeMillis() )
                soundBank.play( Media.FX_PLASMA_BURST1 );
        }
    };

    /**
     * Created by installSipka and moved beside the player on every render while it is non-null.
     */
    private SceneElement sipka = null;
    /**
     * True when the player was left of x=500 at install time; the element is then offset to the
     * right of the player, otherwise to the left.
     */
    boolean sipkaLeftRight = false;

    /**
     * A null device gives a local player name, otherwise a remote one. The sound bank taken here
     * is handed back in the removal branch of onRemove.
     */
    public SeattlePlayer( PlayerInfo playerInfo, RemoteDevice device )
    {
        super( playerInfo, device );
        if( device == null )
            setName("seattle-player");
        else
            setName("remote-player");

        this.soundBank = BaseGame.mediaManager().getSoundBank();
        this.healthInfo = new HealthInfo( this, playerInfo );
        this.healthInfo.setHealth( 100 );

        setGravity( true );
    }

    public void setGravityArea( RectF gravityArea )
    {
        this.gravityArea = gravityArea;
    }

    /**
     * Set by reincarnate and consumed by the next onRemove, which then restores the player instead
     * of tearing it down.
     */
    private boolean afterReincarnate = false;

    /**
     * Two paths. After reincarnate it restores health, gravity, bounds, speed and playing state,
     * replays the enter animations and re-adds itself to the scene with a new sipka. Otherwise it
     * stops firing, returns the sound bank and leaves rendering.
     */
    @Override
    public void onRemove()
    {
        super.onRemove();
        if( afterReincarnate )
        {
            // Cleared first so that a later onRemove takes the removal path.
            afterReincarnate = false;
            healthInfo.setHealth( 100 );

            if( creature.getType() != Creature.Type.MOUCHA )
            {

                if( creature.getType() == Creature.Type.KOMAR )
                {
                }
            }
            if( savedGravityArea != null )
            {
                this.gravityArea = savedGravityArea;
                this.savedGravityArea = null;
                setGravity( true );
                // drown cleared the bounding area; it is restored before adaptToArea pulls the
                // drifted position back inside the game area.
                setBoundingArea( BaseGame.game().getGameArea() );
                adaptToArea( getPosition(), BaseGame.game().getGameArea(), getMarginSize() );
            }
            setSpeed( 233f );
            // setMoving has no effect while playerAlive is false.
            setMoving( false );
            getPlayerInfo().setPlaying( true );
            elementEnter( 1.0 );
            creature.elementEnter( 1 );
            // The player is added back to the scene here; the removal branch below only drops it
            // from rendering.
            BaseGame.scene().addElement( this );
            installSipka();
        }
        else
        {
            stopActions();
            BaseGame.mediaManager().returnSoundBank( soundBank );

            BaseGame.game().removeRenderingElement( this );
        }
    }

    /**
     * Example: a standardSize of 80x40 with zoom 0.5 gives an element size of 40x20.
     */
    public void setZoom( float zoom )
    {
        this.zoom = zoom;
        getSize().set(
                standardSize.x * zoom,
                standardSize.y * zoom
                );
    }

    /**
     * The current zoom is applied right away, so setting the base size never cancels a zoom
     * already set.
     */
    public void setStandardSize( float x, float y )
    {
        standardSize.x = x;
        standardSize.y = y;
        getSize().set(
                zoom * standardSize.x,
                zoom * standardSize.y
        );
    }

    public Creature getCreature()
    {
        return creature;
    }

    /**
     * Speed and rendering are set up first, and the margin is updated before the size is read. The
     * size is then copied and set as the standard size, so with zoom 0.5 the player ends up half
     * the creature's size.
     */
    public void setCreature( Creature creature )
    {
        this.creature = creature;
        creature.setSpeed( getSpeed() );
        creature.initRendering();
        creature.updateMargin();
        setSize( creature.getSize() );
        setStandardSize( creature.getSize().x,  creature.getSize().y );
    }

    public SeattlePlayerInfo getPlayerInfo()
    {
        return (SeattlePlayerInfo) super.getPlayerInfo();
    }

    /**
     * ManipulatedObject adapter that reports the creature's rotation as its direction, a fixed
     * slow factor of 1, and ignores position updates.
     */
    private static class CreatureRotator implements ManipulatedObject
    {
        private final Creature creature;

        CreatureRotator( Creature creature )
        {
            this.creature = creature;
        }

        @Override
        public void updateManipulatedPosition( float value )
        {
        }

        @Override
        public float getDirection()
        {
            return creature.getRotation();
        }

        @Override
        public float getSlowFactor()
        {
            return 1f;
        }
    }

    /**
     * Извлечь из контрллора нажатые кнолки и выполнить следующие действия:
     *
     *  если нажат FIRE - стрелять
     *  если нажата одна или две кнопки (UP LEFT DOWN RIGHT) -
     *      рассчитать угол между кнопками, задать direction и установить moving=true
     *  если ни одна кнопка не нажата, установить moving=false
     */
    @Override
    public void controllerChanged()
    {

        // Each guard below returns before the changed flag is cleared, so the flag stays set while
        // the game is inactive, the player is dead or the player is not playing.
        Controller controller = getPlayerInfo().getController();
        if( controller == null )
        {
            CoreApplication.logMsg( String.format("SeattlePlayer[%s].controllerChanged() controller == null", getName() ));
            return;
        }

        if( ! SeattleGame.state().isGameActive() )
            return;

        if( ! playerAlive )
            return;

        if( ! getPlayerInfo().isPlaying() )
            return;

        controller.setChanged( false );

        CreatureMatrix cm = SeattleGame.game().getCreatureMatrix();
        // Without a matrix, DOWN is used as the reference, so the rotation math below still has an
        // angle to work with.
        Controller.Button matrixDirection = Controller.Button.DOWN;

        // матрицы может не быть
        if( cm != null )
        {
            matrixDirection = cm.getMatrixDirection();
        }

        // коррекция измерений D-PAD в соответствии с текущим положением матрицы
        convertedButtons.clear();
        for( Controller.Button b : controller.getButtons() )
        {
            if( ! b.isArrow() )
            {
                convertedButtons.add(b);
            }
            else
            {
                if( b.isCenter() )
                {
                }

                float arrowAngle = b.getAngle();

                // target angle
                float rotateAngle = arrowAngle - matrixDirection.getAngle();

                rotateAngle -= 90; // offset for down direction
                for( Controller.Button test : Controller.Button.values() )
                    if( test.isArrow() )
                        if( Calculate.isEqual(
                                Calculate.normalizeAngle(rotateAngle - test.getAngle()), 0, 10 ))
                            convertedButtons.add( test );
            }
        }

        // Firing is allowed only while a creature matrix exists. Otherwise both flags are forced
        // off, which also pauses any burst loop.
        if( cm != null )
        {
            setFire1( convertedButtons.contains(Controller.Button.FUNC1 ) );
            setFire2( convertedButtons.contains(Controller.Button.FUNC2 ) );
        }
        else
        {
            setFire1( false );
            setFire2( false );
        }

        // dx and dy are built from the rotated buttons. sx and sy count the raw buttons, where the
        // C-prefixed variants weigh the same as the arrows.
        double dx = 0f;
        double dy = 0f;
        double sx = 0f;
        double sy = 0f;
        // Reads the creature, so setCreature must have been called first.
        boolean freeze = creature.getFlipX();
        boolean invert = false;

        for( Controller.Button button : controller.getButtons() )
        {
            switch( button )
            {
                case UP:
                case CUP:
                    sy -= 1;
                    break;

                case DOWN:
                case CDOWN:
                    sy += 1;
                    break;

                case LEFT:
                case CLEFT:
                    if( matrixDirection == Controller.Button.LEFT && ! freeze )
                    {
                    }
                    sx -= 1;
                    break;

                case RIGHT:
                case CRIGHT:
                    if( matrixDirection == Controller.Button.RIGHT && ! freeze )
                    {
                    }
                    sx += 1;
                    break;
            }
        }
        // LEFT and RIGHT cancel each other out, and so do UP and DOWN.
        if( ! convertedButtons.isEmpty() )
        {
            if( convertedButtons.contains( Controller.Button.LEFT ))
            {
                dx -= 1;
            }
            if( convertedButtons.contains( Controller.Button.RIGHT ))
            {
                dx += 1;
            }
            if( convertedButtons.contains( Controller.Button.UP) )
            {
                if( cm != null )
                {
                    // With a matrix, an upward step outside the gravity area (or with none set) is
                    // weakened to 0.23; inside it the full 1 is used.
                    if( gravityArea == null || ! gravityArea.contains( getPosition().x, getPosition().y) )
                        dy -= 0.23;
                    else
                        dy -= 1;
                }
                else
                {
                    dy -= 1;
                }
            }
            if(convertedButtons.contains( Controller.Button.DOWN ))
            {
                if( cm != null )
                {
                    // Downward steps outside the gravity area are 0.51 rather than 1, so the
                    // creature sinks faster than it climbs there.
                    if( gravityArea == null || ! gravityArea.contains( getPosition().x, getPosition().y) )
                        dy += 0.51f;
                    else
                        dy += 1;
                }
                else
                {
                    dy += 1;
                }

                // only south direction make the creature opposite
                if( cm != null)
                    invert = true;
            }
        }

        if( dx != 0 || dy != 0)
        {
            // atan2 gets dx first, so the angle is measured from +y. DOWN alone gives 0, RIGHT
            // alone 90, UP alone 180. Example with a matrix and no gravity area: UP+RIGHT gives
            // dx=1 and dy=-0.23, so deg is about 102.95 before the matrix angle is added.
            double rad = Math.atan2( dx, dy );
            double deg = (rad*180)/Math.PI;
            float sum = Calculate.normalizeAngle((float) deg + matrixDirection.getAngle() );
            setControllerDirection( sum );
            // The movement direction is the negated sum. The rotation angle is mirrored to 180 -
            // sum for downward moves, so the creature turns to face the other way.
            setDirection( -sum );
            if(invert)
                sum = Calculate.normalizeAngle(180.0f - sum);
            setInverseDirection( -sum );
            setMoving( true );

        }
        else
        {
            setMoving( false );
        }
    }

    public void setInverseDirection( float inverseDirection )
    {
        this.inverseDirection = inverseDirection;
    }

    public float getInverseDirection()
    {
        return inverseDirection;
    }

    /**
     * Ignored while the player is dead, and a no-op when the state is unchanged, so
     * super.setMoving runs only on a real change.
     */
    public void setMoving( boolean moving )
    {
        if( ! playerAlive )
            return;

        if( isMoving() == moving )
            return;

        super.setMoving( moving );
    }


    public boolean getFire1()
    {
        return fire1;
    }
    /**
     * Acts only when the value changes. On each change the fast deadline becomes the active one. A
     * press schedules the delayed burst loop unless it is already playing, and a release pauses
     * it. The single-shot sound is played by shootingLogic.
     */
    private void setFire1( boolean value )
    {
        if( fire1 == value )
            return;
        fire1 = value;

        shootingTime1 = shootingTime1Fast;

        if( value )
        {
            if( ! soundBank.isPlaying( Media.FX_LASER_BURST1 ) )
            {
                fire1SoundTime = System.currentTimeMillis();
                fireSoundHandler.postDelayed( fire1SoundRunnable, fire1BurstDelay );
            }
        }
        else
        {
            soundBank.pause( Media.FX_LASER_BURST1 );
        }
    }

    public boolean getFire2()
    {
        return fire2;
    }
    /**
     * Plasma counterpart of setFire1, with the same deadline and sound rules.
     */
    private void setFire2( boolean value )
    {
        if( fire2 == value )
            return;
        fire2 = value;

        shootingTime2 = shootingTime2Fast;

        if( value )
        {
            if( ! soundBank.isPlaying( Media.FX_PLASMA_BURST1 ) )
            {
                fire2SoundTime = System.currentTimeMillis();
                fireSoundHandler.postDelayed( fire2SoundRunnable, fire2BurstDelay );
            }
        }
        else
        {
            soundBank.pause( Media.FX_PLASMA_BURST1 );
        }
    }



    /**
     * Builds a shot of the given type that starts slightly ahead of the player. The offset is one
     * thirtieth of the size along the direction, for example direction 180 with size 90x60 gives
     * an x offset of -3 and a y offset of about 0. Damage is then scaled by the player count and
     * the game level.
     */
    public Shot fire( float direction, Shot.Type shotType )
    {
        Shot shot = SeattleSpriteFactory.createShot( shotType );
        shot.setParent( this );
        shot.setDirection( direction );
        shot.setRotation( direction );
        // The angle is converted to radians in two steps (times PI here, divided by 180 below).
        double rad = direction * Math.PI;
        float x = getPosition().x + (float) Math.cos( rad / 180 ) * getSize().x / 30;
        float y = getPosition().y + (float) Math.sin( rad / 180 ) * getSize().y / 30;
        shot.getPosition().set( x, y );

        switch( shotType )
        {
            case LASER_1:
                shot.setSpeed( 287f );
                break;
            case PLASMA_1:
                shot.setSpeed( 177f );
                break;
        }

        // The per-count factor is divided by the count, so the total damage across players grows
        // less than linearly. Example: 2 players give 1.7/2=0.85, and on GAME_LEVEL 1 that becomes
        // 0.85*0.77=0.6545.
        float k = 1;
        int playerCount = BaseGame.state().getPlayerList().size();
        switch( playerCount )
        {
            case 1:
                k = 1;
                break;
            case 2:
                k = 1.7f;
                break;
            case 3:
                k = 2.1f;
                break;
            case 4:
                k = 2.5f;
                break;
            default:
                k = 2.7f;
                break;
        }
        k = k / playerCount;

        switch( BaseGame.GAME_LEVEL )
        {
            case 1: k = k * 0.77f; break;
            case 2: k = k * 0.5f; break;
        }

        shot.setDamage( shot.getDamage() * k );

        // The shot is returned moving and ready to render; the caller must still register it, as
        // addShot does.
        shot.setMoving( true );

        shot.initRendering();

        return shot;
    }

    /**
     * Fire angle from the matrix direction, for example a matrix angle of 90 gives 90. Without a
     * matrix it is 0.
     */
    private float getFireAngle()
    {
        CreatureMatrix cm = SeattleGame.game().getCreatureMatrix();
        if( cm == null)
            return 0;
        // 180 - vertical up
        float fa =  180 - cm.getMatrixDirection().getAngle();
        return fa;
    }

    /**
     * Registers the shot, then flips the creature to face the opposite side of a LEFT or RIGHT
     * matrix. A matrix of LEFT gives a fire side of RIGHT, and a creature that is not flipped is
     * then flipped. With no matrix, or an UP or DOWN matrix, the fire side stays null and nothing
     * flips.
     */
    private void addShot( Shot shot )
    {
        SeattleGame.game().addShot( shot );

        // flip
        CreatureMatrix cm = SeattleGame.game().getCreatureMatrix();

        // матрица может отсутствовать
        Controller.Button matrixDirection = null;
        if( cm != null )
            matrixDirection = cm.getMatrixDirection();

        // turn flipped direction
        Controller.Button fireDirection = null;
        if( matrixDirection == Controller.Button.LEFT )
            fireDirection = Controller.Button.RIGHT;
        else if( matrixDirection == Controller.Button.RIGHT )
            fireDirection = Controller.Button.LEFT;

        if( creature != null )
        {
            if( creature.getFlipX() && fireDirection == Controller.Button.LEFT ||
                    ! creature.getFlipX() && fireDirection == Controller.Button.RIGHT )
            {
                CoreApplication.logMsg("SeattlePlayer.addShot(): need flip on fire");
                creature.setFlipX( ! creature.getFlipX() );
            }
        }
    }


    /**
     * Runs each frame while a fire flag is held. When the deadline passes, it fires a shot, plays
     * the single-shot sound if neither sound is already playing, and zeroes the deadline. The zero
     * then triggers the scheduling of both the held and the fast deadline.
     */
    private void shootingLogic( double sec )
    {
        if( fire1 )
        {
            // Starting from shootingTime1=0, the first frame with fire held shoots at once. The
            // next shot follows after 327 ms, while a release and re-press uses the 217 ms
            // deadline.
            if( System.currentTimeMillis() > shootingTime1 )
            {
                shootingTime1 = 0;
                Shot shot = fire( getFireAngle(), Shot.Type.LASER_1 );

                if( ! soundBank.isPlaying( Media.FX_LASER_BURST1S ) &&
                    ! soundBank.isPlaying( Media.FX_LASER_BURST1 ) )
                    soundBank.play( Media.FX_LASER_BURST1S );

                addShot( shot );
            }

            if( shootingTime1 == 0)
            {
                shootingTime1 = System.currentTimeMillis() + (long) (FIRE1_INTERVAL * 1000);
                shootingTime1Fast = System.currentTimeMillis() + (long) (FIRE1_INTERVAL_FAST * 1000);
            }
        }

        if( fire2 )
        {
            if( System.currentTimeMillis() > shootingTime2 )
            {
                shootingTime2 = 0;
                Shot shot = fire( getFireAngle(), Shot.Type.PLASMA_1 );

                if( ! soundBank.isPlaying( Media.FX_PLASMA_BURST1S ) &&
                        ! soundBank.isPlaying( Media.FX_PLASMA_BURST1 ) )
                    soundBank.play( Media.FX_PLASMA_BURST1S );

                addShot( shot );
            }

            if( shootingTime2 == 0 )
            {
                shootingTime2 = System.currentTimeMillis() + (long) (FIRE2_INTERVAL * 1000);
                shootingTime2Fast = System.currentTimeMillis() + (long) (FIRE2_INTERVAL_FAST * 1000);
            }
        }
    }

    @Override
    public void setSize( PointF size )
    {
        super.setSize( size );
    }

    /**
     * Keeps the creature's speed the same as the player's; the creature may still be null before
     * setCreature.
     */
    @Override
    public void setSpeed( float speed )
    {
        super.setSpeed( speed );
        if( creature != null )
            creature.setSpeed( speed );
    }

    /**
     * Clearing the flags through the setters also pauses any looping burst sound; flags that are
     * already off are left alone.
     */
    public void stopActions()
    {
        setFire1( false );
        setFire2( false );
    }

    /**
     * Plays one of four random explosion sound sets (case 0 plays two sounds). It then places the
     * given video at the creature's position at half scale. The video is taken out of both the
     * scene and the background list when it completes. If videoPlay returns null, only the sound
     * plays.
     */
    private void explode( Media media )
    {
        int k  = CoreApplication.rand.nextInt(4);
        switch( k )
        {
            case 0:
                soundBank.play(Media.FX_EXPLODE_1);
                soundBank.play(Media.FX_EXPLODE_2);
                break;
            case 1:
                soundBank.play(Media.FX_EXPLODE_3);
                break;
            case 2:
                soundBank.play(Media.FX_EXPLODE_4);
                break;
            case 3:
                soundBank.play(Media.FX_EXPLODE_5);
                break;
        }

        final VideoElement ve = soundBank.videoPlay( media );
        if( ve != null )
        {
            ve.setzOrder( 6 );
            ve.getSize().set(
                    ve.getMediaPlayer().getVideoWidth(),
                    ve.getMediaPlayer().getVideoHeight()
                    );
            ve.getGlElement().setScaleVector(.5f, .5f);
            ve.elementEnter( 0.1 );
            ve.getPosition().set( creature.getPosition() );
            adaptToArea( ve.getPosition(), BaseGame.game().getGameArea() );
            BaseGame.scene().backgroundElements.add( ve );

            ve.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion( MediaPlayer mp )
                        {
                            BaseGame.scene().removeElement( ve );
                            BaseGame.scene().backgroundElements.remove( ve );
                        }
                    }
            );
        }
    }

    /**
     * The side is chosen from the position at install time. elementLeave(5.0) is started at once,
     * so the element is added already on its way out.
     */
    public void installSipka()
    {
        sipkaLeftRight = getPosition().x  < 500;
        sipka = SeattleSpriteFactory.CreateArrow( sipkaLeftRight );
        sipka.setColor( getPlayerInfo().getPlayerColorValue() );
        sipka.elementLeave( 5.0 );
        BaseGame.scene().addElement( sipka );
    }

    /**
     * Example: player x=300, sipka width 40, sipkaLeftRight true gives x=328; y is raised by half
     * the element's height.
     */
    private void updateSipka()
    {
        sipka.getPosition().x = getPosition().x;
        if( sipkaLeftRight)
        {
            sipka.getPosition().x += sipka.getSize().x * 0.7;
        }
        else
        {
            sipka.getPosition().x -= sipka.getSize().x * 0.7;
        }
        sipka.getPosition().y = getPosition().y - sipka.getSize().y * 0.5f;
    }

    /**
     * Death with respawn: effects, leave animations over 3 time units, firing stopped, drowning,
     * and playing cleared so damage is ignored. The gravity area is stashed and afterReincarnate
     * is set so that the next onRemove restores the player.
     */
    @Override
    public void reincarnate()
    {
        soundBank.play( Media.FX_DEATH );
        explode( Media.VID_EXPLODE1 );

        elementLeave( 3.0 );
        creature.elementLeave( 3 );
        stopActions();
        drown();

        getPlayerInfo().setPlaying( false );
        afterReincarnate = true;
        savedGravityArea = gravityArea;
        gravityArea = null;
    }

    /**
     * Sends the player slowly in direction 90 with gravity off and no bounding area, so it can
     * drift out of the game area.
     */
    private void drown()
    {
        setSpeed( 51 );
        setDirection( 90 );
        setMoving( true );
        setGravity( false );
        setBoundingArea( null );
    }


    /**
     * Damage is ignored while not playing, which covers the death and respawn sequence.
     */
    @Override
    public void damage( DamageElement damageElement )
    {
        if( getPlayerInfo().isPlaying() )
            healthInfo.damage( damageElement );
    }

    /**
     * Only Shot damage is handled; other sources are just logged. A shot raises the creature's
     * damage visualization, plays hit sound 2 (two in three) or 3 unless it is already playing,
     * and calls lostLife once health reports dead.
     */
    @Override
    public void healthDamaged( DamageElement damageElement )
    {
        Shot shot = null;
        if( damageElement instanceof Shot )
            shot = (Shot) damageElement;

        if( shot == null )
        {
            CoreApplication.logMsg( String.format( Locale.ENGLISH, "SeattlePlayer.healthDamaged() by %s",
                    damageElement instanceof Element ? ((Element) damageElement).getName() : "nonElement" ) );
            return;
        }

        creature.setDamageVisualizationValue( creature.getDamageVisualizationValue() + shot.getDamage() );

        // find the side of damage
        PointF pos = getPosition();
        PointF shpos = shot.getPosition();
        double dist = Calculate.distance( pos.x - shpos.x, pos.y - shpos.y );
        Media media = Media.NONE;
        if( CoreApplication.rand.nextInt( 3 ) > 0 || shot.getDamage() > 10 )
            media = Media.FX_SEATTLE_HIT1;

        Media media2 = CoreApplication.rand.nextInt( 3 ) > 0 ? Media.FX_SEATTLE_HIT2 : Media.FX_SEATTLE_HIT3;
        if( ! SeattleGame.mediaManager().isPlaying( media2 ) )
            SeattleGame.mediaManager().play( media2 );

        if( healthInfo.isDead() )
        {
            lostLife();
        }
    }

    /**
     * Health 100 gives 0 and health 0 gives 8; updateColor passes the result to the palette
     * helper.
     */
    public float getHealthCoefficient()
    {
        return ( 1 - healthInfo.getHealth() / 100 ) * 8;
    }


    /**
     * The score is truncated to an int and shown in a bubble at the target. sendScore runs even
     * when the target gave no score.
     */
    public void kill( Shot damagedByShot, Creature target )
    {
        float addScore = target.getScore();
        if( addScore > 0 )
        {
            int score = (int) addScore;
            String text = String.format( Locale.ENGLISH, "%d", score );
            EffectBubble eb = new EffectBubble( target.getPosition(), -1 );
            eb.setText( text );
            eb.setColor( getPlayerInfo().getBubbleColor() );
            BaseGame.scene().addElement( eb );
            getPlayerInfo().addScore( score );
        }

        sendScore();
    }

    /**
     * Like reincarnate but without setting afterReincarnate, so a later onRemove takes the removal
     * path.
     */
    @Override
    public void die()
    {
        super.die();
        soundBank.play(Media.FX_EXPLODE_1);
        explode(Media.VID_EXPLODE1);
        drown();
        getPlayerInfo().setPlaying(false);
        creature.elementLeave( 5 );
    }

    /**
     * Rebuilds the creature's three colors each frame from the player color and current health.
     * Example for MOUCHA: before-damage red 200 and after-damage blue 100 give a red of 150 and a
     * blue of 50. KOMAR uses a fixed constant and other types use 0.
     */
    private void updateColor()
    {
        int playerColor = getPlayerInfo().getPlayerColor();
        float healthCoefficient = getHealthCoefficient();

        int colorBeforeDamage = SeattleGame.helper().getPacmanColor( playerColor, 1, healthCoefficient );
        int colorAfterDamage = SeattleGame.helper().getPacmanColor( playerColor, 2, healthCoefficient );

        // вторичная палитра
        int pac3color = 0;

        if( creature.getType() == Creature.Type.MOUCHA )
        {
            pac3color = Color.argb(
                    Color.alpha( colorAfterDamage ),
                    (Color.red( colorBeforeDamage ) + Color.blue( colorAfterDamage )) / 2,
                    Color.green( colorAfterDamage ),
                    Color.blue( colorAfterDamage ) / 2
            );
        }
        else if( creature.getType() == Creature.Type.KOMAR )
        {
            pac3color = 0x70C08000;
        }

        creature.setColorTriple( colorBeforeDamage, colorAfterDamage, pac3color );
    }

    /**
     * Firing is stopped as well, so no shots or burst sounds continue once rendering is torn down.
     */
    public void deinitRendering()
    {
        super.deinitRendering();
        if( creature != null )
            creature.deinitRendering();
        stopActions();
    }

    public void initRendering()
    {
        super.initRendering();
        if( creature != null )
            creature.initRendering();
    }

    /**
     * Skipped while hidden or dead. Errors are logged and not rethrown, so one bad frame does not
     * stop rendering.
     */
    public void render()
    {
        try
        {

            if( ! visible || ! playerAlive )
                return;

            if( creature != null )
            {
                updateColor();
                creature.render();
                if( sipka != null )
                {
                    updateSipka();
                }
            }
        }
        catch( Exception e )
        {
            String msg = String.format(Locale.ENGLISH, "SeattlePlayer.render() %s gl.name=%s err=%s", getName(),
                    creature.getGlName(), e.getMessage() );
            CoreApplication.logMsg( msg );
        }
    }

    /**
     * Movement continues during the fade-out, so a drowning player keeps drifting.
     */
    public void gameStepFadeOut( double sec )
    {
        super.gameStepFadeOut( sec );
        if( isMoving() )
            move( sec );
    }

    public void move( double sec )
    {
        super.move( sec );
    }

    /**
     * The creature is given the new position as a target to follow.
     */
    public void setPosition( PointF pos )
    {
        super.setPosition( pos );
        if( creature != null )
            creature.setTargetPosition( getPosition() );
    }

    /**
     * Falls back to the element size until a creature is set.
     */
    public PointF getMarginSize()
    {
        if( creature != null )
            return creature.getMarginSize();
        return getSize();
    }

    /**
     * Order matters: the base step, then gravity, then creature rotation and step, and only then
     * the pause check. The creature keeps animating while paused but shooting stops. Errors are
     * logged instead of thrown.
     */
    public void gameStep( double sec )
    {
        try
        {
            super.gameStep(sec);
            if(isGravity() && gravityArea != null)
            {
                PointF pos = getPosition();
                adaptByGravity( pos, gravityArea, sec );
            }

            if( creature != null )
            {
                if( ! isMoving()
                        && creature.getType() == Creature.Type.U_BOAT )
                {
                    // An idle U_BOAT faces 0 when flipped and 180 otherwise, for both direction
                    // and rotation.
                    int dir = creature.getFlipX() ? 0 : 180;
                    setDirection( dir );
                    setInverseDirection( dir );
                }

                creature.setCreatureRotation(
                    getInverseDirection(),
                    SeattleGame.game().getSpeedZoom(),
                    sec );
                creature.gameStep( sec );
            }

            if( SeattleGame.state().isGamePaused() )
                return;

            shootingLogic( sec );
        }
        catch( Exception e )
        {
            String msg = String.format(Locale.ENGLISH, "SeattlePlayer.gameStep() err=%s", e.getMessage() );
            CoreApplication.logMsg( msg, true );
        }
    }


}
