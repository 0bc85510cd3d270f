package com.beldarex.video.peimage.b;

/**
 * Pairs a sticker view with its text-sticker flag and input file path. The path starts empty, not
 * null.
 */
public class StickerState {

    public StickerView view;
    public boolean isText = false;
    public String path = "";
}
