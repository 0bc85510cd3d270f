/*
 * Shows the splash layout while a background task prepares storage, then opens MainActivity no
 * sooner than three seconds after that task began. The task empties the tmpStr folder, which the
 * editor's save fills with text-sticker PNGs. It copies stickers from assets when the hidden
 * sticker folder is empty, and it creates a thumbnail for each video in VideoPeImage that has none
 * under .thumbs. Exceptions in that work are swallowed, so the splash still moves on after a
 * failure. startTime is written in onPreExecute and read once the task has finished.
 */
package com.beldarex.video.peimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.beldarex.video.peimage.util.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Wall-clock time at which the background task began; the wait before leaving the splash is
     * measured from it.
     */
    private long startTime = 0;

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Taken on the main thread before doInBackground starts, so the three-second
                // minimum includes the preparation work.
                startTime = System.currentTimeMillis();
            }

            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    // clear unused data from last operation
                    final File[] files = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "tmpStr" + File.separator).listFiles();
                    // listFiles returns null when the folder does not exist, so a first run skips
                    // the cleanup.
                    if (files != null) {
                        for (final File unusedFile : files) {
                            unusedFile.delete();
                        }
                    }

                    final File stickerDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + ".vdStkr" + File.separator);
                    if (!stickerDir.exists()) {
                        stickerDir.mkdirs();
                    }

                    // Assets are copied only into an empty folder, so stickers already there are
                    // not overwritten or duplicated.
                    if (stickerDir.list().length == 0) {
                        // prepare stickers directory
                        FileUtils.copyStickersFromAssets(SplashActivity.this);
                    }

                    // update thumbnails
                    final File videoDir = Environment.getExternalStoragePublicDirectory("VideoPeImage");
                    final File[] videoFiles = videoDir.listFiles();
                    for (final File videoFile : videoFiles) {
                        if (videoFile.isFile()) {
                            String thumbName = videoFile.getName();
                            // The regex split cuts at every dot and keeps the part before the
                            // first one, e.g. "clip.mp4" becomes "clip.png" and "a.b.mp4" becomes
                            // "a.png"; a name made only of dots gives an empty array and is kept
                            // as it is.
                            String[] arr = thumbName.split("\\.");
                            if (arr.length > 0) {
                                thumbName = arr[0];
                                thumbName += ".png";
                            }

                            final File thumbnailFile = Environment.getExternalStoragePublicDirectory("VideoPeImage/.thumbs/" + thumbName);
                            // Existing thumbnails are skipped, so only videos without one pay for
                            // frame extraction.
                            if (!thumbnailFile.exists()) {
                                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                                FileUtils.saveThumbnail(bitmap, videoFile.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Returning null on every path, including after a caught exception, lets
                // onPostExecute run, so the app leaves the splash even when preparation failed.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onPrepared(aVoid);
            }

            protected void onPrepared(final Void result) {
                super.onPostExecute(result);
                // The remaining wait is three seconds minus the time the task took; e.g. a task
                // that took 1200 ms leaves 1800 ms on the timer, while one that took 3500 ms gives
                // -500 and opens MainActivity at once.
                final long time = 3000 - (System.currentTimeMillis() - startTime);
                if (time < 0) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                } else {
                    final Timer timer = new Timer();
                    // This task runs on the Timer's own thread, not the main thread, and ends that
                    // thread once it has run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    }, time);
                }
            }
        }.execute();
    }
}
