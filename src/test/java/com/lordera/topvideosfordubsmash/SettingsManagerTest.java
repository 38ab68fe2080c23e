/*
 * Tests SettingsManager's weight storage, weighted pick and server sync against ADPREF. The sync
 * tests write a JSON file keyed by the package name and serve it with stubs/settings_server.py on
 * a free local port. They then commit and wait for the sync; stopServer ends the process and
 * clears the address.
 */
package com.lordera.topvideosfordubsmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private final SharedPreferences prefs = context.getSharedPreferences("ADPREF", Context.MODE_PRIVATE);

	private File settings;

	private Process server;

	@Test
	public void addKeepsAStoredWeight() {
		SettingsManager.add(SettingsManager.AD_AIRPUSH, 3, context);
		// A second add for a key already stored must not replace it, so 3 stays and 7 is ignored.
		SettingsManager.add(SettingsManager.AD_AIRPUSH, 7, context);
		assertEquals(3, prefs.getInt(SettingsManager.AD_AIRPUSH, -1));
	}

	@Test
	public void generateNextAdPicksInProportionToWeight() {
		assertTrue(MainActivityTest.NETWORKS.contains(SettingsManager.generateNextAd(context)));

		// With STARTAPP at 0 and APPNEXT and AIRPUSH at 1, none of 50 draws may return STARTAPP,
		// and each draw must also become getCurrentAd.
		SettingsManager.add(SettingsManager.AD_STARTAPP, 0, context);
		SettingsManager.add(SettingsManager.AD_APPNEXT, 1, context);
		SettingsManager.add(SettingsManager.AD_AIRPUSH, 1, context);
		for (int i = 0; i < 50; i++) {
			String picked = SettingsManager.generateNextAd(context);
			assertNotEquals(SettingsManager.AD_STARTAPP, picked);
			assertEquals(picked, SettingsManager.getCurrentAd());
		}
	}

	@Test
	public void commitStoresTheServersWeights() throws Exception {
		SettingsManager.add(SettingsManager.AD_STARTAPP, 5, context);
		SettingsManager.add(SettingsManager.AD_APPNEXT, 5, context);
		sync("/SettingsManager/GetSettings", "{\"APPNEXT\": 9, \"OTHERNET\": 4}");

		// The answer's APPNEXT 9 replaces the local 5, STARTAPP keeps 5 because the answer lacks
		// it, and the unknown OTHERNET key is not stored.
		assertEquals(9, prefs.getInt(SettingsManager.AD_APPNEXT, -1));
		assertEquals(5, prefs.getInt(SettingsManager.AD_STARTAPP, -1));
		assertFalse(prefs.contains("OTHERNET"));
		// The file held no STARTAPP before the sync, so a 5 there means the local weights reached
		// the file through the sync.
		JSONObject stored = new JSONObject(new String(Files.readAllBytes(settings.toPath())));
		assertEquals(5, stored.getJSONObject(context.getPackageName()).getInt(SettingsManager.AD_STARTAPP));
	}

	@Test
	public void anErrorAnswerKeepsTheStoredWeights() throws Exception {
		SettingsManager.add(SettingsManager.AD_APPODEAL, 5, context);
		// The /missing path is expected to give an error answer, so the 9 in the file must not
		// reach the preferences.
		sync("/missing", "{\"APPODEAL\": 9}");
		assertEquals(5, prefs.getInt(SettingsManager.AD_APPODEAL, -1));
	}

	// Starts the stand-in with these weights for this app, then commits to its path.
	private void sync(String path, String weights) throws Exception {
		settings = File.createTempFile("settings", ".json");
		settings.deleteOnExit();
		Files.write(settings.toPath(), ("{\"" + context.getPackageName() + "\": " + weights + "}").getBytes());
		int port;
		// Port 0 lets the system choose a free port, and the socket closes at once so the server
		// can bind that number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder("python3", "stubs/settings_server.py", "" + port, settings.getPath()).inheritIO().start();
		// Waits for the server to accept connections, trying up to 201 times 50 ms apart (about 10
		// seconds) before the last failure is thrown.
		for (int tries = 200; ; tries--) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException notYet) {
				if (tries == 0)
					throw notYet;
				Thread.sleep(50);
			}
		}
		System.setProperty("settings.server", "http://127.0.0.1:" + port + path);
		SettingsManager.commit(context);
		awaitSync();
	}

	// Waits for commit's AsyncTask, then delivers its result on the main looper.
	static void awaitSync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in submission order, so this countdown runs
		// only after earlier tasks such as commit's have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.destroy();
		System.clearProperty("settings.server");
	}

}
