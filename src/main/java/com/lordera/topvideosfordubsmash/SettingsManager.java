/*
 * Keeps an integer weight per ad network in the private preferences file and picks a network by
 * weighted random draw. add seeds a default weight only when that network has none yet. commit
 * sends the stored weights as URL-encoded JSON to a settings server on a background task, and the
 * response then overwrites the weights of known networks. generateNextAd draws from those weights
 * and records the pick, which getCurrentAd returns. commit also stores the Context that the
 * download callback later needs, so responses only arrive after commit has set it.
 */
package com.lordera.topvideosfordubsmash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
	
	// --------------------------- STATIC CONSTANTS -----------------------------------
	
	private static final String PREF_NAME = "ADPREF";
	/**
	 * These names serve both as preference keys and as the values returned to callers.
	 */
	public static final String AD_STARTAPP = "STARTAPP";
	public static final String AD_APPNEXT = "APPNEXT";
	public static final String AD_APPODEAL = "APPODEAL";
	public static final String AD_AIRPUSH = "AIRPUSH";
	
	private static final String SERVER_PATH = "http://adsettings.example/SettingsManager/GetSettings";
	
	
	// --------------------------- STATIC VARIABLES -------------------------------
	
	private static final String[] networks = {AD_STARTAPP, AD_APPNEXT, AD_APPODEAL, AD_AIRPUSH};
	/**
	 * Holds STARTAPP until generateNextAd first runs.
	 */
	private static String currentAd = AD_STARTAPP;
	
	/**
	 * Set only by commit and read in onPostExecute to reach the preferences.
	 */
	private static Context mContext;
	
	
	// ------------------------ METHODS SECTION -----------------------------------------
	
	
	public static void add(String nwType, int weight, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// An existing value, such as one written from a server response, is never replaced by the
		// default.
		if (!prefs.contains(nwType))
			prefs.edit().putInt(nwType, weight).commit();
	}

	
	public static void commit(Context context) {
		mContext = context;
		try {
			SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			
			JSONArray dataToSend = new JSONArray();
			// Only networks with a stored weight are sent, in array order; with none stored, an
			// empty JSON array is sent.
			for (String network : networks)
				if (prefs.contains(network)) {
					JSONObject currentObject = new JSONObject();
					try {
						currentObject.put("name", network);
						currentObject.put("weight", prefs.getInt(network, 0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dataToSend.put(currentObject);
				}
			
			// The server address can be replaced with the settings.server system property; the
			// package name and encoded weights go as query parameters.
			new DownloadTask().execute(System.getProperty("settings.server", SERVER_PATH) + "?package=" + context.getPackageName() + "&data=" + URLEncoder.encode(dataToSend.toString()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private static class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... uri) {
		    String responseString = null;
	    	HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
			    // Any status other than 200 closes the body and throws, which the catch below
			    // turns into a null result.
			    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			        ByteArrayOutputStream out = new ByteArrayOutputStream();
			        response.getEntity().writeTo(out);
			        responseString = out.toString();
			        out.close();
			    } else {
			        //Closes the connection.
			        response.getEntity().getContent().close();
			        throw new IOException(statusLine.getReasonPhrase());
			    }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null result, meaning the request failed, leaves all stored weights as they
				// were.
				if (result != null) {
					JSONArray resultArray = new JSONArray(result);
					SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject currentJsonObject = resultArray.getJSONObject(i);
						// Response entries are read by the keys network and weight. A malformed
						// entry throws, skipping it and every later one, while earlier entries
						// stay saved.
						String currentNetwork = currentJsonObject.getString("network");
						int currentWeight = currentJsonObject.getInt("weight");
						// Names outside the known network list are ignored.
						if (Arrays.asList(networks).contains(currentNetwork))
							prefs.edit().putInt(currentNetwork, currentWeight).commit();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
	}
	
	
	public static String generateNextAd(Context context) {
		String nextAd;
		
		Random randomGenerator = new Random();
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			long totalWeight = 0;
			for (String network : networks) {
				if (prefs.contains(network))
					totalWeight += Math.max(0, prefs.getInt(network, 0));
			}
			if (totalWeight <= 0)
				throw new IllegalStateException("No weights stored");
			// Yields index in [0, totalWeight). Example: STARTAPP 3, APPNEXT 1 and AIRPUSH 6 give
			// a total of 10; a draw of 0.35 gives index 3. STARTAPP fails 3<3 and leaves 0, then
			// APPNEXT matches 0<1. Each network wins with chance weight/total.
			long index = (long) (randomGenerator.nextDouble() * totalWeight);
			String selected = null;
			for (String network : networks) {
				if (prefs.contains(network)) {
					int currentWeight = Math.max(0, prefs.getInt(network, 0));
					if (index < currentWeight) {
						selected = network;
						break;
					}
					index -= currentWeight;
				}
			}
			if (selected == null)
				throw new IllegalStateException("No weights stored");
			nextAd = selected;
		} catch (Exception e) {
			// No weights stored: pick any network
			e.printStackTrace();
			// Reached when no positive weight is stored or reading fails; every network then has
			// an equal chance.
			int index = randomGenerator.nextInt(networks.length);
			nextAd = networks[index];
		}
		// Recorded so getCurrentAd reports the latest pick.
		currentAd = nextAd;
		return nextAd;
	}
	
	public static String getCurrentAd() {
		return currentAd;
	}

}
