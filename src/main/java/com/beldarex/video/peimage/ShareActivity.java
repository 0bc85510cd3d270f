/*
 * Plays a finished video and offers buttons that share its file, either to one fixed app package
 * or through the system chooser, and shows an ad before leaving. The path arrives as the videoPath
 * intent extra and is read once in onCreate. The VideoView and every share intent then use it.
 * Back presses and the back arrow set pendingAction to BACK and request an ad, and onAdFinished
 * finishes the activity only for that action.
 */
package com.beldarex.video.peimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.beldarex.video.peimage.util.AdManager;
import com.beldarex.video.peimage.util.AdType;
import com.beldarex.video.peimage.util.GalleryAction;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener,
        AdManager.AdCallback {

    /**
     * Path taken from the videoPath extra; stays null when the extra is absent.
     */
    private String videoPath;

    private AdManager adManager;
    private GalleryAction pendingAction = GalleryAction.NONE;

    private void exitWithAd() {
        pendingAction = GalleryAction.BACK;
        // The activity closes later from onAdFinished, not here.
        adManager.showAd(5);
    }

    @Override
    public void onAdFinished() {
        if (pendingAction == GalleryAction.BACK) {
            finish();
        }
        pendingAction = GalleryAction.NONE;
    }

    @Override
    public void onBackPressed() {
        exitWithAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitWithAd();
                break;
            case R.id.iv_instagram: {
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    // The video goes into the SEND intent's stream extra as a file URI built from
                    // the path.
                    Uri uri = Uri.fromFile(new File(videoPath));
                    shareIntent.setType("video/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    // Limiting the intent to one package makes startActivity throw when that app
                    // is not installed, which sends control to the catch block.
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Instagram app not found", Toast.LENGTH_LONG).show();
                    // Falls back to the generic share button, whose chooser lets the user pick any
                    // installed app that accepts video.
                    findViewById(R.id.iv_share).performClick();
                }
                break;
            }
            case R.id.iv_whatsapp: {
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    Uri uri = Uri.fromFile(new File(videoPath));
                    shareIntent.setType("video/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Whatsapp not found", Toast.LENGTH_LONG).show();
                    findViewById(R.id.iv_share).performClick();
                }
                break;
            }
            case R.id.iv_facebook: {
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    Uri uri = Uri.fromFile(new File(videoPath));
                    shareIntent.setType("video/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    // Same flow as the other targeted buttons, differing only in the package and
                    // the toast text.
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Facebook app not found", Toast.LENGTH_LONG).show();
                    findViewById(R.id.iv_share).performClick();
                }
                break;
            }
            case R.id.iv_share: {
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    Uri uri = Uri.fromFile(new File(videoPath));
                    shareIntent.setType("video/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    shareIntent = Intent.createChooser(shareIntent, "Share with");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Instagram app not found", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        adManager = new AdManager(this, this);

        try {
            // hasExtra guards the read; any exception in this block is ignored and the screen
            // still loads.
            if (getIntent().hasExtra("videoPath")) {
                this.videoPath = getIntent().getStringExtra("videoPath");
            }
        } catch (Exception e) {

        }

        LinearLayout llBanner = findViewById(R.id.ll_banner);
        View view = adManager.createAdView(AdType.AD_TYPE_SQUARE);
        if (view != null) {
            llBanner.addView(view);
        }

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_share_video);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.iv_instagram).setOnClickListener(this);
        findViewById(R.id.iv_whatsapp).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        VideoView videoView = findViewById(R.id.videoView);
        // Playback starts right away with the path read above.
        videoView.setVideoPath(videoPath);
        videoView.start();

    }
}
