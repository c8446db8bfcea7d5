package game.elements;

/**
 * Something that lives in an ElementSet: sorted by zOrder and then by its unique number.
 */
public abstract class Element {

    private static int counter = 0;

    /**
     * Numbers start at 1 and rise with each element made, so ties in zOrder go by order of
     * creation.
     */
    private final int no = ++counter;
    private String name = "element";
    private int zOrder = 0;
    private int newzOrder = 0;
    private ElementSet elementContainer = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNo() {
        return no;
    }

    public int getzOrder() {
        return zOrder;
    }

    /**
     * Inside a set the new zOrder goes through the set, which applies it on its next step.
     */
    public void setzOrder(int zOrder) {
        // While in a set, zOrder is left as it is here and changed only through the set.
        if (elementContainer != null) {
            elementContainer.reorder(this, zOrder);
        } else {
            this.zOrder = zOrder;
        }
    }

    public void setNewzOrder(int newzOrder) {
        this.newzOrder = newzOrder;
    }

    public void useNewzOrder() {
        zOrder = newzOrder;
    }

    public ElementSet getElementContainer() {
        return elementContainer;
    }

    public void setElementContainer(ElementSet elementContainer) {
        this.elementContainer = elementContainer;
    }

    public void onAdd() {
    }

    public void onRemove() {
        // Without a set, later setzOrder calls change zOrder directly.
        elementContainer = null;
    }

    public void gameStep(double dt) {
    }
}
