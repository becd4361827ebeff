/*
 * Applies a typeface loaded from the app's "fonts/" assets folder to a span of text, both when it
 * is drawn and when it is measured. The constructor looks the name up in a static cache shared by
 * every instance and reads from assets only on a miss, so spans with the same font name share one
 * Typeface.
 */
package fella.app;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * Cache of previously loaded typefaces.
     */
    private static LruCache<String, Typeface> typefaceCache =
            new LruCache<>(12);

    private Typeface typeface;

    public CustomTypefaceSpan(Context context, String typefaceName) {
        // The cache counts entries, so it holds up to 12 font names; a thirteenth distinct name
        // evicts the least recently used one.
        typeface = typefaceCache.get(typefaceName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), String.format("fonts/%s", typefaceName));
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        drawState.setTypeface(typeface);
        drawState.setFlags(drawState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring sets the same typeface and flags as drawing, so the measured text width
        // matches the drawn text.
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }
}
