/*
 * Subclasses get helpers that start screens from intents, pump the main looper until a condition
 * holds, log in through the real login screen and send raw requests through HttpUtils_2. Before
 * any test, the class waits for the stub server's ports to open. After each test, it reads only
 * the new part of the server log to check that no command outside the plain list went over http.
 */
package com.daldadex.yake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daldadex.yake.ui.Loginactivity;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the app's screens in Robolectric against the stub shop server that the build starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	/**
	 * The same endpoint the screens post to, so requests sent through api reach the server the
	 * same way the screens' requests do.
	 */
	protected static final String API = "https://www.shop.example/mobile/api.php";
	/** The commands that carry no member id, sign or password, and may go over plain http. */
	private static final List<String> PLAIN = Arrays.asList("adv", "recommend_goods", "product_list", "area",
			"reset_password");
	/**
	 * Length of the server log when the current test began, so the check after the test reads only
	 * that test's lines.
	 */
	private int logStart;

	@BeforeClass
	public static void waitForServer() throws Exception {
		// Up to 600 tries 100 ms apart, about a minute; both port 80 and port 443 must accept
		// connections before any test runs.
		for (int i = 0; i < 600; i++) {
			try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("the stub shop server is not running");
	}

	@Before
	public void markLog() throws Exception {
		logStart = serverLog().length();
	}

	@After
	public void credentialsWentOverHttps() throws Exception {
		// Each log line is split on spaces; a line whose first word is http must have one of the
		// PLAIN commands as its third word, and the whole line becomes the failure message.
		for (String line : serverLog().substring(logStart).split("\n")) {
			String[] words = line.split(" ");
			if (words[0].equals("http")) {
				assertTrue(line, PLAIN.contains(words[2]));
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	/** Runs the screen that `from` started last, checking that it is of the given type. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric records started intents instead of launching them, so the next screen is
		// built here from that recorded intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round advances the main looper's clock by 50 ms to run posted work, then sleeps 50
		// ms of real time for network threads; 300 rounds give about 15 seconds of real waiting.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for the screen, last toast: " + toast());
	}

	protected static void waitForText(Activity activity, int id, String expected) throws Exception {
		waitFor(() -> expected.equals(text(activity, id)));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		// Idling first runs any pending work, so the click happens on a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String expected) throws Exception {
		waitFor(() -> expected.equals(toast()));
	}

	/** Logs in through the login screen, which stores the member in preferences. */
	protected static void login(String user, String password) throws Exception {
		Loginactivity login = start(Loginactivity.class);
		type(login, R.id.login_user, user);
		type(login, R.id.login_passwd, password);
		click(login, R.id.login_action);
		// Login counts as done once the login screen finishes itself.
		waitFor(login::isFinishing);
	}

	protected static String serverLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.dir"), "server.log")), "UTF-8");
	}

	/** Asks the server through the app's own request path; returns the whole reply. */
	protected static JSONObject api(ApiParams params) throws Exception {
		// A one-slot array lets the callback hand the parsed reply back to this method; failures
		// throw AssertionError from inside the callback.
		JSONObject[] reply = new JSONObject[1];
		HttpUtils_2.post(API, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					reply[0] = new JSONObject(new String(body));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				throw new AssertionError(error);
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}
}
