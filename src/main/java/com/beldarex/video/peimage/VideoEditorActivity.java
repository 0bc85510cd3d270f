/*
 * Hosts an editing screen where the user trims a clip, places image and text stickers over it and
 * saves the result with FFmpeg. Each toolbar action stores pendingAction and asks AdManager for an
 * ad; onAdFinished then runs the stored action and resets it. Stickers live in one list whose
 * order fixes their FFmpeg input numbers and their overlay order. saveVideo writes text stickers
 * to PNGs and builds a filter_complex chain from each view's offset, scale and angle; runFfmpeg
 * then reports progress, and its success override makes a thumbnail, registers the file with
 * MediaStore and opens ShareActivity. adReady goes false when a sticker is added or the trim
 * listener's no-argument override runs, and true after a saved video; it decides whether back
 * shows an ad or the exit dialog.
 */
package com.beldarex.video.peimage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.beldarex.video.peimage.b.StickerState;
import com.beldarex.video.peimage.b.StickerView;
import com.beldarex.video.peimage.b.TextAddListener;
import com.beldarex.video.peimage.b.TextDecorDialog;
import com.beldarex.video.peimage.util.AdManager;
import com.beldarex.video.peimage.util.AdType;
import com.beldarex.video.peimage.util.FileUtils;
import com.beldarex.video.peimage.util.GalleryAction;
import com.beldarex.video.peimage.util.ThumbnailAdapter;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.a.d;

public class VideoEditorActivity extends AppCompatActivity
        implements View.OnClickListener, AdManager.AdCallback, life.knowledge4.videotrimmer.a.a_2, d {

    /**
     * Set to this in onCreate before any dialog uses it.
     */
    private Context context;
    /**
     * Source video read from the "key_video_path" extra; it stays null if the extra is missing. It
     * becomes FFmpeg's first input, index 0.
     */
    private String videoPath = null;
    private FFmpeg ffmpeg;
    private RelativeLayout stickerLayout;

    /**
     * A sticker's position in this list sets its FFmpeg input number: entry i becomes input i + 1
     * and is overlaid after the entries before it, so later stickers draw on top.
     */
    private List<StickerState> stickers = new ArrayList<>();
    /**
     * The sticker currently shown in edit mode, or null after clearEditing.
     */
    private StickerView selectedSticker;

    private FrameLayout stickerFrame;
    /**
     * Measured size of the VideoView at its first layout; only the height feeds the offset scale
     * in saveVideo.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * Set by saveVideo to the trimmed length in seconds and used as the divisor when FFmpeg
     * progress is turned into a percentage; it stays 0 until the first save.
     */
    private float videoDuration = 0;

    private K4LVideoTrimmer videoTrimmer;
    private ProgressDialog progressDialog;

    private RelativeLayout saveProgressLayout;
    private ProgressBar saveProgressBar;

    /**
     * Tracks whether the sticker picker is open, so back closes the picker before doing anything
     * else.
     */
    private boolean stickerPanelVisible = false;
    /**
     * Filled in initViews; the grid adapter reads the same list, so a clicked position indexes it
     * directly.
     */
    private List<String> stickerPaths = new ArrayList<>();

    private AdManager adManager;
    /**
     * Set after a successful save and cleared by the next edit; onBackPressed shows an ad only
     * while it is set.
     */
    private boolean adReady = false;
    /**
     * The action to run when the current ad finishes; NONE when nothing is waiting.
     */
    private GalleryAction pendingAction = GalleryAction.NONE;

    /**
     * Image stickers keep their file's path with isText=false, so saveVideo feeds that
     * file to FFmpeg as is instead of writing the bitmap out.
     */
    private void addStickerView(Bitmap bm, String path) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bm);
        // The new sticker becomes the selected one, so the onUpdated handler below can move the
        // highlight away from it.
        selectedSticker = stickerView;
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleted(StickerView stickerView) {
                // The loop stops right after removing its match, which keeps the for-each iterator
                // from throwing ConcurrentModificationException.
                for (StickerState state : stickers) {
                    if (state.view == stickerView) {
                        stickers.remove(state);
                        break;
                    }
                }
                stickerFrame.removeView(stickerView);
            }

            @Override
            public void onUpdated(StickerView stickerView) {
                // Moves the edit highlight to the touched sticker only while some sticker is
                // already selected; once clearEditing has set selectedSticker to null, this
                // handler changes nothing.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                    selectedSticker = stickerView;
                    selectedSticker.setInEdit(true);
                }
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                clearEditing();
            }
        });
        StickerState state = new StickerState();
        state.view = stickerView;
        state.path = path;
        state.isText = false;
        stickers.add(state);

        stickerFrame.addView(stickerView);

        // Adding a sticker makes the last saved result stale, so back goes to the exit dialog
        // instead of an ad.
        setAdReady(false);
    }

    private void showAlert(final String title, final String message) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Left empty; the dialog closes itself when the button is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();

    }

    /**
     * Runs the command on the shared FFmpeg instance. Here videoPath is the output file passed in
     * by saveVideo, and it shadows the field that holds the source. The overrides below show and
     * hide saveProgressLayout around the run. If a command is already running, the new one is
     * dropped without any message.
     */
    private void runFfmpeg(final String[] taskCommand, final String videoPath) {
        try {
            ffmpeg.execute(taskCommand, new com.github.hiteshsondhi88.libffmpeg.d() {
                @Override
                public void a(String message) {
                    // This override reports the run as failed and hides the overlay.
                    showAlert("Video Editor", "Failed to create video.");
                    saveProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void b() {
                    saveProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void b(String message) {
                    final File savedFile = new File(videoPath);

                    // The thumbnail comes from the finished output, in the same way SplashActivity
                    // makes one for videos that lack it.
                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(savedFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    FileUtils.saveThumbnail(bitmap, savedFile.getName());

                    addVideoToGallery(savedFile);

                    // A saved result makes the next back press show an ad.
                    setAdReady(true);
                    saveProgressLayout.setVisibility(View.GONE);

                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("videoPath", savedFile.getAbsolutePath());
                    startActivity(intent);
                }

                @Override
                public void c(String message) {
                    try {
                        // Reads the time field of an FFmpeg log line; e.g. "time=00:00:04.50
                        // bitrate=..." splits into "00", "00" and "04.50", and 4.5 * 100 / 15
                        // seconds of trimmed video gives 30 percent. Only the seconds part is
                        // read, and the catch drops lines that fail to parse.
                        if (message.contains("time=")) {
                            String[] tmp = message.split("time=")[1].split(" ");
                            if (tmp.length > 0) {
                                tmp = tmp[0].split(":");
                                if (tmp.length > 2) {
                                    float time = Float.valueOf(tmp[2]) * 100 / videoDuration;
                                    saveProgressBar.setProgress((int) time);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void d_() {
                    // This override shows the overlay, with the bar reset to zero, when a run
                    // starts.
                    saveProgressLayout.setVisibility(View.VISIBLE);
                    saveProgressBar.setProgress(0);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ignored) {
        }
    }

    /**
     * Order matters here: ads and buttons come first, then the trimmer, whose sticker frame must
     * exist before any sticker is added; FFmpeg's binary is loaded last.
     */
    private void initViews() {
        // banner
        {
            final LinearLayout layout = findViewById(R.id.ll_ads);
            final View adView = adManager.createAdView(AdType.AD_TYPE_BANNER);
            // createAdView may return null, in which case the slot stays empty.
            if (adView != null) {
                layout.addView(adView);
            }
        }

        // square banner
        {
            final LinearLayout layout = findViewById(R.id.ll_banner);
            final View adView = adManager.createAdView(AdType.AD_TYPE_SQUARE);
            if (adView != null) {
                layout.addView(adView);
            }
        }

        findViewById(R.id.btn_add_photo).setOnClickListener(this);
        findViewById(R.id.btn_add_text).setOnClickListener(this);
        findViewById(R.id.btn_change_video).setOnClickListener(this);
        findViewById(R.id.btn_save_video).setOnClickListener(this);

        stickerLayout = findViewById(R.id.rl_stickers);
        stickerLayout.setVisibility(View.GONE);

        // Replaces the empty list from the field initializer before the adapter is built, so the
        // adapter and the click handler share one list.
        stickerPaths = FileUtils.listStickerPaths();

        // stickers
        GridView gridView = findViewById(R.id.grid_stickers);

        ThumbnailAdapter adapter = new ThumbnailAdapter(this, stickerPaths);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                File sticker = new File(stickerPaths.get(i));

                Bitmap bm = BitmapFactory.decodeFile(sticker.getAbsolutePath());
                addStickerView(bm, stickerPaths.get(i));

                // Choosing a sticker closes the picker at once.
                stickerLayout.setVisibility(View.GONE);
                stickerPanelVisible = false;
            }
        });

        findViewById(R.id.btnStickerCancel).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));

        videoTrimmer = findViewById(R.id.timeLine);
        // Of these overrides, the no-argument one marks the saved result stale, and the boolean
        // one clears sticker editing when its flag is true.
        videoTrimmer.setTrimListener(new life.knowledge4.videotrimmer.a.e() {
            @Override
            public void a() {
                setAdReady(false);
            }

            @Override
            public void a(boolean isShownControllerView) {
                if (isShownControllerView) {
                    clearEditing();
                }
            }
        });
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(15);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoURI(Uri.parse(videoPath));
            videoTrimmer.setVideoInformationVisibility(true);
        }

        assert videoTrimmer != null;

        // Stickers are added to this frame, which the trimmer supplies, so they sit over the
        // video.
        stickerFrame = videoTrimmer.getmFrameSticker();

        final VideoView videoView = videoTrimmer.b();
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the sizes are captured only once, at the
                // first layout pass.
                videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                videoWidth = videoView.getMeasuredWidth();
                videoHeight = videoView.getMeasuredHeight();
                // Giving the sticker frame the VideoView's layout params lays it over the same
                // area, so sticker offsets are measured from the video's on-screen box.
                stickerFrame.setLayoutParams(videoView.getLayoutParams());
            }
        });

        ((RelativeLayout) stickerFrame.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the area around the stickers takes every sticker out of edit mode.
                clearEditing();
            }
        });

        saveProgressLayout = findViewById(R.id.rl_save_progress);
        saveProgressBar = findViewById(R.id.progress_save);

        loadFfmpeg();
    }

    private void showAddTextDialog() {
        final TextDecorDialog dialog = new TextDecorDialog(VideoEditorActivity.this, new TextAddListener() {
            @Override
            public void onTextAdded(Dialog dialog, TextView tv) {
                // The TextView is not attached to a window, so it is measured with UNSPECIFIED
                // specs to fit its text, laid out at that size and drawn into its cache to produce
                // a bitmap.
                tv.setDrawingCacheEnabled(true);
                tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                tv.buildDrawingCache(true);
                Bitmap bm = tv.getDrawingCache();

                final StickerView stickerView = new StickerView(VideoEditorActivity.this);
                stickerView.setBitmap(bm);
                // The new text sticker starts in edit mode and becomes selectedSticker below.
                stickerView.setInEdit(true);

                stickerFrame.addView(stickerView);

                StickerState state = new StickerState();
                state.view = stickerView;
                // Text stickers are marked isText so saveVideo writes their bitmap to a PNG and
                // uses that file as input; they carry no path until then.
                state.isText = true;
                stickers.add(state);

                dialog.dismiss();

                setAdReady(false);

                selectedSticker = stickerView;
                // Delete and highlight are handled as for image stickers, except that
                // bring-to-front does not clear editing.
                selectedSticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleted(StickerView stickerView) {
                        for (StickerState state : stickers) {
                            if (state.view == stickerView) {
                                stickers.remove(state);
                                break;
                            }
                        }
                        stickerFrame.removeView(stickerView);
                    }

                    @Override
                    public void onUpdated(StickerView stickerView) {
                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                            selectedSticker = stickerView;
                            selectedSticker.setInEdit(true);
                        }
                    }

                    @Override
                    public void onBringToFront(StickerView stickerView) {
                        // Do Nothing
                    }
                });
            }
        });
        dialog.show();
    }

    private void closeEditor() {
        finish();
    }

    /**
     * Shown by back when no ad is pending; its Save button runs saveVideo directly, without an ad.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds and runs the FFmpeg command. Text stickers are first written out as PNGs, and then
     * every sticker becomes an extra input, overlaid in list order onto the trimmed source.
     */
    private void saveVideo() {
        // prepare stickers
        {
            // This is the tmpStr folder that SplashActivity empties on launch, so these PNGs last
            // only until the next start.
            final File dstDir = Environment.getExternalStoragePublicDirectory("tmpStr");
            if (!dstDir.exists()) {
                dstDir.mkdir();
            }

            for (StickerState state : stickers) {
                if (state.isText) {
                    // The time plus the list index keeps file names unique within one save and
                    // across saves.
                    final File stickerFile = new File(dstDir, System.currentTimeMillis() + "_" + stickers.indexOf(state) + ".png");
                    try {
                        Bitmap bitmap = state.view.getMasterBitmap();
                        FileOutputStream out = new FileOutputStream(stickerFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();

                        // The path now names the PNG, which the -i loop below uses as this
                        // sticker's input.
                        state.path = stickerFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // save video
        final File videoDir = Environment.getExternalStoragePublicDirectory("VideoPeImage");
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        // Output goes to VideoPeImage, the folder SplashActivity scans for missing thumbnails.
        final File video = new File(videoDir, "Vid_" + System.currentTimeMillis() + ".mp4");

        // Both values are scaled by 1/1000; e.g. 2500 and 17500 give -ss 2.5 and -t 15.0; the
        // duration also divides the progress bar.
        float start_pos = videoTrimmer.c() / 1000F;
        videoDuration = (videoTrimmer.d() - videoTrimmer.c()) / 1000F;

        List<String> command = new ArrayList<>();
        // With -ss and -t placed before -i, the cut applies only to the source input and not to
        // the sticker images that follow.
        command.add("-ss");
        command.add(String.valueOf(start_pos));
        command.add("-t");
        command.add(String.valueOf(videoDuration));
        command.add("-i");
        command.add(videoPath);

        // Inputs are numbered in the order they are added: the source is 0 and sticker i is i + 1,
        // which the filter labels below rely on.
        for (StickerState state : stickers) {
            command.add("-i");
            command.add(state.path);
        }
        command.add("-filter_complex");

        // Starts at 1 because input 0 is the video; each loop step uses seq as the sticker's input
        // number and seq - 1 as the label of the frame it draws onto.
        int seq = 1;
        {
            {
                // Screen offsets are multiplied by this ratio of the trimmer's e() value to the
                // measured view height, with one ratio for both axes; e.g. 1080 / 540 = 2 turns an
                // offset of 100 into 200.
                float scaleRate = videoTrimmer.e() / videoHeight;
                String comp = "";

                for (StickerState state : stickers) {
                    float left = state.view.getOffsetX() * scaleRate;
                    float top = state.view.getOffsetY() * scaleRate;

                    if (!comp.trim().equalsIgnoreCase("")) {
                        comp += ";";
                    }

                    float scaleX = state.view.getScaleFactorX();
                    float scaleY = state.view.getScaleFactorY();

                    // For the first sticker this adds
                    // "[1:v]scale=iw*sx:ih*sy[s2];[s2]rotate=a*PI/180:c=none[sr2];[f0][sr2]overlay=x:y",
                    // where c=none leaves the rotated corners transparent.
                    comp += "[" + seq + ":v]scale=" + "iw*" + scaleX + ":ih*" + scaleY + "[s" + (seq + 1) + "]" + ";[s" + (seq + 1) + "]rotate=" + state.view.getAngle() + "*PI/180:c=none[sr" + (seq + 1) + "];";
                    comp += "[f" + (seq - 1) + "]" + "[sr" + (seq + 1) + "]" + "overlay=" + left + ":" + top;

                    seq++;

                    // Every overlay but the last gets an output label that the next overlay reads,
                    // e.g. [f1] after the first of two stickers; the last one stays unlabeled, so
                    // FFmpeg takes it as the output stream.
                    if (stickers.size() > seq - 1) {
                        comp += "[f" + (seq - 1) + "]";
                    }
                }

                // With no stickers the chain is a single pad by factor 1, which leaves the frame
                // size unchanged; otherwise that pad is labeled [f0] as the base for the first
                // overlay.
                if (comp.trim().equalsIgnoreCase("")) {
                    comp += "[0:v]pad=iw*1:ih*1";
                } else {
                    comp = "[0:v]pad=iw*1:ih*1[f0];" + comp;
                }

                command.add(comp);
            }

        }

        command.add("-vcodec");
        command.add("mpeg4");

        command.add("-b:v");
        // 2097152 is 2 × 1024 × 1024 bits per second.
        command.add("2097152");

        command.add("-b:a");
        command.add("48000");

        command.add("-ac");
        command.add("2");

        command.add("-ar");
        command.add("22050");

        // The audio stream is copied rather than re-encoded.
        command.add("-codec:a");
        command.add("copy");

        command.add(video.getAbsolutePath());

        runFfmpeg(command.toArray(new String[command.size()]), video.getAbsolutePath());
    }

    /**
     * Turns off edit mode on every listed sticker and on selectedSticker, then clears the
     * selection.
     */
    private void clearEditing() {
        for (StickerState state : stickers) {
            if (state.view != null) {
                state.view.setInEdit(false);
            }
        }
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = null;
    }

    /**
     * Fetches the library's instance once and loads its binary; a failed load or an unsupported
     * device shows an alert, and any other exception is ignored.
     */
    private void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    showAlert("Not Supported", "Device Not Supported");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showAlert("Not Supported", "Device Not Supported");
        } catch (Exception ignored) {
        }
    }

    /**
     * This override closes the progress dialog, shows where the video was saved, opens it in a
     * viewer for video/mp4 and ends the editor.
     */
    @Override
    public void a(Uri uri) {
        // cancel progress dialog after your work is done.
        progressDialog.cancel();
        // The toast is posted through runOnUiThread so that it shows on the UI thread whatever
        // thread calls this override.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoEditorActivity.this, getString(R.string.video_saved_at, uri.getPath()), Toast.LENGTH_SHORT).show();
            }
        });

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
        finish();
    }

    /**
     * Public hook that stores the given sticker as the selection and highlights only that one
     * among the listed stickers.
     */
    public void setSelectedSticker(StickerView selectedSticker) {
        this.selectedSticker = selectedSticker;
        for (StickerState state : stickers) {
            if (state.view != null) {
                state.view.setInEdit(state.view == selectedSticker);
            }
        }
    }

    public void addVideoToGallery(File savedFile) {
        // Adds a MediaStore row whose DATA column points at the saved file, so gallery apps list
        // it, with the app's name as its title.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, savedFile.getAbsolutePath());
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * This override closes the progress dialog and shows the message as a toast.
     */
    @Override
    public void a(final String message) {
        progressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoEditorActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setAdReady(boolean adReady) {
        this.adReady = adReady;
    }

    /**
     * Runs the action stored before the ad: ADD_PHOTO opens the sticker picker, and CHANGE_VIDEO
     * asks for confirmation before it starts ChooseVideoActivity and closes this screen.
     */
    @Override
    public void onAdFinished() {
        if (pendingAction == GalleryAction.ADD_PHOTO) {
            stickerLayout.setVisibility(View.VISIBLE);
            stickerPanelVisible = true;
        } else if (pendingAction == GalleryAction.ADD_TEXT) {
            showAddTextDialog();
        } else if (pendingAction == GalleryAction.CHANGE_VIDEO) {
            new AlertDialog.Builder(context)
                    .setTitle("Change Video")
                    .setMessage("Do you want to change current video?")
                    .setNegativeButton("No, Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes, Change", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent(context, ChooseVideoActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                    })
                    .show();
        } else if (pendingAction == GalleryAction.SAVE_VIDEO) {
            saveVideo();
        } else if (pendingAction == GalleryAction.BACK) {
            closeEditor();
        }

        // Reset after dispatch, so a later ad cannot repeat the same action.
        pendingAction = GalleryAction.NONE;
    }

    /**
     * This override shows the progress dialog.
     */
    @Override
    public void l() {
        progressDialog.show();
    }

    /**
     * This override closes the dialog, calls the trimmer's a() and ends the activity.
     */
    @Override
    public void m() {
        // cancel progress dialog after your work is done.
        progressDialog.cancel();
        videoTrimmer.a();
        finish();
    }

    @Override
    public void n() {
    }

    /**
     * Back closes the sticker picker first. Otherwise, after a successful save, it waits for an ad
     * before closing, and with unsaved edits it asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (stickerPanelVisible) {
            stickerLayout.setVisibility(View.GONE);
            stickerPanelVisible = false;
        } else {
            if (adReady) {
                pendingAction = GalleryAction.BACK;
                adManager.showAd(5);
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Add photo, add text and change video share the path below that stores the action and
     * requests ad 2; save requests ad 3, and the cancel button only closes the picker, without an
     * ad.
     */
    @Override
    public void onClick(View view) {
        GalleryAction action = GalleryAction.NONE;

        switch (view.getId()) {
            case R.id.btn_add_photo:
                action = GalleryAction.ADD_PHOTO;
                break;
            case R.id.btn_add_text:
                action = GalleryAction.ADD_TEXT;
                break;
            case R.id.btn_change_video:
                action = GalleryAction.CHANGE_VIDEO;
                break;
            case R.id.btn_save_video:
                pendingAction = GalleryAction.SAVE_VIDEO;
                adManager.showAd(3);
                return;
            case R.id.btnStickerCancel:
                stickerLayout.setVisibility(View.GONE);
                stickerPanelVisible = false;
                return;
            default:
                return;
        }

        // The stored action runs in onAdFinished, not here.
        pendingAction = action;
        adManager.showAd(2);
    }

    /**
     * context must be set before anything builds a dialog, and videoPath is read before initViews,
     * which passes it to the trimmer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        adManager = new AdManager(this, this);

        setContentView(R.layout.activity_video_editor);

        // Any failure while reading the extra is ignored, which leaves videoPath null.
        try {
            if (getIntent().hasExtra("key_video_path")) {
                videoPath = getIntent().getStringExtra("key_video_path");
            }
        } catch (Exception ignored) {
        }

        initViews();
    }
}
