/*
 * Runs the Photo screen against a local HTTP server that serves a generated 40 by 30 PNG. The
 * tests cover the shown image and title, the up action, downloads gated on the storage permission,
 * sharing through a MediaStore entry and a chooser, a store that fails, and copying the link. Each
 * test gets a new server on a free port and a new activity, and both are torn down afterwards.
 */
package fella.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private HttpServer server;
    private String url;
    /**
     * Kept so that tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<Photo> controller;
    private Photo photo;

    @Before
    public void setUp() throws Exception {
        // An all-black 40x30 RGB image is enough; its size matters later, when the bitmap pool is
        // drained for 40x30 bitmaps.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, which is read back into url; the second 0 asks
        // for the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pics/cat.png", exchange -> {
            // The exact length is sent before the body so that the client reads the whole image.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The path ends in cat.png, the file name the download and share tests expect.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/cat.png";
        controller = Robolectric.buildActivity(Photo.class,
                new Intent().putExtra("url", url).putExtra("title", "A cat")).setup();
        photo = controller.get();
    }

    @After
    public void tearDown() {
        // The activity's lifecycle is closed first, then the server stops with no grace delay.
        controller.pause().stop().destroy();
        server.stop(0);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so that
     * posted callbacks run, then asserts the condition so that a timeout fails as an assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void showsTheImageAndTitleAndUpGoesBack() throws Exception {
        AppCompatImageView image = (AppCompatImageView) photo.findViewById(R.id.container);
        // The image arrives asynchronously over HTTP, so the test waits for a drawable before
        // checking that the progress view is gone.
        await(() -> image.getDrawable() != null);
        assertEquals(android.view.View.GONE, photo.findViewById(android.R.id.progress).getVisibility());
        assertEquals("A cat", ((TextView) photo.findViewById(R.id.photo_title)).getText().toString());

        // android.R.id.home is the up arrow; handling it must return true and finish the screen.
        assertTrue(photo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void downloadAsksForStorageAndQueuesIntoPictures() {
        // Without the permission, download first requests it with request code 1 and queues
        // nothing yet.
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.download_image));
        assertEquals(1, shadowOf(photo).getLastRequestedPermission().requestCode);

        // A grant delivered for code 1 resumes the download: the request targets cat.png, the
        // URL's last path segment, in the public Pictures directory.
        photo.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) photo.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(Uri.fromFile(new File(pictures, "cat.png")), shadowOf(request).getDestination());
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        assertEquals(photo.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedOrCancelledDownloadQueuesNothing() {
        DownloadManager downloads = (DownloadManager) photo.getSystemService(Context.DOWNLOAD_SERVICE);
        photo.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(photo.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // An empty result, as when the permission dialog is cancelled, must neither crash nor
        // queue a download.
        photo.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Zero requests covers both the denial and the empty callback.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void shareStoresTheBitmapAndSharesItsContentUri() throws Exception {
        // The toast shows at once; storing the bitmap and starting the chooser happen later, hence
        // the wait below.
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.share_image));
        assertEquals(photo.getString(R.string.sharing_image), ShadowToast.getTextOfLatestToast());

        await(() -> shadowOf(photo).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", share.getType());
        // The shared stream is a MediaStore images content URI, not the web address, and the
        // inserted row's display name is cat.png.
        assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("cat.png", shadowOf(photo.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        // Leaving the screen hands the shared bitmap back to Glide's pool, which must get it whole.
        Glide.with(photo).onDestroy();
        // getDirty removes each bitmap it returns, so the loop drains every 40x30 ARGB_8888 bitmap
        // the pool holds and ends on null.
        BitmapPool pool = Glide.get(photo).getBitmapPool();
        for (Bitmap pooled; (pooled = pool.getDirty(40, 30, Bitmap.Config.ARGB_8888)) != null; ) {
            assertFalse(pooled.isRecycled());
        }
    }

    @Test
    public void failedStoreSharesNothing() throws Exception {
        ShadowContentResolver resolver = shadowOf(photo.getContentResolver());
        // The first insert into the shadow resolver gets id 1, so the share's write lands in this
        // stream.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                new OutputStream() {
                    @Override
                    public void write(int b) {
                    }

                    @Override
                    public void close() throws IOException {
                        // Writes succeed and only close fails, so the error comes at the point the
                        // stored image would be committed.
                        throw new IOException("No space left on device");
                    }
                });
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.share_image));
        // Waits until the insert has happened, so that the missing chooser is not just a chooser
        // that has not started yet.
        await(() -> !resolver.getInsertStatements().isEmpty());
        assertNull(shadowOf(photo).peekNextStartedActivity());
    }

    @Test
    public void copyLinkPutsTheAddressOnTheClipboard() {
        // The clip item is read back with getUri, so the link must be stored as a URI item
        // carrying the image URL.
        assertTrue(photo.onOptionsItemSelected(new RoboMenuItem(R.id.oopy_url_image)));
        ClipboardManager clipboard = (ClipboardManager) photo.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Uri.parse(url), clipboard.getPrimaryClip().getItemAt(0).getUri());
        assertEquals(photo.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
    }
}
