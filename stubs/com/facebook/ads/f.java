/*
 * Stand-in for the ad network's ad size (not rebuilt): c is a 50 dp banner, e a 250 dp square.
 */
package com.facebook.ads;

public class f {
    public static final f c = new f(50);
    public static final f e = new f(250);

    final int heightDp;

    private f(int heightDp) {
        this.heightDp = heightDp;
    }
}
