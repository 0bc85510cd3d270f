/*
 * Selects which view createAdView builds and which preference key supplies its ID.
 */
package com.beldarex.video.peimage.util;

public enum AdType {
    AD_TYPE_SQUARE,
    AD_TYPE_BANNER
}
