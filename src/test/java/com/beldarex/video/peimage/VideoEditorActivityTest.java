/*
 * Drives VideoEditorActivity end to end on a 20 s clip that the host's ffmpeg makes before each
 * test. The editor renders through the binary named by the ffmpeg.path system property. Tests
 * point it at a recording wrapper, at a missing file, or at a command that fails, and @After
 * resets it. Stickers are added through the real views, then drawn once with drawFrame so their
 * handles have positions before touches are dispatched. The tests check the trimmer, sticker
 * gestures and limits, the text dialog, and the filter graph, files and media store entry that a
 * save produces.
 */
package com.beldarex.video.peimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldarex.video.peimage.b.StickerView;
import com.beldarex.video.peimage.b.TextDecorDialog;
import com.beldarex.video.peimage.util.FileUtils;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.squareup.picasso.PicassoProvider;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** The editor on a real 20 s MP4, rendered by the FFmpeg stand-in through Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class VideoEditorActivityTest {
    /**
     * One application for all helpers; its cache dir holds the input video, the wrapper script and
     * its argument log.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set before each test to the 20 s input clip.
     */
    private File video;
    private VideoEditorActivity editor;
    /**
     * Rebound on every open(), so after a second open it belongs to the newest editor.
     */
    private K4LVideoTrimmer trimmer;
    /**
     * The trimmer's sticker layer; each added sticker becomes its last child.
     */
    private FrameLayout frame;

    @Before
    public void openEditorOnARealVideo() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Called before the copy, and neither call's return is used; the test relies only on their
        // side effects.
        FileUtils.listStickerPaths();
        FileUtils.copyStickersFromAssets(app);
        video = new File(app.getCacheDir(), "in.mp4");
        // Runs the host's ffmpeg on two generated inputs: a 160x120 test pattern at 10 fps and a
        // 22050 Hz sine. The generated inputs have no end, so -t 20 cuts the output to 20 s. -v
        // error and inheritIO show only errors, in the test's own output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine=sample_rate=22050", "-t", "20",
                "-c:v", "mpeg4", "-c:a", "aac", video.getPath()).inheritIO().start();
        // Exit code 0 means the clip was written; any other code stops the test here.
        assertEquals(0, ffmpeg.waitFor());
        editor = open();
    }

    @After
    public void defaultFfmpeg() {
        // System properties are JVM-wide, so without this a test's ffmpeg.path would carry over
        // into the next test's editor.
        System.clearProperty("ffmpeg.path");
    }

    /**
     * Sets up an editor on the clip and rebinds trimmer and frame to that new activity's views.
     */
    private VideoEditorActivity open() {
        VideoEditorActivity opened = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("key_video_path", video.getPath())).setup().get();
        trimmer = opened.findViewById(R.id.timeLine);
        frame = trimmer.getmFrameSticker();
        return opened;
    }

    /**
     * Polls up to 60 s, idling the main looper every 20 ms, until done returns true. The last
     * result is kept in ok through the assignment in the loop condition. On timeout the
     * assertion's message is the latest toast text, or "null" when there was none.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        boolean ok;
        for (long end = System.currentTimeMillis() + 60000; !(ok = done.call()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ok);
    }

    /** What the device does between events: draws the screen, which places the stickers' handles. */
    private void drawFrame() {
        // Idling first lets posted layout work run before the draw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = editor.getWindow().getDecorView();
        // Drawing into an off-screen bitmap the size of the window runs every view's onDraw, which
        // places the sticker handles that the touch tests aim at. It needs a laid-out window,
        // since a zero width or height makes createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Opens the panel, clicks grid item index with no view, draws, and returns the frame's last
     * child, which is the sticker just added.
     */
    private StickerView addPhoto(int index) {
        editor.findViewById(R.id.btn_add_photo).performClick();
        ((GridView) editor.findViewById(R.id.grid_stickers)).performItemClick(null, index, 0);
        drawFrame();
        return (StickerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * Fills the text dialog and confirms it; the new text sticker is then drawn like a photo one.
     */
    private void addText(String text) {
        editor.findViewById(R.id.btn_add_text).performClick();
        TextDecorDialog dialog = (TextDecorDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_view)).setText(text);
        dialog.findViewById(R.id.btn_add_text).performClick();
        drawFrame();
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with x and y in the view's own coordinates, dispatched so the
        // view's touch handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the name must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Reads the standard android.R.id.message text of a dialog.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Points the FFmpeg stand-in at a wrapper that keeps the arguments, then runs Debian's ffmpeg. */
    private File recordFfmpegArgs() throws Exception {
        File args = new File(app.getCacheDir(), "args.txt");
        File script = new File(app.getCacheDir(), "ffmpeg.sh");
        // The script writes each argument on its own line with printf, overwriting args.txt, then
        // execs ffmpeg with the same arguments. After several saves, the file therefore holds only
        // the last run's arguments.
        Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args + "\nexec ffmpeg \"$@\"\n").getBytes());
        script.setExecutable(true);
        // The editor reads this property when it runs ffmpeg, so it runs the wrapper from now on.
        System.setProperty("ffmpeg.path", script.getPath());
        return args;
    }

    private static String filterGraph(File args) throws Exception {
        List<String> lines = Files.readAllLines(args.toPath());
        // The graph is the single argument right after -filter_complex.
        return lines.get(lines.indexOf("-filter_complex") + 1);
    }

    /** Runs the main thread until the editor starts another screen, and returns its intent. */
    private Intent awaitStartedActivity() throws Exception {
        // A one-slot array, because the lambda can only write through an effectively final
        // reference.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        return started[0];
    }

    private Intent saveAndAwaitShare() throws Exception {
        editor.findViewById(R.id.btn_save_video).performClick();
        return awaitStartedActivity();
    }

    @Test
    public void opensTheVideoInTheTrimmerAndARangeChangeClearsTheSavedState() {
        // Values read straight after open, before any range change.
        assertEquals(0, trimmer.c());
        assertEquals(15000, trimmer.d());
        assertEquals(120, trimmer.e());
        assertNull(ShadowDialog.getLatestDialog());

        // Set before the range change.
        editor.setAdReady(true);
        SeekBar start = (SeekBar) ((LinearLayout) trimmer).getChildAt(2);
        // One DPAD_RIGHT press on the trimmer's third child moves c() from 0 to 1000 while d()
        // stays 15000.
        start.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1000, trimmer.c());
        assertEquals(15000, trimmer.d());

        editor.onBackPressed();
        // No dialog existed at open, so the one showing now comes from the back press.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void ffmpegThatDoesNotRunShowsDeviceNotSupported() {
        // The path names a file that does not exist in the cache dir, so the editor opened next
        // cannot run it.
        System.setProperty("ffmpeg.path", new File(app.getCacheDir(), "none").getPath());
        open();
        assertEquals("Device Not Supported", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void addPhotoListsTheStickersAndAPickAddsOne() {
        View panel = editor.findViewById(R.id.rl_stickers);
        editor.findViewById(R.id.btn_add_photo).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Three items, the three stickers copied from assets in the setup.
        assertEquals(3, ((GridView) editor.findViewById(R.id.grid_stickers)).getAdapter().getCount());
        editor.findViewById(R.id.btnStickerCancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        editor.findViewById(R.id.btn_add_photo).performClick();
        // While the panel is open, back only closes the panel and leaves the editor running.
        editor.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(editor.isFinishing());

        StickerView sticker = addPhoto(0);

        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, frame.getChildCount());
        // The photo sticker keeps its source bitmap 128 px wide.
        assertEquals(128, sticker.getMasterBitmap().getWidth());
    }

    @Test
    public void addTextTakesSizeShadowAndColoursAndRefusesEmptyText() {
        editor.findViewById(R.id.btn_add_text).performClick();
        TextDecorDialog dialog = (TextDecorDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field shows a toast and adds no sticker.
        dialog.findViewById(R.id.btn_add_text).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, frame.getChildCount());

        EditText text = dialog.findViewById(R.id.et_view);
        // Surrounding spaces are kept in the field so that confirming it later shows they are
        // accepted.
        text.setText("  Hello ");
        ((SeekBar) dialog.findViewById(R.id.seek_text_size)).setProgress(20);
        ((SeekBar) dialog.findViewById(R.id.seek_horizontal)).setProgress(4);
        ((SeekBar) dialog.findViewById(R.id.seek_vertical)).setProgress(6);
        dialog.findViewById(R.id.btn_text_color).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout sliders = (LinearLayout) shadowOf(picker).getView();
        ((SeekBar) sliders.getChildAt(1)).setProgress(255);
        ((SeekBar) sliders.getChildAt(3)).setProgress(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The colour is applied after the dialog's button, so posted work has to run first.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.RED, text.getCurrentTextColor());
        // Progress 20 reads back as a 30 sp size, converted to pixels with scaledDensity.
        assertEquals(30 * app.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        // The two shadow seek bars set the offsets one to one: 4 and 6 px.
        assertEquals(4, text.getShadowDx(), 0);
        assertEquals(6, text.getShadowDy(), 0);
        assertEquals(Color.LTGRAY, text.getShadowColor());

        dialog.findViewById(R.id.btn_add_text).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, frame.getChildCount());
        assertTrue(((StickerView) frame.getChildAt(0)).getMasterBitmap().getWidth() > 0);
    }

    @Test
    public void stickerGesturesDragFlipSelectBringToFrontAndDelete() throws Exception {
        StickerView first = addPhoto(0);
        StickerView second = addPhoto(1);
        // side is the on-screen length of the sticker's 128 px bitmap at its current scale.
        float scale = first.getScaleFactorX();
        float left = first.getOffsetX();
        float top = first.getOffsetY();
        float side = 128 * scale;

        // Touching a sticker's centre puts it into edit mode and leaves the other sticker out of
        // it.
        touch(first, MotionEvent.ACTION_DOWN, left + side / 2, top + side / 2);
        assertTrue((Boolean) field(first, "inEdit"));
        assertFalse((Boolean) field(second, "inEdit"));
        touch(first, MotionEvent.ACTION_MOVE, left + side / 2 + 30, top + side / 2 + 40);
        touch(first, MotionEvent.ACTION_UP, left + side / 2 + 30, top + side / 2 + 40);
        drawFrame();
        // A move of (30, 40) shifts the offset by exactly (30, 40).
        assertEquals(left + 30, first.getOffsetX(), 0.01);
        assertEquals(top + 40, first.getOffsetY(), 0.01);

        left += 30;
        top += 40;
        // A down at the corner below the left edge mirrors the sticker. The x scale turns negative
        // and the offset moves to the right edge, since the mirrored matrix maps the origin there.
        touch(first, MotionEvent.ACTION_DOWN, left, top + side);
        drawFrame();
        assertEquals(-scale, first.getScaleFactorX(), 0.001);
        assertEquals(left + side, first.getOffsetX(), 0.01);

        // Touching second keeps it as the last child, drawn on top.
        touch(second, MotionEvent.ACTION_DOWN, second.getOffsetX(), second.getOffsetY());
        assertEquals(second, frame.getChildAt(1));
        touch(first, MotionEvent.ACTION_DOWN, left + side, top + side);
        touch(first, MotionEvent.ACTION_UP, left + side, top + side);
        touch(first, MotionEvent.ACTION_DOWN, left + side, top);
        // After the touches on first, first is the last child, so it now draws above second.
        assertEquals(first, frame.getChildAt(1));

        // This corner of second removes it, both from the frame and from the editor's private
        // stickers list.
        touch(second, MotionEvent.ACTION_DOWN, second.getOffsetX() + side, second.getOffsetY());
        assertEquals(1, frame.getChildCount());
        assertEquals(1, ((List<?>) field(editor, "stickers")).size());
    }

    @Test
    public void resizeHandleAndPinchScaleWithinTheLimits() throws Exception {
        StickerView sticker = addPhoto(0);
        float scale = sticker.getScaleFactorX();
        // The private limit the pinch test measures against.
        float maxScale = (Float) field(sticker, "maxScale");
        // corner and cornerY are the sticker's bottom-right corner on screen, where the resize
        // drag starts.
        float corner = sticker.getOffsetX() + 128 * scale;
        float cornerY = sticker.getOffsetY() + 128 * scale;

        // past the maximum and below the minimum nothing changes
        touch(sticker, MotionEvent.ACTION_DOWN, corner, cornerY);
        touch(sticker, MotionEvent.ACTION_MOVE, corner + 2000, cornerY + 2000);
        touch(sticker, MotionEvent.ACTION_UP, corner + 2000, cornerY + 2000);
        touch(sticker, MotionEvent.ACTION_DOWN, corner, cornerY);
        // This target lies just inside half the side, so it asks for roughly half the size, which
        // is below the minimum.
        touch(sticker, MotionEvent.ACTION_MOVE, corner - 64 * scale + 1, cornerY - 64 * scale + 1);
        touch(sticker, MotionEvent.ACTION_UP, corner - 64 * scale + 1, cornerY - 64 * scale + 1);
        drawFrame();
        assertEquals(scale, sticker.getScaleFactorX(), 0.001);

        // within them the handle scales, and turning it rotates
        touch(sticker, MotionEvent.ACTION_DOWN, corner, cornerY);
        touch(sticker, MotionEvent.ACTION_MOVE, corner + 20, cornerY + 20);
        drawFrame();
        assertTrue(sticker.getScaleFactorX() > scale);
        // Moving the handle sideways changes its angle around the sticker, which turns the
        // sticker.
        touch(sticker, MotionEvent.ACTION_MOVE, corner - 20, cornerY + 60);
        touch(sticker, MotionEvent.ACTION_UP, corner - 20, cornerY + 60);
        drawFrame();
        assertNotEquals(0, sticker.getAngle(), 0);

        // a pinch grows a fresh sticker step by step, and stops short of the maximum
        StickerView pinched = addPhoto(1);
        // Two pointers with ids 0 and 1. Pointer 0 stays at (0, 0) and pointer 1 is at x 100 on
        // the down, then at x 200.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = 100;
        // ACTION_POINTER_DOWN with index 1 shifted in marks the second pointer as the one going
        // down.
        pinched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 200;
        // Forty moves at the same 200 px spread, each followed by a draw; the scale keeps growing
        // from event to event even though the spread does not change.
        for (int step = 0; step < 40; step++) {
            pinched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            drawFrame();
        }
        // It ends below maxScale but within a factor of 1.09 of it.
        assertTrue(pinched.getScaleFactorX() < maxScale && pinched.getScaleFactorX() * 1.09f >= maxScale);

        // turned near a quarter turn, a pinch still shrinks it
        StickerView turned = addPhoto(2);
        ((Matrix) field(turned, "matrix")).postRotate(80, 200, 200);
        drawFrame();
        float turnedScale = turned.getScaleFactorX();
        at[1].x = 100;
        turned.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 50;
        turned.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        drawFrame();
        // Halving the spread from 100 to 50 shrinks the scale by a factor of 0.955, not 0.5, even
        // with the sticker turned.
        assertEquals(turnedScale * 0.955f, turned.getScaleFactorX(), 0.001);
    }

    @Test
    public void saveRendersTheRangeWithEveryStickerThenOpensShare() throws Exception {
        File args = recordFfmpegArgs();
        addPhoto(0);
        addPhoto(1);

        Intent share = saveAndAwaitShare();

        String graph = filterGraph(args);
        // The graph pads input 0 to the same size as [f0], then scales input 1 for the first
        // sticker.
        assertTrue(graph, graph.startsWith("[0:v]pad=iw*1:ih*1[f0];[1:v]scale="));
        // The first overlay's output [f1] feeds the second overlay, which lays input 2's scaled
        // and rotated [sr3] on top.
        assertTrue(graph, graph.contains("[f1];[2:v]scale=") && graph.contains("[f1][sr3]overlay="));
        // The last overlay has no output label, so ffmpeg takes it as the graph's output.
        assertFalse(graph, graph.endsWith("]"));
        File saved = new File(share.getStringExtra("videoPath"));
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Environment.getExternalStoragePublicDirectory("VideoPeImage"), saved.getParentFile());
        assertTrue(saved.getName().matches("Vid_\\d+\\.mp4") && saved.length() > 0);
        // The save progress bar had reached at least 90 when the share screen opened.
        assertTrue(((ProgressBar) editor.findViewById(R.id.progress_save)).getProgress() >= 90);
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The saved file is registered in the media store's external video table with its path as
        // DATA.
        assertEquals(saved.getPath(), ((ContentValues) insert.getContentValues()).getAsString(MediaStore.Video.Media.DATA));

        editor.onBackPressed();
        // After a save, back closes the editor with no dialog.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveChainsNoneAndOneStickerAndWritesTextStickersOut() throws Exception {
        File args = recordFfmpegArgs();
        saveAndAwaitShare();
        // With no stickers, the graph is only the unlabelled pad, which is then the output.
        assertEquals("[0:v]pad=iw*1:ih*1", filterGraph(args));

        addText("Hi");
        saveAndAwaitShare();

        String graph = filterGraph(args);
        // A single text sticker gives one chain: input 1 scaled into [s2], rotated by degrees
        // times PI/180 with c=none into [sr2], then laid over [f0] at x:y.
        assertTrue(graph, graph.matches("\\[0:v]pad=iw\\*1:ih\\*1\\[f0];\\[1:v]scale=iw\\*[-\\d.]+:ih\\*[-\\d.]+\\[s2];"
                + "\\[s2]rotate=[-\\d.]+\\*PI/180:c=none\\[sr2];\\[f0]\\[sr2]overlay=[-\\d.]+:[-\\d.]+"));
        List<String> lines = Files.readAllLines(args.toPath());
        // The argument two after the video path is the next input, here the text sticker's PNG.
        File textPng = new File(lines.get(lines.indexOf(video.getPath()) + 2));
        // Text PNGs are written to the public tmpStr folder.
        assertEquals(Environment.getExternalStoragePublicDirectory("tmpStr"), textPng.getParentFile());
        assertTrue(textPng.length() > 0);

        // two text stickers written in one loop each get a PNG of their own
        addText("Yo");
        saveAndAwaitShare();
        lines = Files.readAllLines(args.toPath());
        int source = lines.indexOf(video.getPath());
        // The arguments read: video, "-i", first PNG, "-i", second PNG, so the two paths at +2 and
        // +4 must differ.
        assertEquals("-i", lines.get(source + 3));
        assertNotEquals(lines.get(source + 2), lines.get(source + 4));
    }

    @Test
    public void failedRenderShowsFailedToCreateVideo() throws Exception {
        // The shell's false command runs but exits with a non-zero status, so the render fails.
        System.setProperty("ffmpeg.path", "false");
        editor.findViewById(R.id.btn_save_video).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Failed to create video.", message(ShadowDialog.getLatestDialog()));
        // On failure, the save progress layout is hidden again.
        assertEquals(View.GONE, editor.findViewById(R.id.rl_save_progress).getVisibility());
    }

    @Test
    public void trimmerSaveGivesANewMp4OfTheRangeAndCancelCloses() throws Exception {
        // The trimmer's last child holds its buttons: child 1 saves the cut and child 0 cancels.
        LinearLayout buttons = (LinearLayout) trimmer.getChildAt(trimmer.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        // A dialog shows while the cut runs and is closed once the view intent is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent view = awaitStartedActivity();

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        IsoFile cut = new IsoFile(view.getData().getPath());
        MovieHeaderBox header = cut.getMovieBox().getMovieHeaderBox();
        // mp4parser's movie header gives duration in timescale units; dividing gives seconds.
        double seconds = (double) header.getDuration() / header.getTimescale();
        cut.close();
        // About 15 s, the 0 to 15000 ms range the trimmer opens with, within 0.3 s.
        assertEquals(15, seconds, 0.3);
        assertTrue(editor.isFinishing());

        // open() rebinds trimmer, so the click below goes to the new editor's cancel button.
        VideoEditorActivity other = open();
        ((LinearLayout) trimmer.getChildAt(trimmer.getChildCount() - 1)).getChildAt(0).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void changeVideoAsksThenOpensChooseVideo() {
        editor.findViewById(R.id.btn_change_video).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button's work is posted, so the looper must run before the started intent
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ChooseVideoActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWithUnsavedEditsOffersCancelExitAndSave() throws Exception {
        // A freshly opened editor already counts as unsaved, so back shows the exit dialog.
        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // Save from the exit dialog renders and opens the share screen, the same path as the save
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertEquals(ShareActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        VideoEditorActivity other = open();
        other.onBackPressed();
        // Exit closes a fresh editor without saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(other.isFinishing());
    }
}
