/*
 * Launches the about screen and checks its two text views against their string resources. It then
 * clicks the screen's parent layout and expects the activity to be finishing. root, text and str
 * are static helpers from AppHost.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.root;
import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static kr.co.bradevan.waitnumberstorem.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;

/** The about screen shows its two texts and a tap on it closes it. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsAboutThisAppActivityTest {

	@Test
	public void showsTwoTextsAndATapCloses() {
		Activity about = AppHost.launch(new Intent(AppHost.app(), MainSettingsAboutThisAppActivity.class)).get();
		assertEquals(str(R.string.what_is_this_app_text1), text(root(about), R.id.settings_about_text1));
		assertEquals(str(R.string.what_is_this_app_text2), text(root(about), R.id.settings_about_text2));
		// The click lands on the parent layout itself, not on a button.
		about.findViewById(R.id.about_this_app_parent).performClick();
		assertTrue(about.isFinishing());
	}
}
