// Stand-in for the Pgyer SDK's com.pgyersdk.update.UpdateManagerListener (vendor jar, not served by
// Maven Central): the outcome of PgyUpdateManager.register, called on the main thread.
// startDownloadTask hands the download URL to whatever app views it (normally the browser).
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class UpdateManagerListener {

    /** result is the update server's reply body. */
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static void startDownloadTask(Context context, String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
