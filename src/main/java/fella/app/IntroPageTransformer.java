/*
 * Fades and slides the intro pages' artwork while the ViewPager scrolls. Each page's tag, set by
 * IntroSlideFragment to its page number, picks which of the three images on that page is moved.
 */
package fella.app;

import android.support.v4.view.ViewPager;
import android.view.View;

class IntroPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // The tag must hold an Integer, because the cast unboxes it.
        int pageNum = (int) view.getTag();
        float positionOffsetPixels = view.getWidth() * position;
        float absPosition = Math.abs(position);

        // Only pages partly on screen are animated
        if (!(position <= -1.0F || position >= 1.0F) && position != 0.0F) {
            view.findViewById(R.id.title).setAlpha(1.0F - absPosition);

            View[] views = {
                    view.findViewById(R.id.computer),
                    view.findViewById(R.id.tv),
                    view.findViewById(R.id.assess)};

            if (views[pageNum] != null) {
                views[pageNum].setAlpha(1.0F - absPosition);
                views[pageNum].setTranslationX(-positionOffsetPixels * 2.0F);
            }
        }
    }
}
