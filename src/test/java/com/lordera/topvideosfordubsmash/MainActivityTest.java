/*
 * Checks MainActivity's start from end to end. After onCreate, every network's weight key must be
 * in ADPREF and the chosen network must be one of them. Tapping the second tab head must then
 * start OffersActivity.
 */
package com.lordera.topvideosfordubsmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * These are the four network keys MainActivity registers, and SettingsManagerTest reuses this
	 * list to check picks.
	 */
	static final List<String> NETWORKS = Arrays.asList(SettingsManager.AD_STARTAPP, SettingsManager.AD_APPNEXT,
			SettingsManager.AD_APPODEAL, SettingsManager.AD_AIRPUSH);

	@Test
	public void startRegistersTheNetworksPicksOneAndOpensOffers() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("ADPREF", Context.MODE_PRIVATE);
		for (String network : NETWORKS)
			assertTrue(prefs.contains(network));
		assertTrue(NETWORKS.contains(SettingsManager.getCurrentAd()));

		activity.findViewById(R.id.tabheadtwo).performClick();
		Intent offers = shadowOf(activity).getNextStartedActivity();
		assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
		// assertEquals compares the whole flag word, so no flag beyond these two may be set.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION, offers.getFlags());
	}

}
