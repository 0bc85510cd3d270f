/*
 * Decides for each action whether to show a full-screen ad or to report straight back through
 * AdCallback, counting calls per action in AdConfig. showAd calls onAdFinished synchronously in
 * every case except the one where c() is called on the loaded object. In that case the listener's
 * b handler reports back later and starts a new load. Ad IDs come from preferences and fall back
 * to string resources.
 */
package com.beldarex.video.peimage.util;

import android.content.Context;
import android.view.View;

import com.beldarex.video.peimage.R;
import com.facebook.ads.f;
import com.facebook.ads.g;
import com.facebook.ads.j;
import com.facebook.ads.m;

public class AdManager {

    public interface AdCallback{
        void onAdFinished();
    }

    private j interstitialAd;
    private AdCallback callback;
    private Context context;
    private AdConfig config;

    public AdManager(Context context, AdCallback callback){
        this.context = context;
        this.callback = callback;
        this.config = new AdConfig(context);
        // With no callback nothing is loaded, so interstitialAd stays null and showAd never calls
        // c().
        if(callback != null) {
            loadInterstitial();
        }
    }

    private void loadInterstitial(){
        // A new object is built on each load, with the listener attached before a() is called.
        interstitialAd = new j(context,
                config.getString("key_inter", context.getString(R.string.ad_inter_id)));
        interstitialAd.a(adListener);
        interstitialAd.a();
    }

    /**
     * Builds a new view on each call and calls a() on it; any other type returns null.
     */
    public View createAdView(AdType type){
        g bannerAd = null;
        if(type == AdType.AD_TYPE_BANNER){
            bannerAd = new g(context,
                    config.getString("key_banner", context.getString(R.string.ad_banner_id)), f.c);
        } else if(type == AdType.AD_TYPE_SQUARE){
            bannerAd = new g(context,
                    config.getString("key_rect", context.getString(R.string.ad_rect_id)), f.e);
        }
        if(bannerAd != null) {
            bannerAd.a();
            return bannerAd;
        }
        return null;
    }

    public void showAd(int action){
        String actionName = config.getNameAt(action);
        // An interval of 0 turns the ad off for this action; the early return also leaves its
        // counter unchanged.
        if(config.getInterval(action) == 0){
            if(callback != null)
                callback.onAdFinished();
            return;
        }
        // The ad is due when the count is a non-zero multiple of the interval. With interval 5 and
        // a counter starting at 1, calls at counts 1 to 4 pass straight through, and the call at
        // count 5 tries the ad, then 10, and so on.
        if (config.getInt("count_" + actionName) != 0 &&
                config.getInt("count_" + actionName) %
                        config.getInterval(action) == 0) {
            if (interstitialAd != null && interstitialAd.b()) {
                interstitialAd.c();
            } else {
                if (callback != null)
                    callback.onAdFinished();
                loadInterstitial();
            }
        } else {
            if(callback != null)
                callback.onAdFinished();
        }
        // Counts every call that reaches here, whether or not an ad was shown.
        config.putInt("count_" + actionName, config.getInt("count_" + actionName) + 1);
    }

    private m adListener = new m() {
        @Override
        public void a(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void b(com.facebook.ads.a_2 ad) {
            if(callback != null)
                callback.onAdFinished();
            loadInterstitial();
        }

        @Override
        public void c(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void d(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {

        }

        @Override
        public void e(com.facebook.ads.a_2 ad) {

        }
    };
}
