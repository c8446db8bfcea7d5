package game;

import java.util.EnumSet;
import java.util.Set;

/**
 * The buttons a player holds down. Every change of the set raises the changed flag, which the
 * player polls in its game step.
 */
public class Controller {

    /**
     * Angles use the maths convention with y up: RIGHT 0, UP 90, LEFT 180, DOWN 270. The C
     * buttons are the centre pad's arrows and steer like the plain ones.
     */
    public enum Button {
        RIGHT(0, true, false),
        UP(90, true, false),
        LEFT(180, true, false),
        DOWN(270, true, false),
        CRIGHT(0, true, true),
        CUP(90, true, true),
        CLEFT(180, true, true),
        CDOWN(270, true, true),
        /**
         * Buttons that are not arrows carry angle 0, which means nothing for them; check isArrow
         * first.
         */
        FUNC1(0, false, false),
        FUNC2(0, false, false),
        NONE(0, false, false);

        private final float angle;
        private final boolean arrow;
        private final boolean center;

        Button(float angle, boolean arrow, boolean center) {
            this.angle = angle;
            this.arrow = arrow;
            this.center = center;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isArrow() {
            return arrow;
        }

        public boolean isCenter() {
            return center;
        }
    }

    /**
     * An EnumSet holds each button once, so a repeated press or release of the same button changes
     * nothing.
     */
    private final EnumSet<Button> buttons = EnumSet.noneOf(Button.class);
    private boolean changed = false;

    /**
     * This is the live set; changes made through it bypass the changed flag.
     */
    public Set<Button> getButtons() {
        return buttons;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Only a call here lowers the flag; setButton never clears it.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setButton(Button button, boolean pressed) {
        // add and remove report whether the set changed, so a key repeat of a held button raises
        // no flag.
        boolean change = pressed ? buttons.add(button) : buttons.remove(button);
        if (change) {
            changed = true;
        }
    }
}
