package game.elements;

import java.util.Locale;

/**
 * A creature drawn from one texture that is coloured per player; the first colour of the triple is
 * the body colour.
 */
public class MultitexCreature extends Creature {

    public MultitexCreature(Type type) {
        super(type);
        setName(type.name().toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void setColorTriple(int olRed, int olGreen, int olBlue) {
        // Only the body colour is used; the other two colours of the triple are ignored here.
        setColor(olRed);
    }
}
