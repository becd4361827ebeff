/*
 * Intro screen that shows three slide layouts in a ViewPager above a row of dot indicators. On any
 * launch after the first, it forwards to MainActivity and finishes. onCreate checks the
 * first-launch flag, sets up the slides, draws the dots for page 0, and redraws them each time a
 * page is selected.
 */
package fella.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntroActivity extends AppCompatActivity {

    private ViewPager viewPager;

    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] slideLayouts;

    /**
     * Rebuilds every dot on each call, with one bullet per slide. All bullets take
     * inactiveColors[index], then the current one takes activeColors[index]. Both color arrays are
     * indexed by page, so each needs at least slideLayouts.length entries. Example: at index 1,
     * all three dots get inactiveColors[1] and the second dot gets activeColors[1].
     */
    private void updateDots(int index) {
        dotViews = new TextView[slideLayouts.length];
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int dotIterator = 0; dotIterator < dotViews.length; dotIterator++) {
            dotViews[dotIterator] = new TextView(this);
            dotViews[dotIterator].setText(Html.fromHtml("&#8226;"));
            dotViews[dotIterator].setTextSize(35);
            dotViews[dotIterator].setTextColor(inactiveColors[index]);
            dotsLayout.addView(dotViews[dotIterator]);
        }

        if (dotViews.length > 0)
            dotViews[index].setTextColor(activeColors[index]);
    }


    private void checkFirstLaunch() {
        PrefManager prefManager = new PrefManager(this);
        boolean launchedBefore = !prefManager.isFirstTimeLaunch();
        Log.d("firstlaunch", String.valueOf(launchedBefore));


        if (launchedBefore) {
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not end onCreate, so the layout below is still inflated even when
        // forwarding to MainActivity.
        checkFirstLaunch();
        setContentView(R.layout.intro_main);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        slideLayouts = new int[]{
                R.layout.intro_slide1,
                R.layout.intro_slide2,
                R.layout.intro_slide3
        };

        // slideLayouts must be assigned first because updateDots sizes the dots from it.
        updateDots(0);

        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(introPagerAdapter);
        viewPager.setPageTransformer(false, new IntroPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int currentIndex) {

            }

            @Override
            public void onPageScrolled(int indexScrolled, float offset, int pageOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                updateDots(index);
            }
        });
    }
}
