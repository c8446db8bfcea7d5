/*
 * A Robolectric test of the local player's sounds and its death explosion. It starts a game with
 * button A, waits until the first player is playing, and reads the player's private sound bank by
 * reflection. Holding fire must play the short burst sound at once and the looping burst only
 * after a delay, and releasing fire must stop the loop. A reincarnation must then play the death
 * sound and show the explosion video in the background until its 5000 ms clip has ended.
 */
package media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import game.BaseGame;
import game.GameActivity;
import game.ServerPlayerInfo;
import game.elements.Element;
import game.elements.VideoElement;
import game.elements.player.SeattlePlayer;
import media.MediaManager.Media;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest
{
    private GameActivity activity;

    private void key( int code, int action )
    {
        activity.dispatchKeyEvent( new KeyEvent( action, code ) );
    }

    private static void idle( long ms )
    {
        // Advances the paused main looper's clock by ms, running every task due in that time.
        ShadowLooper.idleMainLooper( ms, TimeUnit.MILLISECONDS );
    }

    private VideoElement explosion()
    {
        // Looks for a background VideoElement whose player file path equals the first explosion
        // clip's file name; returns null when there is none.
        for( Element e : BaseGame.scene().backgroundElements.getElements() )
            if( e instanceof VideoElement && Media.VID_EXPLODE1.getFileName().equals(
                    ((VideoElement) e).getMediaPlayer().getFilePath() ) )
                return (VideoElement) e;
        return null;
    }

    @Test
    public void fireBurstAndDeathExplosion() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider( ds -> new ShadowMediaPlayer.MediaInfo( 5000, 0 ) );
        activity = Robolectric.buildActivity( GameActivity.class ).setup().get();
        idle( 500 );
        // FUNC1 of the local player starts a game
        key( KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN );
        idle( 100 );
        key( KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP );
        assertTrue( BaseGame.state().isGameRunning() );
        // the player enters once it is placed along the first matrix's edge
        ServerPlayerInfo info = BaseGame.state().getPlayerList().get( 0 );
        // Waits at most 300 × 100 ms = 30 s for the player to enter.
        for( int i = 0; i < 300 && ! info.isPlaying(); i++ )
            idle( 100 );
        assertTrue( info.isPlaying() );
        SeattlePlayer player = (SeattlePlayer) info.getPlayer();
        // The field is private, so it is opened by reflection; getDeclaredField throws
        // NoSuchFieldException if the name no longer exists.
        Field f = SeattlePlayer.class.getDeclaredField( "soundBank" );
        f.setAccessible( true );
        MediaManagerSoundBank bank = (MediaManagerSoundBank) f.get( player );

        // holding fire: the short sound at once, the looping burst after its delay
        key( KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN );
        idle( 100 );
        assertTrue( bank.isPlaying( Media.FX_LASER_BURST1S ) );
        assertFalse( bank.isPlaying( Media.FX_LASER_BURST1 ) );
        // the burst checks the wall clock, so let real time pass too
        Thread.sleep( 400 );
        idle( 400 );
        assertTrue( bank.isPlaying( Media.FX_LASER_BURST1 ) );
        key( KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP );
        idle( 50 );
        // The loop must stop within 50 ms of releasing fire.
        assertFalse( bank.isPlaying( Media.FX_LASER_BURST1 ) );

        // a death plays its sound and shows the explosion until the clip completes
        player.reincarnate();
        idle( 100 );
        assertTrue( bank.isPlaying( Media.FX_DEATH ) );
        assertNotNull( explosion() );
        // 5500 ms is longer than the 5000 ms duration given to every clip, so the explosion clip
        // has completed by the time of the check.
        idle( 5500 );
        assertNull( explosion() );
    }
}
