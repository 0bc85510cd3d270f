/*
 * Receives the styled TextView and the dialog that built it.
 */
package com.beldarex.video.peimage.b;

import android.app.Dialog;
import android.widget.TextView;

public interface TextAddListener {
    void onTextAdded(Dialog dialog, TextView tv);
}
