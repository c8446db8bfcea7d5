/*
 * Keeps text textures and their sizes in two maps keyed by the same string, which are always added
 * to and cleared together, and derives player colours from a fixed eight-entry palette.
 */
package game;

import android.graphics.Color;

import display.gl.BitmapTexture;

import java.util.HashMap;

public class GameHelper {

    public static int GAME_HEIGHT = 600;

    private static final int[] PACMAN_COLORS = {
            0xFFFFFF00, 0xFFFF0000, 0xFF00FFFF, 0xFFFFB8FF,
            0xFFFFB852, 0xFF00FF00, 0xFF4040FF, 0xFFFFFFFF
    };

    private final HashMap<String, BitmapTexture> stringTextures = new HashMap<>();
    private final HashMap<String, Float> stringTextureSizes = new HashMap<>();

    public BitmapTexture getStringTexture(String text) {
        return stringTextures.get(text);
    }

    public Float getStringTextureSize(String text) {
        return stringTextureSizes.get(text);
    }

    public void addStringTexture(String text, BitmapTexture texture, Float size) {
        stringTextures.put(text, texture);
        stringTextureSizes.put(text, size);
    }

    public void clearStringTextures() {
        stringTextures.clear();
        stringTextureSizes.clear();
    }

    /**
     * Colour 1 is the player's own colour and colour 2 a darker one; both turn toward red as the
     * damage coefficient grows from 0 (full health) to 8 (no health left).
     */
    public int getPacmanColor(int index, int which, float damageCoefficient) {
        // The index wraps into the eight palette entries with sign dropped, so 9 and -1 both give
        // entry 1.
        int color = PACMAN_COLORS[Math.abs(index) % PACMAN_COLORS.length];
        float d = Math.max(0, Math.min(1, damageCoefficient / 8));
        // Example: damage 4 gives d 0.5; for colour 2, k is 0.3, so a channel of 255 becomes 76
        // for green and blue, and red becomes 76.5 plus 127.5, which is 204. Damage of 8 or more
        // gives pure red.
        float k = (which == 1 ? 1f : 0.6f) * (1 - d);
        int r = Math.min(255, (int) (Color.red(color) * k + 255 * d));
        return Color.argb(255, r, (int) (Color.green(color) * k), (int) (Color.blue(color) * k));
    }
}
