package fella.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.a.a.d.b.b_2;
import com.a.a.i_2;

/**
 * One intro slide. backgroundColor and page come only from the arguments bundle that newInstance
 * fills.
 */
public class IntroSlideFragment extends android.support.v4.b.l {
    private int backgroundColor;
    private int page;

    private boolean isLastSlide;
    private boolean isFirstSlide;

    /**
     * Use this instead of the constructor; d() throws if either argument is missing.
     */
    public static IntroSlideFragment newInstance(int backgroundColor, int page) {
        IntroSlideFragment slide = new IntroSlideFragment();

        Bundle args = new Bundle();
        args.putInt("backgroundColor", backgroundColor);
        args.putInt("page", page);
        slide.b(args);

        return slide;
    }

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        int layout;
        int slideIndex;

        // Page 0 is first and page 1 is the middle slide; any other value, negative included, is
        // treated as the last slide.
        switch (page) {
            case 0:
                isFirstSlide = true;
                layout = R.layout.intro_slide1;
                slideIndex = 0;
                break;
            case 1:
                layout = R.layout.intro_slide2;
                slideIndex = 1;
                break;
            default:
                isLastSlide = true;
                layout = R.layout.intro_slide3;
                slideIndex = 2;
                break;
        }

        View view = c().getLayoutInflater().inflate(layout, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        c().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The first-launch flag is written before MainActivity starts.
        if (isLastSlide) {
            Button button = (Button) view.findViewById(R.id.button2);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrefManager prefManager = new PrefManager(c());
                    prefManager.setFirstTimeLaunch(false);

                    a(new Intent(c(), MainActivity.class));
                    c().finish();
                }
            });

            android.view.ViewGroup.LayoutParams buttonLp = button.getLayoutParams();
            // 70% of the screen width, e.g. 1080 px gives 756 px.
            buttonLp.width = (int) (metrics.widthPixels * 0.7);
        }

        if (isFirstSlide) {
            ImageView computer = (ImageView) view.findViewById(R.id.computer);
            computer.requestLayout();

            // Height comes from the screen width and width from the screen height, each at 70%. A
            // 1080×1920 screen gives 756 px high by 1344 px wide.
            computer.getLayoutParams().height = (int) (metrics.widthPixels * 0.7);
            computer.getLayoutParams().width = (int) (metrics.heightPixels * 0.7);
        }

        if (slideIndex == 1) {
            ImageView tv = (ImageView) view.findViewById(R.id.tv);

            tv.getLayoutParams().width = (int) (metrics.widthPixels * 0.7);
            tv.getLayoutParams().height = (int) (metrics.widthPixels * 0.7);

            i_2.a(c())
                    .a(Integer.valueOf(R.drawable.animation))
                    .i()
                    .a(b_2.NONE)
                    .a(true)
                    .a(tv);
        } else if (slideIndex == 2) {
            ImageView assess = (ImageView) view.findViewById(R.id.assess);
            assess.getLayoutParams().width = (int) (metrics.widthPixels * 0.8);
            // Square: both sides are 80% of the screen width, e.g. 864 px on a 1080 px screen.
            assess.getLayoutParams().height = (int) (metrics.widthPixels * 0.8) / 1;
        }

        // IntroPageTransformer casts this tag to int and uses it as an array index, so every slide
        // must set it.
        view.setTag(page);

        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        View background = view.findViewById(R.id.intro_background);
        background.setBackgroundColor(backgroundColor);
    }

    /**
     * A slide built without newInstance throws here rather than showing the wrong layout.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (!b().containsKey("backgroundColor")) {
            throw new RuntimeException("Fragment must contain a \"backgroundColor\" argument!");
        }

        backgroundColor = b().getInt("backgroundColor");

        if (!b().containsKey("page")) {
            throw new RuntimeException("Fragment must contain a \"page\" argument!");
        }

        page = b().getInt("page");
    }
}
