/*
 * Adds SettingsFragment to a plain FragmentActivity and clicks each of its eight menu buttons in
 * turn. After each click it reads the started activity from the shadow and checks its class and
 * its "loadingURL" extra. Only the two link buttons pass a URL, taken from CommonConstant; the
 * other buttons carry none.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.activity.MainNoticeActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsAutoLoginActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsCertiInfoActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsTodayUserListActivity;
import kr.co.bradevan.waitnumberstorem.activity.MyWebViewActivity;
import kr.co.bradevan.waitnumberstorem.activity.PaymentForm;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

/** Each button of the settings menu opens its screen or web page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Test
	public void eachButtonOpensItsScreen() {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
		// Runs the commit at once, so the fragment's buttons exist before findViewById looks for
		// them.
		host.getSupportFragmentManager().executePendingTransactions();

		// Each entry holds a button id, the activity that button must start, and the expected
		// loadingURL, or null where the intent should carry none.
		Object[][] buttons = {
				{R.id.see_more_1_certi_info, MainSettingsCertiInfoActivity.class, null},
				{R.id.see_more_2_setting_auto_login, MainSettingsAutoLoginActivity.class, null},
				{R.id.see_more_3_event_list, MainNoticeActivity.class, null},
				{R.id.see_more_4_settings, MainSettingsActivity.class, null},
				{R.id.see_more_5_customer_list, MainSettingsTodayUserListActivity.class, null},
				{R.id.see_more_6_dayve_link, MyWebViewActivity.class, CommonConstant.adDayveURL},
				{R.id.see_more_7_carrot_link, MyWebViewActivity.class, CommonConstant.adCarrotURL},
				{R.id.see_more_8_payment_link, PaymentForm.class, null}};
		for (Object[] button : buttons) {
			host.findViewById((Integer) button[0]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
			// only what its own click started.
			Intent next = shadowOf(host).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
			assertEquals(button[2], next.getStringExtra("loadingURL"));
		}
	}
}
