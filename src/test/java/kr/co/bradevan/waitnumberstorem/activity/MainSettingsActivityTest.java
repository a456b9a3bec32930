/*
 * Tests the settings screen and the separate push option screen against a signed-in server. Before
 * each launch, open seeds the stored option into preferences. The three parallel arrays describe
 * the same five choices index for index: option value, radio id and shown label. After each click
 * the tests read the label, the option list's visibility and the preferences. A save must reach
 * both the server and additionalPushOption, and a failed save must change neither.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** The additional push option, picked on the settings screen or on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {

	/**
	 * Index i of OPTIONS, RADIOS and LABELS is one choice. Value 0 has its own radio,
	 * radio_btn_no_more.
	 */
	private static final int[] OPTIONS = {0, 3, 5, 7, 10};
	private static final int[] RADIOS = {R.id.radio_btn_no_more, R.id.radio_btn_before_3, R.id.radio_btn_before_5,
			R.id.radio_btn_before_7, R.id.radio_btn_before_10};
	private static final String[] LABELS = {"없음", "3턴 전 알림", "5턴 전 알림", "7턴 전 알림", "10턴 전 알림"};
	/**
	 * Toast shown after a successful save on either screen.
	 */
	private static final String SAVED = "변경사항이 저장되었습니다.";

	private StubServer server;

	@Before
	public void startServer() {
		server = AppHost.startSignedIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private <T extends Activity> T open(Class<T> screen, int storedOption) {
		// commit writes synchronously, so the activity launched on the next line already reads the
		// seeded option.
		prefs().edit().putInt("additionalPushOption", storedOption).commit();
		return AppHost.<T>launch(new Intent(AppHost.app(), screen)).get();
	}

	private static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.additionalPushTxt)).getText().toString();
	}

	private static int artColor(View v) {
		// Reads pixel (1,1) of the background bitmap, which is enough to tell the checkbox's two
		// art states apart.
		return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(1, 1);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void savesTheOptionAndOpensTheRows() {
		MainSettingsActivity a = open(MainSettingsActivity.class, 0);
		assertTrue(AppHost.waitUntil(() -> label(a).equals("없음"), 5000));
		View list = a.findViewById(R.id.option_list_additional_push);
		View qna = a.findViewById(R.id.qnaLayout);

		click(a, R.id.additionalPushSettingLayout);
		assertEquals(View.VISIBLE, list.getVisibility());
		// While the option list is open the Q&A row is disabled, and it is enabled again once the
		// list closes.
		assertTrue(AppHost.waitUntil(() -> !qna.isEnabled(), 5000));
		click(a, R.id.radio_btn_before_5);
		click(a, R.id.additional_push_save_btn);
		// The label changes only when the save completes, so the label and the toast are awaited
		// together.
		assertTrue(AppHost.waitUntil(() -> label(a).equals("5턴 전 알림") && SAVED.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(5, prefs().getInt("additionalPushOption", -1));
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(AppHost.waitUntil(qna::isEnabled, 5000));

		// back closes the open option list first
		click(a, R.id.additionalPushSettingLayout);
		a.onBackPressed();
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(a.isFinishing());

		View autoLogin = a.findViewById(R.id.autoLoginOnOffCheck);
		int unchecked = artColor(autoLogin);
		autoLogin.performClick();
		// Checked art must have this exact pixel. For unchecked, the test compares against the
		// first read instead.
		assertEquals(0xFF2E9E4F, artColor(autoLogin));
		assertTrue(prefs().getBoolean("autoLoginChecked", false));
		autoLogin.performClick();
		assertEquals(unchecked, artColor(autoLogin));
		assertFalse(prefs().getBoolean("autoLoginChecked", true));

		// Each row holds a row view id, the activity it must start, and the expected loadingURL
		// extra, which is null where none is sent.
		Object[][] rows = {
				{R.id.certiInfoLayout, MainSettingsCertiInfoActivity.class, null},
				{R.id.qnaLayout, MyWebViewActivity.class, CommonConstant.qnaURL},
				{R.id.termsLayout, MyWebViewActivity.class, CommonConstant.termsPolicyURL1},
				{R.id.whatIsThisLayout, MainSettingsAboutThisAppActivity.class, null}};
		for (Object[] row : rows) {
			click(a, (Integer) row[0]);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			assertEquals(row[2], next.getStringExtra("loadingURL"));
		}
		click(a, R.id.top_navi_close_btn);
		assertTrue(a.isFinishing());
	}

	@Test
	public void storedOptionChecksItsRadioAndEachRadioPicksItsOption() {
		for (int i = 0; i < OPTIONS.length; i++) {
			MainSettingsActivity a = open(MainSettingsActivity.class, OPTIONS[i]);
			String expected = LABELS[i];
			assertTrue(AppHost.waitUntil(() -> label(a).equals(expected), 5000));
			assertTrue(((RadioButton) a.findViewById(RADIOS[i])).isChecked());
			// Clicks the next radio, wrapping from the last back to the first, so across the loop
			// every radio is clicked once. A click alone sets additionalPushOption without saving.
			int next = (i + 1) % OPTIONS.length;
			click(a, RADIOS[next]);
			assertEquals(OPTIONS[next], a.additionalPushOption);
		}
	}

	@Test
	public void failedSaveToastsAndLeavesThePrefs() {
		MainSettingsActivity a = open(MainSettingsActivity.class, 3);
		assertTrue(AppHost.waitUntil(() -> label(a).equals("3턴 전 알림"), 5000));
		// Stopping the server before the save makes it fail. The failure toast shows, the prefs
		// and the label keep 3, and the list stays open.
		server.stop();
		click(a, R.id.additionalPushSettingLayout);
		click(a, R.id.radio_btn_before_7);
		click(a, R.id.additional_push_save_btn);
		assertTrue(AppHost.waitUntil(() -> "요청이 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(3, prefs().getInt("additionalPushOption", -1));
		assertEquals("3턴 전 알림", label(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.option_list_additional_push).getVisibility());
	}

	@Test
	public void pushScreenUpdatesTheServerOnEachPickAndSaveStoresIt() {
		// 7 saved on the settings screen: this screen shows it, and opening it sends nothing
		MainSettingsAdditionalPushSettingsActivity a = open(MainSettingsAdditionalPushSettingsActivity.class, 7);
		assertTrue(((RadioButton) a.findViewById(R.id.radio_btn_before_7)).isChecked());
		// waitUntil must time out here: callResult stays empty for the whole second.
		assertFalse(AppHost.waitUntil(() -> !a.callResult.isEmpty(), 1000));
		// the server echoes the option it stored
		click(a, R.id.radio_btn_before_10);
		assertTrue(AppHost.waitUntil(() -> "10".equals(a.callResult), 10000));
		// Save stores the option and finishes the screen at once, so no wait is needed before
		// these checks.
		click(a, R.id.saveBtn);
		assertEquals(10, prefs().getInt("additionalPushOption", -1));
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
