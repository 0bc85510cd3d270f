package com.beldarex.video.peimage.b;

/**
 * Pairs a sticker view with its selection flag and label. The label starts empty, not null.
 */
public class StickerState {

    public StickerView view;
    public boolean selected = false;
    public String label = "";
}
