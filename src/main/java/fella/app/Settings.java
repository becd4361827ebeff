/*
 * Hosts SettingsFragment under an action bar titled "fella", drawn in the cookie.ttf asset font at
 * double size.
 */
package fella.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

public class Settings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpannableString title = new SpannableString("fella");
        // Two spans cover the whole string: one sets the typeface and the other scales the text
        // size by 2.
        title.setSpan(new CustomTypefaceSpan(this, "cookie.ttf"), 0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new RelativeSizeSpan(2f), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(title);

        // The framework fragment manager is used because SettingsFragment extends the framework
        // PreferenceFragment. Replacing android.R.id.content makes the fragment fill the whole
        // content area.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
