/*
 * Checks ShareActivity's fallback when a share bound to one app cannot be started. The screen
 * plays the video passed as "videoPath". With activity checking on, only the chooser resolves, so
 * the targeted share is refused. The test then expects a toast and a chooser carrying a share with
 * no package and the file as its stream.
 */
package com.beldarex.video.peimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void absentAppShowsToastAndFallsBackToTheChooser() {
        // The file is never created; the player only keeps the path it was given.
        File video = new File("/sdcard/VideoPeImage/Vid_1.mp4");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("videoPath", video.getPath())).setup().get();
        VideoView player = share.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        // Playback is started during setup.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // no app is installed for a package-bound share: the host refuses it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the chooser action gets a resolve entry, so the fallback can start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());

        share.findViewById(R.id.iv_instagram).performClick();

        assertEquals("Instagram app not found", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With no package set, the inner share can go to any app the user picks.
        assertNull(sent.getPackage());
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back simply closes the screen.
        share.onBackPressed();
        assertTrue(share.isFinishing());
    }
}
