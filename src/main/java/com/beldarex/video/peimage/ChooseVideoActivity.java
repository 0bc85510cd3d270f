/*
 * Lets the user pick a video from the camera or the gallery, then sends its path to the video
 * editor screen, showing an ad before each choice and before leaving. A click stores the wanted
 * step in pendingAction and asks AdManager for an ad. When the ad ends, onAdFinished carries out
 * that step, either launching the VideoPicker or finishing, and resets the field. The picker's
 * result comes back through onActivityResult, which opens VideoEditorActivity with the first
 * chosen path and closes this screen.
 */
package com.beldarex.video.peimage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarex.video.peimage.util.AdManager;
import com.beldarex.video.peimage.util.AdType;
import com.beldarex.video.peimage.util.GalleryAction;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import java.util.List;

public class ChooseVideoActivity extends AppCompatActivity implements View.OnClickListener,
        AdManager.AdCallback {
    /**
     * Set to this activity in onCreate and used to build the editor intent in onActivityResult.
     */
    private Context context;

    private AdManager adManager;
    /**
     * Step to run when the current ad ends; NONE makes the ad callback do nothing.
     */
    private GalleryAction pendingAction = GalleryAction.NONE;

    private void setProgressVisible(boolean visible) {
        findViewById(R.id.progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupViews() {
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_choose_video);
        LinearLayout llBanner = findViewById(R.id.ll_square_ad);
        // createAdView can return null, and then the square ad slot stays empty.
        View view = adManager.createAdView(AdType.AD_TYPE_SQUARE);
        if (view != null) {
            llBanner.addView(view);
        }
    }

    /**
     * The back key and the back arrow both come here, so the screen closes only from onAdFinished
     * once it sees BACK.
     */
    private void exitWithAd() {
        pendingAction = GalleryAction.BACK;
        adManager.showAd(5);
    }

    @Override
    public void onAdFinished() {
        if (pendingAction == GalleryAction.CHOOSE_CAMERA) {
            // Progress stays visible until a picker result arrives; onActivityResult hides it when
            // the pick is cancelled or returns another request code.
            setProgressVisible(true);
            new VideoPicker.Builder(ChooseVideoActivity.this)
                    .mode(VideoPicker.Mode.CAMERA)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(true)
                    .build();
        } else if (pendingAction == GalleryAction.CHOOSE_GALLERY) {
            setProgressVisible(true);

            new VideoPicker.Builder(ChooseVideoActivity.this)
                    .mode(VideoPicker.Mode.GALLERY)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(true)
                    .build();
        } else if (pendingAction == GalleryAction.BACK) {
            finish();
        }
        // Cleared after every callback so a later ad does not replay the same step.
        pendingAction = GalleryAction.NONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-OK result, such as a cancelled pick, or any other request code falls to the else
        // branch below.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> result = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH);
            if(result.size()>0) {
                // Only the first path is used; the editor reads it under the key key_video_path.
                String videoPath = result.get(0);
                Intent intent = new Intent(context, VideoEditorActivity.class);
                intent.putExtra("key_video_path", videoPath);
                startActivity(intent);
                // Finishing removes this chooser from the back stack, so going back from the
                // editor does not return here.
                finish();
            }
        } else {
            setProgressVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                pendingAction = GalleryAction.CHOOSE_CAMERA;
                adManager.showAd(1);
                break;
            case R.id.btn_gallery:
                pendingAction = GalleryAction.CHOOSE_GALLERY;
                adManager.showAd(1);
                break;
            case R.id.iv_back:
                exitWithAd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        adManager = new AdManager(this, this);

        setContentView(R.layout.activity_choose_video);

        setupViews();

    }
}
