/*
 * Opens the certification info screen twice. With no agreedPhoneNum saved, it shows the
 * no_phone_num_info string. Once a number is committed, it shows that number exactly as stored.
 * The close button finishes the screen.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.prefs;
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

/** The certification info screen shows the certified phone number and closes. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsCertiInfoActivityTest {

	private static Activity open() {
		return AppHost.launch(new Intent(AppHost.app(), MainSettingsCertiInfoActivity.class)).get();
	}

	@Test
	public void showsTheCertifiedPhoneNumberAndCloses() {
		assertEquals(str(R.string.no_phone_num_info), text(root(open()), R.id.pref_certi_info_phone_num));

		// commit is synchronous, so the launch on the next line already reads this number.
		prefs().edit().putString("agreedPhoneNum", "01012345678").commit();
		Activity info = open();
		assertEquals("01012345678", text(root(info), R.id.pref_certi_info_phone_num));
		info.findViewById(R.id.closeBtn).performClick();
		assertTrue(info.isFinishing());
	}
}
