package game;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import game.elements.BackgroundRectangle;
import game.elements.Creature;
import game.elements.EffectMoon;
import game.elements.Element;
import game.elements.SceneElement;
import game.elements.VideoElement;
import game.geometry.Calculate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private ActivityController<GameActivity> host;

    @Before
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        // a first alien wave would start Jupiter's cooldown
        SeattleSpriteFactory.preselectMatrixType = Creature.Type.FISH;
        host = Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(String id) {
        host.get().getControlView().findViewWithTag(id).performClick();
    }

    private static List<VideoElement> playingVideos() {
        List<VideoElement> playing = new ArrayList<>();
        for (Element e : BaseGame.scene().backgroundElements.getElements()) {
            if ((e instanceof VideoElement) && ((VideoElement) e).isPlaying()) {
                playing.add((VideoElement) e);
            }
        }
        return playing;
    }

    @Test
    public void gameStartsInSelectionAndSteps() {
        run(3000);
        assertTrue(BaseGame.state().isGameSelection());
        assertTrue(SeattleGame.game().iter > 150);
        assertNotNull(BaseGame.game().elementMoon);
        assertTrue(BaseGame.scene().backgroundElements.contains(BaseGame.game().elementMoon));
        assertFalse(playingVideos().isEmpty());
    }

    @Test
    public void elementLeavesItsSetOnceFadedOut() {
        SceneElement element = new SceneElement();
        BaseGame.scene().addElement(element);
        run(100);
        assertSame(BaseGame.scene().elements, element.getElementContainer());
        element.elementLeave(0.5);
        run(300);
        assertTrue(BaseGame.scene().elements.contains(element));
        run(400);
        assertFalse(BaseGame.scene().elements.contains(element));
        assertNull(element.getElementContainer());
        BaseGame.scene().removeElement(element);
        run(100);
    }

    @Test
    public void anglesNormalizeToHalfOpenRange() {
        assertEquals(-90f, Calculate.normalizeAngle(270), 0.001f);
        assertEquals(180f, Calculate.normalizeAngle(-180), 0.001f);
        assertEquals(10f, Calculate.normalizeAngle(730), 0.001f);
    }

    @Test
    public void menuForcesTheNextMatrixType() {
        run(8000);
        tap("matrix-alien");
        assertEquals("matrix-alien", host.get().getControlView().getUiHelper().mSelectedDeviceAddr);
        assertNull(SeattleGame.game().getCreatureMatrix());
        assertEquals(Creature.Type.ALIEN, SeattleSpriteFactory.getMatrixType());
        waitForMatrix();
        assertEquals("", host.get().getControlView().getUiHelper().mSelectedDeviceAddr);
    }

    @Test
    public void levelCyclesIsSavedAndUsedByTheNextGame() {
        BaseGame.GAME_LEVEL = 0;
        tap("game-level");
        tap("game-level");
        assertEquals(2, BaseGame.GAME_LEVEL);
        host.get().saveConfiguration();
        tap("game-level");
        assertEquals(0, BaseGame.GAME_LEVEL);
        host.pause().stop().destroy();
        host = Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(2, BaseGame.GAME_LEVEL);
        host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertEquals(1.6f + 2 * 0.4f, SeattleGame.game().getSpeedZoom(), 0.001f);
    }

    @Test
    public void settingsOpenTheAppsSystemPage() {
        tap("game-settings");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), intent.getDataString());
    }

    @Test
    public void moonCrossesUnderTheTintAndJupiterFollowsAnAlienWaveOnce() {
        run(8000);
        EffectMoon moon = BaseGame.game().elementMoon;
        float x = moon.getEffectPos().x;
        run(1000);
        assertTrue(moon.getEffectPos().x > x);

        tap("matrix-alien");
        replaceMoon(moon);
        EffectMoon jupiter = BaseGame.game().elementMoon;
        assertEquals(253 / 2f, jupiter.getEffectPos().y, 0.001f);
        int i = 0;
        int moonAt = -1;
        int tintAt = -1;
        for (Element e : BaseGame.scene().backgroundElements.getElements()) {
            moonAt = (e == jupiter) ? i : moonAt;
            tintAt = (e instanceof BackgroundRectangle) ? i : tintAt;
            i++;
        }
        assertTrue(tintAt > moonAt);

        waitForMatrix();
        tap("matrix-alien");
        assertEquals(Creature.Type.ALIEN, SeattleSpriteFactory.getMatrixType());
        replaceMoon(jupiter);
        assertNotEquals(253 / 2f, BaseGame.game().elementMoon.getEffectPos().y, 0.001f);
    }

    private static void waitForMatrix() {
        for (int i = 0; (i < 80) && (SeattleGame.game().getCreatureMatrix() == null); i++) {
            run(100);
        }
        assertNotNull(SeattleGame.game().getCreatureMatrix());
    }

    private static void replaceMoon(EffectMoon moon) {
        BaseGame.scene().backgroundElements.remove(moon);
        BaseGame.game().elementMoon = null;
        run(100);
    }

    @Test
    public void pauseStopsMatrixLogicAndVideosAndResumeRestartsThem() {
        run(3000);
        List<VideoElement> playing = playingVideos();
        assertFalse(playing.isEmpty());
        host.pause();
        int iter = SeattleGame.game().iter;
        run(2000);
        assertEquals(iter, SeattleGame.game().iter);
        assertTrue(playingVideos().isEmpty());
        host.resume();
        run(100);
        assertTrue(playingVideos().containsAll(playing));
    }
}
