/*
 * Plays the video from the "video_url" extra full-screen in a VideoView, with a control header
 * offering play/pause, restart, download and share-link buttons, plus a seek bar. Once the video
 * is prepared, the progressUpdater runnable reposts itself every second while the video plays,
 * moving the seek bar and refreshing the elapsed and remaining times. Each touch shows the header,
 * and a handler hides it again after 3 s. savedPosition is written in onPause and read in onResume
 * and onPrepared, so playback keeps its position across a pause. Downloads go through permission
 * request code 1 and DownloadManager into the public Movies folder.
 */
package fella.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Video extends AppCompatActivity {
    private RelativeLayout buttonsHeader;
    private VideoView videoView;
    private AppCompatSeekBar progressBar;
    private DownloadManager downloadManager;
    private String videoUrl;
    private AppCompatTextView elapsedTimeView, remainingTimeView;
    /**
     * Playback position in milliseconds; it stays 0 until the first onPause.
     */
    private int savedPosition = 0;
    private final Handler hideHandler = new Handler();

    /**
     * The minutes are whole minutes and the seconds are the remainder. %d does not pad with zeros,
     * so 65,000 ms gives "1:5" and 600,000 ms gives "10:0".
     */
    private String formatTime(long milliseconds) {
        return String.format(Locale.getDefault(), "%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    private void downloadVideo() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));

        File storage = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        // If the folder neither exists nor can be created, nothing is queued and no toast is
        // shown.
        if (storage.exists() || storage.mkdirs()) {
            // The file is named after the URL's last path segment, so ".../clips/a.mp4" is saved
            // as Movies/a.mp4.
            request.setDestinationUri(
                    Uri.fromFile(new File(
                            storage,
                            Uri.parse(videoUrl).getLastPathSegment())));
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            downloadManager.enqueue(request);

            Toast.makeText(Video.this, R.string.downloaded,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The runnable reposts itself only while the video is playing, so the chain stops on pause or
     * at the end of the video and has to be posted again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (progressBar != null) {
                progressBar.setProgress(videoView.getCurrentPosition());
            }

            if (videoView.isPlaying()) {
                // The view's post queue runs on the main thread, where these views may be updated.
                progressBar.postDelayed(progressUpdater, 1000);

                elapsedTimeView
                        .setText(formatTime(videoView.getCurrentPosition()));
                remainingTimeView
                        .setText(formatTime(videoView.getDuration() - videoView.getCurrentPosition()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoUrl = getIntent().getStringExtra("video_url");

        videoView = (VideoView) findViewById(R.id.video_view);

        buttonsHeader = (RelativeLayout) findViewById(R.id.buttons_header);

        progressBar = (AppCompatSeekBar) findViewById(R.id.progress);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        elapsedTimeView = (AppCompatTextView) findViewById(R.id.elapsed_time);
        remainingTimeView = (AppCompatTextView) findViewById(R.id.remaining_time);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressBar.getProgressDrawable()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.getThumb()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        videoView.setVideoURI(Uri.parse(videoUrl));

        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {

                videoView.seekTo(savedPosition);
                // The maximum is the duration in milliseconds, the same unit as
                // getCurrentPosition, so a position can be used as seek-bar progress directly.
                progressBar.setMax(videoView.getDuration());
                progressBar.postDelayed(progressUpdater, 1000);
                elapsedTimeView.postDelayed(progressUpdater, 1000);
                remainingTimeView.postDelayed(progressUpdater, 1000);

                // The header is hidden once the video is ready; touches bring it back.
                buttonsHeader.setVisibility(View.GONE);

                // Auto-start happens only on a first load. After a pause, onResume restarts
                // playback.
                if (savedPosition == 0) {
                    videoView.start();
                }
            }
        });

        final AppCompatImageButton play = (AppCompatImageButton) findViewById(R.id.pauseplay_btn);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ((ImageButton) view).setImageResource(android.R.drawable.ic_media_play);
                } else {
                    videoView.start();
                    // The updater chain ended while paused; restart it once.
                    progressBar.removeCallbacks(progressUpdater);
                    progressBar.postDelayed(progressUpdater, 1000);
                    ((ImageButton) view).setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });

        final AppCompatImageButton previous = (AppCompatImageButton) findViewById(R.id.previous_btn);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rewinds to the start without changing whether the video is playing.
                videoView.seekTo(0);
                progressBar.setProgress(0);
            }
        });

        final AppCompatImageButton download = (AppCompatImageButton) findViewById(R.id.download_btn);
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If ContextCompat.checkSelfPermission does not report PERMISSION_GRANTED, the download waits for
                // onRequestPermissionsResult with request code 1.
                if (ContextCompat.checkSelfPermission(Video.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    downloadVideo();
                }
            }
        });

        // Each touch shows the controls and hides them again 3000 ms after the last touch. Returning
        // false leaves the event to the VideoView's own handling.
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // removeCallbacksAndMessages(null) drops every pending hide, so only the timer
                // from the latest touch runs.
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonsHeader.setVisibility(View.GONE);
                    }
                }, 3000);

                buttonsHeader.setVisibility(View.VISIBLE);
                return false;
            }
        });

        final AppCompatImageButton share = (AppCompatImageButton) findViewById(R.id.share_btn);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the link is shared, as plain text; the video file itself is not sent.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, videoUrl);
                startActivity(Intent.createChooser(i, "Share Link"));
            }
        });

        progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser excludes the progressUpdater's own setProgress calls, which would
                // otherwise seek the video every second.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before pausing, so onResume, and onPrepared if the video is
        // prepared again, can return to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array means the request was interrupted, and it is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadVideo();
                } else {
                    Toast.makeText(Video.this, R.string.permission_denied, Toast.LENGTH_SHORT)
                            .show();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs on first launch, with savedPosition still 0, before the video is
        // prepared.
        videoView.seekTo(savedPosition);
        videoView.start();
    }
}
