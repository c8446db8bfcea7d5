package game;

import android.os.Looper;

import game.elements.BackgroundRectangle;
import game.elements.Creature;
import game.elements.Element;
import game.elements.Shot;
import game.elements.VideoElement;
import game.matrix.CreatureMatrix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatrixCycleTest {

    private static void start(boolean decoder) {
        if (decoder) {
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean playing(String file) {
        for (Element e : BaseGame.scene().backgroundElements.getElements()) {
            if ((e instanceof VideoElement) && ((VideoElement) e).isPlaying()
                    && ((VideoElement) e).getMediaPlayer().getFilePath().contains(file)) {
                return ((VideoElement) e).getMediaPlayer().isPlaying();
            }
        }
        return false;
    }

    @Test
    public void waveIsProgrammedCountedDownBuiltAndFollowedWhenCleared() {
        start(true);
        run(300);
        assertTrue(BaseGame.state().isGameSelection());
        assertNull(SeattleGame.game().getCreatureMatrix());
        Controller.Button dir = SeattleSpriteFactory.getMatrixDirection();
        boolean sideways = (dir == Controller.Button.LEFT) || (dir == Controller.Button.RIGHT);
        assertTrue(playing(sideways ? "Breaking Waves" : "Bubliny"));

        run(7000);
        CreatureMatrix first = SeattleGame.game().getCreatureMatrix();
        assertNotNull(first);
        assertSame(dir, first.getMatrixDirection());
        assertEquals(12, first.getCreatures().length);
        assertTrue(playing("Underwater"));
        for (Creature c : first.getCreatures()) {
            assertTrue(BaseGame.scene().elements.contains(c));
            assertSame(SeattleSpriteFactory.getMatrixType(), c.getType());
        }

        for (Creature c : first.getCreatures()) {
            Shot shot = SeattleSpriteFactory.createShot(Shot.Type.PLASMA_1);
            shot.setParent(c);
            shot.setDamage(1000);
            c.damage(shot);
        }
        run(100);
        assertNull(SeattleGame.game().getCreatureMatrix());
        run(8000);
        CreatureMatrix second = SeattleGame.game().getCreatureMatrix();
        assertNotNull(second);
        assertNotSame(first, second);
        for (Creature c : first.getCreatures()) {
            assertEquals(Creature.State.KILLED, c.getState());
            assertTrue(!BaseGame.scene().elements.contains(c));
        }
    }

    @Test
    public void tintFadesInOnceAsTheWaveIsBuilt() {
        start(true);
        for (int i = 0; (i < 80) && (SeattleGame.game().getCreatureMatrix() == null); i++) {
            run(100);
        }
        run(7500);
        int tints = 0;
        for (Element e : BaseGame.scene().backgroundElements.getElements()) {
            if (e instanceof BackgroundRectangle) {
                tints++;
                assertEquals(1f, ((BackgroundRectangle) e).getFadeAlpha(), 0.001f);
            }
        }
        assertEquals(1, tints);
    }

    @Test
    public void videoInErrorIsReplacedOnThe30thFrame() throws Exception {
        start(false);
        SeattleGameController game = SeattleGame.game();
        Field field = SeattleGameController.class.getDeclaredField("videoWaves");
        field.setAccessible(true);
        VideoElement before = (VideoElement) field.get(game);
        assertTrue(before.isError());
        while (game.iter % 30 != 29) {
            run(1);
        }
        assertSame(before, field.get(game));
        while (game.iter % 30 != 0) {
            run(1);
        }
        VideoElement after = (VideoElement) field.get(game);
        assertNotSame(before, after);
        assertEquals(before.getMediaPlayer().getFilePath(), after.getMediaPlayer().getFilePath());
    }

    @Test
    public void matrixEntersOppositeThePlayersEdgeAndHeadsForIt() {
        start(false);
        CreatureMatrix matrix = new CreatureMatrix(Creature.Type.FISH, Controller.Button.LEFT, 4, 3, 1.6f);
        float x0 = Float.MAX_VALUE;
        for (Creature c : matrix.getCreatures()) {
            assertTrue(c.getPosition().x > 1000);
            x0 = Math.min(x0, c.getTargetPosition().x);
        }
        matrix.gameStep(1.0);
        float x1 = Float.MAX_VALUE;
        for (Creature c : matrix.getCreatures()) {
            x1 = Math.min(x1, c.getTargetPosition().x);
        }
        assertEquals(x0 - 50 * 1.6f, x1, 0.01f);
    }

    private static int[] sizes(int level) throws Exception {
        BaseGame.GAME_LEVEL = level;
        SeattleGame.state().setState(GameState.State.RUNNING);
        SeattleGame.game().reset();
        Method create = SeattleGameController.class.getDeclaredMethod("createMatrix");
        create.setAccessible(true);
        int[] sizes = new int[8];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = ((CreatureMatrix) create.invoke(SeattleGame.game())).getCreatures().length;
        }
        return sizes;
    }

    @Test
    public void matrixGrowsWithCountAndLevel() throws Exception {
        start(false);
        try {
            assertArrayEquals(new int[] {12, 12, 15, 15, 20, 20, 20, 25}, sizes(0));
            assertArrayEquals(new int[] {12, 12, 15, 20, 20, 25, 25, 30}, sizes(2));
        } finally {
            BaseGame.GAME_LEVEL = 0;
        }
    }

    @Test
    public void preselectedTypeIsUsedOnce() {
        SeattleSpriteFactory.preselectMatrixType = Creature.Type.MEDUZA;
        boolean day = SeattleSpriteFactory.getDayNight();
        SeattleSpriteFactory.prepareNextMatrixType();
        assertSame(Creature.Type.MEDUZA, SeattleSpriteFactory.getMatrixType());
        assertNull(SeattleSpriteFactory.preselectMatrixType);
        assertNotEquals(day, SeattleSpriteFactory.getDayNight());

        Set<Creature.Type> seen = EnumSet.noneOf(Creature.Type.class);
        for (int i = 0; i < 200; i++) {
            SeattleSpriteFactory.prepareNextMatrixType();
            seen.add(SeattleSpriteFactory.getMatrixType());
        }
        assertEquals(EnumSet.of(Creature.Type.MOUCHA, Creature.Type.FISH, Creature.Type.CORONA,
                Creature.Type.ALIEN, Creature.Type.MEDUZA), seen);
    }
}
