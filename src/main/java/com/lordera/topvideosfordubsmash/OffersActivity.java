/*
 * Shows three other apps as tappable image tiles in a list, opening each one's store page when
 * tapped. onCreate sets the layout, makes the header tab switch back to MainActivity, then calls
 * populateList, which fills offerList and attaches OfferAdapter. The adapter reads offerList by
 * position for both the row image and the click target. Pressing back sends the whole task to the
 * background instead of only closing this screen.
 */
package com.lordera.topvideosfordubsmash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class OffersActivity extends Activity {

	private LinearLayout tabhead;

	/**
	 * Shared by populateList, which writes it, and OfferAdapter, which reads it on every count,
	 * item and row request.
	 */
	private ArrayList<OfferItem> offerList= new ArrayList<OfferItem>();



	@Override
	protected void onCreate(Bundle savedInstanceState)  {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.offer_activity);

		tabhead =  findViewById(R.id.tabheadone);
		tabhead.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OffersActivity.this,MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity in this task forward instead of
				// stacking a new copy, and NO_ANIMATION suppresses the transition.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}


		});

		populateList();



	}

	@Override
	public void onBackPressed() {
		// The task is moved to the background first; the default back handling that follows then
		// finishes this activity.
		moveTaskToBack(true);
		super.onBackPressed();
	}

	private void populateList() {

		// Clearing first keeps a repeated call from adding the three offers a second time.
		offerList.clear(); // Clear List

		OfferItem oi = new OfferItem();
		oi.setImageResource(R.drawable.fastcharger);
		oi.setUrl("https://play.google.com/store/apps/details?id=com.niapp.fastcharger");
		oi.setPackageName("com.niapp.fastcharger");
		offerList.add(oi);

		OfferItem oi1 = new OfferItem();
		oi1.setImageResource(R.drawable.tvremote);
		oi1.setUrl("https://play.google.com/store/apps/details?id=com.elvremote.remotecontrolfortv");
		oi1.setPackageName("com.elvremote.remotecontrolfortv");
		offerList.add(oi1);

		OfferItem oi2 = new OfferItem();
		oi2.setImageResource(R.drawable.wifihotspot);
		oi2.setUrl("https://play.google.com/store/apps/details?id=com.nine.wifihotspot");
		oi2.setPackageName("com.nine.wifihotspot");
		offerList.add(oi2);




		ListView lv = this.findViewById(R.id.listView1);
		// The adapter has no copy of the data, so the list must be filled before it is attached,
		// as it is here.
		lv.setAdapter(new OfferAdapter());
	}


	class OfferAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return offerList.size();
		}

		@Override
		public Object getItem(int position) {
			return offerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which holds steady because the list is fixed once
			// filled.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				
		
				LayoutInflater inflater=getLayoutInflater();
				// A fresh row is inflated on every call and convertView is never reused.
				View offerView=inflater.inflate(R.layout.offer_item, null);
				ImageView imageView1=offerView.findViewById(R.id.imageView1);
				imageView1.setImageResource(offerList.get(position).getImageResource());
				imageView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The listener captures the row's position, so the package and URL are
						// looked up in offerList at tap time.
						try {
							   //To open up the Market dialog box if Google Play is installed
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+offerList.get(position).getPackageName())));
								
							} catch (ActivityNotFoundException e) {
								//To open up the browser with Google Play webpage if Google Play is not installed
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offerList.get(position).getUrl())));
							}
					}
				});
				
				return offerView;
			
		}
	}

}
