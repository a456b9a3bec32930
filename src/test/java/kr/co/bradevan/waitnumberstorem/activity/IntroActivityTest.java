/*
 * Launches IntroActivity twice from the launcher intent and checks only where its splash leads: to
 * certification step one while agreedYN is unset, and to login after the test writes agreedYN as Y
 * to the shared preferences.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;

/** The launcher start opens certification on a first start and login once certified. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	/**
	 * Waits up to five seconds for the splash to start its next screen; if none starts, the
	 * assertion fails with a message instead of a NullPointerException.
	 */
	private String screenAfterLaunch() {
		AppHost.launch(AppHost.launcherIntent());
		Intent next = AppHost.nextStartedActivity(5000);
		assertNotNull("no screen opened after the splash", next);
		return next.getComponent().getClassName();
	}

	@Test
	public void firstStartOpensCertificationAndCertifiedStartOpensLogin() {
		assertEquals(CertificationStoreMStep1.class.getName(), screenAfterLaunch());

		AppHost.prefs()
				.edit().putString("agreedYN", "Y").commit();
		assertEquals(LoginActivity.class.getName(), screenAfterLaunch());
	}
}
