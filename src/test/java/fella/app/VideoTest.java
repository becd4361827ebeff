/*
 * Exercises the Video screen with a ShadowVideoView whose duration is fixed at 90 s. Preparation
 * starts playback and sizes the seek bar, and a ticker moves the bar and the time labels. The
 * controls pause, play and rewind, and they show on touch and hide after a delay. Pause and resume
 * keep the position, and download and share work from the video URL. Time advances by idling the
 * main looper for set spans, not by real waiting.
 */
package fella.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * No server answers here; the tests only check that the URL is passed through and that file
     * names are taken from it.
     */
    private static final String URL = "http://127.0.0.1/clips/clip.mp4";
    private ActivityController<Video> controller;
    private Video video;
    private VideoView videoView;
    private ShadowVideoView player;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Video.class, new Intent().putExtra("video_url", URL)).setup();
        video = controller.get();
        videoView = (VideoView) video.findViewById(R.id.video_view);
        player = shadowOf(videoView);
        // 90000 ms is the known maximum from which the seek bar range and the remaining-time label
        // are computed.
        player.setDuration(90000);
    }

    /**
     * Advances the main looper's clock by millis, running every delayed task that falls due in
     * that span.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    @Test
    public void preparedVideoPlaysFromTheStartAndTheBarFollowsIt() {
        assertEquals(URL, player.getVideoURIString());
        // The shadow never prepares on its own, so the test fires the listener by hand with a null
        // MediaPlayer.
        player.getOnPreparedListener().onPrepared(null);
        SeekBar bar = (SeekBar) video.findViewById(R.id.progress);
        assertEquals(90000, bar.getMax());
        assertEquals(View.GONE, video.findViewById(R.id.buttons_header).getVisibility());
        assertTrue(videoView.isPlaying());

        // A drag seeks; the next tick shows the new position and what remains.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idleFor(1000);
        assertEquals(30000, videoView.getCurrentPosition());
        assertEquals(30000, bar.getProgress());
        // Labels are minutes:seconds without zero-padding: 30000 ms elapsed shows 0:30, and 90000
        // - 30000 = 60000 ms remaining shows 1:0.
        assertEquals("0:30", text(R.id.elapsed_time));
        assertEquals("1:0", text(R.id.remaining_time));

        // Paused with the button for longer than a tick, then played again: the bar follows on.
        View play = video.findViewById(R.id.pauseplay_btn);
        play.performClick();
        // Two seconds paused spans more than one tick, so the bar following on afterwards shows
        // that the ticker survives a pause and play.
        idleFor(2000);
        play.performClick();
        videoView.seekTo(45000);
        idleFor(1000);
        // 45000 ms shows as 0:45 once the next tick has run.
        assertEquals(45000, bar.getProgress());
        assertEquals("0:45", text(R.id.elapsed_time));
    }

    @Test
    public void controlsToggleRewindAndHideAfterATouch() {
        View play = video.findViewById(R.id.pauseplay_btn);
        play.performClick();
        assertFalse(videoView.isPlaying());
        play.performClick();
        assertTrue(videoView.isPlaying());

        videoView.seekTo(5000);
        video.findViewById(R.id.previous_btn).performClick();
        // previous_btn rewinds to the start, taking 5000 ms back to 0.
        assertEquals(0, videoView.getCurrentPosition());

        View header = video.findViewById(R.id.buttons_header);
        // The header is hidden first so that only the touch can make it visible.
        header.setVisibility(View.GONE);
        long now = SystemClock.uptimeMillis();
        // A single down event at (1,1) is enough to reveal the controls.
        videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, header.getVisibility());
        // After 3000 ms the hide delay has passed and the header is gone again.
        idleFor(3000);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void pauseAndResumeContinueFromTheSavedPosition() {
        videoView.seekTo(42000);
        controller.pause();
        assertFalse(videoView.isPlaying());
        // Moving to 0 between pause and resume shows that resume restores the saved 42000 ms
        // rather than the current position.
        videoView.seekTo(0);
        controller.resume();
        assertEquals(42000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void downloadQueuesIntoMoviesOncePermitted() {
        video.findViewById(R.id.download_btn).performClick();
        // The first click lacks the permission, so it requests it with code 1 and queues nothing.
        assertEquals(1, shadowOf(video).getLastRequestedPermission().requestCode);
        DownloadManager downloads = (DownloadManager) video.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Once the permission is granted on the application, a second click downloads without
        // asking, to clip.mp4 (the URL's last segment) in the public Movies directory.
        shadowOf(video.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        video.findViewById(R.id.download_btn).performClick();
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        assertEquals(Uri.fromFile(new File(movies, "clip.mp4")),
                shadowOf(shadowOf(downloads).getRequest(0)).getDestination());
        assertEquals(video.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedDownloadQueuesNothing() {
        // A denial for code 1 only shows the permission_denied toast.
        video.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        DownloadManager downloads = (DownloadManager) video.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(video.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheLink() {
        // Share sends the URL itself as text through a chooser, not a file.
        video.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
