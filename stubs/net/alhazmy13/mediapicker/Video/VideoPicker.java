/*
 * Stand-in for the media picker library's video picker: build() starts VideoActivity for result
 * with request code 53213; the camera and gallery it asks are the device's.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode { CAMERA, GALLERY }

    /** DEFAULT: a copied video goes to the app's external cache folder. */
    public enum Directory { DEFAULT }

    public enum Extension { MP4 }

    public static class Builder {
        private final Activity activity;
        private Mode mode = Mode.GALLERY;
        private Extension extension = Extension.MP4;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder directory(Directory directory) {
            // DEFAULT, the only folder, is where VideoActivity copies to
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra(VideoActivity.EXTRA_MODE, mode);
            intent.putExtra(VideoActivity.EXTRA_EXTENSION, extension);
            intent.putExtra(VideoActivity.EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
