/*
 * Runs the game's waves of creature matrices, which take turns with full-screen background videos.
 * It lines players up along the side a wave comes from and settles hits between shots, creatures
 * and players. Each gameStep runs matrixLogic and then shootingLogic. The wave cycle depends on
 * the shared fields video, videoTime, creatureMatrix and nextMatrixProgrammed.
 * programCreatureMatrixAndVideo picks the next matrix type, moves the players and starts a video
 * chosen by direction; matrixLogic counts that video down, creates the matrix, starts the
 * underwater video and adds a tinted rectangle; removeCreatureMatrix takes these down and programs
 * the next wave. Shots are queued through addShot and removeShot and applied only at the start and
 * end of each shooting pass.
 */
package game;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import app.BaseApplication;
import app.CoreApplication;

import game.elements.BackgroundRectangle;
import game.elements.BackgroundVideoElement;
import game.elements.Creature;
import game.elements.EffectMoon;
import game.elements.HexapodCreature;
import game.elements.MultitexCreature;
import game.elements.Shot;
import game.elements.VideoElement;
import game.elements.player.Player;
import game.elements.player.SeattlePlayer;
import game.geometry.Calculate;
import game.matrix.CreatureMatrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import network.ControlHandler;

/**
 * init must run before scene objects are added, because videoBubliny, videoWaves and
 * videoUnderwater are only created in initVideos and are used without null checks in
 * addSceneObjects and matrixLogic.
 */
public class SeattleGameController extends GameController {

    /**
     * Lower bound of the countdown that matrixLogic draws before a wave's matrix is created;
     * videoTime is reduced by each step's delta.
     */
    private final float VIDEO_TIME = 4.0f;
    /**
     * Tint rectangle drawn behind a wave; it is set to null whenever it is removed, so
     * addSeattleBackground knows to build a fresh one.
     */
    private BackgroundRectangle backgroundColor = null;
    /**
     * Set for the coming wave when an ALIEN matrix is programmed and the ten-minute gap has
     * passed; createMoonEffect passes it to EffectMoon and then clears it.
     */
    private boolean jupiter = false;
    /**
     * Keeps the jupiter value seen by the last moon effect, so updateBackgroundColor still uses
     * its palette after jupiter is cleared.
     */
    private boolean lastMoonJupiter = false;
    private SeattleTestController testController = null;
    /**
     * Video of the current wave, either videoWaves or videoBubliny. The after-end action of
     * createBackgroundVideo clears it, and a null value tells matrixLogic that a new wave must be
     * programmed.
     */
    private VideoElement video = null;
    private VideoElement videoBubliny;
    private VideoElement videoWaves;
    private VideoElement videoUnderwater;
    /**
     * Both flags record which videos pauseVideos stopped, so resumeVideos restarts only those;
     * stop clears them.
     */
    private boolean resumeVideoBackground = false;
    private boolean resumeVideoUnderwater = false;
    /**
     * Direction last passed to calcPlayerPositions with a non-empty player list; it is NONE after
     * construction and after reset.
     */
    private Controller.Button currentPlayerOrientation;
    /**
     * Scratch list of slot indices 0..n-1, reused by calcPlayerPositions to give each player a
     * distinct random slot.
     */
    private ArrayList<Integer> tmpRandomOrder;
    /**
     * Fixed 1000 by GAME_HEIGHT playfield from which player bounds are derived.
     */
    private RectF gameArea;
    /**
     * Reused for every player in calcPlayerPositions and handed to each as its gravity area.
     */
    private RectF playerArea;
    /**
     * shots holds the live shots. addShots and removeShots buffer requests, so shots changes only
     * at the start and end of shootingLogic and never while it is being iterated.
     */
    private Set<Shot> shots;
    private Set<Shot> removeShots;
    private Set<Shot> addShots;
    RectF shootingRect;

    /**
     * Remaining countdown before the wave's matrix appears; 0 means no countdown is running.
     */
    private double videoTime;
    /**
     * Speed factor passed to each new matrix. reset sets it to 1.6 plus 0.4 per game level, and it
     * rises after every matrix.
     */
    private float speedZoom;
    /**
     * Matrix size for the next createMatrix call; it starts at 4 by 3 after reset and grows with
     * matricesCreated.
     */
    private int matrixSizeX;
    private int matrixSizeY;
    private int matricesCreated;
    private CreatureMatrix creatureMatrix;
    /**
     * True from the moment the next wave is programmed until its matrix is created. matrixLogic
     * calls programCreatureMatrixAndVideo every step while video is null, and this flag keeps the
     * one-time preparation to a single run per wave.
     */
    private boolean nextMatrixProgrammed;
    /**
     * Earliest wall-clock time in milliseconds at which an ALIEN wave may set jupiter again; 0
     * means no deadline is set.
     */
    private long jupiterTime;
    private boolean dayNight;
    /**
     * Step counter that matrixLogic uses to recheck the videos every 30 steps.
     */
    int iter;


    /**
     * Only allocates containers and sets defaults; the matrix size and speedZoom are first set in
     * reset, and the videos in init.
     */
    public SeattleGameController() {
        currentPlayerOrientation = Controller.Button.NONE;
        tmpRandomOrder = new ArrayList<Integer>();
        gameArea = new RectF(0,0,1000,GameHelper.GAME_HEIGHT);
        playerArea = new RectF();
        shots = new HashSet<Shot>();
        removeShots = new HashSet<Shot>();
        addShots = new HashSet<Shot>();
        shootingRect = new RectF();
        videoTime = 0.0f;
        creatureMatrix = null;
        nextMatrixProgrammed = false;
        jupiterTime = 0;
        dayNight = false;
        iter = 0;
    }

    @Override
    public void init() {
        super.init();
        // The Seattle sprite factory and the three videos are set up after the base init.
        spriteFactory = new SeattleSpriteFactory();
        initVideos();
    }

    @Override
    public void reset() {
        // Players' scene elements are removed and the video resume flags are cleared before the
        // matrix is dropped and the counters restart.
        stop();
        if (creatureMatrix != null) {
            creatureMatrix = null;
        }

        currentPlayerOrientation = Controller.Button.NONE;
        matrixSizeX = 4;
        matrixSizeY = 3;
        speedZoom = 1.6f;
        // Example: at GAME_LEVEL 2 a running game starts with speedZoom 1.6 + 0.8 = 2.4; outside a
        // running game it stays at 1.6.
        if (SeattleGame.state().isGameRunning()) {
            speedZoom += BaseGame.GAME_LEVEL * 0.4f;
        }
        matricesCreated = 0;
        // The tint is re-added only if one currently exists, and it gets a newly drawn color.
        if (backgroundColor != null) {
            addSeattleBackground();
        }

        super.reset();
    }

    @Override
    void resetTextures() {
        super.resetTextures();
        SeattleSpriteFactory.reset();
    }

    @Override
    public void deinitTextures() {
        super.deinitTextures();
        SeattleSpriteFactory.deinit();
    }


    @Override
    void addSceneObjects() {
        CoreApplication.logMsg("SeattleGameController.addSceneObjects()");
        super.addSceneObjects();
        // The three videos built in init get their rendering set up each time scene objects are
        // added, before the background rectangle is rebuilt.
        videoBubliny.initRendering();
        videoWaves.initRendering();
        videoUnderwater.initRendering();

        // prepareBackground replaces backgroundColor with a new rectangle that is not yet added to
        // the scene.
        prepareBackground();

        SeattleGame.state().isGameSelection();
    }

    /**
     * Creates each video that is missing or reports an error, first sending a failed one away
     * through removeVideo. It runs from init and every 30 steps from matrixLogic, so a broken
     * video is replaced while the game runs. The underwater video also gets its color, half alpha
     * and vertical flip here.
     */
    private void initVideos() {
        if (videoBubliny == null || videoBubliny.isError()) {
            removeVideo(videoBubliny);
            videoBubliny = createBackgroundVideo("data/Bubliny2.webm");
        }
        if (videoWaves == null || videoWaves.isError()) {
            removeVideo(videoWaves);
            videoWaves = createBackgroundVideo("data/Breaking Waves 960x540 short 7 min.mp4");
        }
        if (videoUnderwater == null || videoUnderwater.isError()) {
            removeVideo(videoUnderwater);
            videoUnderwater = createBackgroundVideo("data/Neon Underwater.mp4");
            videoUnderwater.setColor(0xFFFFFFFF);
            videoUnderwater.setAlpha(0.5f);
            videoUnderwater.setFlipY(true);
        }
    }

    /**
     * Acts only on a video in error: it logs the name and source, resets the media player if there
     * is one and lets the element leave over 2.0. A null or healthy video is left alone.
     */
    private void removeVideo(VideoElement ve) {
        if ((ve != null) && ve.isError()) {
            String info = String.format(Locale.ENGLISH, "SeattleGameController.removeVideo(%s) src=%s",
                    ve.getName(), ve.getMediaPlayer() == null ? "-" : ve.getMediaPlayer().getFilePath());
            CoreApplication.logMsg(info, true);
            if (ve.getMediaPlayer() != null) {
                ve.getMediaPlayer().reset();
            }
            ve.elementLeave(2.0);
        }
    }

    /**
     * Builds a rectangle covering the whole 1000 by GAME_HEIGHT playfield, centred at (500,
     * GAME_HEIGHT / 2); it is not added to the scene here.
     */
    void prepareBackground() {
        backgroundColor = new BackgroundRectangle();
        backgroundColor.getGlElement().setScale(1000, GameHelper.GAME_HEIGHT);
        backgroundColor.getSize().set(1000, GameHelper.GAME_HEIGHT);
        backgroundColor.getPosition().set(1000 / 2, GameHelper.GAME_HEIGHT / 2);
    }

    /**
     * Draws a random tint from one of three palettes. The jupiter palette is used when the current
     * or last moon effect was jupiter; otherwise the factory's day/night flag picks the day or the
     * night palette. The color is applied only if a rectangle exists.
     */
    void updateBackgroundColor() {
        int color = 0x60000000;
        int r = 0;

        dayNight = SeattleSpriteFactory.getDayNight();
        if (jupiter || lastMoonJupiter) {
            // Cases 0 and 1 each have probability 1/4; values 2 and 3 fall to the default, which
            // therefore comes up half the time.
            r = CoreApplication.rand.nextInt(4);
            switch (r) {
                case 0:
                    color = 0x600000A0;
                    break;
                case 1:
                    color = 0x6000A000;
                    break;
                default:
                    color = 0x60000000;
                    break;
            }
        } else {
            if (dayNight) {
                // Each of the three colors has probability 1/3.
                r = CoreApplication.rand.nextInt(3);
                switch (r) {
                    case 0:
                        color = 0x60FFFF00;
                        break;
                    case 1:
                        color = 0x80808080;
                        break;
                    default:
                        color = 0x800080FF;
                        break;
                }
            } else {
                // Out of 7 values, 0 and 1 each give one color (1/7 each), 2 and 3 share one color
                // (2/7) and 4 to 6 give the default (3/7).
                r = CoreApplication.rand.nextInt(7);
                switch (r) {
                    case 0:
                        color = 0x60600020;
                        break;
                    case 1:
                        color = 0x60006040;
                        break;
                    case 2:
                    case 3:
                        color = 0x600000A0;
                        break;
                    default:
                        color = 0x60000000;
                        break;
                }
            }
        }
        if (backgroundColor != null) {
            backgroundColor.setColor(color);
        }
    }

    /**
     * A 7.0 leave starts only if the rectangle is still among the background elements. The field
     * is cleared in every case, so the next addSeattleBackground builds a new rectangle instead of
     * reusing one that is leaving.
     */
    private void removeSeattleBackground() {
        if (backgroundColor != null) {
            if (BaseGame.scene().backgroundElements.contains(backgroundColor)) {
                backgroundColor.elementLeave(7.0f);
            }
        }
        backgroundColor = null;
    }

    /**
     * Builds the rectangle if needed, recolors it, lets it enter over 7.0 and adds it to the
     * background. It is called from reset, from createMoonEffect and when a wave's matrix appears
     * in matrixLogic.
     */
    private void addSeattleBackground() {
        if (backgroundColor == null) {
            prepareBackground();
        }
        updateBackgroundColor();
        backgroundColor.elementEnter(7.0f);
        addBackgroundElement(backgroundColor);
    }

    @Override
    public void createMoonEffect() {
        // The tint is removed before the base moon effect and re-added afterwards with a fresh
        // color. EffectMoon.videoJupiter must be set before super.createMoonEffect so the effect
        // sees the current flag.
        removeSeattleBackground();

        EffectMoon.videoJupiter = jupiter;
        super.createMoonEffect();

        addSeattleBackground();

        // jupiter applies to one moon effect only; its value moves to lastMoonJupiter, which keeps
        // the jupiter palette in use.
        lastMoonJupiter = jupiter;
        jupiter = false;
    }

    /**
     * Wraps a source path in a background video element. Its after-end action removes the element
     * from rendering and clears the video field, whichever element ended; that null is what lets
     * matrixLogic program the next wave.
     */
    VideoElement createBackgroundVideo(String srcVideo) {
        BackgroundVideoElement bgElement = new BackgroundVideoElement(srcVideo);
        Runnable action = new Runnable() {
            @Override
            public void run() {
                removeRenderingElement(bgElement);
                if (video != null) {
                    video = null;
                }
            }
        };
        bgElement.setAfterEnd(action);

        return bgElement;
    }

    /**
     * Pauses the wave video and the underwater video only if they are playing and records each in
     * its resume flag, then pauses the test controller if there is one.
     */
    void pauseVideos() {
        if (video != null) {
            if (video.isPlaying()) {
                resumeVideoBackground = true;
                video.pause();
            }
        }
        if (videoUnderwater != null) {
            if (videoUnderwater.isPlaying()) {
                resumeVideoUnderwater = true;
                videoUnderwater.pause();
            }
        }
        if (testController != null) {
            testController.pauseGame();
        }
    }

    /**
     * Restarts only the videos that pauseVideos paused. The wave video also gets a new tint. The
     * underwater video starts only if it is still among the background elements, since it may have
     * left while the game was paused.
     */
    void resumeVideos() {
        if (resumeVideoBackground) {
            resumeVideoBackground = false;
            video.start();
            updateBackgroundColor();
        }
        if (resumeVideoUnderwater) {
            resumeVideoUnderwater = false;
            if (BaseGame.scene().backgroundElements.contains(videoUnderwater)) {
                videoUnderwater.start();
            }
        }
        if (testController != null) {
            testController.resumeGame();
        }
    }

    /**
     * Tells the test controller, if there is one, before the players' elements are removed.
     */
    void gameOver() {
        if (testController != null) {
            testController.gameOver();
        }
        stop();
    }

    /**
     * Removes each listed player's element from the scene but leaves the player list unchanged.
     * Clearing the resume flags stops a later resumeVideos from restarting videos that were paused
     * before the stop.
     */
    private void stop() {
        for (ServerPlayerInfo pi : SeattleGame.state().getPlayerList()) {
            SeattleGame.scene().removeElement(pi.getPlayer());
        }
        resumeVideoBackground = false;
        resumeVideoUnderwater = false;
    }

    /**
     * Rebuilds the player list from slots 1 to 8 of the player map. It skips empty slots and
     * remote players whose device is not connected. Each accepted player gets a SeattlePlayer,
     * speed 223, its color and the PLAYING state, and is added to the list and to rendering; then
     * default positions are computed and all players are informed. step records how far the work
     * got, so the error log in the catch names the failing stage.
     */
    @Override
    public void initPlayers() {
        @SuppressWarnings("UnusedAssignment") int step = 0;
        try {
            StringBuilder sb = new StringBuilder(128);
            sb.append("SeattleGameController.initPlayers() ");
            int prefixLen = sb.length();

            CoreApplication.logMsg(sb.toString());
            step = 1;
            super.initPlayers();
            SparseArray<PlayerInfo> formerPlayers = BaseGame.state().getPlayers();
            List<ServerPlayerInfo> playerList = BaseGame.state().getPlayerList();
            step = 2;
            synchronized (BaseGame.state().getPlayers()) {
                int np = 0;
                // The list is cleared while the player map's lock is held, so it ends up with only
                // the players accepted in this pass.
                playerList.clear();
                int i;
                for (i=1; i<=8; i++) {
                    ServerPlayerInfo pi = (ServerPlayerInfo) formerPlayers.get(i);
                    if (pi == null) {
                        continue;
                    }

                    // local players have no remote device and are always valid
                    boolean valid;
                    if (pi.getRemote() == null) {
                        valid = true;
                    } else {
                        valid = pi.getRemote().isConnected();
                    }
                    if (valid) {
                        np++;
                    } else {
                        continue;
                    }
                    SeattlePlayer player = null;
                    // Local players are created without a remote device and are connected through
                    // the activity.
                    if (pi.isLocal()) {
                        player = new SeattlePlayer(pi, null);
                        SeattleGame.activity().connectToPlayer(pi);
                    } else {
                        RemoteDevice remote = pi.getRemote();
                        if ((remote != null) && remote.isConnected()) {
                            player = new SeattlePlayer(pi, remote);
                        }
                    }
                    step = 3;
                    if (player != null) {
                        sb.append(String.format(Locale.ENGLISH, "%s created, %s",
                                player.getName(), pi.isLocal() ? "local" : "remote (" + pi.getRemote().getInfoString() + ")"));
                        CoreApplication.logMsg(sb.toString());
                        // Cutting the builder back to its prefix lets one builder serve every log
                        // line.
                        sb.setLength(prefixLen);

                        step = 4;
                        pi.setPlayer(player);
                        player.setSpeed(223.0f);
                        player.playerColor = pi.getPlayerColor();
                        // Marking the player as not playing makes the next calcPlayerPositions
                        // treat it as newly entering: it is placed on its edge and made to enter.
                        pi.setPlaying(false);
                        step = 5;
                        pi.setState(ControlHandler.PlayerState.PLAYING);
                        BaseGame.state().addPlayerToList(pi);
                        player.initGraphic();
                        addRenderingElement(player);
                    }
                }
                sb.append("[").append(Thread.currentThread().getName())
                        .append("] BaseGame.state().getPlayerList().size()=")
                        .append(BaseGame.state().getPlayerList().size());
                CoreApplication.logMsg(sb.toString());
                sb.setLength(prefixLen);
                step = 6;
                calcPlayerDefaultPositions();
                step = 7;
                informPlayers(ControlHandler.PlayerState.PLAYING);
            } //synchronized
        } catch (Exception e) {
            String info = String.format(Locale.ENGLISH, "SeattleGameController.initPlayers() err=%d msg=%s", step, e.getMessage());
            CoreApplication.logMsg(info, true);
        }
    }

    /**
     * With 0 or 1 players it returns at once and positions stay unchanged. Example with 3 players
     * and rndA = 90: the second player gets a = 90 + 120 = 210 degrees, so sx = 500 + 170 × (−0.5)
     * = 415 and sy = GAME_HEIGHT / 2 − 0.17 × 0.866 × GAME_HEIGHT, about 0.35 × GAME_HEIGHT.
     */
    public void calcPlayerDefaultPositions() {
        float np = BaseGame.state().getPlayerList().size();
        if (np <= 1) return;
        int i = 0;
        double rndA = 0.0 + CoreApplication.rand.nextInt(360);
        // players are spread evenly on an ellipse around the centre, starting at a random angle
        for (ServerPlayerInfo pi : BaseGame.state().getPlayerList()) {
            // np is a float, so the step 360 / np is not truncated; for 3 players it is exactly
            // 120 degrees.
            double a = (float)(rndA + (360 * i / np));
            a = a * Math.PI / 180;
            double sx = 500 + 170 * Math.sin(a);
            double sy = GameHelper.GAME_HEIGHT / 2.0f + GameHelper.GAME_HEIGHT * 0.17 * Math.cos(a);
            PointF pt = new PointF((int) sx, (int) sy);
            Player player = pi.getPlayer();
            if (player != null) {
                player.setPosition(pt);
            }
            i++;
        }
    }

    /**
     * Lines players up along the edge given by direction, gives each the creature the next matrix
     * type needs, and confines its gravity area to a strip along that edge. Players who are not
     * yet playing are placed and made to enter. Players already playing keep their position, and
     * their creature is steered back to it. Any exception is logged and ends the pass.
     */
    private void calcPlayerPositions(Controller.Button direction) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("SeattleGameController.calcPlayerPositions() ");
        int prefixLen = sb.length();
        try {
            SeattlePlayer player = null;
            int pcount;
            double sizeCoef = 0.9;
            double halfWidth = 500.0;
            double halfHeight = GameHelper.GAME_HEIGHT / 2.0;

            CoreApplication.logMsg(sb.append("direction=").append(direction.toString()).toString());
            sb.setLength(prefixLen);

            // With no players nothing changes, not even currentPlayerOrientation.
            if (BaseGame.state().getPlayerList().isEmpty()) {
                sb.append("[").append(Thread.currentThread().getName()).append("] BaseGame.state().getPlayerList().isEmpty()");
                CoreApplication.logMsg(sb.toString());
                return;
            }
            currentPlayerOrientation = direction;

            pcount = BaseGame.state().getPlayerList().size();

            // Each player draws and removes a random index from 0..pcount−1, so no two players
            // share a slot. For 3 players dir takes the values 0, 0.5 and 1 in random order; a
            // single player gets 0.5, which also avoids dividing by pcount − 1 = 0.
            tmpRandomOrder.clear();
            for (int i=0; i<pcount; i++) {
                tmpRandomOrder.add(i);
            }
            double dir = 0.0;
            for (ServerPlayerInfo pi : BaseGame.state().getPlayerList()) {
                dir = pcount <= 1 ? 0.5 : (double) tmpRandomOrder.remove(CoreApplication.rand.nextInt(tmpRandomOrder.size())) / (pcount - 1);

                double x = 0.0;
                double y = 0.0;
                boolean vertical = true;
                int odstup;
                switch (direction) {
                    case LEFT:
                    case RIGHT:
                        // odstup is the distance from the side edge: 100 for a MOUCHA matrix and
                        // 67 otherwise.
                        odstup = (SeattleSpriteFactory.getMatrixType() == Creature.Type.MOUCHA) ? 100 : 67;
                        x = (direction == Controller.Button.LEFT) ? odstup : 1000 - odstup;
                        // Example with halfHeight h: dir 0 gives y = 0.55h and dir 1 gives 1.45h,
                        // so the players span 90 percent of the half-height range around the
                        // centre.
                        y = (dir - 0.5) * sizeCoef * halfHeight + halfHeight;
                        vertical = false;
                        break;
                    case UP:
                    case DOWN:
                        // For UP and DOWN the offset is 51 for a MOUCHA matrix and 0 otherwise, so
                        // other creatures sit right on the edge.
                        odstup = (SeattleSpriteFactory.getMatrixType() == Creature.Type.MOUCHA) ? 51 : 0;
                        // Example: dir 0, 0.5 and 1 give x = 275, 500 and 725.
                        x = (dir - 0.5) * sizeCoef * halfWidth + halfWidth;
                        y = (direction == Controller.Button.UP) ? odstup : GameHelper.GAME_HEIGHT - odstup;
                        break;
                    default:
                        break;
                }

                player = (SeattlePlayer) pi.getPlayer();
                if (player != null && !player.isLeaving()) {
                    // For players already playing, position stays (0, 0), and that is what
                    // createMoucha receives for them.
                    PointF position = new PointF();
                    boolean newPos = false;
                    if (!player.getPlayerInfo().isPlaying()) {
                        position.set((float) x, (float) y);
                        player.getPlayerInfo().setPlaying(true);
                        player.elementEnter(2.0);
                        newPos = true;
                    }

                    Creature.Type nextCreatureType = vertical ? Creature.Type.U_BOAT : Creature.Type.U_BOAT;
                    // A MOUCHA matrix overrides the default creature type.
                    if (SeattleSpriteFactory.getMatrixType() == Creature.Type.MOUCHA) {
                        nextCreatureType = Creature.Type.MOUCHA;
                    }

                    boolean changeCreature = false;
                    // A player already flying a MOUCHA or KOMAR keeps it, with its graphic
                    // enlarged to 1.5 times its size; any other creature, or none, is replaced by
                    // a new moucha.
                    if (nextCreatureType == Creature.Type.MOUCHA) {
                        if (player.getCreature() == null) {
                            changeCreature = true;
                        } else {
                            if (!((player.getCreature().getType() == Creature.Type.MOUCHA) ||
                                    player.getCreature().getType() == Creature.Type.KOMAR)) {
                                changeCreature = true;
                            } else {
                                player.getCreature().setGraphicSize(player.getCreature().getSize().x * 1.5f);
                            }
                        }
                    }

                    MultitexCreature newCreature = null;
                    if (changeCreature) {
                        newCreature = SeattleSpriteFactory.createMoucha(position);
                        // параметры только для mosquito
                        if (newCreature instanceof HexapodCreature) {
                            HexapodCreature mosquito = (HexapodCreature) newCreature;
                            mosquito.getHexapodMover().setZeroPosition();
                        }
                    } else if (nextCreatureType != Creature.Type.MOUCHA) {
                        newCreature = SeattleSpriteFactory.createMultiCreature(nextCreatureType);
                    }

                    if (newCreature != null) {
                        player.setCreature(newCreature);
                    }

                    Creature.Type currentCreatureType = Creature.Type.NOTHING;
                    if (player.getCreature() != null) {
                        currentCreatureType = player.getCreature().getType();
                    }
                    // installSipka runs when the creature was replaced or when its type differs
                    // from the wanted one.
                    boolean changeSipka = (nextCreatureType != currentCreatureType) || changeCreature;
                    if (changeSipka) {
                        player.installSipka();
                    }

                    // LO_MARGIN is 0, and HI_MARGIN is 5 percent of the shorter playfield side, so
                    // at most 50.
                    float LO_MARGIN = 0.00f * Math.min(1000, GameHelper.GAME_HEIGHT);
                    float HI_MARGIN = 0.05f * Math.min(1000, GameHelper.GAME_HEIGHT);
                    // The area starts as the playfield shrunk by half the player's margin on each
                    // side, which keeps the whole player inside.
                    playerArea.set(gameArea);
                    playerArea.left += player.getMarginSize().x / 2.f;
                    playerArea.right -= player.getMarginSize().x / 2.f;
                    playerArea.top += player.getMarginSize().y / 2.f;
                    playerArea.bottom -= player.getMarginSize().y / 2.f;

                    // Only while a matrix exists, the area collapses onto the entry edge and then
                    // widens inward by HI_MARGIN; for LEFT it runs from left to left + HI_MARGIN.
                    if (creatureMatrix != null) {
                        switch (direction) {
                            case LEFT:
                                playerArea.right = playerArea.left;
                                playerArea.left += LO_MARGIN;
                                playerArea.right += HI_MARGIN;
                                break;
                            case RIGHT:
                                playerArea.left = playerArea.right;
                                playerArea.left += -HI_MARGIN;
                                playerArea.right += -LO_MARGIN;
                                break;
                            case UP:
                                playerArea.bottom = playerArea.top;
                                playerArea.top += LO_MARGIN;
                                playerArea.bottom += HI_MARGIN;
                                break;
                            case DOWN:
                                playerArea.top = playerArea.bottom;
                                playerArea.top += -HI_MARGIN;
                                playerArea.bottom += -LO_MARGIN;
                                break;
                            default:
                                playerArea = getGameArea();
                        }
                        // The span the collapse left untouched is checked for inversion, which
                        // happens when the player's margins exceed the playfield. An inverted span
                        // becomes a span of 1 around its middle: top 60 and bottom 40 give dd =
                        // 21, so top becomes 49.5 and bottom 50.5. A normal span has dd ≤ 0 and is
                        // left alone.
                        if (!vertical) {
                            float e = 1.0f;
                            float dd = playerArea.top - playerArea.bottom;
                            if (dd > 0) {
                                dd += e;
                                playerArea.top -= dd / 2.f;
                                playerArea.bottom += dd / 2.f;
                            }
                        } else {
                            float e = 1.0f;
                            float dd = playerArea.left - playerArea.right;
                            if (dd > 0) {
                                dd += e;
                                playerArea.left -= dd / 2.f;
                                playerArea.right += dd / 2.f;
                            }
                        }
                    }
                    // The bounding area is a copy of the full playfield, while the gravity area is
                    // the shared playerArea object.
                    player.setBoundingArea(new RectF(getGameArea()));
                    player.setGravityArea(playerArea);
                    player.setMoving(false);
                    // Newly entering players are placed at their slot; the others keep their
                    // position, and their creature is aimed back at it.
                    if (newPos) {
                        player.setPosition(position);
                    } else {
                        player.getCreature().setTargetPosition(player.getPosition());
                    }

                    sb.append("direction=").append(player.getName()).append(" position=").append(player.getPosition().toString());
                    sb.append(" boundingArea=").append(playerArea == null ? "none" : playerArea.toString());
                    CoreApplication.logMsg(sb.toString());
                    sb.setLength(prefixLen);
                }
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.calcPlayerPositions() err=%s", e.getMessage()), true);
        }
    }

    /**
     * Queues a shot; it joins shots and rendering at the start of the next shootingLogic.
     */
    public void addShot(Shot shot) {
        addShots.add(shot);
    }

    /**
     * Queues a removal; the shot is skipped for the rest of the current pass and dropped from
     * shots at its end.
     */
    public void removeShot(Shot shot) {
        removeShots.add(shot);
    }

    /**
     * First moves queued shots into shots and into rendering. Then, only while a matrix exists, a
     * player's shot damages the nearest ALIVE creature within 50 units. A creature's shot damages
     * the nearest playing, alive player within 50 units and then leaves. Without a matrix no hits
     * are checked at all. Last, the queued removals are applied.
     */
    private void shootingLogic(double delta) {
        try {
            for (Shot sh : addShots) {
                addRenderingElement(sh);
            }
            shots.addAll(addShots);
            addShots.clear();

            Creature[] creatures = null;
            if (creatureMatrix != null) {
                creatures = creatureMatrix.getCreatures();
            }
            if (creatures != null) {
                for (Shot sh : shots) {
                    if (removeShots.contains(sh)) {
                        continue;
                    }
                    if (sh.getParent() instanceof SeattlePlayer) {
                        SeattlePlayer player = (SeattlePlayer) (sh.getParent());
                        PointF shpos = sh.getPosition();

                        double dist;
                        // mindist starts at 1000, but the test dist < 50 sets the real hit radius;
                        // on a tie the earlier creature is kept.
                        double mindist = 1000;
                        Creature nearest = null;
                        for (int i=0; i<creatures.length; i++) {
                            if (creatures[i].getState() != Creature.State.ALIVE) {
                                continue;
                            }
                            PointF pos = creatures[i].getPosition();
                            dist = Calculate.distance(pos.x - shpos.x, pos.y - shpos.y);
                            if ((mindist > dist) && (dist < 50.0)) {
                                mindist = dist;
                                nearest = creatures[i];
                            }
                        }
                        if (nearest != null) {
                            nearest.damage(sh);
                        }
                    }
                    if (sh.getParent() instanceof Creature) {
                        PointF shpos = sh.getPosition();

                        double dist;
                        double mindist = 1000;
                        SeattlePlayer nearest = null;
                        for (ServerPlayerInfo pi : BaseGame.state().getPlayerList()) {
                            SeattlePlayer player = (SeattlePlayer) pi.getPlayer();
                            // Players without info, not playing or not alive cannot be hit.
                            if ((player.getPlayerInfo() == null) || !player.getPlayerInfo().isPlaying() || !player.playerAlive) {
                                continue;
                            }
                            PointF pos = player.getPosition();
                            dist = Calculate.distance(pos.x - shpos.x, pos.y - shpos.y);
                            if ((mindist > dist) && (dist < 50.0)) {
                                mindist = dist;
                                nearest = player;
                            }
                        }
                        if (nearest != null) {
                            nearest.damage(sh);
                            sh.leave();
                        }
                    }
                }
            }
            shots.removeAll(removeShots);
            removeShots.clear();
        } catch (Exception e) {
            String info = String.format(Locale.ENGLISH, "SeattleGameController.shootingLogic(%.3f) err=%s", delta, e.getMessage());
            CoreApplication.logMsg(info, true);
        }
    }


    public CreatureMatrix getCreatureMatrix() {
        return creatureMatrix;
    }

    public float getSpeedZoom() {
        return speedZoom;
    }


    /**
     * The first call after a matrix is created picks the next matrix type, repositions players for
     * its direction and decides jupiter. Later calls skip that work until createMatrix clears
     * nextMatrixProgrammed. Every call then maps the direction to a video and starts it if it is
     * not yet in the background.
     */
    private void programCreatureMatrixAndVideo() {
        if (!nextMatrixProgrammed) {
            nextMatrixProgrammed = true;
            SeattleSpriteFactory.prepareNextMatrixType();
            calcPlayerPositions(SeattleSpriteFactory.getMatrixDirection());

            jupiter = false;
            // Example: the first ALIEN wave finds jupiterTime 0, so jupiter is set and a deadline
            // 600000 ms (ten minutes) ahead is stored. ALIEN waves before the deadline get no
            // jupiter; the first one after it sets jupiter and a new deadline.
            if (SeattleSpriteFactory.matrixType == Creature.Type.ALIEN) {
                if (System.currentTimeMillis() > jupiterTime) {
                    jupiterTime = 0;
                    jupiter = true;
                }
                if (jupiterTime == 0) {
                    jupiterTime = System.currentTimeMillis() + 600000;
                }
            }
        }

        // LEFT and RIGHT use the waves video and UP and DOWN the Bubliny one; any other direction
        // leaves video as it was.
        switch (SeattleSpriteFactory.getMatrixDirection()) {
            case LEFT:
            case RIGHT:
                video = videoWaves;
                break;
            case UP:
            case DOWN:
                video = videoBubliny;
                break;
        }

        // Checking the background elements stops the same video from being started and added
        // twice, since this code runs every step.
        if ((video != null) && !BaseGame.scene().backgroundElements.contains(video)) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.changeBackgroundVideo() videoTime=%.2f start %s",
                    videoTime, video.getMediaPlayer().getFilePath()));
            video.start();
            video.elementEnter(5.0f);
            addBackgroundElement(video);
        }
    }

    /**
     * Creates a matrix of the current size and speed, stores it and adds it to the scene, then
     * grows those values for the next matrix. On any exception it logs and returns null.
     */
    private CreatureMatrix createMatrix() {
        try {
            nextMatrixProgrammed = false;
            CreatureMatrix matrix = SeattleSpriteFactory.createMatrix(matrixSizeX, matrixSizeY, speedZoom);
            creatureMatrix = matrix;
            CoreApplication.logMsg("SeattleGameController.createMatrix() " + creatureMatrix.toString());

            // speedZoom rises by 0.2 per matrix up to GAME_LEVEL + 3; at level 0 it goes 1.6, 1.8
            // and so on, reaching its cap of 3.0 after seven matrices.
            speedZoom = Math.min(speedZoom + 0.2f, BaseGame.GAME_LEVEL + 3.0f);
            matricesCreated++;
            // The width grows once, after the second matrix, in every game.
            if (matricesCreated == 2) {
                matrixSizeX++;
            }

            if (SeattleGame.state().isGameRunning()) {
                // In a running game the height grows at counts 4 − GAME_LEVEL / 2 and 7 −
                // GAME_LEVEL, using integer division. At level 2 that is after matrices 3 and 5,
                // plus a wider matrix after matrix 7, so 4 by 3 becomes 5 by 3, then 5 by 4, then
                // 5 by 5, then 6 by 5.
                if (matricesCreated == 4 - BaseGame.GAME_LEVEL / 2) {
                    matrixSizeY++;
                }
                if (matricesCreated == 7 - BaseGame.GAME_LEVEL) {
                    matrixSizeY++;
                }
                if ((matricesCreated == 7) && (BaseGame.GAME_LEVEL == 2)) {
                    matrixSizeX++;
                }
            }

            BaseGame.scene().addElement(creatureMatrix);
            // Players are lined up for the new matrix's direction only in a running game.
            if (SeattleGame.state().isGameRunning()) {
                calcPlayerPositions(creatureMatrix.getMatrixDirection());
            }

            // Once a new matrix exists, a device address starting with matrix that is selected in
            // the control UI is cleared.
            ControlView view = BaseGame.activity().getControlView();
            if (view != null) {
                String selectedDevAddr = null;
                if (view.getUiHelper() != null) {
                    selectedDevAddr = view.getUiHelper().mSelectedDeviceAddr;
                }
                if (selectedDevAddr != null) {
                    if (selectedDevAddr.startsWith("matrix")) {
                        view.getUiHelper().mSelectedDeviceAddr = "";
                    }
                }
            }
            return creatureMatrix;
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.createMatrix() err=%s", e.getMessage()), true);
            return null;
        }
    }

    /**
     * Removes the matrix, lets the underwater video leave if it is shown and drops the tint. It
     * then programs the next wave at once, so that wave's video starts while matrixLogic waits
     * with creatureMatrix null.
     */
    public void removeCreatureMatrix() {
        try {
            CoreApplication.logMsg("SeattleGameController.removeCreatureMatrix() " + (creatureMatrix == null ? "-" : creatureMatrix.toString()));
            BaseGame.scene().removeElement(creatureMatrix);
            creatureMatrix = null;
            if (BaseGame.scene().backgroundElements.contains(videoUnderwater)) {
                videoUnderwater.elementLeave(5.0f);
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.removeCreatureMatrix() leave %s",
                        videoUnderwater.getMediaPlayer().getFilePath()));
            }
            removeSeattleBackground();

            programCreatureMatrixAndVideo();
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.removeCreatureMatrix() err=%s",
                    e.getMessage()), true);
        }
    }

    /**
     * Runs the wave cycle each step. With no wave video, it programs a wave if no matrix exists.
     * While a countdown runs, it counts down; at zero the wave video leaves over 8.0, the first
     * matrix is created if none exists, the underwater video enters and the tint is added.
     */
    private void matrixLogic(double delta) {
        try {
            iter++;
            if (iter % 30 == 0) {
                initVideos();
            }
            if (video == null) {
                // While a matrix is alive and the wave video is gone, nothing happens until
                // removeCreatureMatrix runs.
                if (creatureMatrix == null) {
                    programCreatureMatrixAndVideo();
                }
                return;
            }

            if (videoTime > 0) {
                videoTime -= delta;
                // Clamping to exactly 0 makes the equality test below reliable, so the transition
                // runs once per countdown.
                if (videoTime < 0.0) {
                    videoTime = 0.0;
                }
                if (videoTime == 0.0) {
                    CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.matrixLogic() leave %s",
                            video.getMediaPlayer().getFilePath()));
                    video.elementLeave(8.0f);

                    if (creatureMatrix == null) { // перваяя волна на пустом месте
                        creatureMatrix = createMatrix();
                    }

                    if (!BaseGame.scene().backgroundElements.contains(videoUnderwater)) {
                        CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.matrixLogic() start %s",
                                videoUnderwater.getMediaPlayer().getFilePath()));
                        videoUnderwater.start();
                        videoUnderwater.elementEnter(5.0f);
                        addBackgroundElement(videoUnderwater);
                    }

                    addSeattleBackground();
                }
                return;
            }

            // videoTime is 0 only when a video has just been assigned and no countdown is running;
            // once no matrix is alive, a new duration of VIDEO_TIME plus up to 2.3 s is drawn, for
            // example 4.0 + 0.5 * 2.3 = 5.15 s.
            if ((videoTime == 0.0) && (creatureMatrix == null)) {
                videoTime = CoreApplication.rand.nextFloat() * 2.3 + VIDEO_TIME;
                return;
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.matrixLogic() err=%s", e.getMessage()), true);
        }
    }


    /**
     * A matrix-* action forces that creature type for the next matrix and ends the current one.
     * game-level cycles GAME_LEVEL through 0, 1 and 2. game-exit saves the configuration and ends
     * the process. Other actions do nothing.
     */
    @Override
    public void processMenuFunction(String action) {
        Creature.Type type = Creature.Type.NOTHING;
        switch (action) {
            case "matrix-moucha":
                type = Creature.Type.MOUCHA;
                break;
            case "matrix-fish":
                type = Creature.Type.FISH;
                break;
            case "matrix-korona":
                type = Creature.Type.CORONA;
                break;
            case "matrix-alien":
                type = Creature.Type.ALIEN;
                break;
            case "matrix-meduza":
                type = Creature.Type.MEDUZA;
                break;
        }
        switch (action) {
            case "game-settings":
                BaseApplication.instance().openSettings();
                break;
            case "game-level":
                // Example: level 2 becomes (2 + 1) % 3 = 0.
                BaseGame.GAME_LEVEL = (BaseGame.GAME_LEVEL + 1) % 3;
                break;
            case "game-exit":
                BaseGame.activity().saveConfiguration();
                System.exit(0);
                break;
        }
        if (type != Creature.Type.NOTHING) {
            testChangeMatrix(type);
        }
    }

    /**
     * Stores the wanted type in the factory's preselectMatrixType and kills the current matrix
     * through the game state.
     */
    private void testChangeMatrix(Creature.Type type) {
        SeattleSpriteFactory.preselectMatrixType = type;
        SeattleGame.state().killMatrix();
    }


    /**
     * While the game is paused nothing advances, not even the base step. The matrix cycle runs
     * before shots are resolved, so hits are checked against the matrix as it stands after this
     * step's changes.
     */
    @Override
    public void gameStep(double delta) {
        if (SeattleGame.state().isGamePaused()) {
            return;
        }

        super.gameStep(delta);
        matrixLogic(delta);
        shootingLogic(delta);
    }
}
