/*
 * Exercises the theme screens against one preferences file, under the keys fella.app.theme and
 * fella.app.theme2, which the tests seed and read directly. Picker tests choose a preset, type a
 * colour or pick classic, then answer the restart dialog: OK stores and restarts into
 * IntroActivity, while Cancel stores nothing and closes. restartOf wraps every path that should
 * end in an exit and returns the intent started before it.
 */
package fella.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/**
 * MainActivity, Settings and the theme picker AppSettings. Both restarts end in System.exit(0): a
 * security manager refuses the exit so that the test can see the launch intent that was started.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * Opens the file named by R.string.themekey, the same one MainActivity reads.
     */
    private static SharedPreferences themes() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.themekey), Context.MODE_PRIVATE);
    }

    /** Runs restart, which must try to exit, and returns the intent it started. */
    private static Intent restartOf(Activity activity, Runnable restart) {
        // checkPermission is overridden to do nothing so that every other action, including
        // removing this manager, stays allowed; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so that the catch can check that it was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            restart.run();
            // Reached only when restart returns without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so that later tests run without this manager even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
        // The restart starts IntroActivity before exiting, so the intent is already recorded when
        // the exit is refused.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static AppSettings pickPreset() {
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        LinearLayout presets = (LinearLayout) settings.findViewById(R.id.ll);
        // The preset row must hold 13 entries; child 2 is the one whose colours the OK test
        // expects, #00897b and #007b6e.
        assertEquals(13, presets.getChildCount());
        presets.getChildAt(2).performClick();
        return settings;
    }

    private static void press(int which) {
        // Takes the last dialog shown and checks that it is the restart prompt before pressing a
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_restart),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(which).performClick();
        // Idling lets any work the click posted finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsTheStoredThemeAndOpensSettings() {
        // commit writes synchronously, so the colours are in place before MainActivity's onCreate
        // reads them.
        themes().edit().putString("fella.app.theme", "#00897b").putString("fella.app.theme2", "#007b6e").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both keys set, the status bar shows theme2 rather than the primary colour.
        assertEquals(Color.parseColor("#007b6e"), main.getWindow().getStatusBarColor());

        assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsEntryOpensThePickerAndSaveRestarts() {
        final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Settings puts SettingsFragment into android.R.id.content through the framework fragment
        // manager.
        final SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Position 0 of the preference list is the theme entry, which starts AppSettings.
        list.performItemClick(null, 0, 0);
        assertEquals(AppSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Saving from the fragment's menu must restart the app as well.
        restartOf(settings, () -> fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save)));
    }

    @Test
    public void presetAndOkStoresBothColoursAndRestarts() {
        final AppSettings settings = pickPreset();
        restartOf(settings, () -> press(DialogInterface.BUTTON_POSITIVE));
        assertEquals("#00897b", themes().getString("fella.app.theme", null));
        assertEquals("#007b6e", themes().getString("fella.app.theme2", null));
    }

    @Test
    public void cancelStoresNothingAndCloses() {
        AppSettings settings = pickPreset();
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancel still shows the change_applied toast and finishes the picker, yet leaves the key
        // absent.
        assertEquals(settings.getString(R.string.change_applied), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertNull(themes().getString("fella.app.theme", null));
    }

    @Test
    public void invalidCustomColourClearsTheFieldAndStoresNothing() {
        final AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        EditText input = (EditText) settings.findViewById(R.id.editText);
        // The text cannot be parsed as a colour, so after OK the field is emptied and neither key
        // is written, although the restart still happens.
        input.setText("blue-ish");
        settings.findViewById(R.id.button).performClick();
        restartOf(settings, () -> press(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", input.getText().toString());
        assertFalse(themes().contains("fella.app.theme"));
        assertFalse(themes().contains("fella.app.theme2"));
    }

    @Test
    public void classicStoresNormal() {
        // A colour is stored first to show that classic overwrites it with "normal" rather than
        // just leaving it in place.
        themes().edit().putString("fella.app.theme", "#00897b").commit();
        final AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        settings.findViewById(R.id.classic).performClick();
        restartOf(settings, () -> press(DialogInterface.BUTTON_POSITIVE));
        assertEquals("normal", themes().getString("fella.app.theme", null));
    }
}
