/*
 * Stand-in for the ad network's interstitial listener (not rebuilt): b(ad) is the ad closed,
 * a(ad, error) a failed load; the others are the network's other events.
 */
package com.facebook.ads;

public interface m {
    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void a(a_2 ad, c error);

    void e(a_2 ad);
}
