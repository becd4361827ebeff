/*
 * Drives IntroActivity through Robolectric. The first launch shows a three-page pager with one dot
 * per page coloured from resource arrays, and the second page loads an animated GIF through Glide.
 * The last page's button clears the first-launch flag and opens MainActivity, and a flag already
 * stored skips the intro entirely. A slide fragment added without arguments must throw.
 */
package fella.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /** Glide keeps its first test's application in a static singleton; each test starts a new one. */
    @Before
    public void freshGlide() throws Exception {
        // tearDown is not public, so it is reached by reflection; passing null to invoke works
        // because the method is static.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /**
     * Starts from the fella.app launcher intent so that the activity sees what a home-screen
     * launch would give it; setup runs create, start, resume and makes the activity visible.
     */
    private IntroActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("fella.app");
        return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchShowsThreeSlidesWithDotsFollowingThePage() {
        IntroActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.layoutDots);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Colours are chosen per page: on page p the current dot takes active[p] and the others
        // inactive[p], so after moving to page 2 dot 0 shows inactive[2].
        int[] active = activity.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = activity.getResources().getIntArray(R.array.array_dot_inactive);
        assertEquals(active[0], ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        pager.setCurrentItem(2);
        // Idling runs any work the page change posted before the colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(active[2], ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertEquals(inactive[2], ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondSlideShowsTheGif() throws InterruptedException {
        IntroActivity activity = launch();
        // Each page view is tagged with its position, so tag 1 picks the second slide; tv is cast
        // to an ImageView.
        ImageView tv = (ImageView) activity.findViewById(R.id.view_pager).findViewWithTag(1).findViewById(R.id.tv);
        // Glide decodes off the main thread, so the loop sleeps and idles the main looper up to
        // 200 times, 25 ms apart (about 5 s), until a GifDrawable arrives.
        for (int i = 0; i < 200 && !(tv.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tv.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void lastSlideButtonStoresTheFlagAndOpensMain() {
        IntroActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The button exists on the last page's view, found by its tag 2, and is only reachable
        // once that page is current.
        pager.findViewWithTag(2).findViewById(R.id.button2).performClick();

        // A fresh PrefManager reads the stored flag, showing that the click persisted it rather
        // than only changing it in memory.
        assertFalse(new PrefManager(activity).isFirstTimeLaunch());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // The flag is written before launch so that IntroActivity finds it on create and redirects
        // at once.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        IntroActivity activity = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test(expected = RuntimeException.class)
    public void slideWithoutArgumentsThrows() {
        // commitNow creates the fragment synchronously, so the exception from the missing
        // arguments surfaces inside the test method.
        launch().getSupportFragmentManager().beginTransaction().add(new IntroSlideFragment(), null).commitNow();
    }
}
