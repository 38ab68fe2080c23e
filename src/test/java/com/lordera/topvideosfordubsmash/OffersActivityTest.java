/*
 * Exercises OffersActivity through its list adapter and views. The rows must show three offer
 * images in order. Tapping an image must open the app's store page, or its web page when nothing
 * handles the store link. The tab head and the back key must leave the screen.
 */
package com.lordera.topvideosfordubsmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity
	 * and list.
	 */
	private final OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();

	private final ListView list = activity.findViewById(R.id.listView1);

	private View offerImage(int position) {
		// Builds a fresh row with no view to recycle and returns its image, since the taps under
		// test land on the image itself.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.imageView1);
	}

	@Test
	public void listsTheThreeOffers() {
		int[] images = {R.drawable.fastcharger, R.drawable.tvremote, R.drawable.wifihotspot};
		assertEquals(images.length, list.getAdapter().getCount());
		for (int i = 0; i < images.length; i++)
			assertEquals(images[i], shadowOf(((ImageView) offerImage(i)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingAnOfferOpensTheStoreElseItsWebPage() {
		offerImage(1).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elvremote.remotecontrolfortv", market.getDataString());

		String web = "https://play.google.com/store/apps/details?id=com.nine.wifihotspot";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		// Only the web URL gets a resolving activity. With checkActivities on, starting an intent
		// that nothing resolves throws ActivityNotFoundException, so the store link for row 2
		// fails and the web page is expected instead.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(activity.getApplication()).checkActivities(true);
		offerImage(2).performClick();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void tabHeadReturnsToMainActivity() {
		activity.findViewById(R.id.tabheadone).performClick();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION, main.getFlags());
	}

	@Test
	public void backSendsTheTaskBack() {
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertTrue(activity.isFinishing());
	}

}
