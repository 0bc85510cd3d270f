/*
 * Checks SplashActivity's start-up work on external storage. It seeds a stale file in tmpStr, an
 * empty .vdStkr folder and one video, with metadata and a frame given to the shadow decoder. The
 * test polls the main looper until the splash starts its next screen. It then checks the delay,
 * the target, the emptied temp folder, the copied stickers and a thumbnail for the video.
 */
package com.beldarex.video.peimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void emptiesTmpFillsStickersMakesThumbnailsThenOpensMainAfterThreeSeconds() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The stale file here must be gone once the splash has run.
        File tmp = new File(root, "tmpStr");
        tmp.mkdirs();
        File stale = new File(tmp, "1.png");
        stale.createNewFile();
        // Starts empty; the splash must fill it with the stickers.
        File stickers = new File(root, ".vdStkr");
        stickers.mkdirs();
        // The public folder for saved videos, where the splash looks for videos to make thumbnails
        // of.
        File videos = Environment.getExternalStoragePublicDirectory("VideoPeImage");
        videos.mkdirs();
        File video = new File(videos, "Vid_7.mp4");
        video.createNewFile();
        // the host's decoder: what the device would read from the video
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Frames are keyed in microseconds, so 1000000 is 1 s, half of the 2000 ms duration above.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        // Taken before setup, so the measured wait includes the activity's whole start.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls every 20 ms for up to 10 s, idling the main looper so posted and delayed work can
        // run.
        while (next == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }

        // The next screen must not open before 3000 ms have passed since start.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(0, tmp.list().length);
        // Three stickers, the same count the editor's sticker grid lists.
        assertEquals(3, stickers.list().length);
        // The thumbnail goes into a hidden .thumbs folder next to the video, named after it with a
        // .png extension.
        assertTrue(new File(videos, ".thumbs/Vid_7.png").isFile());
    }
}
