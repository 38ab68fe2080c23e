package com.lordera.topvideosfordubsmash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The app's start: registers the default ad-network weights, syncs them with the settings server,
 * picks the first network and leads to the offers screen through its tab head.
 */
public class MainActivity extends Activity {

	private static final int DEFAULT_WEIGHT = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		// add keeps a weight that is already stored, so these defaults only fill in networks that
		// have none yet.
		SettingsManager.add(SettingsManager.AD_STARTAPP, DEFAULT_WEIGHT, this);
		SettingsManager.add(SettingsManager.AD_APPNEXT, DEFAULT_WEIGHT, this);
		SettingsManager.add(SettingsManager.AD_APPODEAL, DEFAULT_WEIGHT, this);
		SettingsManager.add(SettingsManager.AD_AIRPUSH, DEFAULT_WEIGHT, this);
		SettingsManager.commit(this);
		// This pick uses the weights stored right now. Commit's server answer arrives later on a
		// background task, so it can only affect later picks.
		SettingsManager.generateNextAd(this);

		findViewById(R.id.tabheadtwo).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this,OffersActivity.class);
				// REORDER_TO_FRONT brings an existing offers screen forward instead of stacking a
				// new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}

		});
	}

}
