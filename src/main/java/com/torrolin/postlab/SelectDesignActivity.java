/*
 * Lists templates whose SHAPE component count equals the number of images the caller passed in,
 * and opens the editor on the tapped one. The image list arrives as the arrayListUri extra, is
 * used once for the database query and again in every editor intent. A banner ad runs alongside
 * the grid unless a subscription is active, and onDestroy clears image and font caches.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import app.component.TemplateItem;

import app.font.GalleryThumbnailAdapter;

import app.image.FontUtils;
import app.image.ErrorLogger;

import ads.AdBannerHolder;

import util.DisplayUtils;

import java.util.ArrayList;

public class SelectDesignActivity extends Activity {

  private Typeface headerTypeface;
  private Typeface emptyTypeface;

  private ArrayList designs = new ArrayList();

  private GalleryThumbnailAdapter adapter;
  private GridView gridView;


  int gridWidth;
  ArrayList selectedUris = new ArrayList();
  private PostLabApplication postLabApp = null;
  private AdBannerHolder bannerAd = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_design);
    if (getApplication() instanceof PostLabApplication) {
      postLabApp = (PostLabApplication) getApplication();
    }
    // The banner is only created when the application is a PostLabApplication; every later banner
    // call checks for null.
    if (postLabApp != null) {
      bannerAd = postLabApp.adManager.createBanner((ViewGroup) findViewById(R.id.ad_container));
    }
    headerTypeface = FontUtils.getTitleFont(this);
    emptyTypeface = FontUtils.getTypeface(this);

    TextView heading = findViewById(R.id.headertext);
    heading.setTypeface(headerTypeface);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {

      selectedUris = extras.getParcelableArrayList("arrayListUri");
      // An empty list skips the query, leaving designs empty so the no-design label appears below.
      if (selectedUris.size() != 0) {
        PostlabDbHelper db = PostlabDbHelper.getInstance(this);
        designs = db.getTemplatesWithComponentCount("SHAPE", selectedUris.size());
        db.close();
      }
    }

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    // Grid width is the screen width less a 15 dp margin; on a 1080 px screen where 15 dp is 45
    // px, the adapter gets 1035.
    gridWidth = (displaymetrics.widthPixels) - DisplayUtils.dpToPx(this, 15.0F);

    if (designs.size() == 0) {
      TextView noDesign = findViewById(R.id.no_design);
      noDesign.setVisibility(View.VISIBLE);
      noDesign.setTypeface(emptyTypeface);
    }

    gridView = findViewById(R.id.gridview);
    adapter = new GalleryThumbnailAdapter(this, designs, gridWidth);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same designs list the adapter was built on.
        int templateId = ((TemplateItem) designs.get(position)).getTemplateId();
        openTemplate(position, templateId);
      }
    });

    ImageButton btn_back = findViewById(R.id.btn_bck);
    btn_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * The editor gets the same image list plus the template id and its grid position, always with a
   * 3:4 ratio.
   */
  private void openTemplate(int position, int template_id) {
    Intent intent = new Intent(SelectDesignActivity.this, CreatePictureActivity.class);
    intent.putParcelableArrayListExtra("arrayListUri", selectedUris);
    intent.putExtra("categoryName", "selectTemplate");
    intent.putExtra("template_id", template_id);
    intent.putExtra("ratio", "3:4");
    intent.putExtra("positionTemp", position);
    startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (bannerAd != null) {
      bannerAd.destroy();
    }
    // Glide's disk cache clear runs on a background thread, as Glide requires, while its memory
    // cache is cleared on the main thread just below.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          com.bumptech.glide.Glide.get(SelectDesignActivity.this).clearDiskCache();
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
          new ErrorLogger().log(e, "Exception");
        }
      }
    }).start();
    com.bumptech.glide.Glide.get(this).clearMemory();
    gridView = null;
    designs.clear();
    adapter = null;
    selectedUris.clear();
    FontUtils.clearCache();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (bannerAd != null) {
      bannerAd.pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // With an active subscription the banner is removed and dropped, so later pause, resume and
    // destroy calls skip it and it is not recreated while this activity lives.
    if (postLabApp != null && postLabApp.hasActiveSubscription()) {
      if (bannerAd != null) {
        bannerAd.remove();
        bannerAd = null;
      }
    } else {
      if (bannerAd != null) {
        bannerAd.resume();
      }
    }
  }
}
