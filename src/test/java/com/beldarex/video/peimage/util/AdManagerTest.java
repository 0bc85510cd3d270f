/*
 * Tests AdManager's gating of steps behind interstitial ads and AdConfig's lookup of intervals and
 * names, under Robolectric with the "VideoPeImage" preferences. Each test gets a fresh manager
 * whose callback counts finished steps, and its private interstitial is read by reflection.
 */
package com.beldarex.video.peimage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.ads.j;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Context context;
    private SharedPreferences prefs;
    private int finished;
    private AdManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("VideoPeImage", Context.MODE_PRIVATE);
        manager = new AdManager(context, new AdManager.AdCallback() {
            @Override
            public void onAdFinished() {
                finished++;
            }
        });
    }

    private j interstitial() throws Exception {
        Field field = AdManager.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (j) field.get(manager);
    }

    @Test
    public void intervalZeroRunsAtOnceAndKeepsItsCount() {
        // With interval 0 the step runs straight away on each call and no count is stored.
        manager.showAd(0);
        manager.showAd(0);

        assertEquals(2, finished);
        assertFalse(prefs.contains("count_main"));
    }

    @Test
    public void everyNthCallShowsTheInterstitialAndTheStepStillRuns() throws Exception {
        // Index 1's interval defaults to 5, so calls one to four only run the step, and the fifth,
        // below, is the one that shows the ad.
        for (int call = 1; call < 5; call++) {
            manager.showAd(1);
        }
        j loaded = interstitial();
        assertEquals(4, finished);

        manager.showAd(1);

        // the fifth call showed it: the stand-in closed it at once, and a new one is loading
        assertEquals(5, finished);
        assertFalse(loaded.b());
        assertNotSame(loaded, interstitial());
        assertEquals(6, prefs.getInt("count_choose_video", 0));
    }

    @Test
    public void storedListsWinOverResourcesAndMissingEntriesHaveDefaults() {
        AdConfig config = new AdConfig(context);
        assertEquals(5, config.getInterval(1));
        assertEquals("choose_video", config.getNameAt(1));

        // Stored comma-separated lists override the built-in ones at once: index 1 of "7,8" gives
        // 8, and of "a,b" gives "b". Past a stored list's end, intervals fall back to the built-in
        // values (5 at index 4, 120 at index 5), and names fall back to the empty string.
        prefs.edit().putString("key_index_value", "7,8").putString("key_index_name", "a,b").apply();

        assertEquals(8, config.getInterval(1));
        assertEquals("b", config.getNameAt(1));
        assertEquals(5, config.getInterval(4));
        assertEquals(120, config.getInterval(5));
        assertEquals("", config.getNameAt(2));
    }
}
