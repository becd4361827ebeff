/*
 * Settings screen for the app's two-color theme: the user picks a built-in palette, types a custom
 * color, or returns to the classic theme. Every choice goes through confirmRestart's dialog. Ok
 * writes the colors to the SharedPreferences file named by R.string.themekey, then relaunches the
 * launch activity in a fresh task and ends the process. Cancel shows a toast and closes the screen
 * without writing anything. The custom-color field is shared state: the apply button reads it, and
 * saveTheme empties it when a color fails to parse.
 */
package fella.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it is null until then; saveTheme can only run after setup.
     */
    EditText colorInput;

    /**
     * Both strings must pass Color.parseColor, which takes forms like "#RRGGBB" or a known color
     * name. If either one throws, neither value is written and the input field is cleared.
     */
    private void saveTheme(String color, String color2) {
        boolean error = false;
        try {
            Color.parseColor(color);
            Color.parseColor(color2);
        } catch (Exception e) {
            colorInput.setText("");
            error = true;
        }
        if (!error) {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.themekey), Context.MODE_PRIVATE);
        // Each preference is committed synchronously in its own edit, so "theme" is stored before
        // "theme2".
        preferences.edit().putString("fella.app.theme", color).commit();
        preferences.edit().putString("fella.app.theme2", color2).commit();}
    }

    private void confirmRestart(final String color, final String color2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_restart).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // "2" marks the classic theme. resetTheme stores "normal", and then
                // saveTheme("2","2") fails to parse "2", so "normal" stays and theme2 keeps its
                // old value.
                if (color.equals("2"))
                resetTheme();
                saveTheme(color, color2);
                // The restart happens whether or not saveTheme accepted the colors; rejected input
                // relaunches with the previously stored theme.
                restartApp();
            }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(AppSettings.this,
                        R.string.change_applied,
                        Toast.LENGTH_SHORT).show();
                // Closes settings without touching preferences.
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void resetTheme() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.themekey), Context.MODE_PRIVATE);
        preferences.edit().putString("fella.app.theme", "normal").commit();
    }

    /**
     * makeRestartActivityTask builds an intent that clears the task and starts the launch activity
     * as its root. System.exit(0) then ends this process, so no in-memory state carries into the
     * relaunched app.
     */
    private void restartApp() {
        Intent i = IntentCompat.makeRestartActivityTask(getPackageManager()
                .getLaunchIntentForPackage(getPackageName()).getComponent());
        startActivity(i);
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Title "fella" is drawn in cookie.ttf at twice the normal size. It is only applied when
        // getSupportActionBar() returns non-null.
        SpannableString s = new SpannableString("fella");
        s.setSpan(new CustomTypefaceSpan(this, "cookie.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(2f), 0,s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(s);
        }

        try{
        // Built-in palette as inline JSON. Each entry has a primary "value", a second color
        // "value2" and a display "name".
        JSONObject obj = new JSONObject("{\"predefined\":[{\"value\":\"#AD1457\",\"value2\":\"#9b124e\",\"name\":\"JAZZBERRY JAM\"},{\"value\":\"#263238\",\"value2\":\"#222d32\",\"name\":\"OUTER SPACE\"},{\"value\":\"#00897b\",\"value2\":\"#007b6e\",\"name\":\"TEAL\"},{\"value\":\"#3949AB\",\"value2\":\"#334199\",\"name\":\"SAPPHIRE\"},{\"value\":\"#FF8F00\",\"value2\":\"#e58000\",\"name\":\"PIZAZZ\"},{\"value\":\"#37474F\",\"value2\":\"#313f47\",\"name\":\"LIMED SPRUCE\"},{\"value\":\"#212121\",\"value2\":\"#1d1d1d\",\"name\":\"MINE SHAFT\"},{\"value\":\"#9C27B0\",\"value2\":\"#8c239e\",\"name\":\"SEANCE\"},{\"value\":\"#673AB7\",\"value2\":\"#5c34a4\",\"name\":\"PURPLE HEART\"},{\"value\":\"#3F51B5\",\"value2\":\"#3848a2\",\"name\":\"SAN MARINO\"},{\"value\":\"#4CAF50\",\"value2\":\"#449d48\",\"name\":\"FRUIT SALAD\"},{\"value\":\"#1D2027\",\"value2\":\"#1a1c23\",\"name\":\"SHARK\"},{\"value\":\"#3E2723\",\"value2\":\"#37231f\",\"name\":\"ENGLISH WALNUT\"}]}");
            JSONArray colors = obj.getJSONArray("predefined");
            int arrayLength = colors.length();
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
            // Each button id equals its entry's index in the array.
            for(int i = 0; i < arrayLength; i++){
                JSONObject object = colors.getJSONObject(i);
                final String primary = object.getString("value");
                final String accent = object.getString("value2");
                Button btn = new Button(getApplicationContext());
                // Above KitKat, the button's existing background drawable is tinted with MULTIPLY
                // so its shape stays. On KitKat and older, the background is replaced by a flat
                // color.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    btn.getBackground().setColorFilter(Color.parseColor(primary), PorterDuff.Mode.MULTIPLY);
                } else
                    btn.setBackgroundColor(Color.parseColor(primary));
                btn.setTextColor(getResources().getColor(R.color.dot_white));
                btn.setText(object.getString("name"));
                btn.setId(i);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // primary and accent are final per iteration, so each button confirms its
                        // own pair.
                        confirmRestart(primary, accent);
                    }
                });
                linearLayout.addView(btn);

            }
        } catch (JSONException e) {
            // A JSONException, for example a missing key, stops the loop at that entry; buttons
            // already added stay on screen.
            e.printStackTrace();
        }

        Button applyButton = (Button) findViewById(R.id.button);
        Button classicButton  = (Button) findViewById(R.id.classic);
        colorInput = (EditText) findViewById(R.id.editText);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The one typed color is used for both slots, so theme and theme2 end up equal.
                confirmRestart(colorInput.getText().toString(), colorInput.getText().toString());
            }
        });

        classicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRestart("2","2");
            }
        });

        }
}
