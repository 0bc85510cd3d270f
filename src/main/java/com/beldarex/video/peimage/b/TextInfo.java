package com.beldarex.video.peimage.b;

/**
 * Plain holder for a note and its text. Both fields start null.
 */
public class TextInfo {
    public String note;
    public String text;
}
