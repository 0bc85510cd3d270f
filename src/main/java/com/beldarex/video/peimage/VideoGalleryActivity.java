/*
 * Lists the files in the public "VideoPeImage" folder as a grid of thumbnails and puts both
 * picking a video and leaving the screen behind AdManager.showAd. The field mAction records which
 * of the two is waiting, and onAdFinished reads it when AdManager reports back. For a pick it
 * opens ShareActivity with the chosen file's absolute path; for back it finishes. The list is
 * built once in onCreate, reversed, then handed to the adapter, so grid positions index straight
 * into it.
 */
package com.beldarex.video.peimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarex.video.peimage.util.AdManager;
import com.beldarex.video.peimage.util.AdType;
import com.beldarex.video.peimage.util.GalleryAction;
import com.beldarex.video.peimage.util.SavedVideoAdapter;
import com.beldarex.video.peimage.b.TextInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoGalleryActivity extends AppCompatActivity implements
        View.OnClickListener, AdManager.AdCallback {

    /**
     * Filled once in onCreate and shared with SavedVideoAdapter, so grid positions and
     * selectedIndex refer to this list after it is reversed.
     */
    private List<TextInfo> videos;
    /**
     * Stays NONE until the first request, and onAdFinished does nothing for NONE or any other
     * unhandled value.
     */
    private GalleryAction mAction;
    private int selectedIndex;
    private AdManager adManager;

    public VideoGalleryActivity() {
        videos = new ArrayList<>();
        mAction = GalleryAction.NONE;
        selectedIndex = 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showAdThenGoBack();
                break;
        }
    }

    @Override
    public void onAdFinished() {
        // The PICK_VIDEO branch starts ShareActivity without finishing, so the gallery stays on
        // the back stack and a later pick or back repeats the ad check.
        if(mAction == GalleryAction.PICK_VIDEO){
            Intent intent = new Intent(this, ShareActivity.class);
            // The path is rebuilt from the two parts split at the first dot in onCreate.
            File videoFile = Environment.getExternalStoragePublicDirectory(
                    "VideoPeImage" + File.separator +
                            videos.get(selectedIndex).name + "." + videos.get(selectedIndex).extension);
            intent.putExtra("videoPath", videoFile.getAbsolutePath());
            startActivity(intent);

        } else if(mAction == GalleryAction.BACK){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showAdThenGoBack();
    }

    private void showAdThenGoBack(){
        mAction = GalleryAction.BACK;
        // 5 here and 4 for a pick are indices into AdConfig's comma-separated interval and name
        // lists, so each action keeps its own counter and interval.
        adManager.showAd(5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        adManager = new AdManager(this, this);

        findViewById(R.id.iv_back).setOnClickListener(this);

        File dir = Environment.getExternalStoragePublicDirectory("VideoPeImage");
        // listFiles returns null if the folder is missing or unreadable, which leaves the list
        // empty. Folders such as ".thumbs" are skipped by the isFile check.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // split takes a regex, so the dot is escaped. Files with no dot are skipped. The
                    // name splits at its first dot only, so name is the thumbnail's name and
                    // extension keeps the rest, e.g. "clip.v2.mp4" gives "clip" and "v2.mp4".
                    String [] splits = file.getName().split("\\.", 2);
                    if(splits.length > 1) {
                        TextInfo video = new TextInfo();
                        video.name = splits[0];
                        video.extension = splits[1];
                        videos.add(video);
                    }
                }
            }
        }

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.text_share_video);
        if(videos.size() > 0) {
            // Reverses the order that listFiles returned, which the platform does not promise to
            // be sorted, so the grid shows that listing backwards.
            Collections.reverse(videos);
            GridView gridView = findViewById(R.id.gridVideos);
            gridView.setAdapter(new SavedVideoAdapter(VideoGalleryActivity.this, videos));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    mAction = GalleryAction.PICK_VIDEO;
                    // showAd may call onAdFinished right away, so the index must be set first
                    selectedIndex = position;
                    adManager.showAd(4);
                }
            });
        }

        LinearLayout llBanner = findViewById(R.id.ll_banner);
        // createAdView returns null for a type it does not handle, so the banner slot is filled
        // only when a view comes back.
        View adView = adManager.createAdView(AdType.AD_TYPE_BANNER);
        if(adView != null) {
            llBanner.addView(adView);
        }
    }
}
