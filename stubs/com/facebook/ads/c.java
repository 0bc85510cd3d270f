/*
 * Stand-in for the ad network's ad error (not rebuilt).
 */
package com.facebook.ads;

public class c {
}
