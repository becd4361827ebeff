package fella.app;

import android.graphics.Color;
import android.support.v4.b.q;
import android.support.v4.b.u;

/**
 * Supplies the three intro slides. Any position above 1 gets the third colour, and
 * IntroSlideFragment gives it the third layout.
 */
public class IntroPagerAdapter extends u {
    public IntroPagerAdapter(q fm) {
        super(fm);
    }

    @Override
    public android.support.v4.b.l a(int pos) {
        IntroSlideFragment fragment;

        switch (pos) {
            case 0:
                fragment = IntroSlideFragment.newInstance(Color.parseColor("#00a1ff"), pos);
                break;
            case 1:
                fragment = IntroSlideFragment.newInstance(Color.parseColor("#e9526f"), pos);
                break;
            default:
                fragment = IntroSlideFragment.newInstance(Color.parseColor("#32d0c3"), pos);
        }

        return fragment;
    }

    @Override
    public int b() {
        // Must stay 3, because IntroPageTransformer indexes a three-element array by page.
        return 3;
    }
}
