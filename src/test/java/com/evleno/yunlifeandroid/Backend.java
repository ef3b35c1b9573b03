package com.evleno.yunlifeandroid;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.os.Environment;
import android.view.WindowManagerGlobal;

import backend.BackendServer;

/**
 * The backend stand-in for a Robolectric test class: {@code @Rule public final Backend backend = new Backend();}
 * starts it in this JVM on a free port, with a fresh database, once per test class, and points
 * the app's "evleno" preference ServerIp (and the lift-key SDK's "yaoshibao" BaseUrl) at it before each test.
 */
public class Backend implements TestRule {
	private static BackendServer server;
	private static Class<?> owner;

	@Override
	public Statement apply(final Statement base, final Description d) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				if (owner != d.getTestClass()) {
					if (server != null) {
						server.stop();
					}
					server = BackendServer.start(0);
					owner = d.getTestClass();
				}
				// a phone's storage is mounted; Robolectric's starts out removed
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
				RuntimeEnvironment.getApplication().getSharedPreferences("evleno", Context.MODE_PRIVATE).edit()
						.putString("ServerIp", "http://127.0.0.1:" + server.getPort()).commit();
				RuntimeEnvironment.getApplication().getSharedPreferences("yaoshibao", Context.MODE_PRIVATE).edit()
						.putString("BaseUrl", "http://127.0.0.1:" + server.getPort() + "/yaoshibao/").commit();
				Set<Thread> before = Thread.getAllStackTraces().keySet();
				base.evaluate();
				settle(before);
				// the test's windows close, so that what an app thread or timer posts after the test
				// (the adverts turn every 5 s) lays out none of their views while the next test sets up
				WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
				for (String name : windows.getViewRootNames()) {
					windows.removeView(windows.getRootView(name), true);
				}
			}
		};
	}

	/**
	 * Lets the app's own worker threads (unnamed, "Thread-N") that the test started finish, running
	 * what they post, so that none posts into the next test before its app is made (at most 2 s).
	 */
	static void settle(Set<Thread> before) throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> !before.contains(t) && t.getName().matches("Thread-\\d+"))) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The first row of a parameterised query on the stand-in's tables, or null. */
	public static Map<String, Object> row(String sql, Object... args) throws Exception {
		return server.db().row(sql, args);
	}

	/** A static file the stand-in serves, as the text the app shows (each line ends in a newline). */
	public static String file(String name) throws Exception {
		String text = new String(BackendServer.class.getResourceAsStream("files/" + name).readAllBytes(), "UTF-8");
		return text.replace("\r\n", "\n").endsWith("\n") ? text : text + "\n";
	}

	/** Changes the stand-in's tables (a test that does so puts them back). */
	public static int update(String sql, Object... args) throws Exception {
		return server.db().update(sql, args);
	}

	/** The number a "select count(*) ..." query gives. */
	public static int count(String sql, Object... args) throws Exception {
		return ((Number) row(sql, args).values().iterator().next()).intValue();
	}
}
