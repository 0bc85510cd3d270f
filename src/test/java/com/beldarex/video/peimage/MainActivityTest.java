/*
 * Checks MainActivity's storage permission gate and its buttons. With the permissions denied, the
 * screen shows a toast and closes. With them granted before creation, it stays open, fills the
 * square ad container and answers each button with the intent it starts. Starting activities are
 * only recorded by the shadow, so each click is checked by reading the next started intent in
 * click order.
 */
package com.beldarex.video.peimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The pair the screen is expected to ask for; the results array below must match it in length
     * and order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void deniedStoragePermissionShowsToastAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request goes out during setup, with request code 1001.
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);

        // Both entries are denied, so the screen must refuse to go on.
        main.onRequestPermissionsResult(1001, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("You have to grant permission to use this application.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantedScreenOpensStartAndMyVideosAndSendsRateSharePolicy() {
        // Granted before the activity is built, so creation finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // Exactly one view has been added to the square ad container.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.ll_square_ad)).getChildCount());

        main.findViewById(R.id.btn_start).performClick();
        // Started intents queue in order, so each getNextStartedActivity reads the one from the
        // click just before it.
        assertEquals(ChooseVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_my_videos).performClick();
        assertEquals(VideoGalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btn_rate_us).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate button opens the store page built from this app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.beldarex.video.peimage", rate.getDataString());

        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing is wrapped in a chooser; the real share intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.beldarex.video.peimage"));

        main.findViewById(R.id.btn_privacy_policy).performClick();
        // The policy link is compared with the string resource, so the resource can change without
        // breaking the test.
        assertEquals(main.getString(R.string.policy_link), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
