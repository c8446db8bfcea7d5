package game;

import android.graphics.PointF;

import app.CoreApplication;

import display.gl.GLTexture;
import display.gl.MultisegmentTexture;

import game.elements.Creature;
import game.elements.HexapodCreature;
import game.elements.MultitexCreature;
import game.elements.SceneElement;
import game.elements.Shot;
import game.matrix.CreatureMatrix;

import java.util.HashMap;
import java.util.Locale;

public class SeattleSpriteFactory {

    /**
     * The matrix types the menu offers; a random matrix is one of them.
     */
    private static final Creature.Type[] MATRIX_TYPES = {
            Creature.Type.MOUCHA, Creature.Type.FISH, Creature.Type.CORONA,
            Creature.Type.ALIEN, Creature.Type.MEDUZA };
    private static final Controller.Button[] MATRIX_DIRECTIONS = {
            Controller.Button.LEFT, Controller.Button.RIGHT,
            Controller.Button.UP, Controller.Button.DOWN };

    /**
     * Written by the latest prepareNextMatrixType and read by every matrix made after it.
     */
    public static Creature.Type matrixType = Creature.Type.FISH;
    /**
     * Null or NOTHING means the type is drawn at random.
     */
    public static Creature.Type preselectMatrixType = null;
    private static Controller.Button matrixDirection = Controller.Button.LEFT;
    /**
     * Starts false, so the first prepared matrix is a day one.
     */
    private static boolean dayNight = false;

    // textures by name, shared by all sprites of a kind; dropped when the GL context goes
    private static final HashMap<String, GLTexture> textures = new HashMap<>();

    public SeattleSpriteFactory() {
    }

    /**
     * Both this and deinit only empty the cache; the textures themselves are not released here.
     */
    public static void reset() {
        textures.clear();
    }

    public static void deinit() {
        textures.clear();
    }

    /**
     * Each name gets one GLTexture, made on first use and reused afterwards; only its name is set
     * here.
     */
    private static GLTexture getTexture(String name) {
        GLTexture texture = textures.get(name);
        if (texture == null) {
            texture = new GLTexture();
            texture.name(name);
            textures.put(name, texture);
        }
        return texture;
    }

    /**
     * A preselected type is used once. The direction is the edge the wave heads for, where the
     * players stand. Day and night alternate with every matrix.
     */
    public static void prepareNextMatrixType() {
        // Used once and then cleared, so the next matrix is random again unless a type is
        // preselected anew.
        if ((preselectMatrixType != null) && (preselectMatrixType != Creature.Type.NOTHING)) {
            matrixType = preselectMatrixType;
            preselectMatrixType = null;
        } else {
            matrixType = MATRIX_TYPES[CoreApplication.rand.nextInt(MATRIX_TYPES.length)];
        }
        // The direction is drawn on every call, preselected type or not.
        matrixDirection = MATRIX_DIRECTIONS[CoreApplication.rand.nextInt(MATRIX_DIRECTIONS.length)];
        dayNight = !dayNight;
        CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleSpriteFactory.prepareNextMatrixType() %s %s %s",
                matrixType.name(), matrixDirection.name(), dayNight ? "day" : "night"));
    }

    public static Creature.Type getMatrixType() {
        return matrixType;
    }

    public static Controller.Button getMatrixDirection() {
        return matrixDirection;
    }

    public static boolean getDayNight() {
        return dayNight;
    }

    /**
     * Takes the type and direction of the latest prepareNextMatrixType; call that first to get new
     * ones.
     */
    public static CreatureMatrix createMatrix(int x, int y, float speedZoom) {
        return new CreatureMatrix(matrixType, matrixDirection, x, y, speedZoom);
    }

    public static MultitexCreature createMultiCreature(Creature.Type type) {
        MultitexCreature creature = new MultitexCreature(type);
        // The texture name is the type name in lower case, so FISH uses "fish"; the fixed locale
        // keeps the case mapping the same on every device.
        creature.setTexture(getTexture(type.name().toLowerCase(Locale.ENGLISH)));
        creature.setGraphicSize(type.getSize());
        return creature;
    }

    /**
     * A fly or a six-legged mosquito, one or the other at random. It heads for the given position.
     */
    public static MultitexCreature createMoucha(PointF position) {
        MultitexCreature creature;
        if (CoreApplication.rand.nextBoolean()) {
            creature = createMultiCreature(Creature.Type.MOUCHA);
        } else {
            // Each mosquito gets a new texture outside the cache, and its six segments become the
            // legs.
            MultisegmentTexture texture = new MultisegmentTexture(6);
            texture.name("komar");
            HexapodCreature mosquito = new HexapodCreature(Creature.Type.KOMAR, texture);
            for (int i = 0; i < 6; i++) {
                mosquito.defineLeg(i, texture.getSegment(i));
            }
            mosquito.setGraphicSize(Creature.Type.KOMAR.getSize());
            creature = mosquito;
        }
        // A copy, so later changes to the caller's point don't move the target.
        creature.setTargetPosition(new PointF(position.x, position.y));
        return creature;
    }

    /**
     * Damage is the type's power, set by the shot itself. Enemy shots get their speed in
     * Creature.fire; the speed here is the default for the others. Corona and radioactive shots
     * spin.
     */
    public static Shot createShot(Shot.Type type) {
        Shot shot = new Shot(type);
        // Looked up by the shot's name, so shots of one kind share a texture.
        shot.setGlElement(getTexture(shot.getName()));
        // Sizes are width by height, so LASER_1 is a long 32 by 8 bar and PLASMA_1 a 24 by 24
        // square.
        switch (type) {
            case LASER_1:
                shot.setSpeed(287f);
                shot.getSize().set(32, 8);
                break;
            case PLASMA_1:
                shot.setSpeed(177f);
                shot.getSize().set(24, 24);
                break;
            case LASER_ALIEN_1:
            case LASER_ALIEN_2:
            case LASER_ALIEN_3:
                shot.setSpeed(200f);
                shot.getSize().set(28, 8);
                break;
            case KORONA_1:
            case KORONA_2:
            case KORONA_3:
            case RADIOAKTIV_1:
                shot.setSpeed(200f);
                shot.getSize().set(20, 20);
                shot.setRotation(0, 360, 0);
                break;
            default:
                shot.setSpeed(200f);
                shot.getSize().set(16, 16);
                break;
        }
        return shot;
    }

    /**
     * The arrow points at the player: leftRight puts it right of the player, pointing left.
     */
    public static SceneElement CreateArrow(boolean leftRight) {
        SceneElement arrow = new SceneElement();
        arrow.setName("arrow");
        arrow.setGlElement(getTexture("arrow"));
        arrow.getSize().set(48, 48);
        // Left unflipped when leftRight is true.
        arrow.setFlipX(!leftRight);
        arrow.setzOrder(10);
        return arrow;
    }
}
