/*
 * Holds the menu id stored by the last ControlView button clicked.
 */
package game;

public class UiHelper {

    public String mSelectedDeviceAddr = "";
}
