/*
 * Supplies the intro ViewPager with three slides. Each slide is an IntroSlideFragment given its
 * own background color and its position, and the fragment uses that position to pick its layout.
 */
package fella.app;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        IntroSlideFragment fragment;

        switch (pos) {
            case 0:
                fragment = IntroSlideFragment.newInstance(Color.parseColor("#00a1ff"), pos);
                break;
            case 1:
                fragment = IntroSlideFragment.newInstance(Color.parseColor("#e9526f"), pos);
                break;
            // getCount allows only position 2 here, so the third slide gets this color.
            default:
                fragment = IntroSlideFragment.newInstance(Color.parseColor("#32d0c3"), pos);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
