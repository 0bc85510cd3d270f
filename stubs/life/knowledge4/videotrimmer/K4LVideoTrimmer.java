/*
 * Stand-in for the video trimmer UI library: a video with a frame for stickers over it, a range
 * control (start and end sliders, the range at most the maximum duration), a line of range
 * information, and Save and Cancel. Save cuts the range into a new MP4 with isoparser.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.a.a_2;
import life.knowledge4.videotrimmer.a.d;
import life.knowledge4.videotrimmer.a.e;

public class K4LVideoTrimmer extends LinearLayout {
    private final VideoView videoView;
    private final FrameLayout mFrameSticker;
    private final Button playButton;
    private final TextView information;
    private final SeekBar seekStart;
    private final SeekBar seekEnd;

    private e trimListener;
    private a_2 onTrimVideoListener;
    private d onK4LVideoListener;

    private String sourcePath;
    private int maxDurationMs;
    private int durationMs;
    private int videoHeight;
    private int startMs;
    private int endMs;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        RelativeLayout videoLayout = new RelativeLayout(context);
        addView(videoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        RelativeLayout.LayoutParams whole = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        whole.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView = new VideoView(context);
        videoLayout.addView(videoView, whole);
        mFrameSticker = new FrameLayout(context);
        videoLayout.addView(mFrameSticker, new RelativeLayout.LayoutParams(whole));
        RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centered.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton = new Button(context);
        playButton.setText("Play");
        videoLayout.addView(playButton, centered);

        information = new TextView(context);
        addView(information);
        seekStart = new SeekBar(context);
        addView(seekStart);
        seekEnd = new SeekBar(context);
        addView(seekEnd);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button save = new Button(context);
        save.setText("Save");
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showController(false);
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showController(true);
            }
        });
        videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                showController(true);
            }
        });
        videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                if (onK4LVideoListener != null) {
                    onK4LVideoListener.n();
                }
            }
        });
        seekStart.setOnSeekBarChangeListener(new RangeListener(true));
        seekEnd.setOnSeekBarChangeListener(new RangeListener(false));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrimVideoListener != null) {
                    onTrimVideoListener.m();
                }
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private class RangeListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean start;

        RangeListener(boolean start) {
            this.start = start;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // the moved end stays; the other follows to keep start <= end and the maximum length
            if (start) {
                setRange(progress, Math.min(Math.max(endMs, progress), progress + maxDurationMs));
            } else {
                setRange(Math.max(Math.min(startMs, progress), progress - maxDurationMs), progress);
            }
            if (trimListener != null) {
                trimListener.a();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private void setRange(int start, int end) {
        startMs = start;
        endMs = end;
        seekStart.setProgress(start);
        seekEnd.setProgress(end);
        information.setText(String.format("%.1f s - %.1f s (%.1f s of %.1f s)",
                start / 1000f, end / 1000f, (end - start) / 1000f, durationMs / 1000f));
        videoView.seekTo(start);
    }

    private void showController(boolean shown) {
        playButton.setVisibility(shown ? VISIBLE : GONE);
        if (shown) {
            videoView.pause();
        } else {
            videoView.start();
        }
        if (trimListener != null) {
            trimListener.a(shown);
        }
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setVideoURI(Uri uri) {
        sourcePath = uri.getPath();
        durationMs = 0;
        videoHeight = 0;
        try {
            IsoFile isoFile = new IsoFile(sourcePath);
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            durationMs = (int) (header.getDuration() * 1000 / header.getTimescale());
            for (TrackBox track : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
                videoHeight = Math.max(videoHeight, (int) track.getTrackHeaderBox().getHeight());
            }
            isoFile.close();
        } catch (Exception e) {
            // an unreadable file leaves an empty range, and Save reports the error
        }
        seekStart.setMax(durationMs);
        seekEnd.setMax(durationMs);
        setRange(0, Math.min(durationMs, maxDurationMs));
        videoView.setVideoURI(uri);
        showController(false);
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTrimListener(e listener) {
        trimListener = listener;
    }

    public void setOnTrimVideoListener(a_2 listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(d listener) {
        onK4LVideoListener = listener;
    }

    public FrameLayout getmFrameSticker() {
        return mFrameSticker;
    }

    /** The video view. */
    public VideoView b() {
        return videoView;
    }

    /** Start of the range in ms. */
    public int c() {
        return startMs;
    }

    /** End of the range in ms. */
    public int d() {
        return endMs;
    }

    /** The video's height in pixels. */
    public int e() {
        return videoHeight;
    }

    /** Stops and releases playback. */
    public void a() {
        videoView.stopPlayback();
    }

    private void save() {
        if (onTrimVideoListener == null) {
            return;
        }
        onTrimVideoListener.l();
        final a_2 listener = onTrimVideoListener;
        final File source = new File(sourcePath);
        // The output always lands in the public Movies folder, named trimmed_ plus the time in ms;
        // this stub has no setDestinationPath, which the library offers for choosing the folder.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        final File target = new File(folder, "trimmed_" + System.currentTimeMillis() + ".mp4");
        final int start = startMs;
        final int end = endMs;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cut(source, target, start / 1000.0, end / 1000.0);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(Uri.fromFile(target));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a("Trimming failed: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static void cut(File source, File target, double start, double end) throws IOException {
        Movie movie = MovieCreator.build(source.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        // the cut begins on a sync sample: the start moves back to the last one before it
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double time = 0;
                double syncTime = 0;
                long[] durations = track.getSampleDurations();
                for (int i = 0, k = 0; i < durations.length && time <= start; i++) {
                    if (k < sync.length && sync[k] == i + 1) {
                        syncTime = time;
                        k++;
                    }
                    time += (double) durations[i] / track.getTrackMetaData().getTimescale();
                }
                start = syncTime;
            }
        }
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            long first = durations.length;
            long last = 0;
            double time = 0;
            for (int i = 0; i < durations.length; i++) {
                if (first == durations.length && time >= start) {
                    first = i;
                }
                if (time < end) {
                    last = i + 1;
                }
                time += (double) durations[i] / track.getTrackMetaData().getTimescale();
            }
            movie.addTrack(new CroppedTrack(track, Math.min(first, last), last));
        }
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream out = new FileOutputStream(target);
        container.writeContainer(out.getChannel());
        out.close();
    }
}
