package kr.co.bradevan.waitnumberstorem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.bradevan.waitnumberstorem.activity.IntroActivity;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.fragment.FragmentHome;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/**
 * Does the host's part, as Android would, for the start and the tests: the app's running task,
 * launching activities from the intents the app starts, and waiting on the main looper.
 */
public final class AppHost {

	private AppHost() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's own task in front, as ActivityManager.getRunningTasks reports it on a device. */
	public static void setAppTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(CommonConstant.packageNames, FragmentHome.class.getName());
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), IntroActivity.class.getName());
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until the condition holds or the time runs out. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** The next activity the app asked to start, waiting for it up to the given time; null if none. */
	public static Intent nextStartedActivity(long millis) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	public static String str(int id) {
		return app().getString(id);
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
	}

	/** Starts the stub server and leaves its merchant's id in the prefs, as a login does. */
	public static StubServer startSignedIn() {
		StubServer server = StubServer.start();
		prefs().edit().putString("merchantId", server.merchantId()).commit();
		return server;
	}

	/**
	 * Points the app at a server that answers every call with the given text, announced as the given
	 * length (0: as long as it is); a longer length drops the connection before the reply ends.
	 */
	public static HttpServer answerEveryCall(String reply, long length) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, length);
			exchange.getResponseBody().write(reply.getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		CommonConstant.serverNames = "http://127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the message of the dialog it brings up. */
	public static String dialogAfterClick(Activity a, int id) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		assertTrue("no dialog", waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The texts a screen shows, in view order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
