/*
 * Shows the preferences declared in R.xml.settings and adds an always-visible Save action. Save
 * restarts the app: it launches the app's launcher activity as the root of a fresh task and then
 * ends the current process.
 */
package fella.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v4.content.IntentCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class SettingsFragment extends PreferenceFragment {
    Menu menu;

    private void restartApp() {
        // makeRestartActivityTask builds an intent that clears the existing task and starts the
        // component of this package's launch intent as the new root.
        Intent restartIntent = IntentCompat.makeRestartActivityTask(getActivity()
                .getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent());
        startActivity(restartIntent);
        // System.exit ends the process right after startActivity, so the relaunched activity
        // starts in a new process and reloads all state.
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Without setHasOptionsMenu(true), onCreateOptionsMenu is never called and the Save action
        // does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        MenuItem item = menu.add(Menu.NONE, R.id.save, Menu.NONE, "Save");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.save:
                restartApp();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
