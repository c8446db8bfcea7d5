/*
 * Vertical list with one button per menu id, each labelled and tagged with its id. A click first
 * records the id in this view's UiHelper and then passes it to the registered controller's
 * processMenuFunction.
 */
package game;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The menu: a button for each function the game controller handles, its word the function's id.
 */
public class ControlView extends LinearLayout {

    static final String[] MENU_FUNCTIONS = {
            "matrix-moucha", "matrix-fish", "matrix-korona", "matrix-alien", "matrix-meduza",
            "game-settings", "game-level", "game-exit"
    };

    private final UiHelper uiHelper = new UiHelper();

    public ControlView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        for (final String id : MENU_FUNCTIONS) {
            Button button = new Button(context);
            button.setText(id);
            button.setTag(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overwritten on every click, so the helper holds the id of the last button
                    // pressed.
                    uiHelper.mSelectedDeviceAddr = id;
                    // BaseGame.game is assigned in GameActivity.onCreate before this view is
                    // built, so it is already set when a click arrives.
                    BaseGame.game().processMenuFunction(id);
                }
            });
            addView(button);
        }
    }

    public UiHelper getUiHelper() {
        return uiHelper;
    }
}
