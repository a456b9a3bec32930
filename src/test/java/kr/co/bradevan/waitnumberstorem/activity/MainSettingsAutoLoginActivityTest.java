package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;

/** The auto login box is saved to autoLoginChecked and shown again on reopening. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsAutoLoginActivityTest {

	private static MainSettingsAutoLoginActivity open() {
		return AppHost.<MainSettingsAutoLoginActivity>launch(new Intent(AppHost.app(), MainSettingsAutoLoginActivity.class)).get();
	}

	private static boolean box(MainSettingsAutoLoginActivity screen) {
		return ((CheckBoxPreference) screen.findPreference("preference_auto_login_chk")).isChecked();
	}

	/** Taps the box on a freshly opened screen; returns whether the screen shows it ticked when reopened. */
	private static boolean tapAndReopen(boolean saved) {
		MainSettingsAutoLoginActivity screen = open();
		assertEquals(!saved, box(screen));
		screen.getListView().performItemClick(null, 0, 0);
		assertTrue(AppHost.waitUntil(() -> prefs().getBoolean("autoLoginChecked", !saved) == saved, 5000));
		return box(open());
	}

	@Test
	public void tickingAndUntickingIsSavedAndRestored() {
		assertTrue(tapAndReopen(true));
		assertEquals(false, tapAndReopen(false));
	}
}
