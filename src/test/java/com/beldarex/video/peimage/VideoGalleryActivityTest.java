/*
 * Runs the gallery under Robolectric against a seeded public VideoPeImage folder. It checks that
 * the two saved videos fill two grid cells, that tapping a cell starts ShareActivity with that
 * file's absolute path as "videoPath", and that Back finishes the screen.
 */
package com.beldarex.video.peimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryActivityTest {

    @Test
    public void listsSavedVideosAndAPickOpensShareWithItsPath() throws Exception {
        // Robolectric starts no content providers by itself, and Picasso takes its context from
        // this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File folder = Environment.getExternalStoragePublicDirectory("VideoPeImage");
        // The hidden .thumbs folder must not count: the grid expects two cells, one per .mp4, not
        // three.
        new File(folder, ".thumbs").mkdirs();
        new File(folder, "Vid_1.mp4").createNewFile();
        new File(folder, "Vid_2.final.mp4").createNewFile();

        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridVideos);
        assertEquals(2, grid.getAdapter().getCount());

        Set<String> shared = new HashSet<>();
        // Each click's intent is read and removed at once, and the paths go into a set because
        // this test does not fix the grid's order.
        for (int position = 0; position < 2; position++) {
            grid.performItemClick(null, position, 0);
            Intent share = shadowOf(gallery).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            shared.add(share.getStringExtra("videoPath"));
        }
        assertEquals(new HashSet<>(Arrays.asList(new File(folder, "Vid_1.mp4").getAbsolutePath(),
                new File(folder, "Vid_2.final.mp4").getAbsolutePath())), shared);

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }
}
