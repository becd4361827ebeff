/*
 * Records whether the first-launch intro has run, in the private shared-preferences file
 * "transformer", under the key "IsFirstTimeLaunch".
 */
package fella.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public PrefManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("transformer", mode);
        editor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // caller goes on.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // The default is true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is called.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }
}
