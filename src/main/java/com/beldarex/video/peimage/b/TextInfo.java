package com.beldarex.video.peimage.b;

/**
 * A saved video's file name split at its first dot: the extension after it and the name before
 * it. Both fields start null.
 */
public class TextInfo {
    public String extension;
    public String name;
}
