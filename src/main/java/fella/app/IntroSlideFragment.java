/*
 * Builds one slide of the first-launch intro. newInstance stores the color and page number in the
 * arguments, and onCreate reads them back before any view exists. onCreateView then picks one of
 * three layouts by page, sizes the artwork from the screen width and tags the root view with the
 * page for IntroPageTransformer. onViewCreated paints the background. On the last slide, the
 * button records through PrefManager that the intro has been seen and then opens MainActivity.
 */
package fella.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class IntroSlideFragment extends Fragment {
    private int backgroundColor;
    private int page;

    /**
     * Both flags start false and are set to true only in onCreateView, based on page.
     */
    private boolean isLastSlide;
    private boolean isFirstSlide;

    /**
     * Use this instead of the constructor; onCreate() throws if either argument is missing.
     */
    public static IntroSlideFragment newInstance(int backgroundColor, int page) {
        IntroSlideFragment slide = new IntroSlideFragment();

        Bundle args = new Bundle();
        args.putInt("backgroundColor", backgroundColor);
        args.putInt("page", page);
        slide.setArguments(args);

        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        int layout;
        int slideIndex;

        // Any page other than 0 or 1 falls to the third layout, so page 2 counts as the last
        // slide.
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

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container; the container is passed only so that the layout parameters resolve.
        View view = getActivity().getLayoutInflater().inflate(layout, container, false);

        // The display width in pixels drives every image and button size below.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (isLastSlide) {
            Button button = (Button) view.findViewById(R.id.button2);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrefManager prefManager = new PrefManager(getActivity());
                    // After this, isFirstTimeLaunch returns false. finish() then removes the intro
                    // screen, so pressing Back from MainActivity does not return to it.
                    prefManager.setFirstTimeLaunch(false);

                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }
            });

            ViewGroup.LayoutParams buttonLp = button.getLayoutParams();
            // Only the width changes. On a 1080 px wide screen the button is 756 px wide. The
            // existing LayoutParams object is edited before the first layout pass, so the new size
            // applies.
            buttonLp.width = (int) (metrics.widthPixels * 0.7);
        }

        if (isFirstSlide) {
            ImageView computer = (ImageView) view.findViewById(R.id.computer);
            computer.requestLayout();

            // Height and width are each 70% of the screen width. A 1080×1920 screen gives 756 px
            // high by 756 px wide.
            computer.getLayoutParams().height = (int) (metrics.widthPixels * 0.7);
            computer.getLayoutParams().width = (int) (metrics.widthPixels * 0.7);
        }

        if (slideIndex == 1) {
            ImageView tv = (ImageView) view.findViewById(R.id.tv);

            tv.getLayoutParams().width = (int) (metrics.widthPixels * 0.7);
            tv.getLayoutParams().height = (int) (metrics.widthPixels * 0.7);

            // The GIF is decoded fresh for each view, because neither the disk cache nor the
            // memory cache is used.
            Glide.with(getActivity())
                    .load(R.drawable.animation)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(tv);
        } else if (slideIndex == 2) {
            ImageView assess = (ImageView) view.findViewById(R.id.assess);
            // The third slide's image uses 80 % of the width, so it is 864 px square on a 1080 px
            // wide screen.
            assess.getLayoutParams().width = (int) (metrics.widthPixels * 0.8);
            assess.getLayoutParams().height = (int) (metrics.widthPixels * 0.8);
        }

        // The tag is an Integer, which IntroPageTransformer casts back to choose the image it
        // animates.
        view.setTag(page);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View background = view.findViewById(R.id.intro_background);
        background.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView and onViewCreated, so page and backgroundColor are set
        // before they are read there.
        if (!getArguments().containsKey("backgroundColor")) {
            throw new RuntimeException("Fragment must contain a \"backgroundColor\" argument!");
        }

        backgroundColor = getArguments().getInt("backgroundColor");

        if (!getArguments().containsKey("page")) {
            throw new RuntimeException("Fragment must contain a \"page\" argument!");
        }

        page = getArguments().getInt("page");
    }
}
