/*
 * Stand-in for the ad network's interstitial (not rebuilt): a() loads it, b() says whether it is
 * loaded, c() shows it, which here closes at once and tells the listener's b(ad).
 */
package com.facebook.ads;

import android.content.Context;

public class j implements a_2 {
    private m listener;
    private boolean loaded;

    public j(Context context, String id) {
    }

    public void a(m listener) {
        this.listener = listener;
    }

    public void a() {
        loaded = true;
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        loaded = false;
        if (listener != null) {
            listener.b(this);
        }
    }
}
