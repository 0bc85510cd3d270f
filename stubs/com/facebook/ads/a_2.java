/*
 * Stand-in for the ad network's ad (not rebuilt): what its listener is told about.
 */
package com.facebook.ads;

public interface a_2 {
}
