package com.beldarex.video.peimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.beldarex.video.peimage.b.TextInfo;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryActivityTest {

    @Test
    public void listsSavedVideosAndAPickOpensShareWithItsPath() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File folder = Environment.getExternalStoragePublicDirectory("VideoPeImage");
        new File(folder, ".thumbs").mkdirs();
        new File(folder, "Vid_1.mp4").createNewFile();
        new File(folder, "Vid_2.mp4").createNewFile();

        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridVideos);
        assertEquals(2, grid.getAdapter().getCount());

        TextInfo picked = (TextInfo) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, 0);

        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(new File(folder, picked.text + ".mp4").getAbsolutePath(), share.getStringExtra("videoPath"));

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }
}
