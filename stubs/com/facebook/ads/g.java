/*
 * Stand-in for the ad network's banner view (not rebuilt): a plain grey box of the size's height
 * that shows the word "Ad" once loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class g extends TextView {

    public g(Context context, String id, f size) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (size.heightDp * context.getResources().getDisplayMetrics().density)));
    }

    /** Loads the ad: here the box shows its word. */
    public void a() {
        setText("Ad");
    }
}
