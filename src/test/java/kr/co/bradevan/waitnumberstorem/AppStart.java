package kr.co.bradevan.waitnumberstorem;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/**
 * The start: runs the stub server and points the app at it, runs the app under Robolectric (its host here) from IntroActivity's launcher intent,
 * follows each activity the app starts, and prints each screen's class and the texts it shows.
 * Left out of the default test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		StubServer.start();
		AppHost.setAppTask();
		Intent intent = AppHost.launcherIntent();
		for (int screens = 0; intent != null && screens < 10; screens++) {
			System.out.println("opens: " + intent.getComponent().getClassName());
			Activity activity = AppHost.launch(intent).get();
			AppHost.waitUntil(() -> false, 500);
			System.out.println("screen: " + activity.getClass().getName());
			System.out.println("  texts: " + AppHost.texts(activity.getWindow().getDecorView()));
			intent = AppHost.nextStartedActivity(3000);
		}
		System.out.println("no further screen opened; the app waits for its user.");
	}
}
