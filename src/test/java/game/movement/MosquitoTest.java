/*
 * Robolectric tests for the six-legged walker of a HexapodCreature, driven through the real
 * GameActivity and also by hand. The first test starts a game with button A and forces waves until
 * the player's creature is a HexapodCreature. It then holds right and up for 60 frames of 16 ms
 * and checks leg reach, distance walked, slowing, foot travel and texture segment placement. The
 * second test builds a creature with no activity and steps its HexapodMover by hand, showing that
 * the two tripods step in turn.
 */
package game.movement;

import android.graphics.PointF;
import android.os.Looper;
import android.view.KeyEvent;

import display.gl.MultisegmentTexture;

import game.BaseGame;
import game.GameActivity;
import game.SeattleGame;
import game.elements.Creature;
import game.elements.HexapodCreature;
import game.elements.player.SeattlePlayer;
import game.geometry.Calculate;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MosquitoTest {

    private GameActivity activity;

    @Before
    public void start() {
        // Every data source reports a 5000 ms duration with no preparation delay, so the shadow
        // media players can prepare and play each clip the game loads.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void run(long ms) {
        // The main looper is paused under Robolectric, so game time advances only here: the clock
        // moves by ms and every task due in that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void key(int action, int code) {
        activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    // A menu function forces the next wave at once while a wave is on the field.
    private static void force(String function) {
        // Processing a menu function needs a wave on the field, so this waits at most 150 × 100 ms
        // = 15 s for a creature matrix; if none appears, the function is still sent.
        for (int i = 0; (i < 150) && (SeattleGame.game().getCreatureMatrix() == null); i++) {
            run(100);
        }
        SeattleGame.game().processMenuFunction(function);
    }

    @Test
    public void mosquitoFeetStepAfterItsBodyAndItsLegsFollowThem() {
        run(500);
        // A press and release of button A starts the game for the local player.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        run(500);
        SeattlePlayer player = (SeattlePlayer) BaseGame.state().getPlayerList().get(0).getPlayer();
        // a fly wave gives a fly or a mosquito; a fish wave in between lets the next one choose again
        force("matrix-moucha");
        for (int i = 0; !(player.getCreature() instanceof HexapodCreature); i++) {
            // Bounds the retries: the test fails instead of looping forever if ten fish-and-fly
            // rounds give no hexapod.
            assertTrue(i < 10);
            force("matrix-fish");
            force("matrix-moucha");
        }
        HexapodCreature mosquito = (HexapodCreature) player.getCreature();
        MultisegmentTexture texture = (MultisegmentTexture) mosquito.getGlElement();
        HexapodMover mover = mosquito.getHexapodMover();
        // Gives the creature two seconds of game time before the start positions are recorded.
        run(2000);

        // Copies are needed because the position and foot points are changed in place as the
        // creature walks, as the second test's offset and set calls show.
        PointF body0 = new PointF(mosquito.getPosition().x, mosquito.getPosition().y);
        PointF[] feet0 = new PointF[6];
        for (int i = 0; i < 6; i++) {
            PointF f = mover.getLegs().valueAt(i).getFoot();
            feet0[i] = new PointF(f.x, f.y);
        }
        boolean lagged = false;
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        for (int frame = 0; frame < 60; frame++) {
            run(16);
            // A slow factor above 1 in any single frame is enough; the assertion after the walk
            // only needs it to have happened once.
            lagged |= mover.getSlowFactor() > 1;
            for (int i = 0; i < 6; i++) {
                HexapodMoverLeg leg = mover.getLegs().valueAt(i);
                // No foot may ever be farther from its hip than the leg's reach, with 0.01 allowed
                // for float rounding.
                assertTrue(Calculate.distance(leg.getHip(), leg.getFoot()) <= leg.getReach() + 0.01);
            }
        }
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        float dx = mosquito.getPosition().x - body0.x;
        float dy = mosquito.getPosition().y - body0.y;
        assertTrue(Calculate.distance(dx, dy) > 50);
        assertTrue(lagged);
        for (int i = 0; i < 6; i++) {
            PointF f = mover.getLegs().valueAt(i).getFoot();
            // The dot product of a foot's shift with the body's shift must be positive, so each
            // foot ended up moved along the body's travel. Example: with a body shift of (40, 30),
            // a foot shift of (10, 0) gives 400 and passes, while (-10, 0) gives -400 and fails.
            assertTrue((f.x - feet0[i].x) * dx + (f.y - feet0[i].y) * dy > 0);
        }

        // the segments were placed between hip and foot when the last frame was drawn
        for (int i = 0; i < 6; i++) {
            HexapodMoverLeg leg = mover.getLegs().valueAt(i);
            MultisegmentTexture.Segment segment = (MultisegmentTexture.Segment) texture.getSegment(i);
            // Each segment is centred on the midpoint of its leg's hip and foot, and its length is
            // the distance between them.
            assertEquals((leg.getHip().x + leg.getFoot().x) / 2, segment.getX(), 0.01);
            assertEquals((leg.getHip().y + leg.getFoot().y) / 2, segment.getY(), 0.01);
            assertEquals(Calculate.distance(leg.getHip(), leg.getFoot()), segment.getLength(), 0.01);
        }
    }

    @Test
    public void oneTripodStepsAheadOfTheBodyWhileTheOtherStands() {
        // Six segments, one per leg.
        MultisegmentTexture texture = new MultisegmentTexture(6);
        HexapodCreature mosquito = new HexapodCreature(Creature.Type.KOMAR, texture);
        mosquito.getPosition().set(300, 300);
        mosquito.setGraphicSize(67);
        HexapodMover mover = mosquito.getHexapodMover();
        mover.setZeroPosition();
        // A creature at its zero position is not slowed at all.
        assertEquals(0, mover.getSlowFactor(), 0.001);

        // Moving the body 20 units right moves each leg's rest point with it, while the feet stay
        // where they were.
        mosquito.getPosition().offset(20, 0);
        mover.updateManipulatedPosition(0);
        mover.gameStep(0.016);
        assertTrue(mover.getSlowFactor() > 1);
        for (int i = 0; i < 6; i++) {
            HexapodMoverLeg leg = mover.getLegs().valueAt(i);
            float ahead = leg.getFootTarget().x - leg.getRest().x;
            // Even-index legs step, aiming 0.7 × range ahead of their rest point (with range 30,
            // that is 21). Odd-index legs stay planted, so their target lies 20 behind the rest
            // point that moved.
            assertEquals(i % 2 == 0 ? 0.7f * leg.getRange() : -20, ahead, 0.01);
            // Putting each foot on its target finishes the step at once, so the next game step
            // sees the even tripod already landed.
            leg.getFoot().set(leg.getFootTarget());
        }
        mover.updateManipulatedPosition(0);
        mover.gameStep(0.016);
        // With the even tripod down, the odd tripod now aims 0.7 × range ahead, so the two tripods
        // take turns.
        for (int i = 1; i < 6; i += 2) {
            HexapodMoverLeg leg = mover.getLegs().valueAt(i);
            assertEquals(0.7f * leg.getRange(), leg.getFootTarget().x - leg.getRest().x, 0.01);
        }
    }
}
