/*
 * Pages through template categories in a ViewPager synced with a MaterialTabHost, plus a back
 * button, a button that opens CreateFrameActivity, and an ad banner. The "isChanged" preference
 * works as a dirty flag: when it is true in onResume, or in onActivityResult for an OK result with
 * request code 1124, a new adapter is installed, tab and pager return to page 0, and the flag is
 * cleared. setupTabs must run in onCreate before either of those paths, because it assigns tabHost
 * and pager. Swipes reach the tab host through the page-change listener, and tab taps move the
 * pager, which keeps the two in step.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.font.TemplatePagerAdapter;

import app.image.FontUtils;

import net.yanzm.mth.MaterialTabHost;

import ads.AdBannerHolder;

import util.DisplayUtils;

public class TemplatesActivity extends Activity {

	MaterialTabHost tabHost;
	ViewPager pager;
	TemplatePagerAdapter pagerAdapter;
	/**
	 * Last value read from "isChanged"; each reader refreshes it from prefs first.
	 */
	boolean changed = false;
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Typeface titleTypeface;
	private Typeface tabTypeface;
	private PostLabApplication app = null;
	private AdBannerHolder adBanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templates);

		if (getApplication() instanceof PostLabApplication) {
			app = (PostLabApplication) getApplication();
		}

		if (null != app) {
			adBanner = app.adManager.createBanner((ViewGroup) findViewById(R.id.ad_container));
		}

		titleTypeface = FontUtils.getTitleFont(this);
		tabTypeface = FontUtils.getTypeface(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Editor kept for clearing "isChanged" after a rebuild.
		prefsEditor = prefs.edit();
		changed = prefs.getBoolean("isChanged", false);

		((TextView) findViewById(R.id.txt_appname)).setTypeface(titleTypeface);

		setupTabs();

		ImageButton backButton = findViewById(R.id.btn_bck);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		findViewById(R.id.btn_newFrame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(TemplatesActivity.this, CreateFrameActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1124 triggers the rebuild check; other results leave
		// the pager as it is.
		if (resultCode == Activity.RESULT_OK && requestCode == 1124) {

			changed = prefs.getBoolean("isChanged", false);

			if (changed == true) {

				tabHost.setCurrentTab(0);
				// A new adapter is built instead of notifying the old one, so every page is
				// recreated from scratch.
				pagerAdapter = new TemplatePagerAdapter(this, getFragmentManager());
				pagerAdapter.notifyDataSetChanged();
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(0, true);

				// Clearing the flag here matters because onResume runs after onActivityResult and
				// would otherwise rebuild the pager a second time.
				prefsEditor.putBoolean("isChanged", false);
				prefsEditor.commit();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adBanner != null) {
			adBanner.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adBanner != null) {
			adBanner.pause();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// CreateFrameActivity is started with startActivity, not for a result, so on returning
		// from it this check is what picks up the flag.
		changed = prefs.getBoolean("isChanged", false);

		if (changed == true) {

			// setAdapter puts the pager on page 0 without telling the tab host, so it is reset
			// here as in onActivityResult.
			tabHost.setCurrentTab(0);
			pagerAdapter = new TemplatePagerAdapter(this, getFragmentManager());
			pagerAdapter.notifyDataSetChanged();
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(0, true);

			prefsEditor.putBoolean("isChanged", false);
			prefsEditor.commit();
		}

		// Same subscription rule as ShareActivity: remove and null the banner for subscribers,
		// otherwise resume it.
		if (null != app && app.hasActiveSubscription()) {
			if (adBanner != null) {
				adBanner.remove();

				adBanner = null;
			}
		} else {
			if (adBanner != null) {
				adBanner.resume();
			}
		}
	}

	private void setupTabs() {
		tabHost = this.findViewById(R.id.tabHost);
		pager = this.findViewById(R.id.pager);

		pagerAdapter = new TemplatePagerAdapter(this, getFragmentManager());
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);

		// insert all tabs from pagerAdapter data
		tabHost.setType(MaterialTabHost.Type.FullScreenWidth);
		tabHost.setBackgroundColor(ContextCompat.getColor(this, R.color.theme));

		// Tabs are added only here, one per page titled by getPageTitle, so later adapter rebuilds
		// keep these same tabs.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			tabHost.addTab(DisplayUtils.createTabView(this, tabTypeface, pagerAdapter.getPageTitle(i).toString()));
		}

		// init view pager
		final ViewPager viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		// The tab host itself listens to page changes, so swiping moves the tab indicator.
		viewPager.setOnPageChangeListener(tabHost);

		// set mth on tabChange listener
		tabHost.setOnTabChangeListener(new MaterialTabHost.OnTabChangeListener() {
			@Override
			public void onTabSelected(int position) {
				// Completes the two-way sync: tapping a tab moves the pager to that page.
				viewPager.setCurrentItem(position);
			}
		});
	}
}
