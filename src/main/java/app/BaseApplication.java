/*
 * Application that stores itself in a static field during onCreate, so instance() returns null
 * until then, and that opens the system details page for this app's own package.
 */
package app;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class BaseApplication extends CoreApplication {

    private static BaseApplication instance;

    public static BaseApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Opens the system's settings page of this app.
     */
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        // Required because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
