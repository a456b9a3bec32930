package kr.co.bradevan.waitnumberstorem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** J3: the phone is certified with the code the server texted; wrong or missing input gets its dialog. */
@RunWith(RobolectricTestRunner.class)
public class CertificationStoreMStep2Test {

	static final String PHONE = "01012345678";
	StubServer server;
	Activity step2;

	@Before
	public void setUp() {
		server = StubServer.start();
		step2 = AppHost.launch(new Intent(AppHost.app(), CertificationStoreMStep2.class)).get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String str(int id) {
		return AppHost.app().getString(id);
	}

	static SharedPreferences prefs() {
		return AppHost.app().getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the message of the dialog it brings up. */
	static String dialogAfterClick(Activity a, int id) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		assertTrue("no dialog", AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void certifiesThePhoneWithTheTextedCodeThenIntroOpensLogin() {
		type(step2, R.id.userPhoneNumber, PHONE);
		assertEquals(str(R.string.certi_num_req_success), dialogAfterClick(step2, R.id.requestCertiNumBtn));
		type(step2, R.id.userCertiNumber, server.lastCode(PHONE));
		step2.findViewById(R.id.certiNumConfirmBtn).performClick();

		Intent intro = AppHost.nextStartedActivity(10000);
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals(str(R.string.certi_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Y", prefs().getString("agreedYN", ""));
		assertEquals(PHONE, prefs().getString("agreedPhoneNum", ""));
		assertTrue(step2.isFinishing());

		AppHost.launch(intro);
		assertEquals(LoginActivity.class.getName(), AppHost.nextStartedActivity(5000).getComponent().getClassName());
	}

	@Test
	public void missingShortEditedOrWrongInputIsRefused() {
		assertEquals(str(R.string.no_phone_num), dialogAfterClick(step2, R.id.requestCertiNumBtn));
		assertEquals(str(R.string.no_phone_num), dialogAfterClick(step2, R.id.certiNumConfirmBtn));

		type(step2, R.id.userPhoneNumber, PHONE);
		assertEquals(str(R.string.certi_num_req_success), dialogAfterClick(step2, R.id.requestCertiNumBtn));
		String wrong = server.lastCode(PHONE).equals("0000") ? "1111" : "0000";
		type(step2, R.id.userCertiNumber, "123");
		assertEquals(str(R.string.input_certi_4nums), dialogAfterClick(step2, R.id.certiNumConfirmBtn));

		type(step2, R.id.userCertiNumber, server.lastCode(PHONE));
		type(step2, R.id.userPhoneNumber, "01099998888");
		assertEquals(str(R.string.certi_no_certi_num_with_that_phone_num), dialogAfterClick(step2, R.id.certiNumConfirmBtn));

		type(step2, R.id.userPhoneNumber, PHONE);
		type(step2, R.id.userCertiNumber, wrong);
		assertEquals(str(R.string.certi_fail), dialogAfterClick(step2, R.id.certiNumConfirmBtn));
		assertFalse(prefs().contains("agreedYN"));
		assertFalse(step2.isFinishing());
	}
}
