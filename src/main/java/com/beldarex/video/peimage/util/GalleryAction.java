/*
 * Tags the request an activity holds while it waits for AdManager's callback.
 */
package com.beldarex.video.peimage.util;

public enum  GalleryAction {
    NONE, BACK, START, MY_GALLERY,
    CHOOSE_CAMERA, CHOOSE_GALLERY,
    ADD_PHOTO, ADD_TEXT,
    CHANGE_VIDEO, SAVE_VIDEO,
    PICK_VIDEO;
}
