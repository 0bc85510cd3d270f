/*
 * Static helpers for external storage. Stickers are copied from the "stickers" asset folder into
 * the hidden ".vdStkr" folder at the storage root and listed from there. Video thumbnails are
 * written as PNGs into "VideoPeImage/.thumbs". Errors are swallowed or only printed, so callers
 * get an empty or partial result rather than an exception. copyStickersFromAssets does not create
 * ".vdStkr"; it relies on listStickerPaths having made it.
 */
package com.beldarex.video.peimage.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Creates the folder if needed. If listFiles returns null, the loop's exception is caught and
     * an empty list comes back. Entries keep listFiles order and include every entry, not only
     * images.
     */
    public static List<String> listStickerPaths(){
        List<String> paths = new ArrayList<>();
        File folder = new File(Environment.getExternalStorageDirectory()
                + File.separator + ".vdStkr" + File.separator);
        if(!folder.exists())
            folder.mkdirs();
        try {
            for (File file : folder.listFiles()) {
                paths.add(file.getAbsolutePath());
            }
        } catch (Exception ex){

        }
        return paths;
    }

    /**
     * Copies each asset on its own, so a failure on one file skips just that file. An existing
     * file of the same name is overwritten.
     */
    public static void copyStickersFromAssets(Context context){
        AssetManager am = context.getAssets();
        String [] files = null;
        try {
            files = am.list("stickers/");
        } catch (IOException e){
        }

        if(files != null) {
            for (String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = am.open("stickers/" + filename);
                    File destinationFile = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".vdStkr" + File.separator + filename);
                    out = new FileOutputStream(destinationFile);
                    copyStream(in, out);
                } catch (IOException e) {

                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * The thumbnail is named after the part before the first dot plus ".png", so "clip.mp4"
     * becomes "clip.png", the name SavedVideoAdapter loads. A name with no dot just gains ".png".
     */
    public static void saveThumbnail(Bitmap bitmap, String fileName) {
        try {
            File folder = Environment.getExternalStoragePublicDirectory(
                    "VideoPeImage/.thumbs/");
            folder.mkdirs();
            String [] splits = fileName.split("\\.");
            if(splits.length > 0){
                fileName = splits[0] + ".png";
            }
            File file = new File(folder, fileName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves closing both streams to the
     * caller.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
