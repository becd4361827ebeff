/*
 * Shows one full-screen image taken from the "url" intent extra, with a caption from "title", and
 * offers download, share and copy-link actions in the toolbar menu. loadImage fetches the image
 * with Glide and skips both caches; once the image arrives, the image view fills its parent and
 * the progress view is hidden. To download, the activity first asks for storage permission with
 * request code 1, and onRequestPermissionsResult queues the file with DownloadManager into the
 * public Pictures folder. To share, it fetches the image again as a full-size bitmap, inserts it
 * into the media store and sends the resulting content Uri.
 */
package fella.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class Photo extends AppCompatActivity {
    AppCompatTextView titleView;
    /**
     * Set in onCreate before loadImage, and read again by every menu action.
     */
    String url;
    private AppCompatImageView imageView;
    private DownloadManager downloadManager;

    private void loadImage() {
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        // The view is switched to match its parent only after the image arrives,
                        // so it keeps its layout size while loading.
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
                        findViewById(android.R.id.progress).setVisibility(View.GONE);
                        // Returning false lets Glide go on to put the drawable into imageView.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's own handling. The progress
                        // view is never hidden in this case.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void requestStoragePermission() {
        // The result arrives in onRequestPermissionsResult, where request code 1 starts the
        // download.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        imageView = (AppCompatImageView) findViewById(R.id.container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ph);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Sticky immersive mode hides the status and navigation bars. An edge swipe shows them
        // briefly, and they then hide again. The layout flags lay the content out as if the bars
        // were already hidden, so it does not shift when they appear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleView = (AppCompatTextView) findViewById(R.id.photo_title);

        url = getIntent().getStringExtra("url");
        titleView.setText(getIntent().getStringExtra("title"));

        loadImage();

        // downloadManager is first read in onRequestPermissionsResult, which runs well after
        // onCreate.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing the request before super.onDestroy cancels a load that is still in flight, and
        // the drawable is released along with the activity.
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();

        // This branch only asks for permission; the file is fetched once the grant arrives. It
        // sets no result, so control reaches the final else, which returns the superclass's
        // answer.
        if (id == R.id.download_image) {
            requestStoragePermission();
        }

        if (id == R.id.share_image) {
            // Like download, this branch sets no result, so the superclass's answer is returned.
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            // The stored title is the last path segment of url, e.g.
                            // ".../a/cat.jpg" gives "cat.jpg". insertImage returns null when the
                            // insert fails, and then nothing is shared.
                            String path = MediaStore.Images.Media.insertImage(
                                    getContentResolver(),
                                    bitmap,
                                    Uri.parse(url).getLastPathSegment(),
                                    null);
                            if (path == null) {
                                return;
                            }

                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("image/*");
                            i.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                            startActivity(Intent.createChooser(i, "Share Image"));
                            // The bitmap stays Glide's, which may pool and reuse it, so it is not
                            // recycled here.
                        }
                    });

            // The toast shows at once, while the bitmap is still loading.
            Toast.makeText(this, R.string.sharing_image, Toast.LENGTH_SHORT).show();
        }

        if (id == R.id.oopy_url_image) {
            // The clip label is empty; only the Uri is placed on the clipboard.
            ClipData clip = ClipData.newUri(
                    getContentResolver(),
                    "",
                    Uri.parse(url));

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            clipboard.setPrimaryClip(clip);

            Toast.makeText(Photo.this, R.string.link_copied, Toast.LENGTH_SHORT).show();

            result = true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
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

                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    File storage = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // If the folder neither exists nor can be created, nothing is queued and no
                    // toast is shown.
                    if (storage.exists() || storage.mkdirs()) {
                        // The file is named after the URL's last path segment, so ".../a/cat.jpg"
                        // is saved as Pictures/cat.jpg.
                        request.setDestinationUri(
                                Uri.fromFile(new File(storage,
                                        Uri.parse(url).getLastPathSegment())));
                        request.setVisibleInDownloadsUi(true);
                        request.setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        downloadManager.enqueue(request);

                        // The toast confirms only that the download was queued. DownloadManager
                        // does the transfer in the background and shows a notification when it
                        // completes.
                        Toast.makeText(Photo.this, R.string.downloaded, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Photo.this, R.string.permission_denied, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }
}
