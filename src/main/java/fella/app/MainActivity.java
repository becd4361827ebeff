/*
 * Colours the action bar and, on Lollipop and later, the status bar from the stored theme, then
 * offers a Settings menu entry that starts Settings.
 */
package fella.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The screen the intro leads to. It shows the theme AppSettings stored ("normal" is the classic
 * look) and its menu opens Settings.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the same private preferences file the theme picker writes; the "normal" default
        // keeps the stock colours when nothing is stored yet.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.themekey), Context.MODE_PRIVATE);
        String primary = preferences.getString("fella.app.theme", "normal");
        if (!primary.equals("normal")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(primary)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar takes the second colour, falling back to the primary when only
                // that key is stored.
                getWindow().setStatusBarColor(Color.parseColor(preferences.getString("fella.app.theme2", primary)));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added in code under R.id.settings so that onOptionsItemSelected can match it
        // by id.
        menu.add(Menu.NONE, R.id.settings, Menu.NONE, "Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
