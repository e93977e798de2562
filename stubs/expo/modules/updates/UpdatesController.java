// Stand-in for the updates library's UpdatesController, under the package name the app imports: picks a downloaded bundle or the embedded one.
package expo.modules.updates;

import android.content.Context;

import java.io.File;

public class UpdatesController {
    private static UpdatesController sInstance;

    private final Context mContext;

    private UpdatesController(Context context) {
        mContext = context;
    }

    /**
     * Sets up the controller for this application; a later call replaces the earlier one.
     */
    public static void initialize(Context context) {
        sInstance = new UpdatesController(context.getApplicationContext());
    }

    public static UpdatesController getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("UpdatesController.getInstance() was called before UpdatesController.initialize()");
        }
        return sInstance;
    }

    /**
     * The absolute path of the downloaded bundle (files/updates/app.bundle), or null when none was
     * downloaded, so the embedded bundle is used.
     */
    public String getLaunchAssetFile() {
        File bundle = new File(mContext.getFilesDir(), "updates/app.bundle");
        return bundle.exists() ? bundle.getAbsolutePath() : null;
    }

    /**
     * The asset name of the bundle embedded in the app.
     */
    public String getBundleAssetName() {
        return "app.bundle";
    }
}
