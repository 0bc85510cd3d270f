/*
 * Drives ChooseVideoActivity's gallery flow through the media picker's VideoActivity, which in
 * turn asks the gallery with ACTION_GET_CONTENT. pickFromGallery chains the two result hand-offs
 * by hand, passing each activity's result back to the one that started it. The tests then check
 * what the chooser does with an answered pick, a cancelled pick, and a back press.
 */
package com.beldarex.video.peimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.alhazmy13.mediapicker.Video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooseVideoActivityTest {
    /**
     * Built and set up per test, because JUnit makes a new instance of the class for each test
     * method.
     */
    private final ChooseVideoActivity choose = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();

    /** Gallery, then the picker stand-in answered by the device's gallery with the given result. */
    private void pickFromGallery(int resultCode, Intent picked) {
        choose.findViewById(R.id.btn_gallery).performClick();
        // The progress view shows as soon as the button is clicked, before any answer has come
        // back.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.progress).getVisibility());
        ShadowActivity.IntentForResult toPicker = shadowOf(choose).getNextStartedActivityForResult();
        // The chooser must start the picker with request code 53213.
        assertEquals(53213, toPicker.requestCode);

        // Setting up the picker from the chooser's own intent is what makes it start the gallery
        // request read on the next line.
        VideoActivity picker = Robolectric.buildActivity(VideoActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        // The gallery's answer goes to the picker, which has to turn it into its own result.
        shadowOf(picker).receiveResult(toGallery.intent, resultCode, picked);

        // The picker finishes after answering, and its result code and intent are then handed
        // unchanged to the chooser as the reply to its request.
        assertTrue(picker.isFinishing());
        shadowOf(choose).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void galleryPickOpensTheEditorWithThePath() {
        // The picked item is a file URI; the editor must receive only its path part.
        pickFromGallery(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/clip.mp4")));

        Intent editor = shadowOf(choose).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", editor.getStringExtra("key_video_path"));
        // Once the editor is opened, the chooser closes itself.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void cancelledPickHidesTheProgress() {
        // A cancel carries no data intent, so null is passed.
        pickFromGallery(Activity.RESULT_CANCELED, null);

        assertEquals(View.GONE, choose.findViewById(R.id.progress).getVisibility());
        // A cancelled pick leaves the chooser open so another pick can be made.
        assertFalse(choose.isFinishing());
    }

    @Test
    public void backAndBackIconClose() {
        choose.onBackPressed();
        assertTrue(choose.isFinishing());

        // A fresh activity is needed because the first is already finishing after the back press.
        ChooseVideoActivity other = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        other.findViewById(R.id.iv_back).performClick();
        assertTrue(other.isFinishing());
    }
}
