/*
 * Home screen that checks storage permissions, then wires up the start, my-videos, rate, share and
 * privacy-policy buttons and an ad slot. On Android M and later, the views are set up only once
 * both storage permissions are held. Otherwise a request is made, and onRequestPermissionsResult
 * either sets them up or closes the screen. The start and my-videos buttons first store their
 * target in pendingAction and ask AdManager for an ad, and onAdFinished then opens
 * ChooseVideoActivity or VideoGalleryActivity. The other buttons launch their intents at once.
 */
package com.beldarex.video.peimage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beldarex.video.peimage.util.AdManager;
import com.beldarex.video.peimage.util.AdType;
import com.beldarex.video.peimage.util.GalleryAction;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AdManager.AdCallback {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's own
     * permission request.
     */
    private static int permissionRequestCode = 1001;
    private AdManager adManager;
    private GalleryAction pendingAction = GalleryAction.NONE;

    private void setupViews() {
        // One typeface loaded from the assets is applied to the three main buttons.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font-1.ttf");

        Button btnStart = findViewById(R.id.btn_start);
        btnStart.setTypeface(typeface);
        btnStart.setOnClickListener(this);

        Button btnMyVideos = findViewById(R.id.btn_my_videos);
        btnMyVideos.setTypeface(typeface);
        btnMyVideos.setOnClickListener(this);

        Button btnRateUs = findViewById(R.id.btn_rate_us);
        btnRateUs.setTypeface(typeface);
        btnRateUs.setOnClickListener(this);

        findViewById(R.id.btn_share).setOnClickListener(this);

        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);


        // small screens get a banner instead of the square ad
        AdType adType = AdType.AD_TYPE_SQUARE;
        // Masking screenLayout keeps only the size bits; only the SMALL size class switches to a
        // banner, so normal, large and xlarge screens keep the square ad.
        boolean isSmallScreen = (getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        if (isSmallScreen) {
            adType = AdType.AD_TYPE_BANNER;
        }
        LinearLayout llBanner = findViewById(R.id.ll_square_ad);
        // A null view leaves the ad container empty.
        View view = adManager.createAdView(adType);
        if (view != null) {
            llBanner.addView(view);
        }
    }

    @Override
    public void onAdFinished() {
        if (pendingAction == GalleryAction.START) {
            Intent intent = new Intent(MainActivity.this, ChooseVideoActivity.class);
            startActivity(intent);
        } else if (pendingAction == GalleryAction.MY_GALLERY) {
            Intent intent = new Intent(MainActivity.this, VideoGalleryActivity.class);
            startActivity(intent);
        }
        // Reset so an ad that ends without a fresh click opens nothing.
        pendingAction = GalleryAction.NONE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_my_videos:
                pendingAction = GalleryAction.MY_GALLERY;
                adManager.showAd(0);
                break;
            case R.id.btn_start:
                pendingAction = GalleryAction.START;
                adManager.showAd(0);
                break;
            case R.id.btn_rate_us: {
                // Builds the store page address from this package's id, so the link follows
                // whatever package name the build uses.
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(rateAppIntent);
                break;
            }
            case R.id.btn_share: {
                String strAppLink = "Create or Edit Videos \nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, strAppLink);
                // Wrapping the intent in a chooser makes the system ask which app to share with
                // each time.
                intent = Intent.createChooser(intent, "Share with");
                startActivity(intent);
                break;
            }
            case R.id.btn_privacy_policy: {
                Intent policyIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.policy_link)));
                startActivity(policyIntent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adManager = new AdManager(this, this);

        // Runtime permission checks exist only from API 23 (M); below that, permissions are
        // granted at install and the views are set up directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readStorage != PackageManager.PERMISSION_GRANTED || writeStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

                }, permissionRequestCode);
                // Returning skips setupViews, which then runs from onRequestPermissionsResult if
                // access is granted.
                return;
            }
        }
        setupViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the read permission, is checked; a denial, an empty result array
        // or another request code all end in the toast and finish.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupViews();
        }else{
            Toast.makeText(this, "You have to grant permission to use this application.", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
