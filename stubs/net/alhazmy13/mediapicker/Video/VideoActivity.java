/*
 * Stand-in for the media picker library's picker screen: asks the system for a video (camera or
 * gallery) and returns its file path as a one-item list under EXTRA_VIDEO_PATH; a content Uri is
 * copied to an .mp4 file first. A cancel returns RESULT_CANCELED.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VideoActivity extends Activity {
    static final String EXTRA_MODE = "extra_mode";
    static final String EXTRA_EXTENSION = "extra_extension";
    static final String EXTRA_DEBUG = "extra_debug";
    private static final int REQUEST_VIDEO = 1;

    private boolean debug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = getIntent().getBooleanExtra(EXTRA_DEBUG, false);
        if (savedInstanceState == null) {
            Intent intent;
            if (getIntent().getSerializableExtra(EXTRA_MODE) == VideoPicker.Mode.CAMERA) {
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            }
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = toFile(data.getData());
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
        }
        finish();
    }

    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(getExternalCacheDir(), "VID_" + System.currentTimeMillis() + "."
                + ((VideoPicker.Extension) getIntent().getSerializableExtra(EXTRA_EXTENSION)).name().toLowerCase());
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            if (debug) {
                Log.d("VideoPicker", "copy of " + uri + " failed", e);
            }
            return null;
        }
    }
}
